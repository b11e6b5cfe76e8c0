/*
 * Declares the document-conversion endpoint used by CommonApiClient, which sends its map as GET
 * query parameters.
 */
package tv.buka.android.net;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface CommonManager {

    /**
    * 文档转换
    * @param bodyMap 请求参数
    * @return 成功与否
    * */
    @GET("task/transfer.do")
    Observable<ResponseBody> changeDoc(@QueryMap Map<String,String> bodyMap);
}
