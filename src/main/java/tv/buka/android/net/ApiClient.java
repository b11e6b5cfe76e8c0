/*
 * Lazily builds one Retrofit client for account, room and classroom-activity requests, exposed as
 * static methods that each fill a string map and pass it to the matching RequestManager method.
 * The constructor sets up OkHttp with 5-second read, connect and write timeouts, retry on
 * connection failure, a logging interceptor at level NONE and a pass-through network interceptor.
 * Every method maps the response body to its full text, so callers get an Observable<String> and
 * parse it themselves. The identity keys sent vary: login, register and forgoePwd send device
 * only, and loginRoomCallback sends token only. code, roomInfoUri, voteCall and rollCall send
 * neither, and the remaining methods send both.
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

/**
 * 网络请求客户端
 * */
public final class ApiClient {

    private static final String TAG = "ApiClient";

    /**
     * Volatile so that the double-checked lock in getInstance() publishes only a fully built
     * client to other threads.
     */
    private static volatile ApiClient mInstance;

    /**
     * Milliseconds, shared by the read, connect and write timeouts.
     */
    private static final int HTTP_CONNECTION_TIMEOUT = 5000;

    /**
     * 相应网络返回结果码
     */
    public static final int RESULT_SUCCESS = 200;

    private OkHttpClient mOkHttpClient;

    /**
     * Retrofit proxy for RequestManager, built once in the constructor and used by every static
     * method through getInstance().
     */
    private RequestManager mRequestManager;

    private static final String BASE_URL = "https://www.classroom.example/";

    public static ApiClient getInstance() {
        if (mInstance == null) {
            // Locks only when no instance exists yet; the repeated null check inside stops two
            // racing threads from each creating a client.
            synchronized (ApiClient.class) {
                if (mInstance == null) {
                    mInstance = new ApiClient();
                }
            }
        }
        return mInstance;
    }

    private ApiClient() {
        //日志拦截器
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // Installed at level NONE, so nothing is logged.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        // Pass-through network interceptor that sends the request as is.
        Interceptor netInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(chain.request());
            }
        };
        // retryOnConnectionFailure lets OkHttp retry a request after certain connection failures
        // before reporting an error to the subscriber.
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
                .baseUrl(BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        mRequestManager = retrofit.create(RequestManager.class);
    }

    /**
     * 登录接口
     * @param phoneNum 账号
     * @param pwd 密码
     * @return 请求结果
     * */
    public static Observable<String> login(String phoneNum, String pwd, String deviceId) {
        Map<String,String> bodyMap = new ArrayMap<>();
        // The map keys, not the Java parameter names, reach the server: phoneNum travels as
        // phone_num and deviceId as device.
        bodyMap.put("phone_num",phoneNum);
        bodyMap.put("pwd",pwd);
        bodyMap.put("device",deviceId);
        // The RequestManager method is spelled Login with a capital letter, and any rename has to
        // change both sides.
        return getInstance().mRequestManager.Login(bodyMap).map(new Function<ResponseBody, String>() {
            @Override
            public String apply(@NonNull ResponseBody responseBody) throws Exception {
                // Reads the entire body into a string; non-2xx statuses arrive as errors from the
                // Retrofit adapter, so this map sees only successful responses.
                return responseBody.string();
            }
        });
    }


    /**
     * 注册接口
     * @param phoneNum 电话号码
     * @param pwd 密码
     * @param code 验证码
     * @param nickName 昵称
     * @return 成功与否
     * */
    public static Observable<String> register(String phoneNum, String pwd, String code,String nickName, String deviceId) {
        Map<String,String> bodyMap = new ArrayMap<>();
        bodyMap.put("phone_num",phoneNum);
        bodyMap.put("pwd",pwd);
        bodyMap.put("code",code);
        // The nickName argument is sent under the lowercase key nickname.
        bodyMap.put("nickname",nickName);
        bodyMap.put("device",deviceId);
        return getInstance().mRequestManager.register(bodyMap).map(new Function<ResponseBody, String>() {
            @Override
            public String apply(@NonNull ResponseBody responseBody) throws Exception {
                return responseBody.string();
            }
        });
    }

    /**
    * 找回密码
    * @param phoneNum 电话号码
    * @param pwd 密码
    * @param code 验证码
    * @return 成功与否
    * */
    public static Observable<String> forgoePwd(String phoneNum, String pwd, String code, String deviceId) {
        Map<String,String> bodyMap = new ArrayMap<>();
        bodyMap.put("phone_num",phoneNum);
        bodyMap.put("pwd",pwd);
        bodyMap.put("code",code);
        bodyMap.put("device",deviceId);
        // Sends the same keys as register except nickname, but to RequestManager.forgotPwd.
        return getInstance().mRequestManager.forgotPwd(bodyMap).map(new Function<ResponseBody, String>() {
            @Override
            public String apply(@NonNull ResponseBody responseBody) throws Exception {
                return responseBody.string();
            }
        });
    }

    /**
    * 修改密码网络请求
    * @param newPwd 新密码
    * @param oldPwd 旧密码
    * @param token 用户操作令牌
    * @return 是否成功
    * */
    public static Observable<String> alterPwd(String newPwd, String oldPwd,String token, String deviceId) {
        Map<String, String> bodyMap = new ArrayMap<>();
        // The new and old passwords travel together in one map, beside token and device.
        bodyMap.put("new_pwd", newPwd);
        bodyMap.put("old_pwd", oldPwd);
        bodyMap.put("token", token);
        bodyMap.put("device", deviceId);
        return getInstance().mRequestManager.alterPwd(bodyMap).map(new Function<ResponseBody, String>() {
            @Override
            public String apply(@NonNull ResponseBody responseBody) throws Exception {
                return responseBody.string();
            }
        });
    }

    /**
    * 获取验证码
    * @param phoneNum 电话号码
    * @param type 验证码类型
    * @return 是否成功
    * */
    public static Observable<String> code(String phoneNum, String type) {
        Map<String, String> bodyMap = new ArrayMap<>();
        bodyMap.put("phone_num", phoneNum);
        bodyMap.put("type", type);
        // account_index is fixed at 3 for every code request, so only phone_num and type vary
        // between calls.
        bodyMap.put("account_index", "3");
        return getInstance().mRequestManager.code(bodyMap).map(new Function<ResponseBody, String>() {
            @Override
            public String apply(@NonNull ResponseBody responseBody) throws Exception {
                return responseBody.string();
            }
        });
    }

    /**
     * 修改昵称接口
     * @param nickName 昵称
     * @return 结果
     * */
    public static Observable<String> modifyNickName(String nickName, String token, String deviceId) {
        Map<String,String> bodyMap = new ArrayMap<>();
        // The nickname goes under the key name here, not nickname as in register.
        bodyMap.put("name",nickName);
        bodyMap.put("token",token);
        bodyMap.put("device",deviceId);
        return getInstance().mRequestManager.modifyNickname(bodyMap).map(new Function<ResponseBody, String>() {
            @Override
            public String apply(@NonNull ResponseBody responseBody) throws Exception {
                return responseBody.string();
            }
        });
    }

    /**
    * 修改个人头像接口
    * @param url 头像
    * @return 结果
    * */
    public static Observable<String> modifyAcatar(String url, String token, String deviceId) {
        Map<String,String> bodyMap = new ArrayMap<>();
        bodyMap.put("avatar",url);
        bodyMap.put("token",token);
        bodyMap.put("device",deviceId);
        // Uses the same modifyNickname endpoint as modifyNickName, with an avatar key in place of
        // name, so both profile changes share one request path.
        return getInstance().mRequestManager.modifyNickname(bodyMap).map(new Function<ResponseBody, String>() {
            @Override
            public String apply(@NonNull ResponseBody responseBody) throws Exception {
                return responseBody.string();
            }
        });
    }

    /**
     * 获取房间列表接口
     * @param page 分页数
     * @return 结果
     * */
    public static Observable<String> selectRoom(String userId, int page, String token, String deviceId) {
        Map<String, String> bodyMap = new ArrayMap<>();
        // flag_normal is fixed at 1, and page is sent as decimal text, so page 2 becomes "2".
        bodyMap.put("flag_normal", "1");
        bodyMap.put("user_id",userId);
        bodyMap.put("page", String.valueOf(page));
        bodyMap.put("token",token);
        bodyMap.put("device",deviceId);
        return getInstance().mRequestManager.selectRoom(bodyMap).map(new Function<ResponseBody, String>() {
            @Override
            public String apply(@NonNull ResponseBody responseBody) throws Exception {
                return responseBody.string();
            }
        });
    }

    /**
    * 登录房间
    * @param roomId 房间id
    * @param pwd 密码
    * @return 结果
    * */
    public static Observable<String> loginRoom(String roomId, String pwd, String token, String deviceId) {
        Map<String, String> body = new ArrayMap<>();
        body.put("room_id", roomId);
        body.put("pwd", pwd);
        body.put("token",token);
        body.put("device",deviceId);
        // Sends the room password as pwd together with token and device.
        return getInstance().mRequestManager.loginRoom(body).map(new Function<ResponseBody, String>() {
            @Override
            public String apply(@NonNull ResponseBody responseBody) throws Exception {
                return responseBody.string();
            }
        });
    }

    /**
    * 房间登录回调
    * @return 结果
    * */
    public static Observable<String> loginRoomCallback(String roomId, String token, String id, String userName, String role) {
        Map<String, String> body = new ArrayMap<>();
        body.put("room_id", roomId);
        body.put("token", token);
        // The caller's id is sent as login_id alongside nickname and role; unlike loginRoom there
        // is no password or device key.
        body.put("login_id",id);
        body.put("nickname", userName);
        body.put("role", role);
        return getInstance().mRequestManager.loginRoomCallback(body).map(new Function<ResponseBody, String>() {
            @Override
            public String apply(@NonNull ResponseBody responseBody) throws Exception {
                return responseBody.string();
            }
        });
    }

    /**
    * 房间详情
    * @param roomId 房间id
    * @return 结果
    * */
    public static Observable<String> roomInfo(String roomId, String token, String deviceId) {
        Map<String, String> body = new ArrayMap<>();
        // roomId goes under room_alias here, while roomInfoUri sends its argument as room_id to
        // the same roomInfo endpoint.
        body.put("room_alias", roomId);
        body.put("token", token);
        body.put("device", deviceId);
        return getInstance().mRequestManager.roomInfo(body).map(new Function<ResponseBody, String>() {
            @Override
            public String apply(@NonNull ResponseBody responseBody) throws Exception {
                return responseBody.string();
            }
        });
    }
    /**
     * Same endpoint as roomInfo but with room_id only, without token or device.
     */
    public static Observable<String> roomInfoUri(String roomId) {
        Map<String,String> body = new ArrayMap<>();
        body.put("room_id",roomId);
        return getInstance().mRequestManager.roomInfo(body).map(new Function<ResponseBody, String>() {
            @Override
            public String apply(@NonNull ResponseBody responseBody) throws Exception {
                return responseBody.string();
            }
        });
    }


    /**
    * 添加房间
    * @param isPsd 是否加密
    * @param name 名字
    * @param psd 密码
    * @param type 类型
    * @return 结果
    * */
    public static Observable<String> addRoom(int isPsd, String name, String psd, String type, String token, String deviceId) {
        Map<String, String> bodyMap = new ArrayMap<>();
        bodyMap.put("name", name);
        // Only isPsd equal to 1 adds password and room_encryption 1; any other value sends neither
        // key.
        if (isPsd == 1) {
            bodyMap.put("password", psd);
            bodyMap.put("room_encryption","1");
        }
        bodyMap.put("room_img_url", "");
        bodyMap.put("type", type);
        bodyMap.put("token", token);
        bodyMap.put("device", deviceId);
        return getInstance().mRequestManager.addRoom(bodyMap).map(new Function<ResponseBody, String>() {
            @Override
            public String apply(@NonNull ResponseBody responseBody) throws Exception {
                return responseBody.string();
            }
        });
    }

    /**
    * 更新房间
    * @param roomID 房间id
    * @param name 名字
    * @param isPsd 是否加密
    * @param pwd 密码
    * @return 结果
    * */
    public static Observable<String> updateRoom(String roomID, String name, int isPsd, String pwd, String token, String deviceId) {
        Map<String, String> bodyMap = new ArrayMap<>();
        bodyMap.put("room_id", roomID);
        bodyMap.put("name", name);
        // Unlike addRoom, the flag is always sent: isPsd 1 gives encryption 1 plus pwd, and any
        // other value gives encryption 0 with no pwd. The key names also differ from addRoom,
        // encryption and pwd rather than room_encryption and password.
        if (isPsd == 1){
            bodyMap.put("encryption","1");
            bodyMap.put("pwd",pwd);
        } else {
            bodyMap.put("encryption","0");
        }
        bodyMap.put("token", token);
        bodyMap.put("device", deviceId);
        return getInstance().mRequestManager.updateRoom(bodyMap).map(new Function<ResponseBody, String>() {
            @Override
            public String apply(@NonNull ResponseBody responseBody) throws Exception {
                return responseBody.string();
            }
        });
    }

    /**
    * 删除房间
    * @param roomID 房间id
    * @return 成功与否
    * */
    public static Observable<String> deleteRoom(String roomID, String token, String deviceId) {
        Map<String, String> bodyMap = new ArrayMap<>();
        // Identifies the room to delete by room_id alone, with token and device sent beside it.
        bodyMap.put("room_id", roomID);
        bodyMap.put("token", token);
        bodyMap.put("device", deviceId);
        return getInstance().mRequestManager.deleteRoom(bodyMap).map(new Function<ResponseBody, String>() {
            @Override
            public String apply(@NonNull ResponseBody responseBody) throws Exception {
                return responseBody.string();
            }
        });
    }

    /**
     * 投票
     * @param room_id 房间id
     * @param title 标题
     * @param items 选项
     * @return 结果
     */
    public static Observable<String> voteCall(int room_id,String title, String items){
        Map<String,String> bodyMap = new ArrayMap<>();
        // The int room id is turned into text because every map value must be a String; title and
        // items are passed on exactly as given.
        bodyMap.put("room_id", String.valueOf(room_id));
        bodyMap.put("title",title);
        bodyMap.put("items",items);
        return getInstance().mRequestManager.voteCall(bodyMap).map(new Function<ResponseBody, String>() {
            @Override
            public String apply(@NonNull ResponseBody responseBody) throws Exception {
                return responseBody.string();
            }
        });
    }

    public static Observable<String> rollCall(int room_id,int size){
        Map<String,String> bodyMap = new ArrayMap<>();
        bodyMap.put("room_id",String.valueOf(room_id));
        // Both ints are sent as decimal text, and no token or device is included.
        bodyMap.put("size", String.valueOf(size));
        return getInstance().mRequestManager.rollCall(bodyMap).map(new Function<ResponseBody, String>() {
            @Override
            public String apply(@NonNull ResponseBody responseBody) throws Exception {
                return responseBody.string();
            }
        });
    }

    public static Observable<String> qianDao(int flagTrue,int id,int roomId,String nick, String token, String deviceId){
        Map<String,String> bodyMap = new ArrayMap<>();
        // All three ints become decimal text. Example: qianDao(1, 7, 12, ...) sends flag_true 1,
        // rollcall_id 7 and room_id 12, plus nickname, token and device.
        bodyMap.put("flag_true",String.valueOf(flagTrue));
        bodyMap.put("rollcall_id",String.valueOf(id));
        bodyMap.put("room_id",String.valueOf(roomId));
        bodyMap.put("nickname",nick);
        bodyMap.put("token", token);
        bodyMap.put("device", deviceId);
        return getInstance().mRequestManager.qianDao(bodyMap).map(new Function<ResponseBody, String>() {
            @Override
            public String apply(@NonNull ResponseBody responseBody) throws Exception {
                return responseBody.string();
            }
        });
    }
}
