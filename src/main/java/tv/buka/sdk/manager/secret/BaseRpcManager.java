/*
 * Stores received Rpc messages in arrival order and notifies each listener in registration order;
 * adding and notifying are separate calls.
 */
package tv.buka.sdk.manager.secret;

import java.util.ArrayList;
import java.util.List;

import tv.buka.sdk.entity.Rpc;
import tv.buka.sdk.listener.RpcListener;
import tv.buka.sdk.manager.Manager;

/**
 * Rpc管理器
 */
public class BaseRpcManager extends Manager<RpcListener> {
    private List<Rpc> rpcArr = new ArrayList<>();

    protected void onRpcReceive(Rpc rpc) {
        // Size is read again on every pass, so a listener added during dispatch is also called.
        for (int i = 0; i < getListenerArr().size(); i++) {
            getListenerArr().get(i).onRpcReceive(rpc);
        }
    }

    protected void addRpc(Rpc rpc) {
        rpcArr.add(rpc);
    }

    protected List<Rpc> getRpcArr() {
        return rpcArr;
    }
}
