/*
 * Lazily creates one shared Retrofit client whose static methods build request payloads, send them
 * through the ACommonManager endpoints and return each response body as raw text. The constructor
 * wires OkHttp into Retrofit with an RxJava 2 call adapter, using 5-second read, connect and write
 * timeouts and retry on connection failure. Every static method reaches that client through
 * getInstance(). The document methods put room and user fields into a JSON body, while changeDoc
 * sends a flat parameter map. Nothing is parsed here, so callers receive the body text and must
 * interpret it themselves.
 */
package tv.buka.android.net;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import tv.buka.android.entity.RoomUserExtendEntity;
import tv.buka.android.util.SPUtil;
import tv.buka.sdk.BukaSDKManager;

public class ACommonApiClient {

    private static final String TAG = "ACommonApiClient";

    /**
     * Volatile so that the double-checked lock in getInstance() cannot hand another thread a
     * reference to a partly constructed client.
     */
    private static volatile ACommonApiClient mInstance;

    /**
     * Milliseconds, applied to the read, connect and write timeouts alike, so each phase may take
     * up to 5 seconds.
     */
    private static final int HTTP_CONNECTION_TIMEOUT = 5000;

    /**
     * 相应网络返回结果码
     */
    private static final int RESULT_SUCCESS = 200;

    private OkHttpClient mOkHttpClient;

    /**
     * Retrofit-generated proxy for ACommonManager, created once in the constructor and used by
     * every static method.
     */
    private ACommonManager mCommonManager;

    private static final String BASE_UPLOAD_URL = "http://a.common.classroom.example/api/";

    public static ACommonApiClient getInstance() {
        // The unlocked first check keeps the common path cheap; the second check inside the lock
        // stops two threads that both saw null from each building a client.
        if (mInstance == null) {
            synchronized (ACommonApiClient.class) {
                if (mInstance == null) {
                    mInstance = new ACommonApiClient();
                }
            }
        }
        return mInstance;
    }

    private ACommonApiClient() {
        //日志拦截器
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // At level NONE the interceptor is installed but records nothing.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        // Network interceptor that forwards the request unchanged and returns the response as is.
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
        mCommonManager = retrofit.create(ACommonManager.class);
    }

    /**
     *  查询房间内容
     * @return 结果
     * */
    public static Observable<String> selectDoc(int roomID){
        JSONObject jsonObject = new JSONObject();
        // Stays null if building the JSON throws, because the catch only prints the stack trace
        // and the call below still goes ahead.
        RequestBody body = null;
        try {
            // Example: roomID 12 gives the body {"room_id":12}, with the id as a JSON number.
            jsonObject.put("room_id", roomID);
            body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getInstance().mCommonManager.selectDoc(body).map(new Function<ResponseBody, String>() {
            @Override
            public String apply(@NonNull ResponseBody responseBody) throws Exception {
                // Reads the whole body into memory as a string; non-2xx statuses reach the
                // subscriber as errors from the Retrofit adapter before this map runs.
                return responseBody.string();
            }
        });
    }

    public static Observable<String> selectImage(Context context,int roomID){
        JSONObject jsonObject = new JSONObject();
        RequestBody body = null;
        try {
            jsonObject.put("room_id", roomID);
            // The value SPUtil returns for userId, with 0 passed as the fallback, is cast to int
            // and then turned into text, so login_id is a string here while room_id stays a
            // number.
            jsonObject.put("login_id", String.valueOf((int) SPUtil.get(context,"userId",0)));
            jsonObject.put("flag_room", "1");
            body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getInstance().mCommonManager.selectImage(body).map(new Function<ResponseBody, String>() {
            @Override
            public String apply(@NonNull ResponseBody responseBody) throws Exception {
                return responseBody.string();
            }
        });
    }
    /**
     * 添加文档
     * @param roomID 房间id
     * @param url 地址
     * @param name 名称
     * @return 是否成功
     * */
    public static Observable<String> addDoc(int roomID,String url,String name){
        JSONObject jsonObject = new JSONObject();
        RequestBody body = null;
        try {
            jsonObject.put("room_id", roomID);
            jsonObject.put("type", "white");
            jsonObject.put("url", url);
            jsonObject.put("name", name);
            // login_id comes from the current SDK user's user_extend JSON, parsed with Gson into
            // RoomUserExtendEntity; this lookup happens while the body is built, so that user must
            // already be available when addDoc is called.
            jsonObject.put("login_id", new Gson().fromJson(BukaSDKManager.getUserManager().getSelfUser().getUser_extend(), RoomUserExtendEntity.class).getLogin_id());
            jsonObject.put("flag_room", "1");
            body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getInstance().mCommonManager.addDoc(body).map(new Function<ResponseBody, String>() {
            @Override
            public String apply(@NonNull ResponseBody responseBody) throws Exception {
                return responseBody.string();
            }
        });
    }

    /**
     * type must be non-null because it is compared with equals, and when type is ppt,
     * transform_type must be non-null too.
     */
    public static Observable<String> changeDoc(String url,String type,String transform_type,String md5){
        Map<String,String> bodyMap = new ArrayMap<>();
        bodyMap.put("download_url",url);
        bodyMap.put("md5",md5);
        bodyMap.put("source_type",type);
        bodyMap.put("target_type","html");
        // Example: ppt with transform_type 1 adds transform_type, task_type 1, syn 2 and priority
        // 5, and ppt with any other transform_type adds only transform_type and task_type 2. pdf
        // and xls add task_type 1, syn 2 and priority 5, and doc adds those plus transform_type.
        // Any other type sends just download_url, md5, source_type and target_type.
        if (type.equals("ppt")){
            bodyMap.put("transform_type", transform_type);
            if (transform_type.equals("1")){
                bodyMap.put("task_type", "1");
                bodyMap.put("syn", "2");
                bodyMap.put("priority", "5");
            } else {
                bodyMap.put("task_type", "2");
            }
        } else if (type.equals("pdf")){
            bodyMap.put("task_type", "1");
            bodyMap.put("syn", "2");
            bodyMap.put("priority", "5");
        } else if (type.equals("doc")){
            bodyMap.put("transform_type", transform_type);
            bodyMap.put("task_type", "1");
            bodyMap.put("syn", "2");
            bodyMap.put("priority", "5");
        } else if (type.equals("xls")){
            bodyMap.put("task_type", "1");
            bodyMap.put("syn", "2");
            bodyMap.put("priority", "5");
        }
        // The map becomes query parameters of a GET request, see ACommonManager.changeDoc,
        // resolved against this client's base URL.
        return getInstance().mCommonManager.changeDoc(bodyMap).map(new Function<ResponseBody, String>() {
            @Override
            public String apply(@NonNull ResponseBody responseBody) throws Exception {
                return responseBody.string();
            }
        });
    }
}
