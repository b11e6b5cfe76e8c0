/*
 * Read-only holder of one status_id string, exposed through a getter.
 */
package tv.buka.sdk.v3.entity.api;

public class StatusAddResBean {
    private String status_id;

    public String getStatus_id() {
        return status_id;
    }
}
