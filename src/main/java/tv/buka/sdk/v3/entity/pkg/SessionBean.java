/*
 * Holds a session's id, token, server IP and port. toSession builds a new Session from the id,
 * token and IP, so the port is reachable only through getServer_port.
 */
package tv.buka.sdk.v3.entity.pkg;

import tv.buka.sdk.entity.Session;

public class SessionBean {
    private String session_id;
    private String session_token;
    private String server_ip;
    private int server_port;

    public Session toSession() {
        Session session = new Session();
        session.setSession_id(session_id);
        session.setSession_token(session_token);
        session.setServer_ip(server_ip);
        return session;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getServer_ip() {
        return server_ip;
    }

    public int getServer_port() {
        return server_port;
    }
}
