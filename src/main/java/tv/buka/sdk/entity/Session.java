/*
 * Session record holding the session id, session token and server IP, each with a plain getter and
 * setter; all three stay null until set.
 */
package tv.buka.sdk.entity;

public class Session {
    private String session_id;
    private String session_token;
    private String server_ip;

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getSession_token() {
        return session_token;
    }

    public void setSession_token(String session_token) {
        this.session_token = session_token;
    }

    public String getServer_ip() {
        return server_ip;
    }

    public void setServer_ip(String server_ip) {
        this.server_ip = server_ip;
    }
}
