/*
 * Receives raw user events and user-count changes, plus connect and disconnect signals for the
 * local session.
 */
package tv.buka.sdk.listener.secret;

public interface SecretUserManagerListener {
    void onSecretUserIn(Object data);

    void onSecretUserOut(Object data);

    void onSecretUserDisconnect(Object data);

    void onSecretUserChanged(Object data);

    void onSecretUserNumChanged(Object data);

    void onSecretSelfConnect();

    void onSecretSelfDisconnect();
}
