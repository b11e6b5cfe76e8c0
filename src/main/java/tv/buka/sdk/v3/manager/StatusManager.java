/*
 * Keeps the room's shared status entries in step with server pushes and lets the user add or
 * delete entries over HTTP. Pushes arrive through the three onSecret callbacks. Each one updates
 * the inherited status store first and then fires the matching public listener event. pushStatus
 * and deleteStatus send asynchronous POSTs that carry the session token. They leave the local
 * store unchanged; the store changes through the callbacks or the delegating methods. Several
 * overrides only forward to BaseStatusManager so that its methods satisfy the listener interfaces.
 */
package tv.buka.sdk.v3.manager;

import com.geekbean.android.utils.GB_JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.entity.Status;
import tv.buka.sdk.listener.NetWorkListener;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.manager.StatusManagerListener;
import tv.buka.sdk.listener.secret.SecretStatusManagerListener;
import tv.buka.sdk.manager.secret.BaseStatusManager;
import tv.buka.sdk.utils.HttpUtils;
import tv.buka.sdk.utils.ResponseUtils;
import tv.buka.sdk.v3.config.Url;
import tv.buka.sdk.v3.entity.api.StatusAddResBean;
import tv.buka.sdk.v3.entity.pkg.StatusAddBean;
import tv.buka.sdk.v3.entity.pkg.StatusDeleteBean;
import tv.buka.sdk.v3.entity.pkg.StatusUpdateBean;

public class StatusManager extends BaseStatusManager implements SecretStatusManagerListener, StatusManagerListener {

    @Override
    public void onSecretStatusAdd(Object data) {
        // The cast is unchecked; data must be a StatusAddBean.
        StatusAddBean statusAddBean = (StatusAddBean) data;
        // The entry is stored before onStatusAdd runs, so it is already present when listeners
        // react.
        addStatus(statusAddBean.toStatus());
        onStatusAdd(statusAddBean.toStatus());
    }

    @Override
    public void onSecretStatusDelete(Object data) {
        StatusDeleteBean statusDeleteBean = (StatusDeleteBean) data;
        // removeStatus yields the removed entry or null, and only a non-null result is announced,
        // so a delete for an unknown entry produces no event.
        Status removedStatus = removeStatus(statusDeleteBean.toStatus());
        if (removedStatus != null) {
            onStatusDelete(removedStatus);
        }
    }

    @Override
    public void onSecretStatusChanged(Object data) {
        StatusUpdateBean statusUpdateBean = (StatusUpdateBean) data;
        // Looks up the stored entry by status_id and applies the update to a clone of it rather
        // than to the stored object itself.
        Status resultStatus = statusUpdateBean.changeStatus(getStatus(statusUpdateBean.getStatus_id()).clone());
        // The value returned by changeStatus is handed to listeners as the old status, next to the
        // updated one.
        Status oldStatus = changeStatus(resultStatus);
        onStatusChanged(oldStatus, resultStatus);
    }

    @Override
    public List<Status> getStatusArr(String tag) {
        return super.getStatusArr(tag);
    }

    @Override
    public void pushStatus(String tag, String statusExtend) {
        // Overload without a receipt, for callers that do not need the new status id.
        pushStatus(tag, statusExtend, null);
    }

    @Override
    public void pushStatus(String tag, String statusExtend, final ReceiptListener<String> receiptListener) {
        // Without a login nothing is sent, and the error is reported synchronously to the
        // listener, if one was given.
        if (!BukaSDKManager.getUserManager().isLogin()) {
            BukaSDK.errorLog("StatusManager:请先登录房间");
            if (receiptListener != null) {
                receiptListener.onError();
            }
        } else {
            JSONObject obj = new JSONObject();
            try {
                obj.put("tag", tag);
                obj.put("status_extend", statusExtend);
                obj.put("session_token", BukaSDKManager.getConnectManager().getSession().getSession_token());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The post is asynchronous; this method returns before the response is handled.
            HttpUtils.startPostAsyncRequest(Url.getInstance().roomStatusAdd(), obj.toString(), 1, new NetWorkListener() {
                @Override
                public void requestDidSuccess(String response, int requestTag) {
                    if (!ResponseUtils.isSuccessStr(response)) {
                        if (receiptListener != null) {
                            receiptListener.onError();
                            BukaSDK.errorLog("StatusManager:添加状态失败");
                        }
                    } else {
                        if (receiptListener != null) {
                            // On success the response is parsed into StatusAddResBean, and its
                            // status_id becomes the receipt value, which a caller can later pass
                            // to deleteStatus.
                            receiptListener.onSuccess(GB_JsonUtils.getBean(response, StatusAddResBean.class).getStatus_id());
                        }
                    }
                }

                @Override
                public void requestDidFailed(int requestTag) {
                    BukaSDK.errorLog("StatusManager:添加状态失败");
                    if (receiptListener != null) {
                        receiptListener.onError();
                    }
                }
            });
        }
    }

    @Override
    public void removeStatusBySessionId(String sessionId) {
        // Forwards to the inherited implementation so that it satisfies the listener interface.
        super.removeStatusBySessionId(sessionId);
    }

    @Override
    public void deleteStatus(String statusId) {
        deleteStatus(statusId, null);
    }

    @Override
    public void deleteStatus(String statusId, final ReceiptListener<?> receiptListener) {
        if (!BukaSDKManager.getUserManager().isLogin()) {
            BukaSDK.errorLog("StatusManager:请先登录房间");
            if (receiptListener != null) {
                receiptListener.onError();
            }
        } else {
            JSONObject obj = new JSONObject();
            try {
                obj.put("status_id", statusId);
                obj.put("session_token", BukaSDKManager.getConnectManager().getSession().getSession_token());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The local entry is not removed here; local removal happens in onSecretStatusDelete
            // or removeStatusBySessionId.
            HttpUtils.startPostAsyncRequest(Url.getInstance().roomStatusDelete(), obj.toString(), 1, new NetWorkListener() {
                @Override
                public void requestDidSuccess(String response, int tag) {
                    if (!ResponseUtils.isSuccessStr(response)) {
                        if (receiptListener != null) {
                            receiptListener.onError();
                            BukaSDK.errorLog("StatusManager:删除状态失败");
                        }
                    } else {
                        if (receiptListener != null) {
                            receiptListener.onSuccess(null);
                        }
                    }
                }

                @Override
                public void requestDidFailed(int tag) {
                    BukaSDK.errorLog("StatusManager:删除状态失败");
                    if (receiptListener != null) {
                        receiptListener.onError();
                    }
                }
            });
        }
    }

    @Override
    public void addStatus(Status status) {
        // Forwards to the store in BaseStatusManager, the same call onSecretStatusAdd makes.
        super.addStatus(status);
    }

    @Override
    public void clearStatusArr() {
        // Forwards to the inherited implementation so that it satisfies the listener interface.
        super.clearStatusArr();
    }
}
