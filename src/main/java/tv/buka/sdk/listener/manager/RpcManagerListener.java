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
     * @param message     消息
     * @param type        类型
     * @param delay       延时
     * @param toSessionId 接收端Session
     */
    void sendUnicastRpc(String message, long type, int delay, String toSessionId);

    /**
     * 单播Rpc
     *
     * @param message             消息
     * @param type                类型
     * @param delay               延时
     * @param toSessionId         接收端Session
     * @param receiptListenerSend 回调
     */
    void sendUnicastRpc(String message, long type, int delay, String toSessionId, ReceiptListener<?> receiptListenerSend);

    /**
     * 单播Rpc（长链）
     *
     * @param message             消息
     * @param type                类型
     * @param delay               延时
     * @param toSessionId         接收端Session
     * @param receiptListenerSend 回调
     */
    void sendUnicastRpcWithSocket(String message, long type, int delay, String toSessionId, ReceiptListener<?> receiptListenerSend);

    /**
     * 广播Rpc
     *
     * @param message   消息
     * @param type      类型
     * @param delay     延时
     */
    void sendBroadcastRpc(String message, long type, int delay);

    /**
     * 广播Rpc
     *
     * @param message             消息
     * @param type                类型
     * @param delay               延时
     * @param receiptListenerSend 回调
     */
    void sendBroadcastRpc(String message, long type, int delay, ReceiptListener<?> receiptListenerSend);

    /**
     * 广播Rpc（长链）
     *
     * @param message   消息
     * @param type      类型
     * @param delay     延时
     */
    void sendBroadcastRpcWithSocket(String message, long type, int delay, ReceiptListener<?> receiptListenerSend);
}
