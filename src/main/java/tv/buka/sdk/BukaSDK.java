/*
 * Initializes the SDK's shared state. init stores the application context, organization cipher and
 * version in the static BukaSDKManager registry. For version 3 only, it also builds the connect,
 * user, chat, RPC, status and media managers and registers them there. start calls NetManager's
 * loadServer with a null argument. init must run before SignalJNI is first used, because SignalJNI
 * builds its main-thread handler from the stored context.
 */
package tv.buka.sdk;

import android.content.Context;
import android.util.Log;

import com.geekbean.android.GB_GeekBeanStatic;

import tv.buka.sdk.v3.manager.ChatManager;
import tv.buka.sdk.v3.manager.ConnectManager;
import tv.buka.sdk.v3.manager.MediaManager;
import tv.buka.sdk.v3.manager.RpcManager;
import tv.buka.sdk.v3.manager.StatusManager;
import tv.buka.sdk.v3.manager.UserManager;
import tv.buka.sdk.v3.manager.secret.NetManager;

/**
 * SDK总入口
 */
public class BukaSDK {

    public static boolean debug = false;

    public static void errorLog(String text) {
        Log.e("BukaSDK", text);
    }

    /**
     * 设置测试模式（非线上环境）
     *
     * @param on 是否开启测试模式
     */
    public static void debug(boolean on) {
        // The warning is logged on every call, whichever value is passed.
        Log.e("BukaSDK", "已开启测试模式，非线上环境，不可上线");
        debug = on;
    }

    /**
     * BukaSDK初始化
     *
     * @param organizationCipher 机构密文
     * @param context            application的上下文
     * @param bukaSDKVersion     BukaSDK版本
     */
    public static void init(String organizationCipher, Context context, BukaSDKVersion bukaSDKVersion) {

        GB_GeekBeanStatic.welcomeToGeekBean("bukasdk", context);

        BukaSDKManager.setContext(context);
        BukaSDKManager.setOrganizationCipher(organizationCipher);
        BukaSDKManager.setBukaSDKVersion(bukaSDKVersion);

        // 仅BukaSDKVersion3创建各管理器
        if (bukaSDKVersion == BukaSDKVersion.BukaSDKVersion3) {

            // Each manager object except MediaManager is stored under two slots: its Secret*
            // listener slot, which SignalJNI calls with incoming packets, and its public slot, so
            // internal events and API calls reach the same instance. MediaManager gets only the
            // public slot.
            ConnectManager connectManager = new ConnectManager();
            BukaSDKManager.setSecretConnectManager(connectManager);
            BukaSDKManager.setConnectManager(connectManager);

            UserManager userManager = new UserManager();
            BukaSDKManager.setSecretUserManagerListener(userManager);
            BukaSDKManager.setUserManager(userManager);

            ChatManager chatManager = new ChatManager();
            BukaSDKManager.setSecretChatManagerListener(chatManager);
            BukaSDKManager.setChatManager(chatManager);

            RpcManager rpcManager = new RpcManager();
            BukaSDKManager.setSecretRpcManagerListener(rpcManager);
            BukaSDKManager.setRpcManager(rpcManager);

            StatusManager statusManager = new StatusManager();
            BukaSDKManager.setSecretStatusManagerListener(statusManager);
            BukaSDKManager.setStatusManager(statusManager);

            MediaManager mediaManager = new MediaManager();
            BukaSDKManager.setMediaManager(mediaManager);
        }

    }

    public static void start() {
        NetManager.getInstance().loadServer(null);
    }
}
