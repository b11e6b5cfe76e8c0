/*
 * Lazily creates one Retrofit client for the file server and offers a single avatar upload that
 * returns the raw response text. getInstance builds the OkHttp stack once, and uploadImage runs
 * through it. The body becomes a String for the caller to parse as a name array or a BaseResult.
 */
package tv.buka.android.net;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * File server client: uploads avatars to the server that also serves file/load/avatar/<name>.
 */
public class UploadApiClient {

    /**
     * Volatile, so the double-checked getInstance never hands another thread a half-built client.
     */
    private static volatile UploadApiClient mInstance;
    private UploadManager mUploadManager;

    private static final String BASE_URL = "http://manager.example/";
    /**
     * In milliseconds, and used for read, connect and write alike, so any phase stalling past 5 s
     * fails the call.
     */
    private static final int HTTP_CONNECTION_TIMEOUT = 5000;

    public static UploadApiClient getInstance() {
        if (mInstance == null) {
            synchronized (UploadApiClient.class) {
                if (mInstance == null) {
                    mInstance = new UploadApiClient();
                }
            }
        }
        return mInstance;
    }

    private UploadApiClient() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Level NONE makes this interceptor log nothing.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        Interceptor netInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(chain.request());
            }
        };
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(HTTP_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectTimeout(HTTP_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(HTTP_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(interceptor)
                .addNetworkInterceptor(netInterceptor)
                .retryOnConnectionFailure(true)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        // Builds the UploadManager implementation once; every upload reuses it and its connection
        // pool.
        mUploadManager = retrofit.create(UploadManager.class);
    }

    /**
     * 上传图片
     * @return the server's body: a JSON array of stored names, or an error BaseResult
     */
    public static Observable<String> uploadImage(RequestBody requestBody) {
        // Nothing is sent until the Observable is subscribed. string() reads the whole body into
        // memory and closes it, so the body cannot be read a second time.
        return getInstance().mUploadManager.uploadImage(requestBody)
                .map(new Function<ResponseBody, String>() {
                    @Override
                    public String apply(@NonNull ResponseBody body) throws Exception {
                        return body.string();
                    }
                });
    }
}
