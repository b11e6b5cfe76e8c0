/*
 * Holds a session_id and a user_extend string, and toUser copies both into a new User.
 */
package tv.buka.sdk.v3.entity.pkg;

import tv.buka.sdk.entity.User;

public class UserInBean {
    private String session_id;
    private String user_extend;

    public User toUser() {
        User user = new User();
        user.setSession_id(session_id);
        user.setUser_extend(user_extend);
        return user;
    }
}
