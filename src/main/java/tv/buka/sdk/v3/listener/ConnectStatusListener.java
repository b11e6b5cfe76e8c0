/*
 * Callback pair for connect and disconnect, each given an ip string and a port.
 */
package tv.buka.sdk.v3.listener;

public interface ConnectStatusListener {
    void onConnected(String ip, int port);

    void onDisConnected(String ip, int port);
}
