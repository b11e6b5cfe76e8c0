/*
 * Declares the gateway endpoints as Retrofit methods. Paths are relative to the base URL that
 * GatewayApiClient configures, and each call yields the unread ResponseBody.
 */
package tv.buka.android.net;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 云端教材 请求列表
 *
 */

public interface GatewayManager {

    /**
     * 教材下载
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("document/library/select.do")
    Observable<ResponseBody> selectDoc(@FieldMap Map<String, String> params);

    /**
     * 教室录像开始
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("sig/v3/room/record/started")
    Observable<ResponseBody> recordStart(@FieldMap Map<String, String> params);
    /**
     * As in recordStart, the map entries become url-encoded form fields of a single POST body.
     */
    @FormUrlEncoded
    @POST("sig/v3/room/record/stopped")
    Observable<ResponseBody> recordStop(@FieldMap Map<String, String> params);

    @POST("testdoc/upload")
    Observable<ResponseBody> uploadImage(@Body RequestBody file);
}
