/*
 * Declares one Retrofit endpoint that posts a caller-built RequestBody unchanged to file/upload.do
 * and returns the raw reply.
 */
package tv.buka.android.net;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 云端教材 请求列表
 *
 */

public interface UploadManager {
    @POST("file/upload.do")
    Observable<ResponseBody> uploadImage(@Body RequestBody file);
}
