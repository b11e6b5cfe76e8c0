/*
 * Sends broadcast and unicast chat messages by HTTP POST and records chats that arrive from the
 * signal layer. Each send first checks login, then builds a JSON body holding the message and the
 * current session token and posts it to the room chat endpoint. The reply's errorcode decides
 * whether the optional ReceiptListener gets onSuccess(null) or onError. An incoming chat is added
 * to the stored list before the base class notifies listeners.
 */
package tv.buka.sdk.v3.manager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.entity.Chat;
import tv.buka.sdk.listener.NetWorkListener;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.manager.ChatManagerListener;
import tv.buka.sdk.listener.secret.SecretChatManagerListener;
import tv.buka.sdk.manager.secret.BaseChatManager;
import tv.buka.sdk.utils.HttpUtils;
import tv.buka.sdk.utils.ResponseUtils;
import tv.buka.sdk.v3.config.Url;
import tv.buka.sdk.v3.entity.pkg.ChatReceiveBean;

public class ChatManager extends BaseChatManager implements ChatManagerListener, SecretChatManagerListener{
	@Override
	public void onSecretChatReceive(Object object) {
		// object must be a ChatReceiveBean, or the cast throws ClassCastException; toChat is
		// called twice, once for storage and once for notification.
		ChatReceiveBean chatReceiveBean = (ChatReceiveBean)object;
		addChat(chatReceiveBean.toChat());
		super.onChatReceive(chatReceiveBean.toChat());
	}

	@Override
	public void sendBroadcastChat(String chatBroadcastContent) {
		sendBroadcastChat(chatBroadcastContent, null);
	}
	
	@Override
	public void sendBroadcastChat(String chatBroadcastContent, final ReceiptListener<?> receiptListener) {
		// Without a login it fails at once: the listener gets onError and no request is sent.
		if(!BukaSDKManager.getUserManager().isLogin()){
			BukaSDK.errorLog("ChatManager:请先登录房间");
			if(receiptListener != null){
				receiptListener.onError();
			}
			return;
		}
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("message", chatBroadcastContent);
			// The token comes from the connect manager's current session, so a session must exist
			// at this point.
			jsonObject.put("session_token", BukaSDKManager.getConnectManager().getSession().getSession_token());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtils.startPostAsyncRequest(Url.getInstance().roomChatBroadcast(),
				jsonObject.toString(), 1, new NetWorkListener() {
		@Override
	    public void requestDidSuccess(String res, int tag) {
			// A null reply from a failed request also lands here and counts as failure, because
			// getCode(null) is -1; in this branch the error is logged only when a listener is set.
			if(!ResponseUtils.isSuccessStr(res)){
				if(receiptListener != null){
					receiptListener.onError();
					BukaSDK.errorLog("ChatManager:发送广播消息失败");
				}
			}else{
				if(receiptListener != null){
					receiptListener.onSuccess(null);
				}
			}
		}

		@Override
		public void requestDidFailed(int tag) {
			BukaSDK.errorLog("ChatManager:发送广播消息失败");
			if(receiptListener != null){
				receiptListener.onError();;
			}
		}
		});
	}

	@Override
	public void sendUnicastChat(String chatSendUnicastContent, String sessionId) {
		sendUnicastChat(chatSendUnicastContent, sessionId, null);
	}
	
	@Override
	public void sendUnicastChat(String chatSendUnicastContent, String sessionId, final ReceiptListener<?> receiptListener) {
		if(!BukaSDKManager.getUserManager().isLogin()){
			BukaSDK.errorLog("ChatManager:请先登录房间");
			if(receiptListener != null){
				receiptListener.onError();
			}
			return;
		}
		
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("message", chatSendUnicastContent);
			// sessionId names the recipient's session and is sent as to_session_id.
			jsonObject.put("to_session_id", sessionId);
			jsonObject.put("session_token", BukaSDKManager.getConnectManager().getSession().getSession_token());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtils.startPostAsyncRequest(Url.getInstance().roomChatUnicast(), jsonObject.toString(), 1, new NetWorkListener() {
			@Override
			public void requestDidSuccess(String res, int tag) {
				if(!ResponseUtils.isSuccessStr(res)){
					BukaSDK.errorLog("ChatManager:向指定用户发送消息失败");
					if(receiptListener != null){
						receiptListener.onError();;
					}
				}else{
					if(receiptListener != null){
						receiptListener.onSuccess(null);
					}
				}
			}
			
			@Override
			public void requestDidFailed(int tag) {
				BukaSDK.errorLog("ChatManager:向指定用户发送消息失败");
				if(receiptListener != null){
					receiptListener.onError();;
				}
			}
		});
	}
	
	@Override
	public List<Chat> getChatArr() {
		return super.getChatArr();
	}
}
