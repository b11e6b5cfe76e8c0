/*
 * Receives raw status add, delete and change data.
 */
package tv.buka.sdk.listener.secret;

public interface SecretStatusManagerListener {
    void onSecretStatusAdd(Object data);

    void onSecretStatusDelete(Object data);

    void onSecretStatusChanged(Object data);
}
