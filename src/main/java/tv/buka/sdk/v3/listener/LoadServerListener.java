/*
 * Single no-argument callback interface; implementers receive onLoadServerSuccess.
 */
package tv.buka.sdk.v3.listener;

public interface LoadServerListener {
    void onLoadServerSuccess();
}
