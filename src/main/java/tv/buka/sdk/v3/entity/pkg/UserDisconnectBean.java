/*
 * Read-only holder of one session_id, exposed only through its getter.
 */
package tv.buka.sdk.v3.entity.pkg;

public class UserDisconnectBean {
    private String session_id;

    public String getSession_id() {
        return session_id;
    }
}
