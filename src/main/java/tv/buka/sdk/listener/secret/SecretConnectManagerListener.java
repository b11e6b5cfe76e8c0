package tv.buka.sdk.listener.secret;

import tv.buka.sdk.listener.ReceiptListener;

/**
 * Session处理接口
 */
public interface SecretConnectManagerListener {
    /**
     * 成功建立连接
     *
     * @param newStatus 状态：长链接状态/长链接和Sesion同时成功
     */
    void onSecretConnectSuccess(Object newStatus);

    /**
     * 状态改变
     *
     * @param newStatus     新状态
     * @param serverAddress 服务器地址
     * @param serverPort    服务器端口
     */
    void onSecretConnectStatusChanged(int newStatus, String serverAddress, int serverPort);

    /**
     * Server组改变
     */
    void onServerArrChanged();

    /**
     * Session失效
     */
    void onSecretSessionOff();

    /**
     * 丢包
     */
    void onSecretPackageLost();

    /**
     * 添加注册后的回调
     *
     * @param receiptListenerSend 回调
     */
    void secretAddReceiptListener(ReceiptListener<?> receiptListenerSend);
}
