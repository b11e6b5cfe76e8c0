/*
 * Status callbacks; a change passes both the old and the new Status.
 */
package tv.buka.sdk.listener;

import tv.buka.sdk.entity.Status;

public interface StatusListener {
    void onStatusAdd(Status status);

    void onStatusDelete(Status status);

    void onStatusChanged(Status oldStatus, Status newStatus);
}
