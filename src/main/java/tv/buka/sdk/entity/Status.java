/*
 * Status record holding an id, a tag, a session id and an extend string, with getters and setters
 * for each.
 */
package tv.buka.sdk.entity;

public class Status {
    private String status_id;
    private String tag;
    private String session_id;
    private String status_extend;

    public String getStatus_id() {
        return status_id;
    }

    public void setStatus_id(String status_id) {
        this.status_id = status_id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getStatus_extend() {
        return status_extend;
    }

    public void setStatus_extend(String status_extend) {
        this.status_extend = status_extend;
    }

    /**
     * Builds a new Status and copies the four String references without calling Object.clone, so
     * Cloneable is not needed. Strings are immutable, so setting a field on the copy leaves the
     * original unchanged.
     */
    @Override
    public Status clone() {
        Status status = new Status();
        status.status_id = status_id;
        status.tag = tag;
        status.session_id = session_id;
        status.status_extend = status_extend;
        return status;
    }
}
