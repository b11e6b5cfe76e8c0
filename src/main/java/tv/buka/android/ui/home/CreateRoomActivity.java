/*
 * Lets a user create a classroom or edit an existing one; after creating one it also joins it and
 * opens the interaction screen. onCreate reads the intent extras to pick the mode, binds the
 * views, and init() fills the form and wires the password switch and the eye icon. On finish,
 * onViewClicked checks the name, and the password when the switch is on, then calls addRoom or
 * alterRoom; on success, addRoom chains into loginRoom with the new room id. Each request runs on
 * the io scheduler and handles its reply on the main thread, treating any JSON reply that has an
 * errorcode key as a server error.
 */
package tv.buka.android.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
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
import tv.buka.android.entity.AddRoomResp;
import tv.buka.android.entity.BaseResult;
import tv.buka.android.entity.RoomInfoEntity;
import tv.buka.android.entity.RoomLoginInfoEntity;
import tv.buka.android.net.ApiClient;
import tv.buka.android.ui.interaction.InteractionActivity;
import tv.buka.android.util.PackageUtil;
import tv.buka.android.util.SPUtil;

/**
 * 创建、编辑房间页
 *
 */

public class CreateRoomActivity extends BaseActivity {

    @BindView(R.id.iv_bar_back)
    ImageView ivBarBack;
    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.switch1)
    Switch switch1;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.btn_finish)
    Button btnFinish;
    private Context mContext;
    /**
     * Sent to the server as the encryption flag: 1 when the switch is on, 2 when it is off. init()
     * and the switch listener both keep it in step with the switch.
     */
    private int isPsd = 1;//是否加密（1加密 2不加密）
    /**
     * State of the eye icon: 1 means the password is masked and 2 means it is shown as plain text.
     * Only the touch listener toggles it.
     */
    private int psdType = 1;
    /**
     * Chooses the live or interactive title and is sent to the server as text, so 3 becomes "3".
     */
    private int roomType;
    //判断是 编辑房间信息  isAlter为true     isAlter默认为false
    private boolean isAlter = false;
    /**
     * roomId through roomPsd are filled only in edit mode, from the extras.
     */
    private int roomId;
    private String roomName;
    private int roomEncryption;
    private String roomPsd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_room);
        mContext = this;

        // getExtras() is null when the intent carries no extras; the screen then stays in create
        // mode with roomType left at 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // 教室类型（3直播）
            roomType = bundle.getInt("roomType", RoomInfoEntity.ROOM_TYPE_INRERACTION);
            // The mere presence of the roomId key switches to edit mode, so a caller that wants
            // create mode must leave it out.
            if (bundle.containsKey("roomId")) {
                isAlter = true;
                roomId = bundle.getInt("roomId");
                roomName = bundle.getString("roomName");
                roomEncryption = bundle.getInt("roomEncryption");
                roomPsd = bundle.getString("roomPsd");
            }
        }
        // Binding must follow setContentView, because it looks the views up in the inflated
        // layout, and must precede init(), which uses them.
        ButterKnife.bind(this);

        // 沉浸式状态栏
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();

        init();
        // mGson is read only in request callbacks, which run after a click, so creating it after
        // init() is early enough.
        mGson = new Gson();
    }

    private void init() {
        if (isAlter) {// 编辑教室
            tvBarTitle.setText(roomType == RoomInfoEntity.ROOM_TYPE_LIVE ? "编辑直播教室" : "编辑互动教室");
            etName.setText(roomName);
            // Any encryption value other than ROOM_ENCRYPTION_VERIFICATION_NO counts as protected
            // and shows the saved password.
            if (roomEncryption == RoomInfoEntity.ROOM_ENCRYPTION_VERIFICATION_NO) {
                switch1.setChecked(false);
                isPsd = 2;
                // INVISIBLE keeps the field's space in the layout, so the form does not shift when
                // the switch toggles.
                etPwd.setVisibility(View.INVISIBLE);
            } else {
                switch1.setChecked(true);
                isPsd = 1;
                etPwd.setVisibility(View.VISIBLE);
                etPwd.setText(roomPsd);
            }
        } else {// 创建教室
            tvBarTitle.setText(roomType == RoomInfoEntity.ROOM_TYPE_LIVE ? "创建直播教室" : "创建互动教室");
        }

        // The listener is registered after the setChecked calls above, so filling the form in edit
        // mode does not fire it; that is why init() sets isPsd itself.
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isPsd = 1;
                    etPwd.setVisibility(View.VISIBLE);
                } else {
                    isPsd = 2;
                    etPwd.setVisibility(View.INVISIBLE);
                }
            }
        });
        etPwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean flag = false;
                // Index 2 of getCompoundDrawables() is the right-hand drawable. With none set,
                // every touch falls through to normal editing.
                Drawable drawable = etPwd.getCompoundDrawables()[2];
                if (null != drawable) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // A release counts as a tap on the icon when its x lies within the icon's
                        // width of the right padding edge. For example, width 600, right padding
                        // 20 and an icon 48 wide give x > 532.
                        if (event.getX() > etPwd.getWidth() - etPwd.getPaddingRight()
                                - drawable.getIntrinsicWidth()) {
                            // 校验密码是否为空
                            if (TextUtils.isEmpty(etPwd.getText().toString().trim())) {
                                // Returning true for an empty field consumes the release, so
                                // tapping the icon does nothing. After a toggle, flag stays false
                                // and the EditText still handles the event.
                                flag = true;
                            } else {
                                if (psdType == 1) {
                                    //更改为按下时的背景图片
                                    Drawable myDrawable = getResources().getDrawable(R.drawable.pwd_icon_open);
                                    //这一步必须要做,否则不会显示.
                                    myDrawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    etPwd.setCompoundDrawables(null, null, myDrawable, null);
                                    //设置点击一次后 设置输入框为显示密码
                                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                                    psdType = 2;
                                } else {
                                    //更改为按下时的背景图片
                                    Drawable myDrawable = getResources().getDrawable(R.drawable.pwd_icon_close);
                                    //这一步必须要做,否则不会显示.
                                    myDrawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    etPwd.setCompoundDrawables(null, null, myDrawable, null);
                                    //设置事件后 设置输入框为隐藏模式
                                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                    psdType = 1;
                                }
                            }
                        }
                    }
                }
                return flag;
            }
        });
    }

    @OnClick({R.id.iv_bar_back, R.id.btn_finish})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_bar_back:
                finish();
                break;
            case R.id.btn_finish:
                // Both values are trimmed, so a name made only of spaces is rejected and
                // surrounding spaces never reach the server.
                String name = etName.getText().toString().trim();
                String psd = etPwd.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(this, "教室名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (isPsd == 1) { // 加密
                        if (TextUtils.isEmpty(psd)) {
                            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }else{
                            //加密
                            if(isAlter){//编辑
                                alterRoom(name, psd);
                            } else {// 创建
                                addRoom(name, psd);
                            }
                        }
                    }else{ // 不加密
                        if(isAlter){//编辑
                            alterRoom(name, psd);
                        } else {// 创建
                            addRoom(name, psd);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 创建房间
     * @param name
     */
    private void addRoom(String name, String psd) {
        // The loading dialog is closed by doAfterTerminate, whether the request succeeds or fails.
        showLoadingDialog("请求中...");
        // The token is read from SPUtil, with an empty string as the default.
        ApiClient.addRoom(isPsd, name, psd, roomType + "", (String) SPUtil.get(this, "token", ""), PackageUtil.getIMEI(this))
                .subscribeOn(Schedulers.io())//订阅
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())//回调线程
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
                    public void accept(@NonNull String s) throws Exception {
                        //错误反馈
                        JSONObject obj = new JSONObject(s);
                        // A reply that has an errorcode key is parsed as BaseResult and its
                        // message is shown; any other reply counts as success. A reply that is not
                        // valid JSON makes JSONObject throw, and RxJava hands that to the error
                        // consumer.
                        if (obj.has("errorcode")) {
                            BaseResult result = mGson.fromJson(s, BaseResult.class);
                            showDialog(result.getErrormsg());
                        }else{
                            AddRoomResp addRoomResp = mGson.fromJson(s, AddRoomResp.class);
                            // 刷新列表
                            Intent intent = new Intent("action_room_create");
                            sendBroadcast(intent);
                            // 进入房间
                            loginRoom(addRoomResp.getRoom_id() + "", psd);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        closeLoadingDialog();
                        BuglyLog.e(TAG, "addRoom error :" + throwable.getMessage());
                        Toast.makeText(CreateRoomActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 编辑房间
     * @param name
     */
    private void alterRoom(String name, String pwd) {
        showLoadingDialog("请求中...");
        // roomId is the id received in the extras; name, flag and password are sent together in
        // one update.
        ApiClient.updateRoom(roomId+"", name, isPsd, pwd, (String) SPUtil.get(this, "token", ""), PackageUtil.getIMEI(this))
                .subscribeOn(Schedulers.io())//订阅
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())//回调线程
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        closeLoadingDialog();
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        //错误反馈
                        JSONObject obj = new JSONObject(s);
                        if (obj.has("errorcode")) {
                            BaseResult result = mGson.fromJson(s, BaseResult.class);
                            showDialog(result.getErrormsg());
                        }else{
                            //刷新列表
                            Intent intent = new Intent("action_room_change_info");
                            sendBroadcast(intent);
                            // The screen closes only on success; after a server error it stays
                            // open so the user can correct the form.
                            finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        closeLoadingDialog();
                        BuglyLog.e(TAG, "addRoom error :" + throwable.getMessage());
                        Toast.makeText(CreateRoomActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 房间登陆
     *
     * @param roomId
     */
    private void loginRoom(String roomId, String pwd) {
        // Runs from addRoom's success callback, on the main thread.
        showLoadingDialog("进入房间中...");
        ApiClient.loginRoom(roomId, pwd, (String) SPUtil.get(mContext, "token", ""), PackageUtil.getIMEI(mContext))
                .subscribeOn(Schedulers.io())//订阅
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())//回调线程
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        closeLoadingDialog();
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        // 错误反馈
                        JSONObject obj = new JSONObject(s);
                        if (obj.has("errorcode")) {
                            BaseResult result = mGson.fromJson(s, BaseResult.class);
                            showDialog(result.getErrormsg());
                        } else {
                            // The parsed login info goes to InteractionActivity as the
                            // room_login_info extra, so RoomLoginInfoEntity must be Serializable
                            // or Parcelable for putExtra to accept it.
                            RoomLoginInfoEntity roomLoginInfoResp = mGson.fromJson(s, RoomLoginInfoEntity.class);
                            Intent intent = new Intent(mContext, InteractionActivity.class);
                            intent.putExtra("room_login_info", roomLoginInfoResp);
                            startActivity(intent);
                            // finish() removes this form from the back stack, so pressing back in
                            // the classroom skips it.
                            finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // The dialog is closed by doAfterTerminate, not here.
                        BuglyLog.e(TAG, "loginRoom error :" + throwable.getMessage());
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar state tied to this activity, pairing with the init() call in
        // onCreate.
        ImmersionBar.with(this).destroy();
    }
}
