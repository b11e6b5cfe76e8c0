/*
 * Callback invoked with each received Rpc message.
 */
package tv.buka.sdk.listener;

import tv.buka.sdk.entity.Rpc;

public interface RpcListener {
    void onRpcReceive(Rpc rpc);
}
