/*
 * Read-only response of the room's document library, with nested DataBean and ListBean holders
 * filled by deserialisation, since none of them has setters. Callers check getCode() for 0 before
 * walking getData().getList(). Data or list is null when its key is absent, so both need a null
 * check.
 */
package tv.buka.android.entity;

import java.util.List;

/**
 * Room's document library: code 0 means OK, data.list holds one ListBean per document.
 */
public class DocumentInfo {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Stays null, not empty, when the response has no list key.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String document_library_url;
            private String document_library_file_name;
            private String document_library_transfer_type;
            private String document_library_md5;

            public String getDocument_library_url() {
                return document_library_url;
            }

            public String getDocument_library_file_name() {
                return document_library_file_name;
            }

            public String getDocument_library_transfer_type() {
                return document_library_transfer_type;
            }

            public String getDocument_library_md5() {
                return document_library_md5;
            }
        }
    }
}
