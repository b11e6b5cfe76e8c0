/*
 * Response envelope with a code, a message and a list of document records, each a DataBean. Both
 * levels are plain getter and setter holders with no logic. The outer class only wraps the list.
 * Each DataBean carries one document's ids, file name, size, type, md5, URL and room, user and
 * login ids, all as Strings.
 */
package tv.buka.android.entity;

import java.util.List;

public class RoomImageEntity {

    /**
     * code : 200
     * msg : success
     */

    private int code;
    private String msg;
    /**
     * Nothing initialises it, so getData returns null until setData runs, and iterating its result
     * needs a null check first.
     */
    private List<DataBean> data;

    /**
     * code and msg hold a status pair (the sample shows 200 and success); no method here reads or
     * checks them.
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static, so a DataBean can be created without an enclosing RoomImageEntity instance.
     */
    public static class DataBean {
        /**
         * document_create_time : 1503562457
         * document_library_file_id : 3c7f13478376470eb5f226589edbddcf
         * document_library_file_name : 500-501.docx
         * document_library_file_size : 14800
         * document_library_file_type_id : 1
         * document_library_id : 303
         * document_library_md5 : 83dbf02f1eba66e0ca9d8c8d86fe90ab
         * document_library_transfer_type : 1
         * room_id : 64493
         * user_id : 70
         */

        private String document_create_time;
        private String document_library_file_id;
        private String document_library_file_name;
        /**
         * Every field is a String, including those the sample shows as numbers, so numeric use
         * needs parsing: a size of "14800" becomes 14800 only after Integer.parseInt.
         */
        private String document_library_file_size;
        /**
         * Type and transfer-type ids are text too, so comparing them with int codes needs parsing
         * first, e.g. "1" against 1.
         */
        private String document_library_file_type_id;
        private String document_library_id;
        /**
         * Held as text; nothing here computes or compares it.
         */
        private String document_library_md5;
        private String document_library_transfer_type;
        /**
         * Neither this nor login_id appears in the sample; both stay null until their setters run.
         */
        private String document_library_url;
        private String login_id;
        /**
         * room_id and user_id are Strings here while AddRoomResp holds the same keys as int, so
         * values moving between the two need conversion.
         */
        private String room_id;
        private String user_id;

        public String getDocument_create_time() {
            return document_create_time;
        }

        public void setDocument_create_time(String document_create_time) {
            this.document_create_time = document_create_time;
        }

        public String getDocument_library_file_id() {
            return document_library_file_id;
        }

        public void setDocument_library_file_id(String document_library_file_id) {
            this.document_library_file_id = document_library_file_id;
        }

        public String getDocument_library_file_name() {
            return document_library_file_name;
        }

        public void setDocument_library_file_name(String document_library_file_name) {
            this.document_library_file_name = document_library_file_name;
        }

        public String getDocument_library_file_size() {
            return document_library_file_size;
        }

        public void setDocument_library_file_size(String document_library_file_size) {
            this.document_library_file_size = document_library_file_size;
        }

        public String getDocument_library_file_type_id() {
            return document_library_file_type_id;
        }

        public void setDocument_library_file_type_id(String document_library_file_type_id) {
            this.document_library_file_type_id = document_library_file_type_id;
        }

        public String getDocument_library_id() {
            return document_library_id;
        }

        public void setDocument_library_id(String document_library_id) {
            this.document_library_id = document_library_id;
        }

        public String getDocument_library_md5() {
            return document_library_md5;
        }

        public void setDocument_library_md5(String document_library_md5) {
            this.document_library_md5 = document_library_md5;
        }

        public String getDocument_library_transfer_type() {
            return document_library_transfer_type;
        }

        public void setDocument_library_transfer_type(String document_library_transfer_type) {
            this.document_library_transfer_type = document_library_transfer_type;
        }

        public String getDocument_library_url() {
            return document_library_url;
        }

        public void setDocument_library_url(String document_library_url) {
            this.document_library_url = document_library_url;
        }

        public String getLogin_id() {
            return login_id;
        }

        public void setLogin_id(String login_id) {
            this.login_id = login_id;
        }

        public String getRoom_id() {
            return room_id;
        }

        public void setRoom_id(String room_id) {
            this.room_id = room_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }
}
