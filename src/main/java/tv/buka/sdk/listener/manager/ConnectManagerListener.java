/*
 * Connection contract: connect with a user id and extend string, disconnect, query state, list or
 * switch servers, and read the session.
 */
package tv.buka.sdk.listener.manager;

import java.util.List;

import tv.buka.sdk.entity.Session;
import tv.buka.sdk.listener.ConnectListener;
import tv.buka.sdk.listener.ReceiptListener;

public interface ConnectManagerListener extends ManagerListener<ConnectListener> {
    boolean isConnect();

    boolean isConnecting();

    void connect(String userId, String sessionExtend, ReceiptListener<?> receiptListener);

    List<String> getServerArr();

    void changeServer(String ip);

    void disconnect();

    Session getSession();
}
