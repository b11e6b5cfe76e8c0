/*
 * Sends POST requests to one fixed gateway base URL and hands each reply back as its full body
 * text. A lazily created singleton builds one OkHttpClient and, from it, one Retrofit proxy of
 * GatewayManager. Each static request method goes through getInstance(), fills a parameter map
 * where needed, calls the matching proxy method and maps the ResponseBody to a String. Nothing is
 * sent until the caller subscribes to the returned Observable. The body is read inside the map
 * step, so the reading runs on whatever scheduler the caller chooses.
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
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * (Gateway)API 请求
 *
 */

public class GatewayApiClient {

    private static final String TAG = "GatewayApiClient";

    /**
     * Not read anywhere in this class; it is a public value for callers to compare a status
     * against.
     */
    public static final int RESULT_SUCCESS = 200;

    /**
     * volatile lets the double-checked lock in getInstance() hand a fully built client to other
     * threads.
     */
    private static volatile GatewayApiClient mInstance;
    private OkHttpClient mOkHttpClient;
    private GatewayManager mGatewayManager;

    private static final String BASE_UPLOAD_URL = "https://api.gateway.example/";
    /**
     * Applied in milliseconds to the connect, read and write timeouts alike, so each phase may
     * take up to 5 seconds before the call fails.
     */
    private static final int HTTP_CONNECTION_TIMEOUT = 5000;

    /**
     * The outer null check skips locking once the instance exists. The inner check, taken under
     * the lock, stops two threads that both saw null from each building a client.
     */
    public static GatewayApiClient getInstance() {
        if (mInstance == null) {
            synchronized (GatewayApiClient.class) {
                if (mInstance == null) {
                    mInstance = new GatewayApiClient();
                }
            }
        }
        return mInstance;
    }

    private GatewayApiClient() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // With level NONE the logging interceptor passes every request and response through
        // without logging anything.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Added as a network interceptor, so it sees each request as it goes on the wire; it
        // forwards it unchanged.
        Interceptor netInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // 在这里你可以做一些想做的事,比如token失效重新获取,或者重新登陆之类的
                // 如果你不需要返回新的结果,可以执行proceed(request)保证程序正确执行
                return chain.proceed(chain.request());
            }
        };

        // retryOnConnectionFailure lets OkHttp retry after certain connection failures, so one
        // subscription may reach the server more than once.
        mOkHttpClient = new OkHttpClient.Builder()
                .readTimeout(HTTP_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectTimeout(HTTP_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(HTTP_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(interceptor)
                .addNetworkInterceptor(netInterceptor)
                .retryOnConnectionFailure(true)
                .build();

        /*
         * create Retrofit
         */
        Retrofit retrofit = new Retrofit.Builder()
                .client(mOkHttpClient)
                .baseUrl(BASE_UPLOAD_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        // Retrofit turns each annotated GatewayManager method into a call relative to
        // BASE_UPLOAD_URL, and the RxJava2 adapter makes each one return a cold Observable.
        mGatewayManager = retrofit.create(GatewayManager.class);
    }

    /**
     * 教材下载
     * @param roomId 教室ID
     * @param loginId 用户ID
     * @param token 口令牌
     * @param device IMEI
     * @return
     */
    public static Observable<String> selectDoc(int roomId, int loginId, String token, String device) {
        // Retrofit writes each map entry as one form field, and flag_room is always "1". @FieldMap
        // rejects null values, so a null token or device fails the request when it is built.
        Map<String, String> params = new ArrayMap<>();
        params.put("room_id", String.valueOf(roomId));
        params.put("login_id", String.valueOf(loginId));
        params.put("flag_room", "1");
        params.put("token", token);
        params.put("device", device);
        // string() reads the whole reply into memory and closes the body, so it works once per
        // body; an IO failure while reading reaches the subscriber as onError.
        return getInstance().mGatewayManager.selectDoc(params)
                .map(new Function<ResponseBody, String>() {
                    @Override
                    public String apply(@NonNull ResponseBody responseBody) throws Exception {
                        return responseBody.string();
                    }
                });
    }

    /**
     * 教室录像开始
     * @param roomId
     * @param aId
     * @param vId
     * @return
     */
    public static Observable<String> recordStart(String roomId, long aId, long vId) {
        // aid and vid are sent as decimal text, so aId 42 becomes "42"; roomId is passed as given,
        // and a null roomId fails like any null field value.
        Map<String, String> params = new ArrayMap<>();
        params.put("room_id", roomId);
        params.put("aid", String.valueOf(aId));
        params.put("vid", String.valueOf(vId));
        params.put("namespace", "buka");

        return getInstance().mGatewayManager.recordStart(params)
                .map(new Function<ResponseBody, String>() {
                    @Override
                    public String apply(@NonNull ResponseBody responseBody) throws Exception {
                        return responseBody.string();
                    }
                });
    }

    /**
     * 教室录像结束
     * @param roomId
     * @param aId
     * @param vId
     * @param recordId
     * @return
     */
    public static Observable<String> recordStop(String roomId, long aId, long vId, String recordId) {
        // Same fields as recordStart, plus the caller's record_id.
        Map<String, String> params = new ArrayMap<>();
        params.put("room_id", roomId);
        params.put("aid", String.valueOf(aId));
        params.put("vid", String.valueOf(vId));
        params.put("record_id", recordId);
        params.put("namespace", "buka");

        return getInstance().mGatewayManager.recordStop(params)
                .map(new Function<ResponseBody, String>() {
                    @Override
                    public String apply(@NonNull ResponseBody responseBody) throws Exception {
                        return responseBody.string();
                    }
                });
    }

    /**
     * 上传图片
     * @return
     */
    public static Observable<String> uploadImage(RequestBody mRequestBody) {
        // The caller builds the whole body, including its content type; it is posted as-is rather
        // than form-encoded.
        return getInstance().mGatewayManager.uploadImage(mRequestBody)
                .map(new Function<ResponseBody, String>() {
                    @Override
                    public String apply(@NonNull ResponseBody body) throws Exception {
                        return body.string();
                    }
                });
    }
}
