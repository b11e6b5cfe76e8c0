/*
 * Bridges a native signalling library to the SDK's listeners. The static initializer loads the
 * library. SignalMsgCallBack and SignalStatusCallBack wrap their arguments in small holder objects
 * and post them to a Handler on the main looper, so listener calls and updates of the shared
 * lastIndex happen on the main thread. handleMessage parses message packets with PackageBean and,
 * for most types, runs checkPackageIndex to detect gaps in the packet sequence. It then converts
 * the JSON content to a bean and calls the matching Secret* listener from BukaSDKManager. Native
 * methods are instance methods reached through the lazily created singleton.
 */
package tv.buka.sdk.jni.signal;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.geekbean.android.utils.GB_JsonUtils;
import com.geekbean.android.utils.GB_StringUtils;

import java.util.ArrayList;

import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.config.Type;
import tv.buka.sdk.entity.secret.PackageBean;
import tv.buka.sdk.jni.entity.Server;
import tv.buka.sdk.v3.entity.pkg.BaseWirteBean;
import tv.buka.sdk.v3.entity.pkg.ChatReceiveBean;
import tv.buka.sdk.v3.entity.pkg.NumBean;
import tv.buka.sdk.v3.entity.pkg.RpcReceiveBean;
import tv.buka.sdk.v3.entity.pkg.SessionBean;
import tv.buka.sdk.v3.entity.pkg.StatusAddBean;
import tv.buka.sdk.v3.entity.pkg.StatusDeleteBean;
import tv.buka.sdk.v3.entity.pkg.StatusUpdateBean;
import tv.buka.sdk.v3.entity.pkg.UserDisconnectBean;
import tv.buka.sdk.v3.entity.pkg.UserInBean;
import tv.buka.sdk.v3.entity.pkg.UserOutBean;
import tv.buka.sdk.v3.entity.pkg.UserUpdateBean;

/**
 * 基于信令系统的所有功能
 */
public class SignalJNI {

    /**
     * current_index of the last sequenced packet, kept as a string; null means there is no
     * sequence yet, either at start or after cancelLastIndex.
     */
    private static String lastIndex = null;
    private static final String TAG = "SignaJNI";

    private static final String TAG_CALLBACK_SIZE = "size";
    private static final String TAG_CALLBACK_MSG = "msg";
    private static final String TAG_CALLBACK_STATUS = "status";
    private static final String TAG_CALLBACK_SERVER_TYPE = "type";

    public static Context context;

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialization guarantees there is only one; that first call also triggers SignalJNI's own
     * static setup.
     */
    private static class LazyHolder {
        private static final SignalJNI INSTANCE = new SignalJNI();
    }

    public static final SignalJNI getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * 动态加载库文件
     */
    static {
        // 加载库文件（信令系统）
        System.loadLibrary("bukasdksignal");
    }

    /**
     * After a reset, the next sequenced packet logs the empty-sequence error, unless it is the
     * package-index type, and then seeds the sequence again.
     */
    public static void cancelLastIndex() {
        lastIndex = null;
    }

    /**
     * Default check for ordinary packet types, where an empty sequence is logged as an error.
     */
    private static void checkPackageIndex(String json) {
        checkPackageIndex(json, false);
    }

    // 检查包ID
    private static void checkPackageIndex(String json, boolean cancelNullJudge) {

        // Parses the packet's JSON content; if this yields null or either index is blank, the
        // whole check is skipped and lastIndex keeps its old value.
        BaseWirteBean wirteBean = GB_JsonUtils.getBean(json, BaseWirteBean.class);
        if (wirteBean != null && GB_StringUtils.isNotBlank(wirteBean.getLast_index())
                && GB_StringUtils.isNotBlank(wirteBean.getCurrent_index())) {

            // cancelNullJudge only silences this log; in both cases lastIndex is still seeded from
            // current_index below.
            if (lastIndex == null && !cancelNullJudge) {
                Log.e(TAG, "包校验：包序不应为空");
            } else {
                if (lastIndex != null) {
                    // Uses string equality, so "5" and "05" differ. Example: lastIndex "5" with
                    // last_index "5" and current_index "6" is normal, and lastIndex becomes "6". A
                    // next packet with last_index "7" and current_index "8" fires
                    // onSecretPackageLost, and lastIndex becomes "8".
                    if (lastIndex.equals(wirteBean.getLast_index())) {
                        Log.e(TAG, "包校验：正常");
                    } else {
                        // 丢包了，需要处理
                        BukaSDKManager.getSecretConnectManager().onSecretPackageLost();
                        Log.e(TAG, "包校验：上次包ID:" + lastIndex + "，应该是：" + wirteBean.getLast_index() + "，本次包ID："
                                + wirteBean.getCurrent_index());
                    }
                }
            }
            // Runs whether or not the indexes matched, so the chain resumes from the newest packet
            // and a single gap is reported once.
            lastIndex = wirteBean.getCurrent_index();
        }
    }

    /**
     * Holder posted from SignalMsgCallBack; tlv is kept by reference, not copied.
     */
    static class MsgCallBack {
        private int serviceType;
        private int size;
        private int status;
        private byte[] tlv;

        public int getServiceType() {
            return serviceType;
        }

        public void setServiceType(int serviceType) {
            this.serviceType = serviceType;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public byte[] getTlv() {
            return tlv;
        }

        public void setTlv(byte[] tlv) {
            this.tlv = tlv;
        }
    }

    /**
     * Holder posted from SignalStatusCallBack; handleMessage forwards status, ip and port and only
     * logs serviceType.
     */
    static class StatusCallBack {
        private int serviceType;
        private int status;
        private String ip;
        private int port;

        public int getServiceType() {
            return serviceType;
        }

        public void setServiceType(int serviceType) {
            this.serviceType = serviceType;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }
    }

    private static final int TAG_MSG = 1;
    private static final int TAG_STATUS = 2;

    // 接收消息
    public static void SignalMsgCallBack(int nServiceType, byte[] pMsg, int nSize, int Status) {

        // Only copies the arguments into a holder and posts it, so listener work runs on the main
        // looper instead of the calling thread. nSize is only logged, since PackageBean parses the
        // whole array.
        MsgCallBack callBack = new MsgCallBack();
        callBack.setServiceType(nServiceType);
        callBack.setTlv(pMsg);
        callBack.setSize(nSize);
        callBack.setStatus(Status);

        // Dispatch relies on the type of obj, not message.what, which is left unset.
        Message message = new Message();
        message.obj = callBack;
        handler.sendMessage(message);
    }

    // 连接状态改变
    public static void SignalStatusCallBack(int nServiceType, int Status, String ip, int port) {

        // Uses the same posting path as message callbacks; handleMessage tells the two apart by
        // instanceof.
        StatusCallBack callBack = new StatusCallBack();
        callBack.setServiceType(nServiceType);
        callBack.setIp(ip);
        callBack.setPort(port);
        callBack.setStatus(Status);

        Message message = new Message();
        message.obj = callBack;
        handler.sendMessage(message);
    }

    // 在主线程中分发回调
    final static Handler handler = new Handler(BukaSDKManager.getContext().getMainLooper()) {
        @Override
        public void handleMessage(Message message) {

            Object object = message.obj;
            if (object instanceof MsgCallBack) {

                MsgCallBack callBack = (MsgCallBack) object;
                // PackageBean supplies the type character matched by the switch below and the JSON
                // content string handed to the index check and the bean parser.
                PackageBean msgBean = new PackageBean(callBack.getTlv());

                Log.e(TAG,
                        "收到消息:服务ID:" + callBack.getServiceType() + ",包长度:" + callBack.getSize() + ",状态:" + callBack.getStatus()
                                + ",消息号:" + (int) msgBean.getType() + "::content长度:" + msgBean.getLength() + "::content内容:"
                                + msgBean.getContent());
                // Types with no case, including the C2S codes, are ignored. For each sequenced
                // type the index check runs before the listener, so onSecretPackageLost is
                // reported ahead of the packet that revealed the gap.
                switch (msgBean.getType()) {
                    case Type.V3_S2C_SESSION: // 下发会话
                        // These calls need the Secret* listeners that init registers for version
                        // 3; a null slot makes the call throw NullPointerException on the main
                        // thread.
                        checkPackageIndex(msgBean.getContent());
                        BukaSDKManager.getSecretConnectManager().onSecretConnectSuccess(
                                GB_JsonUtils.getBean(msgBean.getContent(), SessionBean.class));
                        break;
                    case Type.V3_S2C_USER_IN: // 用户加入房间
                        checkPackageIndex(msgBean.getContent());
                        BukaSDKManager.getSecretUserManagerListener()
                                .onSecretUserIn(GB_JsonUtils.getBean(msgBean.getContent(), UserInBean.class));
                        break;
                    case Type.V3_S2C_SESSION_OFF: // 下线通知
                        // Session-off packets bypass the index check, so they neither test nor
                        // advance the sequence.
                        BukaSDKManager.getSecretConnectManager().onSecretSessionOff();
                        break;
                    case Type.V3_S2C_USER_NUM: // 房间内人数
                        checkPackageIndex(msgBean.getContent());
                        BukaSDKManager.getSecretUserManagerListener()
                                .onSecretUserNumChanged(GB_JsonUtils.getBean(msgBean.getContent(), NumBean.class));
                        break;
                    case Type.V3_S2C_USER_UPDATE: // 用户信息变更
                        checkPackageIndex(msgBean.getContent());
                        BukaSDKManager.getSecretUserManagerListener()
                                .onSecretUserChanged(GB_JsonUtils.getBean(msgBean.getContent(), UserUpdateBean.class));
                        break;
                    case Type.V3_S2C_USER_OUT: // 用户退出房间
                        checkPackageIndex(msgBean.getContent());
                        BukaSDKManager.getSecretUserManagerListener()
                                .onSecretUserOut(GB_JsonUtils.getBean(msgBean.getContent(), UserOutBean.class));
                        break;
                    case Type.V3_S2C_CHAT_RECEIVE: // 下发聊天消息
                        checkPackageIndex(msgBean.getContent());
                        BukaSDKManager.getSecretChatManagerListener()
                                .onSecretChatReceive(GB_JsonUtils.getBean(msgBean.getContent(), ChatReceiveBean.class));
                        break;
                    case Type.V3_S2C_USER_DISCONNECT: // 用户掉线
                        checkPackageIndex(msgBean.getContent());
                        BukaSDKManager.getSecretUserManagerListener().onSecretUserDisconnect(
                                GB_JsonUtils.getBean(msgBean.getContent(), UserDisconnectBean.class));
                        break;
                    case Type.V3_S2C_RPC_RECEIVE: // 广播/单播
                        checkPackageIndex(msgBean.getContent());
                        BukaSDKManager.getSecretRpcManagerListener()
                                .onSecretRpcReceive(GB_JsonUtils.getBean(msgBean.getContent(), RpcReceiveBean.class));
                        break;
                    case Type.V3_S2C_STATUS_ADD: // 创建data
                        checkPackageIndex(msgBean.getContent());
                        BukaSDKManager.getSecretStatusManagerListener()
                                .onSecretStatusAdd(GB_JsonUtils.getBean(msgBean.getContent(), StatusAddBean.class));
                        break;
                    case Type.V3_S2C_STATUS_DELETE: // 删除data
                        checkPackageIndex(msgBean.getContent());
                        BukaSDKManager.getSecretStatusManagerListener()
                                .onSecretStatusDelete(GB_JsonUtils.getBean(msgBean.getContent(), StatusDeleteBean.class));
                        break;
                    case Type.V3_S2C_STATUS_UPDATE: // 更新data
                        checkPackageIndex(msgBean.getContent());
                        BukaSDKManager.getSecretStatusManagerListener()
                                .onSecretStatusChanged(GB_JsonUtils.getBean(msgBean.getContent(), StatusUpdateBean.class));
                        break;
                    case Type.V3_S2C_USER_PACKAGE_INDEX: // 下发最新消息包ID
                        // Passing true lets this packet seed an empty sequence without the error
                        // log; if a sequence already exists, the packet is checked like any other.
                        checkPackageIndex(msgBean.getContent(), true);
                        break;
                }
            }

            // Only status, ip and port reach the connect listener; serviceType is logged but not
            // passed on.
            if (object instanceof StatusCallBack) {
                StatusCallBack callBack = (StatusCallBack) object;
                Log.d(TAG, "StatusCallBack:" + callBack.getServiceType() + "," + callBack.getStatus() + ","
                        + callBack.getIp() + "," + callBack.getPort());
                BukaSDKManager.getSecretConnectManager().onSecretConnectStatusChanged(callBack.getStatus(), callBack.getIp(),
                        callBack.getPort());
            }
        }
    };

    /**
     * 创建一个服务
     */
    public native int CreateService(int nServerRoomID);

    /**
     * 关闭一个服务
     */
    public native int CloseService(int nServerType);

    /**
     * 启用所有的已创建的服务
     */
    public native int StartService();

    /**
     * 停止所有的已启动的服务
     */
    public native int StopService();

    /**
     * 设置心跳间隔
     */
    public native int SetKeepAliveTime(int uTime);

    /**
     * 设置服务列表
     */
    public native int SetServerList(ArrayList<Server> gList, int nServerID);

    /**
     * 设置最大包长度
     */
    public native int SetMaxMagBufSize(int uMsgLength);

    /**
     * 发送消息
     */
    public native int SendMsg(byte[] pMsg, int nSize, int nServiceType);

    /**
     * 设置连接超时时间
     */
    public native int SetConnectOverTime(int uOutTime);

}
