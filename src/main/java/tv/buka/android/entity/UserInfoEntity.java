/*
 * Holds a token plus a nested UserData with the user's profile fields; toString prints the token
 * and the nested UserData's own output.
 */
package tv.buka.android.entity;

/**
 * Service Response 中  data 中的 user 字段
 */

public class UserInfoEntity {


    @Override
    public String toString() {
        return "UserInfo{" +
                "token='" + token + '\'' +
                ", user=" + user +
                '}';
    }

    /**
     * An inner (non-static) class, so a UserData can only be created through an enclosing
     * instance, e.g. outer.new UserData().
     */
    public class UserData {

        public String phone_num;
        public int employee_teacher_num;
        public String user_nickname;
        public int user_id;
        public String user_birthday;
        public int user_sex;
        public int user_identity;
        public int user_room_max_user_num;
        public int user_area;
        public String user_avatar_url;
        public String user_name;
        public int user_create_id;


        @Override
        public String toString() {
            return "UserData{" +
                    "phone_num='" + phone_num + '\'' +
                    ", employee_teacher_num=" + employee_teacher_num +
                    ", user_nickname='" + user_nickname + '\'' +
                    ", user_id=" + user_id +
                    ", user_birthday='" + user_birthday + '\'' +
                    ", user_sex=" + user_sex +
                    ", user_identity=" + user_identity +
                    ", user_room_max_user_num=" + user_room_max_user_num +
                    ", user_area=" + user_area +
                    ", user_avatar_url='" + user_avatar_url + '\'' +
                    ", user_name='" + user_name + '\'' +
                    ", user_create_id=" + user_create_id +
                    '}';
        }
    }

    /**
     * Declared after the methods but plain public fields like the rest; both are null until
     * assigned, and toString then prints null for them.
     */
    public String token;
    public UserData user;

}
