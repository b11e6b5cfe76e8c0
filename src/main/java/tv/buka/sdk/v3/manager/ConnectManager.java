/*
 * Drives the signaling connection. connect marks the manager busy, starts the native signal
 * service, fills the subscribe record and asks NetManager to load servers. On success the socket
 * server goes to SignalJNI and service 1 is created. A connect-success callback then posts a
 * session subscribe request, and its success stores the session and completes the pending receipt
 * listener. connectSet and subscribeSet track which service flags are connected and subscribed,
 * and setup finishes only when the two sets are the same size.
 */
package tv.buka.sdk.v3.manager;

import com.geekbean.android.utils.GB_JsonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.jni.entity.Server;
import tv.buka.sdk.jni.signal.SignalJNI;
import tv.buka.sdk.listener.NetWorkListener;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.manager.ConnectManagerListener;
import tv.buka.sdk.listener.secret.SecretConnectManagerListener;
import tv.buka.sdk.manager.secret.BaseConnectManager;
import tv.buka.sdk.utils.HttpUtils;
import tv.buka.sdk.utils.ResponseUtils;
import tv.buka.sdk.v3.config.Url;
import tv.buka.sdk.v3.entity.pkg.SessionBean;
import tv.buka.sdk.v3.listener.ConnectStatusListener;
import tv.buka.sdk.v3.listener.LoadServerListener;
import tv.buka.sdk.v3.manager.secret.NetManager;

public class ConnectManager extends BaseConnectManager implements ConnectManagerListener, SecretConnectManagerListener{
	/**
	 * Identifier of service 1 in both tracking sets; the only flag this class adds.
	 */
	private final int FLAG_SERVER_SESSION = 1;	

	private boolean isConnectingValue = false;
	private Set<Integer> connectSet = new HashSet<Integer>();
	private Set<Integer> subscribeSet = new HashSet<Integer>();
	
	/**
	 * Server IP requested by changeServer while a connect was in progress; applied once the
	 * subscribe completes.
	 */
	private String shouldChangedIp = null;
	@Override
	public boolean isConnect() {
		return super.isConnect();
	}
	
	@Override
	public boolean isConnecting() {
		return isConnectingValue;
	}
	
	@Override
	public void connect(String userId, String sessionExtend, ReceiptListener<?> receiptListener) {
		BukaSDK.errorLog("ConnectManager-info:connect");
		// Checking and setting the busy flag under one lock lets only one of two concurrent
		// connect calls proceed; the other gets onError.
		synchronized (this) {
			if(isConnectingValue || isConnect()){
				BukaSDK.errorLog("ConnectManager:不能重复连接");
				if(receiptListener != null){
					receiptListener.onError();
				}
				return;
			}
			isConnectingValue = true;
		}
		
		secretAddReceiptListener(receiptListener);
		
		SignalJNI.getInstance().StartService();
		SignalJNI.getInstance().SetConnectOverTime(2);
		SignalJNI.getInstance().SetMaxMagBufSize(100 * 1024);
		SignalJNI.getInstance().SetKeepAliveTime(8);
		
		getSubscribe().setSession_extend(sessionExtend);
		getSubscribe().setUse_id(userId);
		getSubscribe().setOrganization_cipher(BukaSDKManager.getOrganizationCipher());
		
		NetManager.getInstance().loadServer(loadServerListener);
	}
	
	private ConnectStatusListener currentConnectStatusListener;
	private LoadServerListener loadServerListener = new LoadServerListener() {
		@Override
		public void onLoadServerSuccess() {
			if (NetManager.getInstance().getSocketIp() != null) {
				isConnectingValue = true;
				ArrayList<Server> serverList = new ArrayList<Server>();
				Server s = new Server();
				s.setIp(NetManager.getInstance().getSocketIp());
				s.setPort(NetManager.getInstance().getSocketPort());
				serverList.add(s);

				SignalJNI.getInstance().SetServerList(serverList, 1);
				// The listener is set before CreateService so this attempt's status callbacks
				// reach connectStatusListener. checkConnect clears it before closing, so a
				// deliberate close is not handled as a drop.
				currentConnectStatusListener = connectStatusListener;
				connectSet.add(FLAG_SERVER_SESSION);
				SignalJNI.getInstance().CreateService(1);				
			} else	{
				BukaSDK.errorLog("socket ip 为空");
				isConnectingValue = false;
				onSecretExecuteReceiptListenerOnError();
			}
		}
	};

	@Override
	public void onSecretConnectStatusChanged(int state, String ip, int port) {
		if (currentConnectStatusListener != null) {
			// State 0 means connected and -1 disconnected; any other state is ignored.
			if (state == 0) {
				currentConnectStatusListener.onConnected(ip, port);
			}if (state == -1){
				currentConnectStatusListener.onDisConnected(ip, port);
			}
		}
	}

	private ConnectStatusListener connectStatusListener = new ConnectStatusListener() {
		// Stays -1 until a connect report arrives; a disconnect while it is still -1 means the
		// link never came up, so the self-disconnect notice is skipped.
		private Integer serviceStatus = -1;

		@Override
		public void onConnected(String ip, int port) {
			serviceStatus = 0;
		}

		@Override
		public void onDisConnected(String ip, int port) {
			SignalJNI.getInstance().CloseService(1);
			subscribeSet.remove(FLAG_SERVER_SESSION);
			connectSet.remove(FLAG_SERVER_SESSION);
			setSession(null);
			if(-1 != serviceStatus){
				BukaSDKManager.getSecretUserManagerListener().onSecretSelfDisconnect();
			}
			serviceStatus = -1;
			// Gives NetManager the failed IP together with the same loadServerListener that
			// connect used.
			NetManager.getInstance().removeIp(ip, loadServerListener);
		}
	};
	
	@Override
	public void onSecretPackageLost() {
		super.onSessionPackageLost();
	}
	
	@Override
	public void onSecretSessionOff() {
		super.onSessionOff();
		disconnect();
	}
	
	@Override
	public void onSecretConnectSuccess(Object object) {
		final SessionBean sessionBean = (SessionBean)object;
		getSubscribe().setSession_id(sessionBean.getSession_id());
		HttpUtils.startPostAsyncRequest(
				Url.getInstance().sessionSubscribe(sessionBean.getServer_ip(), sessionBean.getServer_port()), 
				GB_JsonUtils.toJson(getSubscribe()).toString(), 1, new NetWorkListener() {
			@Override
			public void requestDidSuccess(String res, int tag) {
				if(!ResponseUtils.isSuccessStr(res)){
					disconnect();
					onSecretExecuteReceiptListenerOnError();
					BukaSDK.errorLog("ConnectManager:订阅失败");
					return;
				}else{
					subscribeSet.add(FLAG_SERVER_SESSION);
					// With one flag in use, the sizes match once FLAG_SERVER_SESSION is in both
					// sets, for example connectSet {1} and subscribeSet {1}.
					if(subscribeSet.size() == connectSet.size()){
						BukaSDKManager.getSecretUserManagerListener().onSecretSelfConnect();
						synchronized (ConnectManager.this) {
							setSession(sessionBean.toSession());
							isConnectingValue = false;
							// A changeServer call that arrived mid-connect is replayed now that a
							// session exists, then cleared.
							if(shouldChangedIp != null){
								checkConnect(shouldChangedIp);
								shouldChangedIp = null;
							}
						}
						onSecretExecuteReceiptListenerOnSuccess(null);
						onSessionConnected();
					}
				}
			}
			
			@Override
			public void requestDidFailed(int tag) {
				disconnect();
				onSecretExecuteReceiptListenerOnError();
				BukaSDK.errorLog("ConnectManager:订阅失败");
			}
		});
	}
	
	@Override
	public void onServerArrChanged() {
		super.onServerArrChanged();
	}
	
	@Override
	public List<String> getServerArr() {
		return NetManager.getInstance().getCurrentIpArr();
	}

	@Override
	public void changeServer(String ip) {
		if(ip != null){
			NetManager.getInstance().setIp(ip);
			checkConnect(ip);
		}
	}
	
	private void checkConnect(final String ip){
		synchronized (this) {
			// Reconnects only when connected to a different server: it closes service 1, clears
			// the tracking and the session, and loads servers again. While a connect is in
			// progress the IP is saved instead; otherwise nothing happens beyond NetManager.setIp.
			if(isConnect() && !getSession().getServer_ip().equals(ip)){
				currentConnectStatusListener = null;
				SignalJNI.getInstance().CloseService(1);
				connectSet.remove(FLAG_SERVER_SESSION);
				subscribeSet.remove(FLAG_SERVER_SESSION);
				super.setSession(null);
				isConnectingValue = true;
				NetManager.getInstance().loadServer(loadServerListener);
			}else if(isConnecting()){
				shouldChangedIp = ip;
			}
		}
	}

	
	@Override
	public void disconnect() {
		// Stops the whole native service after closing service 1, so the next connect has to call
		// StartService again, which connect does.
		isConnectingValue = false;
		setSession(null);
		SignalJNI.getInstance().CloseService(1);
		SignalJNI.getInstance().StopService();
	}
}
