package tv.buka.android.entity;

import java.util.List;

/**
 * Message handed to the answer page: its type and the users taking part.
 */
public class AnswerEntity {

    private String type;
    private List<UsersBean> users;

    public void setType(String type) {
        this.type = type;
    }

    public void setUsers(List<UsersBean> users) {
        this.users = users;
    }

    public static class UsersBean {
        private String userId;
        private String nickname;

        public UsersBean(String userId, String nickname) {
            this.userId = userId;
            this.nickname = nickname;
        }
    }
}
