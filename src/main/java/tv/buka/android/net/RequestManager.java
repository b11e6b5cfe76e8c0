/*
 * Declares user and room endpoints as Retrofit methods. Each one posts a url-encoded form built
 * from the given map and returns the unread ResponseBody for the caller to read. No base URL is
 * set here; it comes from whichever Retrofit instance builds the proxy, and these relative paths
 * are resolved against it.
 */
package tv.buka.android.net;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 *
 * 网络请求列表
 *
 */

public interface RequestManager {

    @FormUrlEncoded
    @POST("user/register.do")
    Observable<ResponseBody> register(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/login.do")
    Observable<ResponseBody> Login(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/code.do")
    Observable<ResponseBody> code(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/forget.do")
    Observable<ResponseBody> forgotPwd(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/password.do")
    Observable<ResponseBody> alterPwd(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("room/add.do")
    Observable<ResponseBody> addRoom(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("room/update.do")
    Observable<ResponseBody> updateRoom(@FieldMap Map<String, String> params);

    /**
     * Method names do not always follow the paths: voteCall posts to room/add/test.do and qianDao
     * posts to the roll-call result path. Trace server calls by path.
     */
    @FormUrlEncoded
    @POST("room/add/test.do")
    Observable<ResponseBody> voteCall(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("room/add/rollcall.do")
    Observable<ResponseBody> rollCall(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("room/add/rollcall/result.do")
    Observable<ResponseBody> qianDao(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("room/select.do")
    Observable<ResponseBody> selectRoom(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("room/info.do")
    Observable<ResponseBody> roomInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("room/login.do")
    Observable<ResponseBody> loginRoom(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("room/delete.do")
    Observable<ResponseBody> deleteRoom(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/update/info.do")
    Observable<ResponseBody> modifyNickname(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("room/login/callback.do")
    Observable<ResponseBody> loginRoomCallback(@FieldMap Map<String, String> params);

}
