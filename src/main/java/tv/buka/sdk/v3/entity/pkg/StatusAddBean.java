/*
 * Holds a status id, tag, session id and extend string, and toStatus copies all four into a new
 * Status on every call.
 */
package tv.buka.sdk.v3.entity.pkg;

import tv.buka.sdk.entity.Status;

public class StatusAddBean {
    private String status_id;
    private String tag;
    private String session_id;
    private String status_extend;

    public Status toStatus() {
        Status status = new Status();
        status.setStatus_id(status_id);
        status.setTag(tag);
        status.setSession_id(session_id);
        status.setStatus_extend(status_extend);
        return status;
    }
}
