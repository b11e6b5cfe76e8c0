/*
 * Reads server JSON replies: it pulls out the errorcode field, with zero meaning success, and
 * parses strings into a JSONObject or JSONArray, returning null when parsing fails.
 */
package tv.buka.sdk.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseUtils {

	/**
	 * Success means getCode returns 0, so an array reply, or an object without errorcode, counts
	 * as success, while null (-1) and unparsable text (-100) do not.
	 */
	public static boolean isSuccessStr(String str) {
		return getCode(str) == 0;
	}
	
	/**
	 * 该方法用于获取json中的错误码
	 * 此方法基于，当返回数据为对象时字段用{}包裹，当为数组时用[]包裹
	 * 返回数据为数组时，则不会包含错误码字段，此时返回0
	 * 返回数据为对象且存在错误码字段时，解析字段为int类型返回
	 * 返回数据为对象时不包含错误码字段时，返回0
	 * 字符串为null时返回-1
	 * 解析过程中出现异常时相应的返回-100
	 */
	public static int getCode(String s) {
		int code = 0;
		String errorCode = "errorcode";
		if(s == null){
			code = -1;
			return code;
		}
		
		//数组不含错误码
		if(s.startsWith("[")){
			return code;
		}
		
		try {
			JSONObject j = new JSONObject(s);
			if(j.has(errorCode)){
				code = j.getInt(errorCode);
			}else{
				return 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			code = -100;
		}		
		return code;
	}
	
	public static JSONObject getJSONObject(String s){
		JSONObject j = null;
		try {
			j = new JSONObject(s);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return j;
	}
	
	public static JSONArray getJSONArray(String s){
		JSONArray j = null;
		try {
			j = new JSONArray(s);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return j;
	}

}
