package tv.buka.sdk.listener.manager;

import java.util.List;

import tv.buka.sdk.entity.Rpc;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.RpcListener;

/**
 * Rpc管理器
 */
public interface RpcManagerListener extends ManagerListener<RpcListener> {
    /**
     * 获取Rpc列表
     *
     * @return Rpc列表
     */
    List<Rpc> getRpcArr();

    /**
     * 单播Rpc
     *
     * @param functionName 方法名
     * @param times        时间
     * @param direction    方向
     * @param sessionId    发送端Session
     */
    void sendUnicastRpc(String functionName, long times, int direction, String sessionId);

    /**
     * 单播Rpc
     *
     * @param functionName        方法名
     * @param times               时间
     * @param direction           方向
     * @param sessionId           发送端Session
     * @param receiptListenerSend 回调
     */
    void sendUnicastRpc(String functionName, long times, int direction, String sessionId, ReceiptListener<?> receiptListenerSend);

    /**
     * 单播Rpc（长链）
     *
     * @param functionName        方法名
     * @param times               时间
     * @param direction           方向
     * @param sessionId           发送端Session
     * @param receiptListenerSend 回调
     */
    void sendUnicastRpcWithSocket(String functionName, long times, int direction, String sessionId, ReceiptListener<?> receiptListenerSend);

    /**
     * 广播Rpc
     *
     * @param functionName 方法名
     * @param times        时间
     * @param direction    方向
     */
    void sendBroadcastRpc(String functionName, long times, int direction);

    /**
     * 广播Rpc
     *
     * @param functionName        方法名
     * @param times               时间
     * @param direction           方向
     * @param receiptListenerSend 回调
     */
    void sendBroadcastRpc(String functionName, long times, int direction, ReceiptListener<?> receiptListenerSend);

    /**
     * 广播Rpc（长链）
     *
     * @param functionName 方法名
     * @param times        时间
     * @param direction    方向
     */
    void sendBroadcastRpcWithSocket(String functionName, long times, int direction, ReceiptListener<?> receiptListenerSend);
}
