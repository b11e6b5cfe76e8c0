/*
 * Lets a signed-in user change their password. The done button's handler checks the three input
 * fields against each other and against a stored value, and only when every check passes does
 * alterPwd send the change to the server with the stored token and the device IMEI. The request
 * runs on an IO thread and its result is handled on the main thread. On success the SDK connection
 * is dropped, SPUtil.logout is called and LoginActivity is started in a fresh task, so the user
 * must sign in again with the new password.
 */
package tv.buka.android.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.android.entity.BaseResult;
import tv.buka.android.net.ApiClient;
import tv.buka.android.ui.login.LoginActivity;
import tv.buka.android.util.PackageUtil;
import tv.buka.android.util.SPUtil;
import tv.buka.sdk.BukaSDKManager;

import static tv.buka.android.util.ConstantUtil.PASSWORD;
import static tv.buka.android.util.ConstantUtil.TOKEN;

public class ModifyPasswordActivity extends BaseActivity {
    @BindView(R.id.tv_bar_title)
    TextView mTvBarTitle;
    @BindView(R.id.iv_bar_back)
    ImageView mIvBarBack;
    @BindView(R.id.et_old_pwd)
    EditText mEtOldPwd;
    @BindView(R.id.et_new_pwd)
    EditText mEtNewPwd;
    @BindView(R.id.et_new_pwd_confirm)
    EditText mEtNewPwdConfirm;
    @BindView(R.id.btn_done)
    Button mBtnDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        // Binding must follow setContentView because the binder looks views up in the inflated
        // layout, and init must follow binding because it writes to mTvBarTitle.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mGson = new Gson();
        mTvBarTitle.setText(getString(R.string.modifyPassword));
        // White status bar with dark icons; fitsSystemWindows keeps the layout from drawing under
        // the status bar.
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).fitsSystemWindows(true).init();
    }

    @OnClick({R.id.iv_bar_back, R.id.btn_done})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_bar_back:
                finish();
                break;
            case R.id.btn_done:
                // Input is trimmed, so whitespace-only fields count as empty and surrounding
                // spaces never become part of a password.
                String etOldPwd = mEtOldPwd.getText().toString().trim();
                String etNewPwd = mEtNewPwd.getText().toString().trim();
                String etNewPwdConfirm = mEtNewPwdConfirm.getText().toString().trim();
                // The default of "" means a missing entry yields an empty string rather than null,
                // so the equals call below cannot receive null.
                String spOldPwd = (String) SPUtil.get(getApplicationContext(), PASSWORD, "");
                // Checks run in order and only the first failing one shows its toast. For example,
                // an empty old password together with mismatched new fields reports only the empty
                // old password.
                if (TextUtils.isEmpty(etOldPwd)) {
                    Toast.makeText(this, "请输入当前密码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(etNewPwd)) {
                    Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(etNewPwdConfirm)) {
                    Toast.makeText(this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
                } else if (!SPUtil.passwordHash(getApplicationContext(), etOldPwd).equals(spOldPwd)) {
                    Toast.makeText(this, "当前密码输入错误，请重新输入", Toast.LENGTH_SHORT).show();
                } else if (!etNewPwd.equals(etNewPwdConfirm)) {
                    Toast.makeText(this, "两次输入不一致，请重新输入", Toast.LENGTH_SHORT).show();
                } else if (etOldPwd.equals(etNewPwd)) {
                    Toast.makeText(this, "新旧密码不能一致，请重新输入", Toast.LENGTH_SHORT).show();
                } else {
                    alterPwd(etNewPwd, etOldPwd);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the change request and handles its three outcomes: success, a server-reported error,
     * or a thrown error.
     */
    private void alterPwd(String newPwd, String oldPwd) {
        // The dialog is closed by the doAfterTerminate actions below, which run after either the
        // success or the error consumer.
        showLoadingDialog("请求中...");
        ApiClient.alterPwd(newPwd, oldPwd, (String) SPUtil.get(this, TOKEN, "")
                , PackageUtil.getIMEI(this))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        closeLoadingDialog();
                    }
                })
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        closeLoadingDialog();
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String body) throws Exception {
                        // An errorcode of 0 marks success; any other value is treated as a
                        // server-side refusal.
                        BaseResult baseResult = mGson.fromJson(body, BaseResult.class);

                        if (baseResult.getErrorcode() == 0) {
                            Toast.makeText(ModifyPasswordActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
                            // Disconnect is called only when a connection is open.
                            if (BukaSDKManager.getConnectManager().isConnect()) {
                                BukaSDKManager.getConnectManager().disconnect();
                            }
                            SPUtil.logout(ModifyPasswordActivity.this);

                            Intent intent = new Intent(ModifyPasswordActivity.this, LoginActivity.class);
                            // NEW_TASK together with CLEAR_TASK removes every existing activity in
                            // the task, so pressing back from login cannot return to signed-in
                            // screens.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                            finish();
                        } else {
                            // The server's message is shown and the user stays on this screen to
                            // retry.
                            showDialog(baseResult.getErrormsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable error) throws Exception {
                        // The error path shows the throwable's message as a toast after logging it
                        // through BuglyLog.
                        closeLoadingDialog();
                        BuglyLog.e(TAG, "addRoom error :" + error.getMessage());
                        Toast.makeText(ModifyPasswordActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
