/*
 * Chat message record holding the sender's session id and the message text, with plain getters and
 * setters.
 */
package tv.buka.sdk.entity;

public class Chat {
    private String send_session_id;
    private String message;

    public String getSend_session_id() {
        return send_session_id;
    }

    public void setSend_session_id(String send_session_id) {
        this.send_session_id = send_session_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
