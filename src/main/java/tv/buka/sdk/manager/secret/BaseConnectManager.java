/*
 * Keeps the connection's Session and a Subscribe describing this device, and passes connection
 * events on to every registered ConnectListener. The Subscribe is filled in at construction, while
 * the Session stays null until setSession stores one, and getSession will not hand it out before
 * then. Through BaseReceiptManager it also holds the one-shot receipt listener list.
 */
package tv.buka.sdk.manager.secret;

import com.geekbean.android.utils.GB_DeviceUtils;

import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.entity.Session;
import tv.buka.sdk.entity.Subscribe;
import tv.buka.sdk.listener.ConnectListener;

/**
 * Session管理器基类，主要包含连接系统和管理系统基本用到的接口
 */
public class BaseConnectManager extends BaseReceiptManager<ConnectListener> {
    /**
     * Session实体类
     */
    private Session session;

    /**
     * 订阅实体
     */
    private Subscribe subscribe = new Subscribe();

    /**
     * 构造函数
     */
    protected BaseConnectManager() {
        super();

        // Device id, OS, SDK and version code are copied once here. Later changes to them are only
        // seen if setSubscribe replaces the whole object.
        subscribe.setDevice(GB_DeviceUtils.getDeviceId(BukaSDKManager.getContext()));
        subscribe.setOs(GB_DeviceUtils.getOperatingSystem());
        subscribe.setSdk(BukaSDKManager.getSdk());
        subscribe.setVersion_code(BukaSDKManager.getBukaSDKVersion().getVersionCode());
    }

    /**
     * Being connected means only that a Session is stored, so setSession(null) returns to the
     * disconnected state.
     */
    protected boolean isConnect() {
        return session != null;
    }

    public Session getSession() {
        // With no Session the caller gets null plus an error log, not an exception, so every
        // caller has to check for null.
        if (!isConnect()) {
            BukaSDK.errorLog("BaseConnectManager:请先建立连接");

            return null;
        }

        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public Subscribe getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(Subscribe subscribe) {
        this.subscribe = subscribe;
    }

    /**
     * Session失效
     */
    protected void onSessionOff() {
        // Each dispatch method here walks the listeners by index and calls getListenerArr() again
        // on every step.
        for (int i = 0; i < getListenerArr().size(); i++) {
            getListenerArr().get(i).onSessionOff();
        }
    }

    /**
     * 丢包
     */
    protected void onSessionPackageLost() {
        for (int i = 0; i < getListenerArr().size(); i++) {
            getListenerArr().get(i).onSessionPackageLost();
        }
    }

    /**
     * 长链接建立
     */
    protected void onSessionConnected() {
        for (int i = 0; i < getListenerArr().size(); i++) {
            getListenerArr().get(i).onSessionConnected();
        }
    }

    /**
     * 长链接断线
     */
    protected void onSessionDisconnected() {
        for (int i = 0; i < getListenerArr().size(); i++) {
            getListenerArr().get(i).onSessionDisconnected();
        }
    }

    /**
     * Server列表改变
     */
    protected void onServerArrChanged() {
        for (int i = 0; i < getListenerArr().size(); i++) {
            getListenerArr().get(i).onServerArrChanged();
        }
    }
}
