/*
 * Outcome callbacks of a network request; both carry the int tag of the request.
 */
package tv.buka.sdk.listener;

public interface NetWorkListener {
    void requestDidSuccess(String result, int tag);

    void requestDidFailed(int tag);
}
