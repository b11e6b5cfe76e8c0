/*
 * User record pairing a session id with an extend string.
 */
package tv.buka.sdk.entity;

public class User {
    private String session_id;
    private String user_extend;

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getUser_extend() {
        return user_extend;
    }

    public void setUser_extend(String user_extend) {
        this.user_extend = user_extend;
    }

    /**
     * Copies both String references into a fresh User without Object.clone, so the copy can be
     * changed without touching the original.
     */
    @Override
    public User clone() {
        User user = new User();
        user.session_id = session_id;
        user.user_extend = user_extend;
        return user;
    }
}
