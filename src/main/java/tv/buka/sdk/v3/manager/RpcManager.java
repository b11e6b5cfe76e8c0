/*
 * Sends room RPC messages, either to everyone or to one session, as HTTP POST requests or as
 * packets over the signalling socket, and records RPCs that arrive from the server. Each send
 * first checks that the user is logged in. It then builds a JSON body of message, type, delay, an
 * optional to_session_id and the current session token. HTTP sends report through an asynchronous
 * NetWorkListener callback. Socket sends report to the ReceiptListener before returning, based
 * only on the SendMsg result. Incoming RPC packets enter through onSecretRpcReceive, which stores
 * each one in the inherited list and then notifies listeners.
 */
package tv.buka.sdk.v3.manager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.config.Type;
import tv.buka.sdk.entity.Rpc;
import tv.buka.sdk.entity.secret.PackageBean;
import tv.buka.sdk.jni.signal.SignalJNI;
import tv.buka.sdk.listener.NetWorkListener;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.manager.RpcManagerListener;
import tv.buka.sdk.listener.secret.SecretRpcManagerListener;
import tv.buka.sdk.manager.secret.BaseRpcManager;
import tv.buka.sdk.utils.HttpUtils;
import tv.buka.sdk.utils.ResponseUtils;
import tv.buka.sdk.v3.config.Url;
import tv.buka.sdk.v3.entity.pkg.RpcReceiveBean;

/**
 * Declares no fields of its own; the RPC list is inherited from BaseRpcManager and read through
 * getRpcArr.
 */
public class RpcManager extends BaseRpcManager implements RpcManagerListener, SecretRpcManagerListener {
    @Override
    public void onSecretRpcReceive(Object data) {
        // The cast is unchecked, so callers must pass an RpcReceiveBean or a ClassCastException is
        // thrown.
        RpcReceiveBean rpcReceiveBean = (RpcReceiveBean) data;
        // The RPC is added before onRpcReceive runs, so it is already recorded when any reaction
        // to it starts.
        addRpc(rpcReceiveBean.toRpc());
        onRpcReceive(rpcReceiveBean.toRpc());
    }

    @Override
    public void sendBroadcastRpc(String message, long type, int delay) {
        // Overload without a receipt; a failure is then only written to the error log.
        sendBroadcastRpc(message, type, delay, null);
    }

    @Override
    public void sendBroadcastRpc(String message, long type, int delay, final ReceiptListener<?> receiptListener) {
        // Without a login no request is made, and the error is logged and reported synchronously
        // to the listener, if one was given.
        if (!BukaSDKManager.getUserManager().isLogin()) {
            BukaSDK.errorLog("RpcManager:请先登录房间");
            if (receiptListener != null) {
                receiptListener.onError();
            }
        } else {
            JSONObject obj = new JSONObject();
            try {
                obj.put("message", message);
                obj.put("type", type);
                obj.put("delay", delay);
                // The session token is read at call time, so the body carries whichever session is
                // active when this method runs.
                obj.put("session_token", BukaSDKManager.getConnectManager().getSession().getSession_token());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The post is asynchronous, so this method returns before either callback fires;
            // neither callback reads the tag argument.
            HttpUtils.startPostAsyncRequest(Url.getInstance().roomRpcBroadcast(), obj.toString(), 1, new NetWorkListener() {
                @Override
                public void requestDidSuccess(String response, int tag) {
                    // A completed request can still carry a failure body; ResponseUtils decides,
                    // and only a success body leads to onSuccess(null) with no payload.
                    if (!ResponseUtils.isSuccessStr(response)) {
                        BukaSDK.errorLog("RpcManager:发送广播RPC失败");
                        if (receiptListener != null) {
                            receiptListener.onError();
                        }
                    } else {
                        if (receiptListener != null) {
                            receiptListener.onSuccess(null);
                        }
                    }
                }

                @Override
                public void requestDidFailed(int tag) {
                    // A network-level failure takes the same error path as a rejected response.
                    BukaSDK.errorLog("RpcManager:发送广播RPC失败");
                    if (receiptListener != null) {
                        receiptListener.onError();
                    }
                }
            });
        }
    }

    @Override
    public void sendUnicastRpc(String message, long type, int delay, String toSessionId) {
        // Overload without a receipt; a failure is then only logged.
        sendUnicastRpc(message, type, delay, toSessionId, null);
    }

    @Override
    public void sendUnicastRpc(String message, long type, int delay, String toSessionId, final ReceiptListener<?> receiptListener) {
        if (!BukaSDKManager.getUserManager().isLogin()) {
            BukaSDK.errorLog("RpcManager:请先登录房间");
            if (receiptListener != null) {
                receiptListener.onError();
            }
        } else {
            JSONObject obj = new JSONObject();
            try {
                obj.put("message", message);
                obj.put("type", type);
                obj.put("delay", delay);
                // to_session_id is the only field that sets a unicast body apart from a broadcast
                // body.
                obj.put("to_session_id", toSessionId);
                obj.put("session_token", BukaSDKManager.getConnectManager().getSession().getSession_token());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Follows the same flow as the HTTP broadcast, posted to the unicast endpoint instead.
            HttpUtils.startPostAsyncRequest(Url.getInstance().roomRpcUnicast(), obj.toString(), 1, new NetWorkListener() {
                @Override
                public void requestDidSuccess(String response, int tag) {
                    if (!ResponseUtils.isSuccessStr(response)) {
                        BukaSDK.errorLog("RpcManager:向指定用户发送RPC失败");
                        if (receiptListener != null) {
                            receiptListener.onError();
                        }
                    } else {
                        if (receiptListener != null) {
                            receiptListener.onSuccess(null);
                        }
                    }
                }

                @Override
                public void requestDidFailed(int tag) {
                    BukaSDK.errorLog("RpcManager:向指定用户发送RPC失败");
                    if (receiptListener != null) {
                        receiptListener.onError();
                    }
                }
            });
        }
    }

    @Override
    public List<Rpc> getRpcArr() {
        // Exposes the inherited list through the RpcManagerListener interface.
        return super.getRpcArr();
    }



    @Override
    public void sendBroadcastRpcWithSocket(String message, long type, int delay,  final ReceiptListener<?> receiptListener) {
        if (!BukaSDKManager.getUserManager().isLogin()) {
            BukaSDK.errorLog("RpcManager:请先登录房间");
            if (receiptListener != null) {
                receiptListener.onError();
            }
        } else {
            JSONObject obj = new JSONObject();
            try {
                obj.put("message", message);
                obj.put("type", type);
                obj.put("delay", delay);
                obj.put("session_token", BukaSDKManager.getConnectManager().getSession().getSession_token());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSON text is wrapped in a PackageBean tagged with the broadcast message type,
            // and its buffer becomes the socket payload.
            PackageBean pkb = new PackageBean(Type.V3_C2S_RPC_BROADCAST, obj.toString());
            // SendMsg runs synchronously on the packet bytes and their length, and its return
            // value alone decides the receipt: for example, -1 leads to onError, while 0 or any
            // positive value leads to onSuccess(null).
            int sent = SignalJNI.getInstance().SendMsg(pkb.getBuf(), pkb.getBuf().length, 1);
            // On this path a failed send is not written to the error log; only the listener, if
            // present, hears of it.
            if (receiptListener != null) {
                if (sent < 0) {
                    receiptListener.onError();
                } else {
                    receiptListener.onSuccess(null);
                }
            }
        }
    }

    @Override
    public void sendUnicastRpcWithSocket(String message, long type, int delay, String toSessionId, final ReceiptListener<?> receiptListener) {
        if (!BukaSDKManager.getUserManager().isLogin()) {
            BukaSDK.errorLog("RpcManager:请先登录房间");
            if (receiptListener != null) {
                receiptListener.onError();
            }
        } else {
            JSONObject obj = new JSONObject();
            try {
                obj.put("message", message);
                obj.put("type", type);
                obj.put("delay", delay);
                obj.put("to_session_id", toSessionId);
                obj.put("session_token", BukaSDKManager.getConnectManager().getSession().getSession_token());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Uses the same packet path as the socket broadcast, tagged as unicast and carrying
            // to_session_id.
            PackageBean pkb = new PackageBean(Type.V3_C2S_RPC_UNICAST, obj.toString());
            int sent = SignalJNI.getInstance().SendMsg(pkb.getBuf(), pkb.getBuf().length, 1);
            if (receiptListener != null) {
                if (sent < 0) {
                    receiptListener.onError();
                } else {
                    receiptListener.onSuccess(null);
                }
            }
        }
    }
}
