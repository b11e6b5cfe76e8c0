/*
 * Edits the user's nickname: the field starts with the nickname cached in preferences, a tap on
 * its trailing drawable clears it, and the bar's right button validates and submits. checkNickname
 * rejects empty or non-matching input with a toast, closes without a request when the name is
 * unchanged, and otherwise calls modifyNickname. That method sends the name with the stored token
 * and IMEI. On a reply without an errorcode key the returned nickname is cached and the screen
 * closes; an error reply is shown in a dialog.
 */
package tv.buka.android.ui.mine;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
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
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.android.entity.BaseResult;
import tv.buka.android.entity.UserInfoEntity;
import tv.buka.android.net.ApiClient;
import tv.buka.android.util.PackageUtil;
import tv.buka.android.util.SPUtil;

public class ModifyNicknameActivity extends BaseActivity {
    @BindView(R.id.iv_bar_back)
    ImageView mIvBarBack;
    @BindView(R.id.tv_bar_title)
    TextView mTvBarTitle;
    @BindView(R.id.tv_bar_right)
    TextView mTvBarRight;
    @BindView(R.id.et_nickname)
    EditText mEtNickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nickname);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)     //状态栏颜色
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();
        mGson = new Gson();
        mTvBarTitle.setText(getString(R.string.modifyNicknameTitle));
        mTvBarRight.setVisibility(View.VISIBLE);
        // Prefills the field only when a nickname is cached, so an empty cache leaves the layout's
        // initial text.
        String nickname = (String) SPUtil.get(this, "nickname", "");
        if (!TextUtils.isEmpty(nickname)) {
            mEtNickname.setText(nickname);
        }

        mEtNickname.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of the compound drawables is the right-hand one; without it there is
                // nothing to tap, so the touch is passed on.
                Drawable drawable = mEtNickname.getCompoundDrawables()[2];
                if (drawable == null) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // A release to the right of the drawable's left edge clears the text; e.g. width
                // 600, right padding 20 and drawable width 40 mean x greater than 540.
                if (event.getX() > mEtNickname.getWidth() - mEtNickname.getPaddingRight() - drawable.getIntrinsicWidth()) {
                    mEtNickname.setText("");
                }
                // Returning false lets the EditText still handle the touch as usual, moving focus
                // and the cursor.
                return false;
            }
        });
    }

    @OnClick({R.id.iv_bar_back, R.id.tv_bar_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_bar_back:
                finish();
                break;
            case R.id.tv_bar_right:
                checkNickname();
                break;
        }
    }

    private void checkNickname() {
        // Trimming drops leading and trailing spaces before the checks; spaces inside the name
        // still fail the pattern.
        String nickname = mEtNickname.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            Toast.makeText(ModifyNicknameActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
        } else {
            if (!nickNameIsTrue(nickname)) {
                Toast.makeText(ModifyNicknameActivity.this, "请勿输入特殊字符或空格", Toast.LENGTH_SHORT).show();
            } else {
                String sharedNickname = (String) SPUtil.get(this, "nickname", "");
                // Compared with the cached value so that an unchanged name closes the screen
                // without a request.
                if (nickname.equals(sharedNickname)) {
                    finish();
                    return;
                }
                modifyNickname(nickname);
            }
        }
    }

    private boolean nickNameIsTrue(String nickname) {
        // Accepts 1 to 15 characters, each an ASCII letter, digit, underscore or CJK ideograph in
        // the given range; e.g. "Tom_01" passes, "Tom 01" fails on the space, and 16 letters fail
        // on length.
        Pattern p = Pattern.compile("^[A-Za-z0-9_\\u4E00-\\u9FA5]{1,15}$");
        Matcher m = p.matcher(nickname);
        return m.matches();
    }

    private void modifyNickname(String nickname) {
        showLoadingDialog("修改昵称中...");
        // The request runs on the io scheduler and the reply is handled on the main thread;
        // doAfterTerminate closes the loading dialog after either outcome.
        ApiClient.modifyNickName(nickname, (String) SPUtil.get(this, "token", ""), PackageUtil.getIMEI(this))
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .doAfterTerminate(new Action() {

                    @Override
                    public void run() throws Exception {
                        closeLoadingDialog();
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull String s) throws Exception {
                        JSONObject jsonObject = new JSONObject(s);
                        if (!jsonObject.has("errorcode")) {
                            UserInfoEntity.UserData userData = mGson.fromJson(s, UserInfoEntity.UserData.class);
                            // Caches the nickname the server returned, not the typed text, so the
                            // next prefill and the unchanged-name check use the server's value.
                            SPUtil.put(ModifyNicknameActivity.this, "nickname", userData.user_nickname);
                            finish();
                        } else {
                            BaseResult baseResult = mGson.fromJson(s, BaseResult.class);
                            showDialog(baseResult.getErrormsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        closeLoadingDialog();
                        BuglyLog.e(TAG, "login error :" + throwable.getMessage());
                        Toast.makeText(ModifyNicknameActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
