/*
 * Declares the Retrofit endpoints used by ACommonApiClient, each returning the unconverted
 * response body as an Observable.
 */
package tv.buka.android.net;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface ACommonManager {

    /**
    * 查询房间文档列表
    * */
    @Headers({"Content-Type: application/json;charset=UTF-8","User-Agent: android"})
    @POST("document/getrooms")
    Observable<ResponseBody> selectDoc(@Body RequestBody requestBody);

    /**
     * Posts without the explicit headers that selectDoc carries.
     */
    @POST("www/document/select.do")
    Observable<ResponseBody> selectImage(@Body RequestBody requestBody);

    /**
     * 添加文档
     * @param requestBody 参数
     * @return 是否成功
     * */
    @POST("www/document/add.do")
    Observable<ResponseBody> addDoc(@Body RequestBody requestBody);

    /**
     * Unlike the POST endpoints, this one sends its map as URL query parameters on a GET request.
     */
    @GET("common/task/transfer.do")
    Observable<ResponseBody> changeDoc(@QueryMap Map<String, String> bodyMap);
}
