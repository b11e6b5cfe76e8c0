/*
 * Keeps the client's list of users in a room and the login state in step with the server.
 * Signalling callbacks (the onSecret methods) add, remove or update users in the inherited list
 * and then pass on the matching public events of the base class. login, update, logout and getUser
 * send asynchronous HTTP POSTs that carry the current connection's session token. A successful
 * login stores the room id and user extend, marks the user as logged in, and loads users and
 * statuses from the response. onSecretSelfConnect uses the stored values to log in again after a
 * reconnect, and logout clears them together with the statuses and users.
 */
package tv.buka.sdk.v3.manager;

import com.geekbean.android.utils.GB_JsonUtils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.entity.User;
import tv.buka.sdk.jni.signal.SignalJNI;
import tv.buka.sdk.listener.NetWorkListener;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.manager.UserManagerListener;
import tv.buka.sdk.listener.secret.SecretUserManagerListener;
import tv.buka.sdk.manager.secret.BaseUserManager;
import tv.buka.sdk.utils.HttpUtils;
import tv.buka.sdk.utils.ResponseUtils;
import tv.buka.sdk.v3.config.Url;
import tv.buka.sdk.v3.entity.api.UserAddResBean;
import tv.buka.sdk.v3.entity.pkg.NumBean;
import tv.buka.sdk.v3.entity.pkg.StatusAddBean;
import tv.buka.sdk.v3.entity.pkg.UserDisconnectBean;
import tv.buka.sdk.v3.entity.pkg.UserInBean;
import tv.buka.sdk.v3.entity.pkg.UserOutBean;
import tv.buka.sdk.v3.entity.pkg.UserUpdateBean;

public class UserManager extends BaseUserManager implements UserManagerListener, SecretUserManagerListener {

	/**
	 * Room id of the last successful login. While it is non-null, onSecretSelfConnect logs in
	 * again automatically. logout sets it to null.
	 */
	private String loginRoomSdkId;
	private String loginUserExtend;

	@Override
	public void onSecretUserIn(Object object) {
		final UserInBean bean = (UserInBean) object;
		// The in-event is passed on only when addUser returns true, so an entry that addUser
		// rejects raises no event.
		if (addUser(bean.toUser())) {
			super.onUserIn(bean.toUser());
		}
	}

	@Override
	public void onSecretUserOut(Object object) {
		final UserOutBean bean = (UserOutBean) object;
		// Statuses for the session are removed even if the user was not in the local list, but
		// onUserOut fires only for a user that was found.
		final User user = removeUser(bean.getSession_id());
		StatusManager statusManager = (StatusManager) BukaSDKManager.getStatusManager();
		statusManager.removeStatusBySessionId(bean.getSession_id());
		if (user != null) {
			super.onUserOut(user);
		}
	}

	@Override
	public void onSecretUserDisconnect(Object object) {
		UserDisconnectBean bean = (UserDisconnectBean) object;
		final User user = removeUser(bean.getSession_id());
		StatusManager statusManager = (StatusManager) BukaSDKManager.getStatusManager();
		statusManager.removeStatusBySessionId(bean.getSession_id());
		if (user != null) {
			super.onUserDisconnect(user);
		}
	}

	@Override
	public void onSecretUserChanged(final Object object) {
		final UserUpdateBean bean = (UserUpdateBean) object;
		// getUser answers from the local list or from the server. The update is applied to a
		// clone, and changeUser returns the replaced user, so listeners get both the old and the
		// new version. If the lookup fails, the change is dropped without any event.
		getUser(bean.getSession_id(), new ReceiptListener<User>() {

			@Override
			public void onSuccess(User user) {
				User newUser = bean.changeUser(user.clone());
				User oldUser = changeUser(newUser);
				UserManager.this.onUserChanged(oldUser, newUser);
			}

			@Override
			public void onError() {

			}
		});
	}

	@Override
	public void onSecretUserNumChanged(Object object) {
		NumBean bean = (NumBean) object;
		super.onUserNumChanged(bean.toNum());
	}

	@Override
	public void onSecretSelfDisconnect() {
		// The login flag is cleared before listeners hear of the disconnect, so isLogin already
		// returns false inside their handlers.
		setLogin(false);
		super.onSelfDisconnect();
	}

	@Override
	public void onSecretSelfConnect() {
		// After logout the room id is null, so a reconnect only re-enters rooms that were never
		// left on purpose.
		if (loginRoomSdkId != null) {
			login(loginRoomSdkId, loginUserExtend);
		}
		super.onSelfConnect();
	}

	@Override
	public List<User> getUserArr() {
		return super.getUserArr();
	}

	@Override
	public User getSelfUser() {
		return super.getSelfUser();
	}

	@Override
	public void getUser(String sessionId, final ReceiptListener<User> receiptListener) {
		// The local list is checked first. Because the listener check is part of the match
		// condition, a null listener never returns early here and always causes a server request.
		for (User _user : getUserArr()) {
			if (_user.getSession_id().equals(sessionId) && receiptListener != null) {
				receiptListener.onSuccess(_user);
				return;
			}
		}
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("session_id", sessionId);
			jsonObj.put("session_token", BukaSDKManager.getConnectManager().getSession().getSession_token());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The fetched user is added to the local list before onSuccess runs. Both the error
		// response and the failed request end in onError.
		HttpUtils.startPostAsyncRequest(Url.getInstance().roomUserSelect(), jsonObj.toString(),
				1, new NetWorkListener() {

					@Override
					public void requestDidSuccess(String response, int tag) {
						if (!ResponseUtils.isSuccessStr(response)) {
							BukaSDK.errorLog("UserManager:获取用户失败");
							if (receiptListener != null) {
								receiptListener.onError();
							}
							return;
						}
						UserInBean bean = GB_JsonUtils.getBean(response, UserInBean.class);
						if (bean == null) {
							BukaSDK.errorLog("UserManager:获取用户失败");
							if (receiptListener != null) {
								receiptListener.onError();
							}
							return;
						}
						User user = bean.toUser();
						addUser(user);
						if (receiptListener != null) {
							receiptListener.onSuccess(user);
						}
					}

					@Override
					public void requestDidFailed(int tag) {
						BukaSDK.errorLog("UserManager:获取用户失败");
						if (receiptListener != null) {
							receiptListener.onError();
						}
					}
				});
	}

	@Override
	public void login(String roomSdkId, String userExtend) {
		login(roomSdkId, userExtend, null);
	}

	@Override
	synchronized public void login(final String roomSdkId, final String userExtend, final ReceiptListener<?> receiptListener) {
		// The listener is queued first, so every exit below reports to it through
		// onSecretExecuteReceiptListenerOnError or OnSuccess.
		secretAddReceiptListener(receiptListener);
		if (!BukaSDKManager.getConnectManager().isConnect()) {
			// isConnecting is checked while holding the connect manager's lock. With no connection
			// and none in progress, the login fails at once.
			synchronized (BukaSDKManager.getConnectManager()) {
				if (!BukaSDKManager.getConnectManager().isConnecting()) {
					BukaSDK.errorLog("UserManager:请先建立连接");
					onSecretExecuteReceiptListenerOnError();
					return;
				}
			}
			// A connection is in progress: retry the login once it has been established
			BukaSDKManager.getSecretConnectManager().secretAddReceiptListener(new ReceiptListener<Object>() {

				@Override
				public void onSuccess(Object object) {
					BukaSDK.errorLog("UserManager:连接成功");
					// Login is retried with the same arguments once the pending connection
					// succeeds. If the connection fails, the queued listeners get an error.
					login(roomSdkId, userExtend, receiptListener);
				}

				@Override
				public void onError() {
					BukaSDK.errorLog("UserManager:连接失败");
					onSecretExecuteReceiptListenerOnError();
				}
			});
			return;
		}

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("room_sdk_id", roomSdkId);
			jsonObj.put("user_extend", userExtend);
			jsonObj.put("session_token", BukaSDKManager.getConnectManager().getSession().getSession_token());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtils.startPostAsyncRequest(Url.getInstance().roomUserAdd(), jsonObj.toString(), 1,
				new NetWorkListener() {

					@Override
					public void requestDidSuccess(String response, int tag) {
						if (!ResponseUtils.isSuccessStr(response)) {
							BukaSDK.errorLog("UserManager:进入房间失败");
							onSecretExecuteReceiptListenerOnError();
							return;
						}
						// The room id, extend and login flag are set only after a success
						// response, so a failed login leaves the previous reconnect target
						// unchanged.
						setLoginRoomSdkId(roomSdkId);
						setLoginUserExtend(userExtend);
						setLogin(true);
						UserAddResBean bean = GB_JsonUtils.getBean(response, UserAddResBean.class);
						// Users sent back by the server seed the local list. A missing or empty
						// user_list just leaves it as it is.
						if (bean != null && bean.getUser_list() != null && bean.getUser_list().size() > 0) {
							for (UserInBean _bean : bean.getUser_list()) {
								addUser(_bean.toUser());
							}
						}
						try {
							JSONObject obj = new JSONObject(response);
							if (obj.has("status_map")) {
								// status_map is an object whose values are arrays of status
								// objects. Each element is converted through StatusAddBean and
								// added to the status manager. A JSONException stops the remaining
								// entries, but it is caught here.
								Iterator<String> keys = obj.getJSONObject("status_map").keys();
								StatusManager statusManager = (StatusManager) BukaSDKManager
										.getSecretStatusManagerListener();
								while (keys.hasNext()) {
									JSONArray arr = obj.getJSONObject("status_map").getJSONArray(keys.next());
									for (int i = 0; i < arr.length(); i++) {
										JSONObject _obj = arr.getJSONObject(i);
										StatusAddBean statusAddBean = GB_JsonUtils
												.getBean(_obj.toString(), StatusAddBean.class);
										statusManager.addStatus(statusAddBean.toStatus());
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Success is reported even when status parsing stopped early, because this
						// call sits outside the try block.
						onSecretExecuteReceiptListenerOnSuccess(null);
					}

					@Override
					public void requestDidFailed(int tag) {
						BukaSDK.errorLog("UserManager:进入房间失败");
						onSecretExecuteReceiptListenerOnError();
					}
				});
	}

	@Override
	public void update(String userExtend, final ReceiptListener<?> receiptListener) {
		// isLogin also requires a live connection, so an update while disconnected fails at once
		// without any request.
		if (!isLogin()) {
			BukaSDK.errorLog("UserManager:请先登录房间");
			if (receiptListener != null) {
				receiptListener.onError();
			}
			return;
		}
		// Only user_extend and the session token are sent. The room is taken from the session on
		// the server side of the call.
		JSONObject obj = new JSONObject();
		try {
			obj.put("user_extend", userExtend);
			obj.put("session_token", BukaSDKManager.getConnectManager().getSession().getSession_token());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtils.startPostAsyncRequest(Url.getInstance().roomUserUpdate(), obj.toString(), 1,
				new NetWorkListener() {

					@Override
					public void requestDidSuccess(String response, int tag) {
						if (!ResponseUtils.isSuccessStr(response)) {
							BukaSDK.errorLog("UserManager:修改用户信息失败");
							if (receiptListener != null) {
								receiptListener.onError();
							}
							return;
						}
						if (receiptListener != null) {
							// Nothing changes locally on success. The new extend reaches the user
							// list through the onSecretUserChanged signal.
							receiptListener.onSuccess(null);
						}
					}

					@Override
					public void requestDidFailed(int tag) {
						BukaSDK.errorLog("UserManager:修改用户信息失败");
						if (receiptListener != null) {
							receiptListener.onError();
						}
					}
				});
	}

	@Override
	public void logout() {
		logout(null);
	}

	@Override
	synchronized public void logout(final ReceiptListener<?> receiptListener) {
		// A logout while not logged in, or while disconnected, reports an error and sends nothing.
		if (!isLogin()) {
			BukaSDK.errorLog("UserManager:请先登录房间");
			if (receiptListener != null) {
				receiptListener.onError();
			}
			return;
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("session_token", BukaSDKManager.getConnectManager().getSession().getSession_token());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtils.startPostAsyncRequest(Url.getInstance().roomUserDelete(), obj.toString(), 1,
				new NetWorkListener() {

					@Override
					public void requestDidSuccess(String response, int tag) {
						if (!ResponseUtils.isSuccessStr(response)) {
							BukaSDK.errorLog("UserManager:退出房间失败");
							if (receiptListener != null) {
								receiptListener.onError();
							}
							return;
						}
						// Local teardown runs only after the server confirms. A failed logout
						// keeps the statuses, users and reconnect target, so onSecretSelfConnect
						// can still log in again.
						StatusManager statusManager = (StatusManager) BukaSDKManager.getStatusManager();
						statusManager.clearStatusArr();
						SignalJNI.cancelLastIndex();
						// Clearing the room id here stops onSecretSelfConnect from re-entering the
						// room.
						setLoginRoomSdkId(null);
						setLoginUserExtend(null);
						setLogin(false);
						clearUserArr();
						if (receiptListener != null) {
							receiptListener.onSuccess(null);
						}
					}

					@Override
					public void requestDidFailed(int tag) {
						BukaSDK.errorLog("UserManager:退出房间失败");
						if (receiptListener != null) {
							receiptListener.onError();
						}
					}
				});
	}

	@Override
	public boolean isLogin() {
		// The base flag alone is not enough: if the connection drops, this returns false even
		// before onSecretSelfDisconnect clears the flag.
		return BukaSDKManager.getConnectManager().isConnect() && super.isLogin();
	}

	public String getLoginRoomSdkId() {
		return loginRoomSdkId;
	}

	/**
	 * Written only by login and logout. onSecretSelfConnect reads the field to decide whether to
	 * log in again.
	 */
	public void setLoginRoomSdkId(String loginRoomSdkId) {
		this.loginRoomSdkId = loginRoomSdkId;
	}

	public String getLoginUserExtend() {
		return loginUserExtend;
	}

	public void setLoginUserExtend(String loginUserExtend) {
		this.loginUserExtend = loginUserExtend;
	}
}
