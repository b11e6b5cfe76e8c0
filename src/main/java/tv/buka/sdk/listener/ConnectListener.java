/*
 * Callbacks for session state: going off, lost packets, connecting, disconnecting, and changes to
 * the server list.
 */
package tv.buka.sdk.listener;

public interface ConnectListener {
    void onSessionOff();

    void onSessionPackageLost();

    void onSessionConnected();

    void onSessionDisconnected();

    void onServerArrChanged();
}
