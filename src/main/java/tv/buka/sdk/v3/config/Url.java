/*
 * Builds the HTTP endpoint strings for signaling and room operations, from a lazily created
 * singleton. Most paths are appended to a base built from NetManager's HTTP host and port. The
 * base is read again on every call, so a host change in NetManager shows up in the next URL.
 */
package tv.buka.sdk.v3.config;

import tv.buka.sdk.v3.manager.secret.NetManager;

public class Url {
	
	/**
	 * The nested holder class is initialized only on the first call, so the JVM creates the single
	 * instance lazily and exactly once.
	 */
	public static final Url getInstance() { return LazyHolder.INSTANCE; }
	private static class LazyHolder { 
		private static final Url INSTANCE = new Url(); 
	  }
	
	public String sdkBaseUrl(){
		return "http://"+NetManager.getInstance().getHttpIp()+":"+NetManager.getInstance().getHttpPort()+"/";
	}

	public String serverSelect(){
		return "http://"+NetManager.getInstance().getRoadMarkIp()+":"+NetManager.getInstance().getRoadMarkPort()+"/buka/signaling/server/select.do";
	}

	public String assistOk(String Ip){
		return "http://"+Ip+":"+NetManager.getInstance().getHttpPort()+"/assist/ok.do";
	}
	/**
	 * Takes host and port from the caller, not from NetManager; ConnectManager passes the server
	 * named in the session reply.
	 */
	public String sessionSubscribe(String ip,int port){
		return "http://"+ip+":"+port+"/session/subscribe.do";
	}


	public String roomUserAdd(){
		return sdkBaseUrl()+"room/user/add.do";
	}
	public String roomUserSelect(){
		return sdkBaseUrl()+"room/user/select.do";
	}
	public String roomUserUpdate(){
		return sdkBaseUrl()+"room/user/update.do";
	}
	public String roomUserDelete(){
		return sdkBaseUrl()+"room/user/delete.do";
	}
	public String roomChatUnicast(){
		return sdkBaseUrl()+"room/chat/unicast.do";
	}
	public String roomChatBroadcast(){
		return sdkBaseUrl()+"room/chat/broadcast.do";
	}
	public String roomRpcUnicast(){
		return sdkBaseUrl()+"room/rpc/unicast.do";
	}
	public String roomRpcBroadcast(){
		return sdkBaseUrl()+"room/rpc/broadcast.do";
	}
	public String roomStatusDelete(){
		return sdkBaseUrl()+"room/status/delete.do";
	}
	public String roomStatusAdd(){
		return sdkBaseUrl()+"room/status/add.do";
	}
	public String onlyIndex(){
		return sdkBaseUrl()+"only/index.do";
	}

}
