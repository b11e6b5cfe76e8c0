/*
 * Read-only holder of an HTTP port, a socket port and a list of server strings, exposed by getters
 * without setters.
 */
package tv.buka.sdk.v3.entity.api;

import java.util.List;

public class ServerSelectResBean {
    private int http_port;
    private int socket_port;
    private List<String> server;

    public int getHttp_port() {
        return http_port;
    }

    public int getSocket_port() {
        return socket_port;
    }

    public List<String> getServer() {
        return server;
    }
}
