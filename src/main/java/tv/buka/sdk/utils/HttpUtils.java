/*
 * Makes blocking HTTP GET and POST calls with Commons HttpClient and wraps them in a
 * NetWorkAsyncTask that hands the response text to a NetWorkListener. The start methods choose GET
 * or POST and pass UTF-8 to getAsyncTask. Its doInBackground calls getUrl or postUrl and stores
 * the body under a private map key, and onPostExecute reads the body back and gives it to
 * requestDidSuccess with the caller's tag. Any exception in the blocking calls yields null, so a
 * caller sees a failed request as a null response string, not as a requestDidFailed call.
 */
package tv.buka.sdk.utils;

import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.listener.NetWorkListener;

public class HttpUtils {
	/**
	 * Map key shared by doInBackground and onPostExecute to carry the response text through the
	 * result map.
	 */
	private static final String kResult = "GB_kResult";
	public static AsyncTask<String, Integer, HashMap<String, Object>> request;
	//请求方法
	private static final String POST = "POST";
	private static final String GET = "GET";
	
	/**
	 * Sends tlv as the raw body, or no body when it is null, and decodes the reply with encodeStr.
	 * Any exception, including an unknown charset name, is swallowed and null is returned. The
	 * finally block releases the connection on every path.
	 */
	public static String postUrl(String url, byte[] tlv,String encodeStr) {
		HttpClient httpclient = new HttpClient();
		httpclient.getHttpConnectionManager().getParams().setConnectionTimeout(2000);
		httpclient.getHttpConnectionManager().getParams()
				.setSoTimeout(10 * 1000);
		PostMethod postMethod = new PostMethod(url);
		postMethod.getParams().setParameter("http.socket.timeout",
				new Integer(2000));
		if (tlv != null) {
			postMethod.setRequestBody(new ByteArrayInputStream(tlv));
		}
		postMethod.getParams().setParameter("http.protocol.content-charset", encodeStr);
		try {
			httpclient.executeMethod(postMethod);
			return new String(postMethod.getResponseBody(), encodeStr);
		} catch (Exception e) {
		} finally {
			postMethod.releaseConnection();
		}
		return null;
	}

	/**
	 * Same flow as postUrl for a GET request, with no timeouts set here.
	 */
	public static String getUrl(String url,String encodeStr) {
		HttpClient httpclient = new HttpClient();
		GetMethod getMethod = new GetMethod(url);
		getMethod.getParams().setParameter("http.protocol.content-charset", encodeStr);
		try {
			httpclient.executeMethod(getMethod);
			return new String(getMethod.getResponseBody(), encodeStr);
		} catch (Exception e) {
		} finally {
			getMethod.releaseConnection();
		}
		return null;
	}

	/**
	 * params must be a JSON object string; its UTF-8 bytes become the POST body. If params is
	 * malformed, the stack trace is printed and the request is still sent.
	 */
	public static void startPostAsyncRequest(final String url,
			final String params, final int requestTag,
			final NetWorkListener onNetWorkListener) {
		BukaSDK.errorLog(url);
    	if(params != null){
    	JSONObject obj = null;
			try {
				obj = new JSONObject(params);
				//解析JSON
				Iterator<String> iter = obj.keys();		
				String p = "";
				while (iter.hasNext()) {
					String key = iter.next();
					if (obj.getString(key) != null) {
						if (p.length() > 0) {
							p += "&";
						} else {
							p += "?";
						}
						p += key;
						p += "=";
						p += obj.getString(key);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}  	
		getAsyncTask(url, params != null ? params.getBytes() : null, requestTag,
				"UTF-8", onNetWorkListener, null,POST).execute();
	}

	public static void startPostAsyncRequest(final String url,
			final int requestTag, final NetWorkListener onNetWorkListener) {
		getAsyncTask(url, null, requestTag,
				"UTF-8", onNetWorkListener, null,POST).execute();
	}

	public static void startGetAsyncRequest(final String url,
			final int requestTag, final NetWorkListener onNetWorkListener) {

		getAsyncTask(url, null, requestTag,
				"UTF-8", onNetWorkListener, null,GET).execute();
	}
	private  static NetWorkAsyncTask getAsyncTask(final String url,
			final byte[] params, final int requestTag, final String encodeStr,
			final NetWorkListener onNetWorkListener, final List<Cookie> cookies,final String method) {
		return new NetWorkAsyncTask(new NetWorkAsyncTask.AsyncTaskSteps() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public HashMap<String, Object> doInBackground(String... arg0) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				//请求出错时结果为null
				if(method.equals(GET)){
					map.put(kResult, getUrl(url,encodeStr));
				}
				if(method.equals(POST)){
					map.put(kResult, postUrl(url, params, encodeStr));
				}				
				return map;
			}

			@Override
			public void onProgressUpdate(Integer... values) {
			}

			@Override
			public void onPostExecute(HashMap<String, Object> result) {
				if (onNetWorkListener != null) {
					onNetWorkListener.requestDidSuccess((String) result.get(kResult), requestTag);
				}

			}

			@Override
			public void onCancelled() {
			}
		});
	}
}
