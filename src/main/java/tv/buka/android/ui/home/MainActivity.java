/*
 * Runs the app's main screen: a bottom tab bar switches between a room-list fragment and a profile
 * fragment, and a create button opens the room-creation screen. On create it connects the
 * signalling session for a user already logged in, fetches and caches a media server map, and
 * registers a session listener that logs the user out when the account is signed in elsewhere.
 * When launched by a VIEW intent carrying a room_id, it looks the room up and, by the room's
 * encryption mode, sends the user to login, asks for a password, or logs into the room and opens
 * InteractionActivity. The listener is added in onCreate and onRestart and removed in onStop and
 * onDestroy.
 */
package tv.buka.android.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Priority;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.tencent.bugly.crashreport.BuglyLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.android.entity.BaseResult;
import tv.buka.android.entity.RoomInfoEntity;
import tv.buka.android.entity.RoomLoginInfoEntity;
import tv.buka.android.net.ApiClient;
import tv.buka.android.ui.interaction.InteractionActivity;
import tv.buka.android.ui.login.LoginActivity;
import tv.buka.android.ui.mine.MineFragment;
import tv.buka.android.util.GlideApp;
import tv.buka.android.util.PackageUtil;
import tv.buka.android.util.SPUtil;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.listener.ConnectListener;
import tv.buka.sdk.listener.NetWorkListener;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.utils.HttpUtils;
import tv.buka.sdk.utils.ResponseUtils;

/**
 * Uses mGson, TAG and the loading and message dialogs from BaseActivity; mGson is assigned in
 * onCreate before any request can call back.
 */
public class MainActivity extends BaseActivity {

    /**
     * Milliseconds within which a second back press kills the process; see onBackPressed.
     */
    private static final int EXIT_INTERVAL_TIME = 2000;
    /**
     * Time of the last back press that only showed the toast; it starts at 0, so the first press
     * always lands in the toast branch.
     */
    private long exitTime;

    /**
     * HOME and MINE serve both as FragmentManager tags and as the values of currentFragment saved
     * under FRAGMENT_INDEX.
     */
    private static final String HOME = "HomeFragment";
    private static final String LIVE = "LiveFragment";
    private static final String INTERACTION = "InteractionFragment";
    private static final String MINE = "MineFragment";
    private static final String FRAGMENT_INDEX = "currentFragment";
    /**
     * Tag of the visible tab, written on each tab click, saved in onSaveInstanceState and read
     * back by initFragment.
     */
    private String currentFragment;

    @BindView(R.id.fragment)
    FrameLayout mFragment;
    @BindView(R.id.tv_home)
    TextView mTvHome;
    @BindView(R.id.tv_mine)
    TextView mTvMine;
    @BindView(R.id.iv_create)
    ImageView mIvCreate;

    /**
     * Both fragments stay added for the activity's lifetime; tab clicks only show one and hide the
     * other, so neither is rebuilt on a switch.
     */
    private LiveListFragment mHomeFragment;
    private MineFragment mMineFragment;

    private CreatClassroomPop creatClassroomPop;
    private Context mContext;
    /**
     * Data of the launching VIEW intent, kept so getRoomInfo and connect(false, ...) can read
     * token, login_id, nickname and role from the same link.
     */
    private Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        mContext = this;
        // Parses every response body of the three room requests below.
        mGson = new Gson();


        // Makes the status and navigation bars transparent so the layout draws behind them.
        ImmersionBar.with(this).transparentStatusBar().transparentNavigationBar().transparentBar().init();

        /*
         * 已登录但信令未连接时，连接信令
         */
        if ((Boolean) SPUtil.get(this, "isLogin", false) && !BukaSDKManager.getConnectManager().isConnect()) {
            // With isLogin true, connect uses the stored userId as the session id and its success
            // callback does nothing further; only a failure acts, by logging out.
            connect(true, null);
        }
        // Runs on every create, whether or not the user is logged in.
        getServerIp();
        // Registered before the deep link is handled, so an onSessionOff during the room flow is
        // already caught.
        BukaSDKManager.getConnectManager().addListener(mConnectListener);
        // Fragments are set up before uri(), which may start another activity and finish this one.
        initFragment(savedInstanceState);
        uri();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop removed the listener, so coming back to the foreground must add it again.
        BukaSDKManager.getConnectManager().addListener(mConnectListener);
        // The isOut flag is cleared before the process is killed, so the next launch does not exit
        // right away.
        if ((Boolean) SPUtil.get(this, "isOut", false)) {
            SPUtil.put(this, "isOut", false);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        BukaSDKManager.getConnectManager().removeListener(mConnectListener);
    }

    /**
     * Posts the namespace as JSON and, on a success response, stores the string at Data.server_map
     * under the media_server_map preference. A failed request or a non-success response calls this
     * method again at once, with no delay and no attempt limit, so it keeps posting until one
     * succeeds. A success response whose JSON lacks Data or server_map only prints the exception
     * and is not retried.
     */
    private void getServerIp() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("namespace", "buka");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.startPostAsyncRequest("http://scheduler.example/v1/server/group", obj.toString(), 2, new NetWorkListener() {
            @Override
            public void requestDidFailed(int errofCode) {
                getServerIp();
            }

            @Override
            public void requestDidSuccess(String result, int code) {
                if (ResponseUtils.isSuccessStr(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        JSONObject data = object.getJSONObject("Data");
                        String serverMap = data.getString("server_map");
                        SPUtil.put(MainActivity.this, "media_server_map", serverMap);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    getServerIp();
                }
            }
        });
    }

    /**
     * Acts only on ACTION_VIEW intents with data; the room_id query parameter is passed on as it
     * is, null when absent. For example a query of room_id=123 leads to getRoomInfo("123").
     */
    private void uri() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            uri = intent.getData();
            if (uri != null) {
                uri.getQuery();
                String room_id = uri.getQueryParameter("room_id");
                getRoomInfo(room_id);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets initFragment restore the same tab after the activity is recreated.
        outState.putString(FRAGMENT_INDEX, currentFragment);
    }

    @Override
    protected void onDestroy() {
        BukaSDKManager.getConnectManager().removeListener(mConnectListener);
        super.onDestroy();
    }

    /**
     * On a fresh start both fragments are created and added, with the profile one hidden. On
     * recreation the FragmentManager restores the fragments itself, so they are found by tag
     * instead of added again, which would stack duplicates in the container. The saved tag then
     * picks which one to show and which tab to highlight.
     */
    private void initFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mHomeFragment = LiveListFragment.newInstance(1);
            mMineFragment = MineFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, mHomeFragment, HOME)
                    .add(R.id.fragment, mMineFragment, MINE).hide(mMineFragment)
                    .commit();
            currentFragment = HOME;
        } else {
            mHomeFragment = (LiveListFragment) getSupportFragmentManager().findFragmentByTag(HOME);
            mMineFragment = (MineFragment) getSupportFragmentManager().findFragmentByTag(MINE);
            // The two-argument getString returns HOME when the key is missing or its value is
            // null, so the switch below never gets null.
            currentFragment = savedInstanceState.getString(FRAGMENT_INDEX, HOME);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            switch (currentFragment) {
                case HOME:
                    ft.show(mHomeFragment).hide(mMineFragment).commit();
                    switchHomeTab(true);
                    switchInteractionTab(false);
                    switchLiveTab(false);
                    switchMineTab(false);
                    break;
                case MINE:
                    ft.show(mMineFragment).hide(mHomeFragment).commit();
                    switchHomeTab(false);
                    switchInteractionTab(false);
                    switchLiveTab(false);
                    switchMineTab(true);
                    break;
                // An unknown saved tag falls back to the home layout, the same as HOME.
                default:
                    ft.show(mHomeFragment).hide(mMineFragment).commit();
                    switchHomeTab(true);
                    switchInteractionTab(false);
                    switchLiveTab(false);
                    switchMineTab(false);
                    break;
            }
        }
    }

    /**
     * Each tab click shows one fragment, hides the other and restyles every tab, so exactly one
     * tab looks selected. The create button resets roomType to interaction and opens
     * CreateRoomActivity with it straight away.
     */
    @OnClick({R.id.tv_home, R.id.tv_mine, R.id.iv_create})
    public void onViewClicked(View view) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch (view.getId()) {
            case R.id.tv_home:
                ft.show(mHomeFragment).hide(mMineFragment).commit();
                currentFragment = HOME;
                switchHomeTab(true);
                switchInteractionTab(false);
                switchLiveTab(false);
                switchMineTab(false);
                break;
            case R.id.tv_mine:
                ft.show(mMineFragment).hide(mHomeFragment).commit();
                currentFragment = MINE;
                switchInteractionTab(false);
                switchHomeTab(false);
                switchLiveTab(false);
                switchMineTab(true);
                break;
            case R.id.iv_create:
                // Resets the shared roomType, which the popup's live option may have changed.
                roomType = RoomInfoEntity.ROOM_TYPE_INRERACTION;
                Intent mIntent = new Intent(this, CreateRoomActivity.class);
                mIntent.putExtra("roomType", roomType);
                startActivity(mIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the home tab's text colour and top icon for the selected or unselected state.
     */
    private void switchHomeTab(boolean flag) {
        Drawable drawable;
        if (flag) {
            mTvHome.setTextColor(getResources().getColor(R.color.tabOn));
            drawable = getDrawable(R.drawable.home_icon_on);
        } else {
            mTvHome.setTextColor(getResources().getColor(R.color.grayTextColor));
            drawable = getDrawable(R.drawable.home_icon);
        }
        // setCompoundDrawables draws a drawable with its current bounds, so they must be set first
        // or the icon has zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvHome.setCompoundDrawables(null, drawable, null, null);
    }

    private void switchInteractionTab(boolean flag) {
        Drawable drawable;
        if (flag) {
            drawable = getDrawable(R.drawable.interaction_icon_on);
        } else {
            drawable = getDrawable(R.drawable.interaction_icon);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    }

    private void switchLiveTab(boolean flag) {
        Drawable drawable;
        if (flag) {
            drawable = getDrawable(R.drawable.zhibo_select_icon);
        } else {
            drawable = getDrawable(R.drawable.zhibo_icon);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    }

    /**
     * Same styling as switchHomeTab, applied to the profile tab.
     */
    private void switchMineTab(boolean flag) {
        Drawable drawable;
        if (flag) {
            mTvMine.setTextColor(getResources().getColor(R.color.tabOn));
            drawable = getDrawable(R.drawable.mine_icon_on);
        } else {
            mTvMine.setTextColor(getResources().getColor(R.color.grayTextColor));
            drawable = getDrawable(R.drawable.mine_icon);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvMine.setCompoundDrawables(null, drawable, null, null);
    }

    @Override
    public void onBackPressed() {
        // Example: first press at time t shows the toast and sets exitTime to t; a press at t+1500
        // gives 1500, not above 2000, and kills the process; a press at t+2500 instead shows the
        // toast again and restarts the window.
        if (System.currentTimeMillis() - exitTime > EXIT_INTERVAL_TIME) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            // Ends the whole process instead of only finishing this activity.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * Dims or restores the whole window by setting its alpha, from 0 for fully transparent to 1
     * for opaque; the popup's touch handler sets it back to 1 on dismiss.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * 创建房间类型 1:互动；3:直播；
     */
    private int roomType = RoomInfoEntity.ROOM_TYPE_INRERACTION;

    /**
     * Popup for picking a room type. The live and interaction rows write the activity's shared
     * roomType and restyle both rows, and the start button opens CreateRoomActivity with the
     * current roomType. It also shows the stored avatar.
     */
    class CreatClassroomPop extends PopupWindow {
        private RelativeLayout rl_zhibo;
        private final ImageView iv_zhibo;
        private final TextView tv_zhibo;
        private final RelativeLayout rl_hudong;
        private final ImageView iv_hudong;
        private final TextView tv_hudong;

        public CreatClassroomPop(Activity context) {
            super(context);
            View mMenuView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.pop_creat_classroom, null);
            rl_zhibo = mMenuView.findViewById(R.id.rl_zhibo);
            iv_zhibo = mMenuView.findViewById(R.id.iv_zhibo);
            tv_zhibo = mMenuView.findViewById(R.id.tv_zhibo);
            rl_hudong = mMenuView.findViewById(R.id.rl_hudong);
            iv_hudong = mMenuView.findViewById(R.id.iv_hudong);
            tv_hudong = mMenuView.findViewById(R.id.tv_hudong);
            TextView tv_start = mMenuView.findViewById(R.id.tv_start);
            ImageView iv_avatar = mMenuView.findViewById(R.id.iv_avatar);
            // A missing avatar gives an empty string, and Glide then shows the default avatar as
            // placeholder and error image.
            String avatar = (String) SPUtil.get(context, "user_avatar", "");
            GlideApp.with(context).load(avatar).circleCrop().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).priority(Priority.HIGH).into(iv_avatar);

            tv_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    creatClassroomPop.dismiss();
                    Intent intent = new Intent(MainActivity.this, CreateRoomActivity.class);
                    intent.putExtra("roomType", roomType);
                    startActivity(intent);
                }
            });

            rl_zhibo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restyles only on a real change; after either row's click, exactly one row
                    // has the red stroke and the selected icon and text colour, and the other row
                    // is gray.
                    if (roomType != RoomInfoEntity.ROOM_TYPE_LIVE) {
                        roomType = RoomInfoEntity.ROOM_TYPE_LIVE;
                        rl_zhibo.setBackgroundResource(R.drawable.shape_stroke_red);
                        iv_zhibo.setImageResource(R.drawable.zhibo_select);
                        tv_zhibo.setTextColor(getResources().getColor(R.color.tabOn));

                        rl_hudong.setBackgroundResource(R.drawable.shape_stroke_gray);
                        iv_hudong.setImageResource(R.drawable.hudong_default);
                        tv_hudong.setTextColor(getResources().getColor(R.color.grayTextColor));
                    }
                }
            });

            rl_hudong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (roomType != RoomInfoEntity.ROOM_TYPE_INRERACTION) {
                        roomType = RoomInfoEntity.ROOM_TYPE_INRERACTION;
                        rl_zhibo.setBackgroundResource(R.drawable.shape_stroke_gray);
                        iv_zhibo.setImageResource(R.drawable.zhibo_default);
                        tv_zhibo.setTextColor(getResources().getColor(R.color.grayTextColor));

                        rl_hudong.setBackgroundResource(R.drawable.shape_stroke_red);
                        iv_hudong.setImageResource(R.drawable.hudong_select);
                        tv_hudong.setTextColor(getResources().getColor(R.color.tabOn));
                    }
                }
            });
            //设置弹窗的View
            setContentView(mMenuView);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable lets the popup take input focus, and the transparent background leaves
            // only the inflated layout visible.
            setFocusable(true);
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            setBackgroundDrawable(dw);
            // The menu view fills the space above the rl_pop panel, so a release above the panel's
            // top counts as a tap outside it. Example: with rl_pop's top at 300 px, releasing at y
            // 120 restores the window alpha and dismisses, while releasing at y 450 keeps the
            // popup. Returning true consumes every touch on this view.
            mMenuView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    int height = mMenuView.findViewById(R.id.rl_pop).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            backgroundAlpha(1f);
                            dismiss();
                        }
                    }
                    return true;
                }
            });

        }

    }

    /**
     * 搜索房间Uri
     */
    private void getRoomInfo(String roomId) {
        // The loading dialog is closed in doAfterTerminate, which runs after success and error
        // alike.
        showLoadingDialog("搜索房间中...");
        // The request runs on an IO thread and the callbacks on the main thread, so they can show
        // dialogs and start activities.
        ApiClient.roomInfoUri(roomId)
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
                    public void accept(@NonNull String body) throws Exception {
                        // Any body with an errorcode key is read as an error and its message
                        // shown; any other body is read as room info. A body that is not JSON
                        // makes the constructor throw, and RxJava passes that to the error
                        // consumer, which shows a toast.
                        if (new JSONObject(body).has("errorcode")) {
                            BaseResult resp = mGson.fromJson(body, BaseResult.class);
                            showDialog(resp.getErrormsg());
                        } else {
                            RoomInfoEntity roomInfoResp = mGson.fromJson(body, RoomInfoEntity.class);
                            // No-verification and whitelist rooms log in with an empty password,
                            // password rooms first ask for one, and both need a stored login and
                            // token, otherwise the user goes to LoginActivity. Callback rooms take
                            // credentials from the link and need no local login. Any other
                            // encryption value does nothing.
                            switch (roomInfoResp.room_encryption) {
                                case RoomInfoEntity.ROOM_ENCRYPTION_VERIFICATION_NO:
                                case RoomInfoEntity.ROOM_ENCRYPTION_VERIFICATION_WHITELIST:
                                    if (!(Boolean) SPUtil.get(mContext, "isLogin", false) || TextUtils.isEmpty((String) SPUtil.get(mContext, "token", ""))) {
                                        Intent intent = new Intent(mContext, LoginActivity.class);
                                        // CLEAR_TOP removes activities above an existing
                                        // LoginActivity in the task; the password branch below
                                        // starts it without this flag.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        loginRoom(roomId, "");
                                    }
                                    break;
                                case RoomInfoEntity.ROOM_ENCRYPTION_VERIFICATION_PASSWORD:
                                    if (!(Boolean) SPUtil.get(mContext, "isLogin", false) || TextUtils.isEmpty((String) SPUtil.get(mContext, "token", ""))) {
                                        Intent intent = new Intent(mContext, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        showDescription(roomId);
                                    }
                                    break;
                                case RoomInfoEntity.ROOM_ENCRYPTION_VERIFICATION_CALLBACK:
                                    // These values come from the same link that supplied room_id;
                                    // absent parameters are passed on as null.
                                    String token = uri.getQueryParameter("token");
                                    String login_id = uri.getQueryParameter("login_id");
                                    String nickname = uri.getQueryParameter("nickname");
                                    String role = uri.getQueryParameter("role");
                                    loginRoomCallback(roomId, token, login_id, nickname, role);
                                    break;
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        BuglyLog.e(TAG, "roomInfo error :" + throwable.getMessage());
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 输入房间密码
     */
    private void showDescription(String roomId) {
        View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_room_description, null);
        EditText description = view.findViewById(R.id.et_description);
        TextView certain = view.findViewById(R.id.tv_certain);
        AlertDialog dialog = new AlertDialog.Builder(mContext, R.style.DescriptionDialog)
                .setView(view)
                .show();
        certain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = description.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    loginRoom(roomId, pwd);
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * RoomInfo登录课堂
     */
    private void loginRoom(String roomId, String pwd) {
        showLoadingDialog("进入房间中...");
        ApiClient.loginRoom(roomId, pwd, (String) SPUtil.get(mContext, "token", ""), PackageUtil.getIMEI(mContext))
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
                    public void accept(@NonNull String body) throws Exception {
                        if (new JSONObject(body).has("errorcode")) {
                            BaseResult resp = mGson.fromJson(body, BaseResult.class);
                            showDialog(resp.getErrormsg());
                        } else {
                            RoomLoginInfoEntity entity = mGson.fromJson(body, RoomLoginInfoEntity.class);
                            if (entity.room_type != RoomInfoEntity.ROOM_TYPE_PPT) {
                                Intent intent = new Intent(mContext, InteractionActivity.class);
                                intent.putExtra("room_login_info", entity);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        BuglyLog.e(TAG, "loginRoom error :" + throwable.getMessage());
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Uri进入房间
     */
    private void loginRoomCallback(String roomId, String token, String login_id, String nickname, String role) {
        showLoadingDialog("进入房间中...");
        ApiClient.loginRoomCallback(roomId, token, login_id, nickname, role)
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
                    public void accept(@NonNull String body) throws Exception {
                        if (new JSONObject(body).has("errorcode")) {
                            BaseResult resp = mGson.fromJson(body, BaseResult.class);
                            showDialog(resp.getErrormsg());
                        } else {
                            RoomLoginInfoEntity entity = mGson.fromJson(body, RoomLoginInfoEntity.class);

                            if (entity.room_type != RoomInfoEntity.ROOM_TYPE_PPT) {
                                connect(false, entity);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        BuglyLog.e(TAG, "loginRoom error :" + throwable.getMessage());
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The session id is the stored userId when isLogin is true, giving "0" when none is stored,
     * and the link's login_id otherwise. On success only the link path, isLogin false, opens
     * InteractionActivity with entity; on error both paths clear the login, show a toast and
     * return to LoginActivity.
     */
    private void connect(boolean isLogin, RoomLoginInfoEntity entity) {
        BukaSDKManager.getConnectManager().connect(isLogin ? String.valueOf((Integer) SPUtil.get(this, "userId", 0)) : uri.getQueryParameter("login_id"), "", new ReceiptListener<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (!isLogin) {
                    Intent intent = new Intent(mContext, InteractionActivity.class);
                    intent.putExtra("room_login_info", entity);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onError() {
                BuglyLog.e(TAG, "connect error");
                Toast.makeText(mContext, "信令连接失败", Toast.LENGTH_SHORT).show();

                SPUtil.logout(mContext);
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * Only onSessionOff acts; the other callbacks are left empty.
     */
    private ConnectListener mConnectListener = new ConnectListener() {
        @Override
        public void onSessionConnected() {

        }

        @Override
        public void onSessionDisconnected() {
        }

        @Override
        public void onSessionOff() {
            // The account was signed in on another device, so the local login is cleared and the
            // user is sent back to LoginActivity.
            Toast.makeText(mContext, "您的账号在其他终端登录", Toast.LENGTH_SHORT).show();
            SPUtil.logout(mContext);
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        @Override
        public void onSessionPackageLost() {

        }

        @Override
        public void onServerArrChanged() {

        }
    };

}
