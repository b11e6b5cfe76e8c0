/*
 * Rpc message record: sender and receiver session ids, message, add time, type, delay and send
 * type. Only the sender id, message and type have getters; the receiver id, add time, delay and
 * send type can be set but no method here reads them back.
 */
package tv.buka.sdk.entity;

public class Rpc {
    private String send_session_id;
    private String receive_session_id;
    private String message;
    private long add_time;
    /**
     * type is a long, unlike the int delay and send_type.
     */
    private long type;
    private int delay;
    private int send_type;

    public String getSend_session_id() {
        return send_session_id;
    }

    public void setSend_session_id(String send_session_id) {
        this.send_session_id = send_session_id;
    }

    public void setReceive_session_id(String receive_session_id) {
        this.receive_session_id = receive_session_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setSend_type(int send_type) {
        this.send_type = send_type;
    }
}
