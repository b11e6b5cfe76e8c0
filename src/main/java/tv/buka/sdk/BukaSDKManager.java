/*
 * Holds the SDK's global state in static fields: the context, organization cipher and version,
 * plus a slot per manager. Each slot is typed as its public listener interface. Connect, user,
 * chat, RPC and status also have a second slot typed as a Secret* listener interface. BukaSDK.init
 * fills these slots, and SignalJNI reads the Secret* ones to dispatch incoming packets on the main
 * thread. Every slot is null until its setter runs, and setters simply overwrite, so the last call
 * wins.
 */
package tv.buka.sdk;

import android.content.Context;

import tv.buka.sdk.listener.manager.ChatManagerListener;
import tv.buka.sdk.listener.manager.ConnectManagerListener;
import tv.buka.sdk.listener.manager.MediaManagerListener;
import tv.buka.sdk.listener.manager.RpcManagerListener;
import tv.buka.sdk.listener.manager.StatusManagerListener;
import tv.buka.sdk.listener.manager.UserManagerListener;
import tv.buka.sdk.listener.secret.SecretChatManagerListener;
import tv.buka.sdk.listener.secret.SecretConnectManagerListener;
import tv.buka.sdk.listener.secret.SecretRpcManagerListener;
import tv.buka.sdk.listener.secret.SecretStatusManagerListener;
import tv.buka.sdk.listener.secret.SecretUserManagerListener;

/**
 * SDK管理
 */
public class BukaSDKManager {

    // 默认的SDK为1
    private static final int sdk = 1;
    // SDK版本
    private static BukaSDKVersion bukaSDKVersion;
    // 上下文
    private static Context context;
    // 机构密文
    private static String organizationCipher;

    // sdk内置的监听
    private static ConnectManagerListener connectManager;
    /**
     * Public slot filled with the same UserManager instance that init registers as the secret user
     * listener.
     */
    private static UserManagerListener userManager;

    // API的监听
    private static ChatManagerListener chatManager;
    /**
     * Chat, RPC and status each pair with a Secret* slot below; for version 3, init puts one
     * object in both slots of each pair.
     */
    private static RpcManagerListener rpcManager;
    private static StatusManagerListener statusManager;
    /**
     * Media has no Secret* counterpart, so SignalJNI's handler never dispatches to it.
     */
    private static MediaManagerListener mediaManager;

    /**
     * SDK内置的监听
     */
    private static SecretConnectManagerListener secretConnectManager;
    /**
     * SignalJNI reads this slot for user-in, user-out, count, update and disconnect packets. init
     * sets it only for version 3; while it is unset, those calls through it throw
     * NullPointerException.
     */
    private static SecretUserManagerListener secretUserManagerListener;
    private static SecretChatManagerListener secretChatManagerListener;
    private static SecretRpcManagerListener secretRpcManagerListener;
    private static SecretStatusManagerListener secretStatusManagerListener;

    /**
     * Returns null until BukaSDK.init or setContext has stored a context.
     */
    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        BukaSDKManager.context = context;
    }

    public static String getOrganizationCipher() {
        return organizationCipher;
    }

    public static void setOrganizationCipher(String organizationCipher) {
        BukaSDKManager.organizationCipher = organizationCipher;
    }

    public static ConnectManagerListener getConnectManager() {
        return connectManager;
    }

    public static void setConnectManager(ConnectManagerListener connectManager) {
        BukaSDKManager.connectManager = connectManager;
    }

    public static UserManagerListener getUserManager() {
        return userManager;
    }

    public static void setUserManager(UserManagerListener userManager) {
        BukaSDKManager.userManager = userManager;
    }

    /**
     * SignalJNI calls this listener for session, session-off, connection-status and package-lost
     * events.
     */
    public static SecretConnectManagerListener getSecretConnectManager() {
        return secretConnectManager;
    }

    public static void setSecretConnectManager(SecretConnectManagerListener secretConnectManager) {
        BukaSDKManager.secretConnectManager = secretConnectManager;
    }

    public static SecretUserManagerListener getSecretUserManagerListener() {
        return secretUserManagerListener;
    }

    public static void setSecretUserManagerListener(SecretUserManagerListener secretUserManagerListener) {
        BukaSDKManager.secretUserManagerListener = secretUserManagerListener;
    }

    public static ChatManagerListener getChatManager() {
        return chatManager;
    }

    public static void setChatManager(ChatManagerListener chatManager) {
        BukaSDKManager.chatManager = chatManager;
    }

    public static SecretChatManagerListener getSecretChatManagerListener() {
        return secretChatManagerListener;
    }

    public static void setSecretChatManagerListener(SecretChatManagerListener secretChatManagerListener) {
        BukaSDKManager.secretChatManagerListener = secretChatManagerListener;
    }

    public static RpcManagerListener getRpcManager() {
        return rpcManager;
    }

    public static void setRpcManager(RpcManagerListener rpcManager) {
        BukaSDKManager.rpcManager = rpcManager;
    }

    public static SecretRpcManagerListener getSecretRpcManagerListener() {
        return secretRpcManagerListener;
    }

    public static void setSecretRpcManagerListener(SecretRpcManagerListener secretRpcManagerListener) {
        BukaSDKManager.secretRpcManagerListener = secretRpcManagerListener;
    }

    public static BukaSDKVersion getBukaSDKVersion() {
        return bukaSDKVersion;
    }

    /**
     * BukaSDK.init stores the version before deciding whether to build managers; any version other
     * than 3 leaves every listener slot unset.
     */
    public static void setBukaSDKVersion(BukaSDKVersion bukaSDKVersion) {
        BukaSDKManager.bukaSDKVersion = bukaSDKVersion;
    }

    public static StatusManagerListener getStatusManager() {
        return statusManager;
    }

    public static void setStatusManager(StatusManagerListener statusManager) {
        BukaSDKManager.statusManager = statusManager;
    }

    public static SecretStatusManagerListener getSecretStatusManagerListener() {
        return secretStatusManagerListener;
    }

    public static void setSecretStatusManagerListener(SecretStatusManagerListener secretStatusManagerListener) {
        BukaSDKManager.secretStatusManagerListener = secretStatusManagerListener;
    }

    /**
     * The int constant 1 is narrowed to the char with code 1, which is not the character '1' (code
     * 49).
     */
    public static char getSdk() {
        return BukaSDKManager.sdk;
    }

    public static MediaManagerListener getMediaManager() {
        return mediaManager;
    }

    public static void setMediaManager(MediaManagerListener mediaManager) {
        BukaSDKManager.mediaManager = mediaManager;
    }

}
