package tv.buka.sdk.v3.entity.pkg;

import tv.buka.sdk.entity.Status;

public class StatusUpdateBean {
    private String status_id;
    private String status_extend;

    /**
     * Writes the new status_extend (when sent) into the given copy and returns it.
     */
    public Status changeStatus(Status status) {
        if (status_extend != null) {
            status.setStatus_extend(status_extend);
        }
        return status;
    }

    public String getStatus_id() {
        return status_id;
    }
}
