/*
 * Lazily builds one Retrofit client against its own base URL and exposes a single request that
 * asks for a document to be converted to HTML. The configuration matches the other clients here:
 * 5-second timeouts, connection retry, a logging interceptor at level NONE, a pass-through network
 * interceptor and the RxJava 2 call adapter. changeDoc fills a mostly fixed parameter map, sends
 * it as GET query parameters through CommonManager and returns the body text.
 */
package tv.buka.android.net;

import android.support.v4.util.ArrayMap;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class CommonApiClient {

    private static final String TAG = "CommonApiClient";

    /**
     * Volatile so that the double-checked lock in getInstance() publishes only a fully constructed
     * client.
     */
    private static volatile CommonApiClient mInstance;

    private static final int HTTP_CONNECTION_TIMEOUT = 5000;

    /**
     * 相应网络返回结果码
     */
    public static final int RESULT_SUCCESS = 200;

    private OkHttpClient mOkHttpClient;

    private CommonManager mCommonManager;

    private static final String BASE_UPLOAD_URL = "http://common.classroom.example/";

    public static CommonApiClient getInstance() {
        if (mInstance == null) {
            // The second null check inside the lock stops two threads that both passed the first
            // check from each creating a client.
            synchronized (CommonApiClient.class) {
                if (mInstance == null) {
                    mInstance = new CommonApiClient();
                }
            }
        }
        return mInstance;
    }

    private CommonApiClient() {
        //日志拦截器
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // Level NONE keeps the interceptor silent.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        Interceptor netInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(chain.request());
            }
        };
        mOkHttpClient = new OkHttpClient.Builder()
                .readTimeout(HTTP_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectTimeout(HTTP_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(HTTP_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(httpLoggingInterceptor)
                .addNetworkInterceptor(netInterceptor)
                .retryOnConnectionFailure(true)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .client(mOkHttpClient)
                .baseUrl(BASE_UPLOAD_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        mCommonManager = retrofit.create(CommonManager.class);
    }

    /**
     * type is passed on unchecked as source_type, and task_type 1 and syn 0 are fixed whatever the
     * type. Unlike ACommonApiClient.changeDoc, no md5, priority or transform_type is added.
     */
    public static Observable<String> changeDoc(String url,String type){
        Map<String,String> bodyMap = new ArrayMap<>();
        bodyMap.put("task_type","1");
        bodyMap.put("download_url",url);
        bodyMap.put("source_type",type);
        bodyMap.put("target_type","html");
        bodyMap.put("syn","0");
        // Reads the full body into a string; the HTTP call itself runs only once the Observable is
        // subscribed.
        return getInstance().mCommonManager.changeDoc(bodyMap).map(new Function<ResponseBody, String>() {
            @Override
            public String apply(@NonNull ResponseBody responseBody) throws Exception {
                return responseBody.string();
            }
        });
    }
}
