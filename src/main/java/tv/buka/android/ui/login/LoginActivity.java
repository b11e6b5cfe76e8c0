/*
 * Provides the login screen. Register and forgot-password both open RegisterOrForgotPwdActivity,
 * told apart by a boolean extra. The login button validates the phone and password, then calls
 * ApiClient.login on an IO thread. A JSON reply with an "errorcode" key is shown as an error
 * dialog; any other reply is parsed as the user and passed to connect. connect opens the SDK
 * signalling link with the user id. Only after it succeeds are the user info and a password hash
 * saved and MainActivity started, which is why the password is kept in a field between checkInput
 * and the success callback.
 */
package tv.buka.android.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.tencent.bugly.crashreport.BuglyLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.android.entity.BaseResult;
import tv.buka.android.entity.UserInfoEntity;
import tv.buka.android.net.ApiClient;
import tv.buka.android.ui.home.MainActivity;
import tv.buka.android.util.PackageUtil;
import tv.buka.android.util.SPUtil;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.listener.ReceiptListener;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

    @BindView(R.id.iv_weixin)
    ImageView mIvWeixin;
    @BindView(R.id.iv_qq)
    ImageView mIvQq;
    @BindView(R.id.iv_weibo)
    ImageView mIvWeibo;
    @BindView(R.id.tv_register)
    TextView mTvRegister;
    @BindView(R.id.tv_phone)
    EditText mTvPhone;
    @BindView(R.id.tv_pwd)
    EditText mTvPwd;
    @BindView(R.id.tv_forgot_password)
    TextView mTvForgotPassword;
    @BindView(R.id.btn_login)
    Button mBtnLogin;
    @BindView(R.id.relativeLayout)
    RelativeLayout mRelativeLayout;

    /**
     * Set by checkInput and read later in the connect success callback to save the password hash;
     * it holds the last value typed when login was pressed.
     */
    private String pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // Makes the status and navigation bars transparent so the layout draws under them.
        ImmersionBar.with(this).transparentStatusBar().transparentNavigationBar().transparentBar().init();
        mGson = new Gson();

        // Both setups depend on the views bound by ButterKnife.bind above.
        initRegisterColor();
        editTextFocusListener();
    }

    /**
     * editText获取焦点时设置背景
     */
    private void editTextFocusListener() {
        // Each listener sets both fields' backgrounds, so the focused field gets shape_read_line
        // and the other gets shape_black_line. Losing focus in one field gives the same result as
        // the other gaining it.
        mTvPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mTvPhone.setBackgroundResource(R.drawable.shape_read_line);
                    mTvPwd.setBackgroundResource(R.drawable.shape_black_line);
                } else {
                    mTvPhone.setBackgroundResource(R.drawable.shape_black_line);
                    mTvPwd.setBackgroundResource(R.drawable.shape_read_line);
                }
            }
        });
        mTvPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mTvPhone.setBackgroundResource(R.drawable.shape_black_line);
                    mTvPwd.setBackgroundResource(R.drawable.shape_read_line);
                } else {
                    mTvPhone.setBackgroundResource(R.drawable.shape_read_line);
                    mTvPwd.setBackgroundResource(R.drawable.shape_black_line);
                }
            }
        });
    }

    /**
     * Logs the action of an intent delivered to an already running instance; nothing else is done
     * with it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BuglyLog.e(TAG, intent.getAction());

    }

    /**
     * Colours the last 4 characters of the loginRegister string red: for a 10-character string the
     * span is 6..10. The string must be at least 4 characters long, or the start index is negative
     * and setSpan throws.
     */
    private void initRegisterColor() {
        String str = getString(R.string.loginRegister);
        SpannableStringBuilder spannedStr = new SpannableStringBuilder(str);
        spannedStr.setSpan(new ForegroundColorSpan(Color.parseColor("#CD3131")), str.length() - 4, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvRegister.setText(spannedStr);
    }

    /**
     * ButterKnife routes these view ids here; the three social-login images have no case, so
     * tapping them only builds an unused Intent.
     */
    @OnClick({R.id.iv_weixin, R.id.iv_qq, R.id.iv_weibo, R.id.tv_register, R.id.tv_forgot_password, R.id.btn_login})
    public void onViewClicked(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            // true in the extra selects register mode; forgot password below passes false.
            case R.id.tv_register:// 注册

                intent.setClass(this, RegisterOrForgotPwdActivity.class);
                intent.putExtra("register_or_forgotpassword", true);
                startActivity(intent);
                break;
            case R.id.tv_forgot_password:// 忘记密码

                intent.setClass(this, RegisterOrForgotPwdActivity.class);
                intent.putExtra("register_or_forgotpassword", false);
                startActivity(intent);
                break;
            case R.id.btn_login:
                checkInput();
                break;
        }
    }

    /**
     * Both values are trimmed before checking. Each failed check shows a dialog and stops before
     * any network call.
     */
    private void checkInput() {
        String phone = mTvPhone.getText().toString().trim();
        pwd = mTvPwd.getText().toString().trim();
        //验证手机号
        if (TextUtils.isEmpty(phone)) {
            showDialog("手机号不能为空");
            return;
        } else if (PackageUtil.isNumeric(phone) && phone.length() == 11 && !PackageUtil.isMobileNO(phone)) {
            // The format check runs only for input that PackageUtil.isNumeric accepts and that has
            // 11 characters. Any other non-empty input passes straight through to login.
            showDialog("手机号格式不正确");
            return;
        }
        //验证密码
        if (TextUtils.isEmpty(pwd)) {
            showDialog("密码不能为空");
            return;
        } else if (pwd.length() < 6) {
            // A password of 5 characters stops here; 6 or more goes on.
            showDialog("密码长度不能小于6位");
            return;
        }
        login(phone, pwd);
    }

    /**
     * The loading dialog opened here is closed by doAfterTerminate when the request succeeds or
     * fails, and the error consumer closes it as well.
     */
    private void login(String mobile, String password) {
        showLoadingDialog("登录中...");
        // The request and unsubscribe run on the IO scheduler, and the reply is handled on the
        // main thread so dialogs and Toasts can be shown.
        ApiClient.login(mobile, password, PackageUtil.getIMEI(this))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        closeLoadingDialog();
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        // The reply is checked as raw JSON first, because errors and user data
                        // come back in different shapes from the same call.
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.has("errorcode")) {
                            //错误
                            BaseResult result = mGson.fromJson(s, BaseResult.class);
                            // Any reply carrying an "errorcode" key is treated as a failure and
                            // its errormsg is shown.
                            showDialog(result.getErrormsg());
                        } else {
                            //用户信息
                            UserInfoEntity user = mGson.fromJson(s, UserInfoEntity.class);
                            // A reply without "errorcode" is parsed as the user and goes on to the
                            // signalling connection.
                            connect(user);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Network or parse failures land here; exceptions thrown in the success
                        // consumer, such as a JSONException, also end up here.
                        closeLoadingDialog();
                        BuglyLog.e(TAG, "login error :" + throwable.getMessage());
                        Toast.makeText(LoginActivity.this, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void connect(final UserInfoEntity entity) {
        // An existing connection is dropped first, so the new one is made for the user who just
        // logged in.
        if (BukaSDKManager.getConnectManager().isConnect()) {
            //如果已连接则先断开连接
            BukaSDKManager.getConnectManager().disconnect();
        }
        // The numeric user id is passed as a string, and an empty string is passed as the second
        // argument.
        BukaSDKManager.getConnectManager().connect(String.valueOf(entity.user.user_id), "",
                new ReceiptListener<Object>() {

                    @Override
                    public void onSuccess(Object object) {
                        // Nothing is saved and no screen changes until the signalling connection
                        // succeeds; a failed connect leaves the user on this screen.
                        SPUtil.saveUserInfo(getApplicationContext(), entity);
                        //保存密码的摘要
                        SPUtil.put(getApplicationContext(), "password", SPUtil.passwordHash(getApplicationContext(), pwd));
                        Intent intent = new Intent();
                        intent.setClass(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        // Finishing removes the login screen, so going back from MainActivity does
                        // not return here.
                        finish();
                    }

                    @Override
                    public void onError() {
                        // Only logs and shows a Toast; the user stays on the login screen and can
                        // try again.
                        BuglyLog.e(TAG, "connect error");
                        Toast.makeText(LoginActivity.this, "信令链接失败，请重新登录", Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
