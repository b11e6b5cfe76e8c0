/*
 * Looks up one room as the user types its ID, shows it in a single result row or a no-data panel,
 * and enters the room when that row is tapped. Each text change starts a roomInfo request, and a
 * reply is ignored unless its query still equals the field's text, so an older, slower reply
 * cannot replace a newer one. A tap uses roomInfoResp from the last accepted reply: password rooms
 * the user does not own go through a password dialog first, others call loginRoom with an empty
 * password. A successful login hands a RoomLoginInfoEntity to InteractionActivity and closes this
 * screen.
 */
package tv.buka.android.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.android.entity.BaseResult;
import tv.buka.android.entity.RoomInfoEntity;
import tv.buka.android.entity.RoomLoginInfoEntity;
import tv.buka.android.net.ApiClient;
import tv.buka.android.ui.interaction.InteractionActivity;
import tv.buka.android.util.GlideApp;
import tv.buka.android.util.PackageUtil;
import tv.buka.android.util.SPUtil;

public class SearchRoomActivity extends BaseActivity {

    /**
     * These views are filled by ButterKnife.bind in onCreate and stay null until that call.
     */
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.tv_cancle)
    TextView tvCancle;
    @BindView(R.id.rl_nodata)
    RelativeLayout rlNodata;
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.iv_jiami)
    ImageView ivJiami;
    @BindView(R.id.rl_result)
    RelativeLayout rlResult;

    private Context mContext;
    /**
     * Null until a roomInfo reply without an errorcode key arrives; read by setHasData and by the
     * result-row click.
     */
    private RoomInfoEntity roomInfoResp;
    /**
     * Collects the roomInfo subscriptions so onDestroy can dispose of any still running.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // mGson must be set here, before the text listener exists, because both request callbacks
        // parse with it.
        mGson = new Gson();

        setContentView(R.layout.activity_search_room);

        ImmersionBar.with(this)
                .statusBarColor(R.color.tabOn)
                .statusBarDarkFont(false)
                .fitsSystemWindows(true)//解决布局被状态栏覆盖的情况
                .init();
        // Binding has to follow setContentView so the ids resolve, and the text listener is added
        // only after etSearch is bound.
        ButterKnife.bind(this);

        etSearch.addTextChangedListener(new EditChangedListener());
    }

    @OnClick({R.id.tv_cancle, R.id.rl_result})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_cancle://取消
                finish();
                break;
            case R.id.rl_result://进入房间
                // An encrypted room still skips the dialog when role is ROOM_ROLE_MY: password
                // encryption with another role opens showDescription, and any other case logs in
                // with an empty password.
                if (roomInfoResp.room_encryption == RoomInfoEntity.ROOM_ENCRYPTION_VERIFICATION_PASSWORD && roomInfoResp.role != RoomInfoEntity.ROOM_ROLE_MY) {
                    showDescription("" + roomInfoResp.room_id);
                } else {
                    loginRoom("" + roomInfoResp.room_id, "");
                }
                break;
            default:
                break;
        }
    }

    /**
     * The two panels are shown one at a time; setHasData does the opposite.
     */
    private void setNoData() {
        rlNodata.setVisibility(View.VISIBLE);
        rlResult.setVisibility(View.GONE);
    }

    /**
     * Fills the result row from roomInfoResp, so it must be called only after that field is
     * assigned.
     */
    private void setHasData() {
        rlNodata.setVisibility(View.GONE);
        rlResult.setVisibility(View.VISIBLE);

        //使用了Glide加载圆形图片
        GlideApp.with(mContext)
                .load(roomInfoResp.user_avatar_url)
                .circleCrop()
                .priority(Priority.HIGH)//优先级
                .placeholder(R.drawable.default_avatar)//占位图
                .error(R.drawable.default_avatar)//失败显示显示
                .into(ivAvatar);

        tvName.setText(roomInfoResp.user_nickname);
        tvContent.setText(roomInfoResp.room_name);
        tvTime.setText("ID: " + roomInfoResp.room_alias);

        if (roomInfoResp.room_encryption == RoomInfoEntity.ROOM_ENCRYPTION_VERIFICATION_PASSWORD) {
            ivJiami.setImageResource(R.drawable.jiama_true);
        } else {
            ivJiami.setImageResource(R.drawable.jiama_false);
        }

        // Unlike QuickAdapter, an unknown type clears the label and the icon instead of showing a
        // placeholder text.
        switch (roomInfoResp.room_type) {
            case RoomInfoEntity.ROOM_TYPE_INRERACTION:
                tvType.setText("互动");
                tvType.setTextColor(mContext.getResources().getColor(R.color.type_interaction));
                Drawable drawable = mContext.getDrawable(R.drawable.item_icon_interaction);
                // Bounds are required or setCompoundDrawables would show nothing.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvType.setCompoundDrawables(drawable, null, null, null);
                break;
            case RoomInfoEntity.ROOM_TYPE_LIVE:
                tvType.setText("直播");
                tvType.setTextColor(mContext.getResources().getColor(R.color.type_live));
                Drawable liveDrawable = mContext.getDrawable(R.drawable.item_icon_live);
                liveDrawable.setBounds(0, 0, liveDrawable.getMinimumWidth(), liveDrawable.getMinimumHeight());
                tvType.setCompoundDrawables(liveDrawable, null, null, null);
                break;
            default:
                tvType.setText("");
                tvType.setCompoundDrawables(null, null, null, null);
                break;
        }
    }

    /**
     * 根据房间id获取房间信息
     *
     * @param roomId 房间Id
     */
    private void getRoomInfo(String roomId) {
        // Sends the saved token, or an empty string when none is stored, plus the device IMEI; the
        // call runs on the io scheduler and results come back on the main thread so the callbacks
        // may touch views.
        mDisposables.add(ApiClient.roomInfo(roomId,
                (String) SPUtil.get(mContext, "token", ""),
                PackageUtil.getIMEI(mContext))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String body) throws Exception {
                        // Drops stale replies: typing 12 then 123 fires two requests, and if the
                        // reply for 12 lands when the field reads 123 it is ignored; after
                        // clearing the field every pending reply is ignored because no ID equals
                        // the empty text.
                        if (!roomId.equals(etSearch.getText().toString())) return;
                        JSONObject jsonObject = new JSONObject(body);
                        // A failed lookup is recognised by an errorcode key in the body, not by
                        // the transport, and shows the no-data panel.
                        if (jsonObject.has("errorcode")) {
                            BaseResult objectBaseResult = mGson.fromJson(body, BaseResult.class);
                            setNoData();
                        } else {
                            // Stored before setHasData, which reads the field rather than taking a
                            // parameter.
                            roomInfoResp = mGson.fromJson(body, RoomInfoEntity.class);
                            setHasData();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable error) throws Exception {
                        // Errors pass the same stale-query check, so a failure for an old query
                        // neither hides a newer result nor raises a toast.
                        if (!roomId.equals(etSearch.getText().toString())) return;
                        closeLoadingDialog();
                        setNoData();
                        BuglyLog.e(TAG, "roomInfo error :" + error.getMessage());
                        Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * 显示口令输入dialog
     *
     * @param roomId 房间Id
     */
    private void showDescription(final String roomId) {
        //自定义View
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the dialog supplies its own container through setView.
        View view = inflater.inflate(R.layout.dialog_room_description, null);

        final EditText description = view.findViewById(R.id.et_description);
        TextView certain = view.findViewById(R.id.tv_certain);

        // show() returns the dialog, which the button listener needs in order to dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(mContext, R.style.DescriptionDialog)
                .setView(view)
                .show();

        certain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //连接服务器
                String pwd = description.getText().toString();
                // An empty password keeps the dialog open with a toast; otherwise login starts and
                // the dialog closes at once, before the server answers.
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
     * 调用进入房间的接口
     *
     * @param roomId 房间号
     * @param pwd    密码
     */
    private void loginRoom(final String roomId, final String pwd) {
        // The loading dialog shown here is closed in doAfterTerminate, which runs after both the
        // success and the error callback.
        showLoadingDialog("进入房间中...");
        ApiClient.loginRoom(roomId, pwd,
                (String) SPUtil.get(mContext, "token", ""),
                PackageUtil.getIMEI(mContext))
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
                        JSONObject jsonObject = new JSONObject(body);
                        // A login refused by the server shows its errormsg and leaves the user on
                        // this screen to retry.
                        if (jsonObject.has("errorcode")) {
                            BaseResult result = mGson.fromJson(body, BaseResult.class);
                            showDialog(result.getErrormsg());
                        } else {
                            RoomLoginInfoEntity resp = mGson.fromJson(body, RoomLoginInfoEntity.class);
                            Intent intent = new Intent(mContext, InteractionActivity.class);
                            // The login data travels to InteractionActivity under the
                            // room_login_info key, and finish removes this screen so Back does not
                            // return to the search.
                            intent.putExtra("room_login_info", resp);
                            startActivity(intent);
                            finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Transport failures only log and toast the message; the screen stays as
                        // it was.
                        BuglyLog.e(TAG, "loginRoom error :" + throwable.getMessage());
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the status bar setup made in onCreate and drops a search still on its way.
        ImmersionBar.with(this).destroy();
        mDisposables.dispose();
    }

    /**
     * Only onTextChanged acts; the other two callbacks are required by TextWatcher and left empty.
     */
    class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            String s = charSequence.toString();
            // Every non-empty edit, each keystroke included, starts its own request without
            // cancelling earlier ones; clearing the field hides both the result and the no-data
            // panel.
            if (!TextUtils.isEmpty(s)) {
                getRoomInfo(s);
            } else {
                rlNodata.setVisibility(View.GONE);
                rlResult.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }
}
