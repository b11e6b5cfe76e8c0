package tv.buka.sdk.jni.entity;

/**
 * A signalling server address; the native library reads the fields ip and port.
 */
public class Server {
    private String ip;
    private int port;

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
