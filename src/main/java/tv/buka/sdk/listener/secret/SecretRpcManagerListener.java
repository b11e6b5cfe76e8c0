/*
 * Receives raw Rpc data as an Object.
 */
package tv.buka.sdk.listener.secret;

public interface SecretRpcManagerListener {
    void onSecretRpcReceive(Object data);
}
