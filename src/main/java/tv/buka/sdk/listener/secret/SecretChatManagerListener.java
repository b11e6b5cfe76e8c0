/*
 * Receives raw chat data as an Object.
 */
package tv.buka.sdk.listener.secret;

public interface SecretChatManagerListener {
    void onSecretChatReceive(Object data);
}
