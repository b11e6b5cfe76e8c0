/*
 * Drives one screen for either sign-up or password reset, picked by a boolean intent extra that is
 * read once in onCreate. The get-code button validates the phone and asks for an SMS code of the
 * matching type. The done button validates every field and sends a register or reset call. All
 * three calls go through request, which shows a loading dialog, runs the observable on an IO
 * thread and handles the reply on the main thread. Only the register and reset replies close the
 * screen on success.
 */
package tv.buka.android.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.tencent.bugly.crashreport.BuglyLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.android.entity.BaseResult;
import tv.buka.android.net.ApiClient;
import tv.buka.android.util.ConstantUtil;
import tv.buka.android.util.PackageUtil;

/**
 * Register (extra "register_or_forgotpassword" = true) or reset a forgotten password (false) with an
 * SMS code; on success it goes back to the login screen.
 */
public class RegisterOrForgotPwdActivity extends BaseActivity implements View.OnClickListener {

    private boolean isRegister;
    private EditText mEtPhone;
    private EditText mEtCode;
    private EditText mEtPwd;
    private EditText mEtNickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_or_forgot_pwd);
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).fitsSystemWindows(true).init();
        mGson = new Gson();
        // With no extra the screen opens in register mode.
        isRegister = getIntent().getBooleanExtra("register_or_forgotpassword", true);

        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtCode = (EditText) findViewById(R.id.et_code);
        mEtPwd = (EditText) findViewById(R.id.et_pwd);
        mEtNickname = (EditText) findViewById(R.id.et_nickname);
        // The nickname is asked for only when registering; in reset mode it is hidden and submit
        // does not check it.
        mEtNickname.setVisibility(isRegister ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.tv_bar_title)).setText(isRegister ? "注册" : "找回密码");
        findViewById(R.id.iv_bar_back).setOnClickListener(this);
        findViewById(R.id.tv_get_code).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_bar_back:
                finish();
                break;
            case R.id.tv_get_code:
                String phone = checkPhone();
                if (phone != null) {
                    // Code requests pass false, so the screen stays open for the user to type the
                    // code.
                    request(ApiClient.code(phone, isRegister ? ConstantUtil.TYPE_REGISTER : ConstantUtil.TYPE_FIND_PWD),
                            "获取验证码中...", "验证码已发送", false);
                }
                break;
            case R.id.btn_done:
                submit();
                break;
        }
    }

    /**
     * Returns the trimmed phone, or null after showing why it was rejected, with separate messages
     * for an empty field and a wrong format; callers stop on null.
     */
    private String checkPhone() {
        String phone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showDialog("手机号不能为空");
            return null;
        } else if (!PackageUtil.isMobileNO(phone)) {
            showDialog("手机号格式不正确");
            return null;
        }
        return phone;
    }

    private void submit() {
        String phone = checkPhone();
        if (phone == null) {
            return;
        }
        // Each field is trimmed before the checks, so a password typed as "  abc  " counts as
        // three characters.
        String code = mEtCode.getText().toString().trim();
        String pwd = mEtPwd.getText().toString().trim();
        String nickname = mEtNickname.getText().toString().trim();
        // Checks run in order and only the first failure is shown: code, empty password, password
        // under 6 characters (for example "12345" fails and "123456" passes), then nickname when
        // registering. The network call is made only when all of them pass.
        if (TextUtils.isEmpty(code)) {
            showDialog("验证码不能为空");
        } else if (TextUtils.isEmpty(pwd)) {
            showDialog("密码不能为空");
        } else if (pwd.length() < 6) {
            showDialog("密码长度不能小于6位");
        } else if (isRegister && TextUtils.isEmpty(nickname)) {
            showDialog("昵称不能为空");
        } else if (isRegister) {
            request(ApiClient.register(phone, pwd, code, nickname, PackageUtil.getIMEI(this)), "注册中...", "注册成功", true);
        } else {
            request(ApiClient.forgoePwd(phone, pwd, code, PackageUtil.getIMEI(this)), "请求中...", "密码已重置，请重新登录", true);
        }
    }

    /**
     * A body whose errorcode is present and not 0 is an error and its message is shown.
     */
    private void request(Observable<String> observable, String loading, final String success, final boolean finishOnSuccess) {
        // The dialog is closed in doAfterTerminate, so it goes away after both a reply and an
        // error.
        showLoadingDialog(loading);
        observable.subscribeOn(Schedulers.io())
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
                    public void accept(@NonNull String body) throws Exception {
                        // A body that is not valid JSON makes fromJson or the JSONObject
                        // constructor throw here. RxJava passes that throw to the error consumer
                        // below, which shows it as a toast.
                        BaseResult result = mGson.fromJson(body, BaseResult.class);
                        if (new JSONObject(body).has("errorcode") && result.getErrorcode() != 0) {
                            showDialog(result.getErrormsg());
                        } else {
                            Toast.makeText(RegisterOrForgotPwdActivity.this, success, Toast.LENGTH_SHORT).show();
                            if (finishOnSuccess) {
                                finish();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Errors are logged and the throwable's message is shown as a toast, and
                        // the screen stays open.
                        BuglyLog.e(TAG, "request error :" + throwable.getMessage());
                        Toast.makeText(RegisterOrForgotPwdActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
