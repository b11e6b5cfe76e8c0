package tv.buka.sdk.v3.entity.pkg;

import tv.buka.sdk.entity.User;

public class UserUpdateBean {
    private String session_id;
    private String user_extend;

    /**
     * Writes the new user_extend (when sent) into the given copy and returns it.
     */
    public User changeUser(User user) {
        if (user_extend != null) {
            user.setUser_extend(user_extend);
        }
        return user;
    }

    public String getSession_id() {
        return session_id;
    }
}
