/*
 * Runs one live classroom screen. It logs the user into a room through BukaSDKManager, publishes
 * and plays audio/video streams into a row of tiles, and drives a shared whiteboard or converted
 * document shown in a WebView. Five SDK listeners (connection, user, chat, RPC and status) are
 * registered before login and feed events into two shared maps keyed by user id: mRoomUsers for
 * the roster and mUserVideoMap for the video tiles. Document state goes out as broadcast RPCs
 * built by sendDocRpc and is applied by the RPC listener, while the page talks back through the
 * "buka" JavaScript bridge. Every exit path that leaves the room runs roomBack before finish,
 * which stops media, announces the exit and logs out.
 */
package tv.buka.android.ui.interaction;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;

import com.bkrtc_sdk.bkrtc_impl;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.crashreport.BuglyLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.android.entity.AddImageDocEntity;
import tv.buka.android.entity.DocImageEntity;
import tv.buka.android.entity.DocPagerEntity;
import tv.buka.android.entity.DocRpcBean;
import tv.buka.android.entity.DocRpcEntity;
import tv.buka.android.entity.DocUrlInfo;
import tv.buka.android.entity.DocumentInfo;
import tv.buka.android.entity.ImageEntity;
import tv.buka.android.entity.QianDaoInfo;
import tv.buka.android.entity.RoomImageEntity;
import tv.buka.android.entity.RoomInfoEntity;
import tv.buka.android.entity.RoomLoginInfoEntity;
import tv.buka.android.entity.RoomSpeakInfo;
import tv.buka.android.entity.RoomUserEntity;
import tv.buka.android.entity.RoomUserExtendEntity;
import tv.buka.android.entity.RpcSreakInfo;
import tv.buka.android.entity.StatusExtendEntity;
import tv.buka.android.entity.StreamInfoEntity;
import tv.buka.android.net.ACommonApiClient;
import tv.buka.android.net.ApiClient;
import tv.buka.android.net.GatewayApiClient;
import tv.buka.android.receiver.ConnectionChangeReceiver;
import tv.buka.android.util.ConstantUtil;
import tv.buka.android.util.PackageUtil;
import tv.buka.android.util.SPUtil;
import tv.buka.android.util.UIUtil;
import tv.buka.android.view.alertview.AlertView;
import tv.buka.android.view.alertview.OnItemClickListener;
import tv.buka.android.view.room.AnswerDialog;
import tv.buka.android.view.room.DianmingDialog;
import tv.buka.android.view.room.FolderPop;
import tv.buka.android.view.room.InputTextDialog;
import tv.buka.android.view.room.PhotoChoicePop;
import tv.buka.android.view.room.RandomDialog;
import tv.buka.android.view.room.RollCallDialog;
import tv.buka.android.view.room.RoomSettingDialog;
import tv.buka.android.view.room.SelectDialog;
import tv.buka.android.view.room.UserManagerPop;
import tv.buka.android.view.room.VideoView;
import tv.buka.android.view.room.VoteCallDialog;
import tv.buka.android.view.webView.MyWebChromeClient;
import tv.buka.android.view.webView.MyWebView;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.entity.Chat;
import tv.buka.sdk.entity.Num;
import tv.buka.sdk.entity.Rpc;
import tv.buka.sdk.entity.Session;
import tv.buka.sdk.entity.Status;
import tv.buka.sdk.entity.User;
import tv.buka.sdk.listener.ChatListener;
import tv.buka.sdk.listener.ConnectListener;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.RpcListener;
import tv.buka.sdk.listener.StatusListener;
import tv.buka.sdk.listener.UserListener;

/**
 * 房间界面
 */
public class InteractionActivity extends BaseActivity {

    /**
     * ButterKnife fills these views in onCreate's bind call. They are null before it, and every
     * listener and helper below assumes it has already run.
     */
    @BindView(R.id.tv_room_id)
    TextView mTvRoomId;
    @BindView(R.id.ll_users)
    LinearLayout mLlUsers;
    @BindView(R.id.webview)
    MyWebView mWebView;
    @BindView(R.id.rl_room_menu)
    RelativeLayout mRlRoomMenu;
    @BindView(R.id.iv_setting)
    ImageView mIvSetting;
    @BindView(R.id.iv_pen)
    ImageView mIvPen;
    @BindView(R.id.recycler)
    RecyclerView mRecycler;
    @BindView(R.id.iv_char)
    ImageView mIvChar;
    @BindView(R.id.iv_users)
    ImageView mIvUsers;
    @BindView(R.id.iv_main)
    ImageView mIvMain;
    @BindView(R.id.ll_menu)
    LinearLayout mLlMenu;
    @BindView(R.id.iv_file)
    ImageView mIvFile;
    @BindView(R.id.iv_close)
    ImageView mIvClose;
    @BindView(R.id.iv_delete)
    ImageView mIvDelete;
    @BindView(R.id.tv_page)
    TextView mTvPage;
    @BindView(R.id.iv_previous)
    ImageView mIvPrevious;
    @BindView(R.id.iv_next)
    ImageView mIvNext;
    @BindView(R.id.calendar_view)
    CountdownView mCountdownView;
    @BindView(R.id.fl_content)
    FrameLayout mFlContext;
    @BindView(R.id.fl_content_video)
    RelativeLayout mFlContentVideo;
    @BindView(R.id.rl_content_web)
    RelativeLayout mRlContentWeb;
    @BindView(R.id.iv_photo)
    ImageView mIvPhoto;
    @BindView(R.id.iv_rollcall)
    ImageView mIvRollCall;
    @BindView(R.id.iv_vote)
    ImageView mIvVote;

    /**
     * Seven tiles at most, matching init, which makes each tile one seventh of the screen width so
     * a full row spans the screen. Only a ROOM_ROLE_MY stream may be added past this cap, and
     * addStream then evicts another tile to make room.
     */
    private static final int ROOM_VIDEO_NUM = 7;//最多显示的视频路数
    private AudioManager mAudioManager;
    /**
     * Last page state reported by the page through pptChanged. It is null until the page first
     * reports one, and the previous and next buttons do nothing while it is null.
     */
    private DocPagerEntity mDocPagerEntity;

    private ChatAdapter mChatAdapter;
    private ConnectionChangeReceiver mConnectionReceiver;


    //用户弹窗
    private UserManagerPop mUserManagerPop;
    /**
     * Roster keyed by the user id taken from user_extend. It is filled on user-in and when the
     * user popup opens, pruned on leave, disconnect and count changes, and holds the per-user
     * audio and pen flags that the RPCs update.
     */
    private Map<String, RoomUserEntity> mRoomUsers = new ArrayMap<>();
    /**
     * Holds one ConstantUtil room type, chosen in checkRoomType from room type and role. It stays
     * -1 when no pair matches, and checkRoomType then finishes the screen. showMenu, closeMenu,
     * onUserIn and the answer dialog all read it.
     */
    private int mRoomType = -1;
    //点名dialog
    private RollCallDialog mRollCallDialog;
    /**
     * True while chat is banned for this user. It is set from the all-ban RPC or from the speak
     * privilege, and it is checked before the chat input opens.
     */
    private boolean isSpeak;//是否禁言
    //房间登入数据
    private RoomLoginInfoEntity mRoomLoginInfoEntity;
    private RoomSettingDialog mSettingDialog;
    private InputTextDialog mInputDialog;
    private SurfaceViewRenderer mTeacherSecondRenderer;

    /**
     * 1 while the front camera feeds the published stream and 0 for the back one.
     * changePublishCamera flips it on each switch.
     */
    private int mCameraType = 1;
    /**
     * Set only when a push succeeds. The video switch in the settings dialog starts or stops
     * pushing only while it is true.
     */
    private boolean isSuccessPublish = false;
    private boolean isOpenPen;
    /**
     * Whether this user holds the pen grant. pptPaint forwards strokes from non-ROOM_ROLE_MY users
     * only while it is true, and the menu shows the pen button only then.
     */
    private boolean isAuthorization;
    private boolean isShowMenu;
    /**
     * Mirrors the settings video switch. An invitation to speak publishes only while it is true;
     * otherwise the client answers with the fail RPC.
     */
    private boolean isStart = true;
    private MediaManager mMediaManager;
    /**
     * Entries for the file popup: convertible documents kept by checkDocType, followed by room
     * images added by selectImage. The list is rebuilt each time the picker opens.
     */
    private List<DocImageEntity> mDocInfos;
    /**
     * URL currently loaded in the WebView. Incoming document RPCs compare against it to choose
     * between reloading and jumping, and sendDocRpc sends it out.
     */
    private String mDocUrl;
    /**
     * Id of the current document session shared with other clients through sendDocRpc. It is
     * regenerated only when a new document starts or when it is still empty.
     */
    private String uuid;
    private FolderPop mFolderPop;
    private PhotoChoicePop mPhotoChoicePop;
    private VoteCallDialog mVoteCallDialog;
    private AnswerDialog mAnswerDialog;
    private RandomDialog mRandomDialog;
    /**
     * Video tiles keyed by user id, kept in step with the children of mLlUsers. Every path that
     * removes a tile from the map also removes its view from the row.
     */
    private Map<String, VideoView> mUserVideoMap;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Connection events are only logged, with one exception. When the session is taken over by
     * another login, the saved login is cleared and a dialog asks the user to leave.
     */
    private ConnectListener mConnectListener = new ConnectListener() {
        @Override
        public void onSessionDisconnected() {
            BuglyLog.e(TAG, "ConnectListener - onSessionDisconnected - ");
        }

        @Override
        public void onSessionConnected() {
            BuglyLog.e(TAG, "ConnectListener - onSessionConnected - ");
        }

        @Override
        public void onSessionOff() {
            BuglyLog.e(TAG, "ConnectListener - onSessionOff - ");
            SPUtil.logout(InteractionActivity.this);
            showLoginElsewhereDialog();

        }

        @Override
        public void onSessionPackageLost() {
            BuglyLog.e(TAG, "ConnectListener - onSessionPackageLost - ");
        }

        @Override
        public void onServerArrChanged() {
            BuglyLog.e(TAG, "ConnectListener - onServerArrChanged - ");
        }
    };
    /**
     * Keeps the roster, the tiles and the playing streams in step with users joining, leaving and
     * changing.
     */
    private UserListener mUserListener = new UserListener() {
        @Override
        public void onUserOut(User user) {
            // user_extend is the JSON each client sent at login (see registerRoom). A null parse
            // result skips all handling below.
            RoomUserExtendEntity entity = mGson.fromJson(user.getUser_extend(), RoomUserExtendEntity.class);

            if (entity != null) {
                // When a ROOM_ROLE_MY user leaves, every stream tile is torn down. This client's
                // own stream, matched by session id, also stops publishing through
                // deleteStudentVideo(true). An empty stream list returns at once, before the
                // roster update below.
                if (entity.getRole() == RoomInfoEntity.ROOM_ROLE_MY) {
                    List<Status> stream = BukaSDKManager.getStatusManager().getStatusArr("stream");
                    if (stream == null || stream.size() == 0) return;
                    for (int i = 0; i < stream.size(); i++) {
                        String session_id = stream.get(i).getSession_id();
                        if (session_id.equals(BukaSDKManager.getUserManager().getSelfUser().getSession_id())) {
                            deleteStudentVideo(true, stream.get(i));
                        } else {
                            deleteStudentVideo(false, stream.get(i));
                        }
                    }
                }
                BuglyLog.e(TAG, "UserListener - onUserOut - " + user.getUser_extend());
                if (!mRoomUsers.isEmpty() && mRoomUsers.containsKey(entity.getUser_id())) {
                    mRoomUsers.remove(entity.getUser_id());
                }
                // A leaving id equal to this login's own user id means this user was removed from
                // the room, so the screen exits through roomBack.
                if (entity.getUser_id() != null && entity.getUser_id().equals(String.valueOf(mRoomLoginInfoEntity.user_id))) {//被踢 自动退出
                    roomBack();
                    finish();
                }
            }
        }

        // Takes the same steps as onUserOut, and also removes the disconnected user's own tile
        // whatever that user's role.
        @Override
        public void onUserDisconnect(User user) {
            BuglyLog.e(TAG, "UserListener - onUserDisconnect - " + user.getUser_extend());
            RoomUserExtendEntity entity = mGson.fromJson(user.getUser_extend(), RoomUserExtendEntity.class);
            if (entity != null) {
                if (entity.getRole() == RoomInfoEntity.ROOM_ROLE_MY) {
                    List<Status> stream = BukaSDKManager.getStatusManager().getStatusArr("stream");
                    if (stream == null || stream.size() == 0) return;
                    for (int i = 0; i < stream.size(); i++) {
                        String session_id = stream.get(i).getSession_id();
                        if (session_id.equals(BukaSDKManager.getUserManager().getSelfUser().getSession_id())) {
                            deleteStudentVideo(true, stream.get(i));
                        } else {
                            deleteStudentVideo(false, stream.get(i));
                        }
                    }
                }
                if (!mRoomUsers.isEmpty() && mRoomUsers.containsKey(entity.getUser_id())) {
                    mRoomUsers.remove(entity.getUser_id());
                }
                if (mUserVideoMap.containsKey(entity.getUser_id())) {
                    mLlUsers.removeView(mUserVideoMap.get(entity.getUser_id()));
                    mUserVideoMap.remove(entity.getUser_id());
                }
                if (entity.getUser_id() != null && entity.getUser_id().equals(String.valueOf(mRoomLoginInfoEntity.user_id))) {//被踢 自动退出
                    roomBack();
                    finish();
                }
            }
        }

        @Override
        public void onUserIn(User user) {
            BuglyLog.e(TAG, "UserListener - onUserIn - " + user.getUser_extend());
            RoomUserExtendEntity extendEntity = mGson.fromJson(user.getUser_extend(), RoomUserExtendEntity.class);

            if (extendEntity != null) {
                // Only the ROOM_ROLE_MY side of an interactive room resyncs newcomers. It
                // rebroadcasts the current slide and step under the existing document id, or slide
                // 1, step 0 when no page state is known yet.
                if (mRoomType == ConstantUtil.ROOM_TYPE_INRERACTION_MY && mRoomLoginInfoEntity.role == RoomInfoEntity.ROOM_ROLE_MY) {//向新进入的用户同步文档
                    if (mDocPagerEntity != null) {
                        sendDocRpc(false, 1, mDocPagerEntity.getSlide(), mDocPagerEntity.getStep());
                    } else {
                        sendDocRpc(false, 1, 1, 0);
                    }

                }
                if (!mRoomUsers.containsKey(extendEntity.getUser_id())) {
                    mRoomUsers.put(extendEntity.getUser_id(), new RoomUserEntity(user));
                }
            }
        }

        @Override
        public void onUserChanged(User oldUser, User newUser) {
            BuglyLog.e(TAG, "UserListener - onUserChanged - ");

            // Only changes to this user's own record matter here. The privilege object's "speak"
            // text becomes the ban flag: "true" gives true and any other text gives false. A
            // system line is then added to chat. A parse error is printed and leaves the flag as
            // it was.
            if (BukaSDKManager.getUserManager().getSelfUser().getSession_id().equals(newUser.getSession_id())) {
                RoomUserExtendEntity entity = mGson.fromJson(newUser.getUser_extend(), RoomUserExtendEntity.class);

                if (entity != null) {
                    Object privilege = entity.getPrivilege();
                    try {
                        JSONObject jsonObject = new JSONObject(privilege.toString());
                        isSpeak = Boolean.valueOf(jsonObject.getString("speak"));
                        addSystemChat(isSpeak);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onUserNumChanged(Num num) {
            BuglyLog.e(TAG, "UserListener - onUserNumChanged - " + num.getValue());
            List<String> noUserExistsList = new ArrayList<>();
            // When the SDK's user count differs from the tile count, tiles whose user id no longer
            // appears in the SDK user list are dropped along with their roster entries. For
            // example, tiles for A, B and C with users A and C removes B's tile. The ids are
            // collected first so the map is not changed while its key set is being iterated.
            if (num.getValue() != mUserVideoMap.size()) {
                for (String userId : mUserVideoMap.keySet()) {
                    boolean flag = true;
                    for (User user : BukaSDKManager.getUserManager().getUserArr()) {
                        RoomUserExtendEntity extendEntity = mGson.fromJson(user.getUser_extend(), RoomUserExtendEntity.class);
                        if (extendEntity == null) continue;
                        if (extendEntity.getUser_id().equals(userId)) {
                            flag = false;
                            break;
                        }
                    }
                    if (flag) {
                        noUserExistsList.add(userId);
                    }
                }


                if (noUserExistsList.size() > 0) {
                    for (String userId : noUserExistsList) {
                        if (mUserVideoMap.containsKey(userId)) {
                            mLlUsers.removeView(mUserVideoMap.get(userId));
                            mUserVideoMap.remove(userId);
                        }
                        if (mRoomUsers.containsKey(userId)) {
                            mRoomUsers.remove(userId);
                        }
                    }
                }
            }
        }

        @Override
        public void onSelfDisconnect() {
            BuglyLog.e(TAG, "onSelfDisconnect");
            // The finishing check keeps roomBack and finish from running a second time when the
            // screen is already closing.
            if (!isFinishing()) {
                Toast.makeText(InteractionActivity.this, "", Toast.LENGTH_SHORT).show();
                roomBack();
                finish();
            }
        }

        @Override
        public void onSelfConnect() {
            BuglyLog.e(TAG, "onSelfConnect");
        }
    };
    /**
     * Incoming chat goes through getChatUser so the sender is known before the message is shown.
     */
    private ChatListener mChatListener = new ChatListener() {
        @Override
        public void onChatReceive(Chat chat) {
            BuglyLog.e(TAG, "ChatListener - onChatRecv - " + chat.getMessage().toString());
            getChatUser(chat);
        }
    };

    /**
     * Stops playback of one stream and removes its tile. The status extend holds two nested JSON
     * strings: stream_info for the media layer and user_extend naming the owner. Nothing happens
     * unless that owner has a tile. isMy also stops this device's own publishing.
     */
    private void deleteStudentVideo(boolean isMy, Status status) {
        StatusExtendEntity entity = mGson.fromJson(status.getStatus_extend(), StatusExtendEntity.class);
        StreamInfoEntity infoEntity = mGson.fromJson(entity.getStream_info(), StreamInfoEntity.class);
        RoomUserExtendEntity userExtendEntity = mGson.fromJson(entity.getUser_extend(), RoomUserExtendEntity.class);
        if (mUserVideoMap != null && mUserVideoMap.containsKey(userExtendEntity.getUser_id())) {
            SurfaceViewRenderer renderer = mUserVideoMap.get(userExtendEntity.getUser_id()).getSurfaceView();
            mUserVideoMap.get(userExtendEntity.getUser_id()).showNoVideo(true);
            mMediaManager.stopPlay(infoEntity, renderer);
            mLlUsers.removeView(mUserVideoMap.get(userExtendEntity.getUser_id()));
            mUserVideoMap.remove(userExtendEntity.getUser_id());
            if (isMy) {
                mMediaManager.stopPulish();
            }
        }

    }

    /**
     * Set when a new document URL arrives on a page other than 1. pptChanged then jumps to the
     * received page and step once the page loads, instead of reapplying its own slide.
     */
    private boolean isLoad = false;
    //黑板指示器，考勤签到，文档切换
    private RpcListener mRpcListener = new RpcListener() {
        // Dispatches every broadcast RPC by its numeric type. Several cases ignore messages this
        // client sent itself by comparing the sender session id with its own.
        @Override
        public void onRpcReceive(Rpc rpc) {
            Log.e("debug", "rpc:" + rpc.getType() + "  " + rpc.getMessage());
            BuglyLog.e(TAG, "RpcListener - onRpcRecv - " + rpc.getMessage().toString());
            switch ((int) rpc.getType()) {
                case ConstantUtil.RPC_HTML_PPT_URL:
                    BuglyLog.e(TAG, "RPC_HTML_PPT_URL = 4003" + rpc.getSend_session_id());
                    // Document sync is applied only by ROOM_ROLE_OTHER clients; the sender keeps
                    // its own state. view 1 with a URL shows the web area, view 2 resets to the
                    // whiteboard, and view 0 shows the video area instead.
                    if (mRoomLoginInfoEntity.role == RoomInfoEntity.ROOM_ROLE_OTHER) {

                        docRpcBean = mGson.fromJson(rpc.getMessage(), DocRpcBean.class);
                        int view = docRpcBean.getView();
                        String url = docRpcBean.getUrl();
                        int page = docRpcBean.getPage();
                        boolean ppt = docRpcBean.isPpt();
                        isLoad = false;
                        if ((view == 1) && !TextUtils.isEmpty(url)) {
                            mFlContentVideo.setVisibility(View.INVISIBLE);
                            mRlContentWeb.setVisibility(View.VISIBLE);
                            if (ppt) {
                                mTvPage.setVisibility(View.VISIBLE);
                            }
                            isPPt = ppt;
                            // A different URL means a new document. Page 1 loads it plainly, while
                            // any later page sets isLoad so pptChanged jumps to the sent page and
                            // step after loading. URLs containing "Whiteboard" get the 19-wide
                            // layout and others the 16-wide one.
                            if (!mDocUrl.equals(url)) {

                                if (page == 1) {
                                    mDocUrl = url;
                                    if (mDocUrl.contains("Whiteboard")) {
                                        setWebviewSize(19);
                                    } else {
                                        setWebviewSize(16);
                                    }
                                    mWebView.loadUrl(mDocUrl);
                                } else {
                                    if (mDocUrl.contains("Whiteboard")) {
                                        mTvPage.setVisibility(View.GONE);
                                        mDocUrl = url;
                                        isLoad = true;
                                        if (mDocUrl.contains("Whiteboard")) {
                                            setWebviewSize(19);
                                        } else {
                                            setWebviewSize(16);
                                        }
                                        mWebView.loadUrl(mDocUrl);
                                    } else {
                                        mTvPage.setVisibility(View.VISIBLE);
                                        mDocUrl = url;
                                        isLoad = true;
                                        if (mDocUrl.contains("Whiteboard")) {
                                            setWebviewSize(19);
                                        } else {
                                            setWebviewSize(16);
                                        }
                                        mWebView.loadUrl(mDocUrl);
                                    }
                                }
                            } else {
                                // The same document is already loaded, so only the page count and
                                // the jump are pushed into the page, without reloading it.
                                if (mDocUrl.contains("Whiteboard")) {
                                    setWebviewSize(19);
                                } else {
                                    setWebviewSize(16);
                                }
                                //同一文档 跳转到对应页
                                if (page == 1) {
                                    mWebView.loadUrl("javascript:bukaPageCount(" + docRpcBean.getCount() + ")");
                                    mWebView.loadUrl("javascript:bukaJump(" + docRpcBean.getPage() + "," + docRpcBean.getStep() + ")");
                                } else {
                                    mWebView.loadUrl("javascript:bukaPageCount(" + docRpcBean.getCount() + ")");
                                    mWebView.loadUrl("javascript:bukaJump(" + docRpcBean.getPage() + "," + docRpcBean.getStep() + ")");
                                }

                            }

                        } else if (view == 2) {
                            // view 2 closes the document on this client by going back to the
                            // default whiteboard page with no page counter.
                            isPPt = false;
                            mTvPage.setVisibility(View.GONE);
                            setWebviewSize(19);
                            mWebView.loadUrl("http://cdn.example/amals_cdn/hb/Whiteboard.v4.html?single_page=20&bg=3B3D4F&ptv=4");
                            mDocUrl = "http://cdn.example/amals_cdn/hb/Whiteboard.v4.html?single_page=20&bg=3B3D4F&ptv=4";
                        } else if (view == 0) {
                            mFlContentVideo.setVisibility(View.VISIBLE);
                            mRlContentWeb.setVisibility(View.INVISIBLE);
                            //直播
                        }
                    }
                    break;
                case ConstantUtil.RPC_HTML_GET_INFO:
                    if (mRoomLoginInfoEntity.role != RoomInfoEntity.ROOM_ROLE_MY) {
                    }
                    break;
                case ConstantUtil.RPC_VIDEO_OUT:
                    BuglyLog.e(TAG, "RPC_VIDEO_OUT ： " + rpc.getMessage());
                    if (!rpc.getSend_session_id().equals(BukaSDKManager.getUserManager().getSelfUser().getSession_id())) {
                        if (mRoomLoginInfoEntity.role == RoomInfoEntity.ROOM_ROLE_OTHER) {
                            try {
                                JSONObject jsonObject = new JSONObject(rpc.getMessage());
                                jsonObject.getInt("isOut");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case ConstantUtil.RPC_HTML_PPT_ACTION:
                    //白板操作同步
                    if (!rpc.getSend_session_id().equals(BukaSDKManager.getUserManager().getSelfUser().getSession_id())) {
                        String message = rpc.getMessage();

                        // Replays another client's whiteboard action in the page. Each "terminal"
                        // becomes the literal 'Android', and JSONObject.quote wraps the whole
                        // message as a JavaScript string literal so its quotes and backslashes
                        // survive. For example, {"a":1} becomes bukaAction("{\"a\":1}").
                        message = message.replace("terminal", "'Android'");
                        Log.e(TAG, "RPC_HTML_PPT_ACTION getMessage replace : " + message);
                        if (mWebView != null) {
                            mWebView.evaluateJavascript("bukaAction(" + JSONObject.quote(message) + ")", null);
                        }

                    }
                    break;
                case ConstantUtil.RPC_Teacher_Call_RQ:
                    //考勤签到 rpc
                    if (!rpc.getSend_session_id().equals(BukaSDKManager.getUserManager().getSelfUser().getSession_id())) {
                        // The check-in request comes from another client. backMap keeps that
                        // sender's session id so the requester can recognise the reply RPC. The
                        // dialog's callback runs the server check-in, and only a successful
                        // check-in sends the reply.
                        final Map<String, String> backMap = new ArrayMap<>();
                        backMap.put("sessionId", rpc.getSend_session_id());

                        final QianDaoInfo qiandaoinfo = mGson.fromJson(rpc.getMessage(), QianDaoInfo.class);

                        new DianmingDialog(InteractionActivity.this, qiandaoinfo.getId(), mRoomLoginInfoEntity.room_id).qiandao(new Consumer<Integer>() {
                            @Override
                            public void accept(@NonNull Integer integer) throws Exception {
                                qianDao(1, qiandaoinfo.getId(), mRoomLoginInfoEntity.room_id, (String) SPUtil.get(InteractionActivity.this, "nickname", ""), backMap);
                            }
                        });
                    }
                    break;
                case ConstantUtil.RPC_Student_Call_RS:
                    //考勤签到回复
                    Log.e(TAG, "RPC_Student_Call_RS" + rpc.getMessage());
                    // The reply is a flat string map. Only the client whose session id it names
                    // counts it, in the roll call dialog that the roll call button created.
                    Type type = new TypeToken<Map<String, String>>() {
                    }.getType();

                    Map<String, String> myMap = new Gson().fromJson(rpc.getMessage(), type);

                    if (myMap.get("sessionId").equals(BukaSDKManager.getUserManager().getSelfUser().getSession_id())) {
                        mRollCallDialog.addRollCall();
                    }

                    break;

                case ConstantUtil.RPC_TEACHER_AllBAN:
                    //禁言状态
                    if (mRoomLoginInfoEntity.role != RoomInfoEntity.ROOM_ROLE_MY) {
                        // Non-ROOM_ROLE_MY clients adopt the room-wide ban flag and note the
                        // change in chat.
                        RoomSpeakInfo info = mGson.fromJson(rpc.getMessage(), RoomSpeakInfo.class);
                        isSpeak = info.room_speak;
                        addSystemChat(info.room_speak);
                    }
                    break;
                case ConstantUtil.RPC_TEACHER_ONEBan:
                    if (mRoomLoginInfoEntity.role == RoomInfoEntity.ROOM_ROLE_MY) {
                    }
                    break;
                case ConstantUtil.RPC_TEACHER_LOTTER_SHOW:
                    //显示抽奖
                    BuglyLog.e(TAG, "RPC_TEACHER_LOTTER_SHOW ： " + rpc.getMessage());
                    // The show message builds the dialog once, and later start and close messages
                    // act on that same instance. Start and close are ignored if the dialog was
                    // never shown.
                    showRandomDialog(rpc.getMessage());
                    break;
                case ConstantUtil.RPC_TEACHER_LOTTER_RQ:
                    //开始抽奖
                    if (mRandomDialog != null) {
                        mRandomDialog.startRandom(rpc.getMessage());
                    }
                    break;
                case ConstantUtil.RPC_TEACHER_LOTTER_CLOSE:
                    //关闭抽奖
                    if (mRandomDialog != null) {
                        mRandomDialog.dissmiss();
                    }
                    break;
                case ConstantUtil.RPC_TEACHER_INVITE_STUDENT_SPEAK://开始推流
                    // The message body is the invited session id, and only the matching client
                    // reacts. It publishes with type 1 (push only) when its video switch is on, or
                    // broadcasts the fail RPC otherwise.
                    String my_session_id = BukaSDKManager.getUserManager().getSelfUser().getSession_id();
                    String session_id = rpc.getMessage();

                    if (!TextUtils.isEmpty(my_session_id) && !TextUtils.isEmpty(session_id)) {

                        if (my_session_id.equals(session_id)) {
                            if (isStart) {
                                publish(1);//加入并推流
                            } else {
                                BukaSDKManager.getRpcManager().sendBroadcastRpc("", ConstantUtil.RPC_TEACHER_INVITE_STUDENT_SPEAK_FAIL, 0);
                            }
                        }
                    }

                    break;
                case ConstantUtil.RPC_TEACHER_INVITE_STUDENT_SPEAK_NO://停止推流
                    // The message is the session id told to stop. On that client, its stream tile
                    // is removed and publishing stopped, the pen grant is revoked, the menu and
                    // eraser are hidden, and the page leaves pen mode. On other clients, only that
                    // user's tile is removed. The returns below leave onRpcReceive entirely.
                    String self_session_id = BukaSDKManager.getUserManager().getSelfUser().getSession_id();

                    String stopped_session_id = rpc.getMessage();
                    if (TextUtils.isEmpty(self_session_id) || TextUtils.isEmpty(stopped_session_id)) {
                        return;
                    }
                    if (self_session_id.equals(stopped_session_id)) {
                        //移除推流
                        List<Status> statusList = BukaSDKManager.getStatusManager().getStatusArr("stream");


                        if (statusList == null || statusList.size() == 0) return;

                        for (int i = 0; i < statusList.size(); i++) {
                            String stream_session_id = statusList.get(i).getSession_id();
                            if (self_session_id.equals(stream_session_id)) {
                                deleteStudentVideo(true, statusList.get(i));
                                break;
                            }
                        }

                        isAuthorization = false;
                        isSuccessPublish = false;
                        closeMenu();
                        isShowMenu = false;
                        mIvDelete.setVisibility(View.GONE);
                        mWebView.loadUrl("javascript:bukaClose()");

                    } else {
                        List<Status> statusList = BukaSDKManager.getStatusManager().getStatusArr("stream");


                        if (statusList == null || statusList.size() == 0) return;

                        for (int i = 0; i < statusList.size(); i++) {
                            String stream_session_id = statusList.get(i).getSession_id();
                            if (stopped_session_id.equals(stream_session_id)) {
                                deleteStudentVideo(false, statusList.get(i));
                                return;
                            }
                        }
                    }


                    break;
                case ConstantUtil.RPC_ANSWER_CLOSE_H5://隐藏答题框
                    if (mAnswerDialog != null) {
                        mAnswerDialog.dismiss();
                    }
                    break;
                case ConstantUtil.RPC_ANSWER_DATA_H5://显示答题框
                    showAnswerDialog(rpc);
                    break;
                case ConstantUtil.RPC_REQUEST_TOOL_STATE:
                    for (User user : BukaSDKManager.getUserManager().getUserArr()) {
                        String send_session_id = rpc.getSend_session_id();
                        if (user.getSession_id().equals(send_session_id)) {
                            RoomUserExtendEntity entity = mGson.fromJson(BukaSDKManager.getUserManager().getSelfUser().getUser_extend(), RoomUserExtendEntity.class);//自己的属性
                            break;
                        }
                    }

                    break;
                case ConstantUtil.RPC_TEACHER_KICK:
                    //踢出房间
                    Toast.makeText(InteractionActivity.this, "您已被踢出房间", Toast.LENGTH_SHORT).show();
                    roomBack();
                    finish();
                    break;
                case ConstantUtil.RPC_EABLE_PEN://授权翻页
                    // Every client records the pen flag for the named user in the roster and
                    // refreshes the user popup if it is open. Non-ROOM_ROLE_MY clients then
                    // compare the named id with their own. enabled 1 for themselves shows the menu
                    // and eraser, while enabled 1 for someone else, or enabled 0, revokes their
                    // own grant. A grant to one user therefore withdraws it from every other such
                    // client.
                    RpcSreakInfo grantInfo = mGson.fromJson(rpc.getMessage(), RpcSreakInfo.class);
                    if (grantInfo != null && mRoomUsers.containsKey(grantInfo.getUserId())) {
                        mRoomUsers.get(grantInfo.getUserId()).setGrantStatus(grantInfo.getEnabled() != 0);
                        isAuthorization = grantInfo.getEnabled() != 0;
                    }
                    if (mUserManagerPop != null && mUserManagerPop.isShowing()) {
                        ArrayList<RoomUserEntity> list = new ArrayList<>(mRoomUsers.values());
                        mUserManagerPop.updateAdapter(list);
                    }
                    if (mRoomLoginInfoEntity.role != RoomInfoEntity.ROOM_ROLE_MY) {
                        String message = rpc.getMessage();
                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            int enabled = jsonObject.getInt("enabled");
                            String userId = jsonObject.getString("userId");
                            RoomUserExtendEntity entity = mGson.fromJson(BukaSDKManager.getUserManager().getSelfUser().getUser_extend(), RoomUserExtendEntity.class);//自己的属性
                            String user_id = entity.getUser_id();
                            if (enabled == 1) {
                                if (userId.equals(user_id)) {
                                    isAuthorization = true;
                                    showMenu();
                                    isShowMenu = true;
                                    mIvDelete.setVisibility(View.VISIBLE);
                                } else {
                                    isAuthorization = false;
                                    closeMenu();
                                    isShowMenu = false;
                                    mIvDelete.setVisibility(View.GONE);

                                }
                            } else {
                                //取消授权
                                isAuthorization = false;
                                closeMenu();
                                isShowMenu = false;
                                mIvDelete.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }


                    break;
                case ConstantUtil.RPC_EABLE_MIC://音频权限
                    // Microphone grant for one user. enabled 0 stops local audio playback and puts
                    // the muted icon on that user's tile; any other value resumes playback and
                    // shows the audio icon. A user missing from the roster changes nothing except
                    // the popup refresh.
                    RpcSreakInfo audioInfo = mGson.fromJson(rpc.getMessage(), RpcSreakInfo.class);
                    if (mRoomUsers == null) return;
                    if (audioInfo != null && mRoomUsers.containsKey(audioInfo.getUserId())) {
                        mRoomUsers.get(audioInfo.getUserId()).setAudioStatus(audioInfo.getEnabled() != 0);
                        if (audioInfo.getEnabled() == 0) {
                            mMediaManager.audioStopPlay();
                            if (mUserVideoMap.containsKey(audioInfo.getUserId()))
                                mUserVideoMap.get(audioInfo.getUserId()).setUserDrawable(R.drawable.video_icon_no_audio);
                        } else {
                            mMediaManager.audioPlay();
                            if (mUserVideoMap.containsKey(audioInfo.getUserId()))
                                mUserVideoMap.get(audioInfo.getUserId()).setUserDrawable(R.drawable.video_icon_audio);
                        }
                    }
                    if (mUserManagerPop != null && mUserManagerPop.isShowing()) {
                        ArrayList<RoomUserEntity> list = new ArrayList<>(mRoomUsers.values());
                        mUserManagerPop.updateAdapter(list);
                    }
                    break;
                case ConstantUtil.RPC_COUNTDOWN_START:
                    //倒计时开始
                    BuglyLog.e(TAG, "RPC_COUNTDOWN_START ： " + rpc.getMessage());
                    // The message carries seconds. For example, time 90 gives 90000 ms, not over
                    // the 3600000 ms hour, so the hour field is hidden; exactly 3600 is hidden
                    // too. Time 4000 gives 4000000 ms, which shows hours. A time of 0 leaves the
                    // countdown untouched.
                    try {
                        JSONObject object = new JSONObject(rpc.getMessage());
                        if (object.getInt("time") != 0) {
                            long time = object.getInt("time") * 1000L;
                            if (time > 60 * 60 * 1000) {
                                mCountdownView.dynamicShow(new DynamicConfig.Builder().setShowHour(true).build());
                            } else {
                                mCountdownView.dynamicShow(new DynamicConfig.Builder().setShowHour(false).build());

                            }
                            mCountdownView.setVisibility(View.VISIBLE);
                            mCountdownView.start(time);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case ConstantUtil.RPC_COUNTDOWN_END:
                    //倒计时结束
                    if (mCountdownView != null) {
                        mCountdownView.stop();
                        mCountdownView.setVisibility(View.GONE);
                    }
                    break;
                case ConstantUtil.RPC_Teacher_Vote_RQ:
                    BuglyLog.e(TAG, "RPC_Teacher_Vote_RQ ： " + rpc.getMessage());
                    if (mRoomLoginInfoEntity.role != RoomInfoEntity.ROOM_ROLE_MY) {
                        // Vote requests open a SelectDialog on non-ROOM_ROLE_MY clients, with the
                        // question flattened by getSelectMap. Replies from other clients go to
                        // mVoteCallDialog, which init creates.
                        new SelectDialog(InteractionActivity.this, getSelectMap(rpc.getMessage()), mRoomLoginInfoEntity.room_id);
                    }
                    break;
                case ConstantUtil.RPC_Teacher_Vote_RS:
                    //选择题回复
                    BuglyLog.e(TAG, "RPC_Teacher_Vote_RS ： " + rpc.getMessage());
                    if (!rpc.getSend_session_id().equals(BukaSDKManager.getUserManager().getSelfUser().getSession_id())) {
                        mVoteCallDialog.addVoteCall(rpc.getMessage());
                    }
                    break;
                case ConstantUtil.RPC_USER_OUT: // 用户退出rpc
                    BuglyLog.e(TAG, "RPC_USER_OUT ： " + rpc.getMessage());
                    if (!rpc.getSend_session_id().equals(BukaSDKManager.getUserManager().getSelfUser().getSession_id())) {//自己不处理
                        // Another client has left, so its user record is fetched. If it was a
                        // ROOM_ROLE_MY user, clients in a live-other or interactive-other room
                        // drop back to the default whiteboard. A failed fetch is only logged.
                        BukaSDKManager.getUserManager().getUser(rpc.getSend_session_id(), new ReceiptListener<User>() {
                            @Override
                            public void onSuccess(User user) {
                                if (user != null) {
                                    RoomUserExtendEntity entity = mGson.fromJson(user.getUser_extend(),
                                            RoomUserExtendEntity.class);
                                    if (entity.getRole() == RoomInfoEntity.ROOM_ROLE_MY) {
                                        switch (mRoomType) {
                                            case ConstantUtil.ROOM_TYPE_LIVE_OTHER://观众端
                                                mWebView.loadUrl("http://cdn.example/amals_cdn/hb/Whiteboard.v4.html?single_page=20&bg=3B3D4F&ptv=4");
                                                mDocUrl = "http://cdn.example/amals_cdn/hb/Whiteboard.v4.html?single_page=20&bg=3B3D4F&ptv=4";
                                                mTvPage.setVisibility(View.GONE);

                                                break;
                                            case ConstantUtil.ROOM_TYPE_INRERACTION_OTHER://权限老师端
                                                mWebView.loadUrl("http://cdn.example/amals_cdn/hb/Whiteboard.v4.html?single_page=20&bg=3B3D4F&ptv=4");
                                                mDocUrl = "http://cdn.example/amals_cdn/hb/Whiteboard.v4.html?single_page=20&bg=3B3D4F&ptv=4";
                                                mTvPage.setVisibility(View.GONE);
                                                break;
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError() {
                                BuglyLog.e(TAG, "getUser 获取失败");
                            }
                        });
                    }
                    break;
            }
        }
    };
    private StatusListener mStatusListener = new StatusListener() {
        @Override
        public void onStatusAdd(Status status) {


            // Below the cap every stream is added. At the cap only a ROOM_ROLE_MY stream is added,
            // and addStream then evicts one other tile.
            if (mUserVideoMap.size() < ROOM_VIDEO_NUM) {
                addStream(status);
            } else {
                StatusExtendEntity entity = mGson.fromJson(status.getStatus_extend(), StatusExtendEntity.class);
                RoomUserExtendEntity userExtendEntity = mGson.fromJson(entity.getUser_extend(), RoomUserExtendEntity.class);
                if (userExtendEntity.getRole() == RoomInfoEntity.ROOM_ROLE_MY) {
                    addStream(status);
                }
            }

        }

        @Override
        public void onStatusChanged(Status oldStatus, Status newStatus) {
            BuglyLog.e(TAG, "onStatusChanged" + oldStatus.getSession_id());
        }

        @Override
        public void onStatusDelete(Status status) {
            BuglyLog.e(TAG, "onStatusDelete" + status.getSession_id());
            delStream(status);
        }
    };

    /**
     * Picking a file works in two ways. A png entry is inserted straight into the whiteboard page
     * by URL. Anything else goes through server conversion in changeDoc, with a loading dialog
     * until it finishes. Positions outside the list are ignored.
     */
    private FolderPop.FolderItemClickCallback folderItemClickCallback = new FolderPop.FolderItemClickCallback() {
        @Override
        public void click(int position) {
            if (mDocInfos == null || mDocInfos.size() <= position) return;
            if (mDocInfos.get(position).getType().equals("png")) {
                String url = mDocInfos.get(position).getUrl();
                mWebView.loadUrl("javascript:bukaAddImg('" + url + "')");
                if (mFolderPop != null) {
                    mFolderPop.disMissPop();
                }
            } else {
                showLoadingDialog("正在转换...");
                changeDoc(mDocInfos.get(position).getUrl(), mDocInfos.get(position).getType(), mDocInfos.get(position).getFlag_transfer(), mDocInfos.get(position).getMd5());
            }


        }
    };
    private boolean isPPt;
    /**
     * The chosen photo path is uploaded, then registered as a room document and inserted into the
     * page.
     */
    private PhotoChoicePop.CallBackPop photoCallBack = new PhotoChoicePop.CallBackPop() {
        @Override
        public void close(String path) {
            uploadImage(path);
        }
    };
    /**
     * Actions from the user popup. Each one stores the changed entry in the roster and broadcasts
     * the matching RPC, which the other clients apply in onRpcReceive.
     */
    private UserManagerAdapter.UserItemCallback callback = new UserManagerAdapter.UserItemCallback() {
        @Override
        public void voice(RoomUserEntity entity) {
            RoomUserExtendEntity extendEntity = mGson.fromJson(entity.getUser().getUser_extend(), RoomUserExtendEntity.class);
            if (mUserVideoMap.containsKey(extendEntity.getUser_id())) {
                if (entity.isAudioStatus()) {
                    mUserVideoMap.get(extendEntity.getUser_id()).setUserDrawable(R.drawable.video_icon_audio);
                } else {
                    mUserVideoMap.get(extendEntity.getUser_id()).setUserDrawable(R.drawable.video_icon_no_audio);
                }
            }
            mRoomUsers.put(extendEntity.getUser_id(), entity);

            RpcSreakInfo info = new RpcSreakInfo();
            info.setUserId(extendEntity.getUser_id());
            // true maps to enabled 1 and false to 0, the encoding the RPC_EABLE_MIC case reads
            // back.
            info.setEnabled(entity.isAudioStatus() ? 1 : 0);
            BukaSDKManager.getRpcManager().sendBroadcastRpc(mGson.toJson(info), ConstantUtil.RPC_EABLE_MIC, 0);
        }

        @Override
        public void auth(RoomUserEntity entity) {
            RoomUserExtendEntity extendEntity = mGson.fromJson(entity.getUser().getUser_extend(), RoomUserExtendEntity.class);
            mRoomUsers.put(extendEntity.getUser_id(), entity);
            RpcSreakInfo info = new RpcSreakInfo();
            info.setUserId(extendEntity.getUser_id());
            info.setEnabled(entity.isGrantStatus() ? 1 : 0);
            BukaSDKManager.getRpcManager().sendBroadcastRpc(mGson.toJson(info), ConstantUtil.RPC_EABLE_PEN, 0);

        }

        @Override // 禁言
        public void speak(RoomUserEntity entity) {
            RoomUserExtendEntity extendEntity = mGson.fromJson(entity.getUser().getUser_extend(), RoomUserExtendEntity.class);

            RoomSpeakInfo info = new RoomSpeakInfo();
            // Room-wide chat ban. The entity's all-gag flag is sent as room_speak, which
            // non-ROOM_ROLE_MY clients copy into isSpeak.
            info.room_speak = entity.isAllGagStatus();
            BukaSDKManager.getRpcManager().sendBroadcastRpc(mGson.toJson(info), ConstantUtil.RPC_TEACHER_AllBAN, 0);

        }

        @Override //全员麦克风
        public void mute(RoomUserEntity entity) {
            RoomUserExtendEntity extendEntity = mGson.fromJson(entity.getUser().getUser_extend(), RoomUserExtendEntity.class);

            // All-microphone switch. It updates the icon on every tile locally, then sends one
            // RPC_EABLE_MIC per user in the SDK list, so each client's roster entry changes just
            // as for a single toggle.
            for (VideoView view : mUserVideoMap.values()) {
                if (entity.isAllMuteStatus()) {
                    view.setUserDrawable(R.drawable.video_icon_audio);
                } else {
                    view.setUserDrawable(R.drawable.video_icon_no_audio);
                }
            }
            mRoomUsers.put(extendEntity.getUser_id(), entity);


            for (User user : BukaSDKManager.getUserManager().getUserArr()) {
                RpcSreakInfo info = new RpcSreakInfo();
                info.setUserId(mGson.fromJson(user.getUser_extend(), RoomUserExtendEntity.class).getUser_id());
                info.setEnabled(entity.isAllMuteStatus() ? 1 : 0);
                BukaSDKManager.getRpcManager().sendBroadcastRpc(mGson.toJson(info), ConstantUtil.RPC_EABLE_MIC, 0);

            }
        }
    };
    /**
     * Recording id saved by recordStart and sent back by recordStop.
     */
    private String mRecordId;
    /**
     * Lets the back key open only one exit dialog at a time. The dialog's click handler clears it.
     */
    private boolean isShowOutDialog = false;


    /**
     * Last document RPC received. pptChanged reads its page and step for the delayed jump.
     */
    private DocRpcBean docRpcBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interaction);
        ButterKnife.bind(this);
        // init needs the bound views, so it runs after ButterKnife.bind.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed so SDK callbacks stop reaching this activity once it is destroyed.
        // The connectivity receiver registered in init is released here too.
        unRegisterConnection();
        BukaSDKManager.getRpcManager().removeListener(mRpcListener);
        BukaSDKManager.getStatusManager().removeListener(mStatusListener);
        BukaSDKManager.getUserManager().removeListener(mUserListener);
        BukaSDKManager.getChatManager().removeListener(mChatListener);
        BukaSDKManager.getConnectManager().removeListener(mConnectListener);
        super.onDestroy();

    }

    private void init() {
        //隐藏标题栏
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TAG = getClass().getSimpleName();
        mGson = new Gson();


        mUserVideoMap = new ArrayMap<>();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Puts audio in communication (voice call) mode, which is why onKeyDown adjusts
        // STREAM_VOICE_CALL.
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        // Tile size is one seventh of the screen width at a 4:3 height, using integer steps. For
        // example, a 1920-pixel width gives 274 wide, and 274 / 12 * 9 = 22 * 9 = 198 tall. The
        // user row gets that height, and setWebviewSize subtracts it from the screen height.
        mVideoWidth = UIUtil.getScreenWidth(this) / 7;
        mVideoHeight = mVideoWidth / 12 * 9;
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mVideoHeight);
        mLlUsers.setLayoutParams(videoParams);
        // Without login info nothing else can run, so the screen closes. Otherwise the order
        // matters: checkRoomType sets mRoomType and the menu icon, initWebView needs mVideoHeight
        // and the role, and registerRoom starts the login whose callbacks use all of these.
        mRoomLoginInfoEntity = getIntent().getParcelableExtra("room_login_info");
        if (mRoomLoginInfoEntity == null) {
            finish();
        } else {
            mVoteCallDialog = new VoteCallDialog(this, mRoomLoginInfoEntity.room_id);
            showLoadingDialog("进入房间中...");
            requestPermisson();
            checkRoomType();
            initWebView();
            registerRoom();
            registerConnection();
            initRecyclerView();
        }
    }

    /**
     * Sets up the media engine after login. The stored "init_buka_media" flag is cleared before
     * the engine is created, so creation happens once for each time the flag is set again. The
     * user id handed to the engine is built from the login user id, e.g. "buka 42 3" for user 42.
     */
    private void InitAve() {

        if (this == null || isFinishing()) return;

        boolean initBukaMedia = (boolean) SPUtil.get(this, "init_buka_media", false);
        BuglyLog.e(TAG, "init ave " + initBukaMedia);
        if (initBukaMedia) {
            //需要时手动进行SDK初始化
            SPUtil.put(this,"init_buka_media",false);
            bkrtc_impl.GetInstance().register(this);
            bkrtc_impl.GetInstance().AveCreate(false, true, 3);
        }

        RoomUserExtendEntity entity = mGson.fromJson(BukaSDKManager.getUserManager().getSelfUser().getUser_extend(), RoomUserExtendEntity.class);
        bkrtc_impl.GetInstance().AveSetUserId(String.valueOf("buka " + entity.getUser_id() + " " + 3));
    }

    /**
     * Registers all five listeners first, so events arriving during login are handled. It then
     * checks the connection session and logs into the room.
     */
    private void registerRoom() {

        BukaSDKManager.getConnectManager().addListener(mConnectListener);
        BukaSDKManager.getUserManager().addListener(mUserListener);
        BukaSDKManager.getChatManager().addListener(mChatListener);
        BukaSDKManager.getRpcManager().addListener(mRpcListener);
        BukaSDKManager.getStatusManager().addListener(mStatusListener);

        mMediaManager = new MediaManager();
        mMediaManager.loudSpeaker(this);
        // A missing session or an empty session token exits at once, since the login below must
        // carry the token.
        Session session = BukaSDKManager.getConnectManager().getSession();
        if (session != null) {
            String session_token = BukaSDKManager.getConnectManager().getSession().getSession_token();
            if (TextUtils.isEmpty(session_token)) {
                Toast.makeText(this, "Session_token is empty", Toast.LENGTH_SHORT).show();
                roomBack();
                finish();
                return;
            }
        } else {
            Toast.makeText(this, "Session is empty", Toast.LENGTH_SHORT).show();
            roomBack();
            finish();
            return;
        }

        // This object becomes user_extend, the JSON every other client parses as
        // RoomUserExtendEntity. Values come from saved preferences, with user id 0 and empty
        // strings when they are absent.
        RoomUserExtendEntity extendEntity = new RoomUserExtendEntity(
                String.valueOf((Integer) SPUtil.get(this, "userId", 0)),
                mRoomLoginInfoEntity.role,
                (String) SPUtil.get(this, "nickname", ""),
                String.valueOf((Integer) SPUtil.get(this, "userId", 0)),
                null,
                BukaSDKManager.getConnectManager().getSession().getSession_token(), (String) SPUtil.get(this, "version_code", ""),
                (String) SPUtil.get(this, "os", ""),
                ConstantUtil.BKClient_Type_ANDROID,
                (String) SPUtil.get(this, "device", "")
        );
        BuglyLog.e(TAG, "getUserManager().login \n roomsdkid + " + mRoomLoginInfoEntity.room_sdk_id);
        BukaSDKManager.getUserManager()
                .login(String.valueOf(mRoomLoginInfoEntity.room_id),
                        mGson.toJson(extendEntity),
                        new ReceiptListener<RoomUserExtendEntity>() {
                            @Override
                            public void onSuccess(RoomUserExtendEntity extendEntity) {
                                BuglyLog.e(TAG, "login - onSuccess - ");
                                mMediaManager.initMediaServerMap();
                                InitAve();
                                // After login, media servers are mapped and the engine set up.
                                // ROOM_ROLE_MY then publishes with type 3 (push and pull), and
                                // everyone else with type 2 (pull only).
                                if (mRoomLoginInfoEntity.role == RoomInfoEntity.ROOM_ROLE_MY) {
                                    publish(3);//如果是老师
                                } else {
                                    publish(2);
                                }
                            }

                            @Override
                            public void onError() {
                                BuglyLog.e(TAG, "login - onError - ");
                                Toast.makeText(InteractionActivity.this, "进入房间失败", Toast.LENGTH_SHORT).show();
                                roomBack();
                                finish();
                            }
                        });

    }

    /**
     * type selects the work done after markId succeeds: 1 pushes this device's stream, 2 plays the
     * streams already in the room, and 3 does both. The renderer is created before the async calls
     * so the push callback can use it. The loading dialog from init closes here whatever the
     * outcome.
     */
    private void publish(int type) {
        SurfaceViewRenderer surfaceView = new SurfaceViewRenderer(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("room_id", mRoomLoginInfoEntity.room_id);
            jsonObject.put("user_id", mGson.fromJson(BukaSDKManager.getUserManager().getSelfUser().getUser_extend(), RoomUserExtendEntity.class).getUser_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        closeLoadingDialog();

        mMediaManager.markId(20, jsonObject.toString(), new ReceiptListener<List<Long>>() {
            @Override
            public void onSuccess(List<Long> longs) {
                //推流
                if (type == 1 || type == 3) {
                    mMediaManager.startPulish(String.valueOf(mRoomLoginInfoEntity.room_id), surfaceView, new ReceiptListener<SurfaceViewRenderer>() {
                        @Override
                        public void onSuccess(SurfaceViewRenderer surfaceView) {
                            BuglyLog.e(TAG, "推流成功");
                            isSuccessPublish = true;
                            // A new push from ROOM_ROLE_MY starts a new document id on page 1,
                            // step 0.
                            if (mRoomLoginInfoEntity.role == RoomInfoEntity.ROOM_ROLE_MY)
                                sendDocRpc(true, 1, 1, 0);

                            RoomUserExtendEntity entity = mGson.fromJson(BukaSDKManager.getUserManager().getSelfUser().getUser_extend(), RoomUserExtendEntity.class);//自己的属性
                            // Reuses this user's existing tile if there is one; otherwise a new
                            // tile is added.
                            if (mUserVideoMap != null && mUserVideoMap.size() > 0 && mUserVideoMap.containsKey(entity.getUser_id())) {
                                mUserVideoMap.get(entity.getUser_id()).addSurfaceView(surfaceView, mVideoWidth, mVideoHeight);
                            } else {
                                addUserVideo(entity, surfaceView);
                            }
                        }

                        @Override
                        public void onError() {
                            // On failure the room is told through the fail RPC, and
                            // isSuccessPublish is cleared so the video switch does nothing.
                            BukaSDKManager.getRpcManager().sendBroadcastRpc("", ConstantUtil.RPC_TEACHER_INVITE_STUDENT_SPEAK_FAIL, 0);
                            BuglyLog.e(TAG, "推流失败 aid vid == 0");
                            isSuccessPublish = false;
                            Toast.makeText(InteractionActivity.this, "推流失败，请重新进入房间", Toast.LENGTH_SHORT).show();

                        }
                    });
                }
                //拉流
                if (type == 2 || type == 3) {
                    // Plays every stream already listed in the room. Streams that start later
                    // arrive through onStatusAdd.
                    List<Status> statusList = BukaSDKManager.getStatusManager().getStatusArr("stream");
                    if (statusList != null && statusList.size() > 0) {
                        for (int i = 0; i < statusList.size(); i++) {
                            Status status = statusList.get(i);
                            BuglyLog.e(TAG, "getStatusArr" + status.getStatus_extend());
                            addStream(status);
                        }

                    }

                }

            }

            @Override
            public void onError() {
                Toast.makeText(InteractionActivity.this, "推流失败，请重新进入房间", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * init recycler view
     */
    private void initRecyclerView() {
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Shows or hides the document buttons (close, eraser, previous, next) together. A converted
     * document shows them and the whiteboard hides them.
     */
    private void setElseBtnStaus(boolean staus) {
        if (staus) {
            mIvClose.setVisibility(View.VISIBLE);
            mIvDelete.setVisibility(View.VISIBLE);
            mIvPrevious.setVisibility(View.VISIBLE);
            mIvNext.setVisibility(View.VISIBLE);
        } else {
            mIvClose.setVisibility(View.GONE);
            mIvDelete.setVisibility(View.GONE);
            mIvPrevious.setVisibility(View.GONE);
            mIvNext.setVisibility(View.GONE);
        }
    }

    /**
     * Maps room type and role to one ConstantUtil room type. Only interactive rooms set the main
     * icon and hide the document buttons. An unmatched pair leaves -1 and closes the screen.
     */
    private void checkRoomType() {
        if (mRoomLoginInfoEntity.room_type == RoomInfoEntity.ROOM_TYPE_INRERACTION) {
            if (mRoomLoginInfoEntity.role == RoomInfoEntity.ROOM_ROLE_MY) {//老师
                mRoomType = ConstantUtil.ROOM_TYPE_INRERACTION_MY;
                mIvMain.setImageDrawable(getDrawable(R.drawable.room_icon_select));
                setElseBtnStaus(false);
            } else if (mRoomLoginInfoEntity.role == RoomInfoEntity.ROOM_ROLE_OTHER) {//学生
                mRoomType = ConstantUtil.ROOM_TYPE_INRERACTION_OTHER;
                mIvMain.setImageDrawable(getDrawable(R.drawable.room_icon_menu));
                setElseBtnStaus(false);
            }
        } else if (mRoomLoginInfoEntity.room_type == RoomInfoEntity.ROOM_TYPE_LIVE) {
            if (mRoomLoginInfoEntity.role == RoomInfoEntity.ROOM_ROLE_MY) {//老师
                mRoomType = ConstantUtil.ROOM_TYPE_LIVE_MY;
            } else if (mRoomLoginInfoEntity.role == RoomInfoEntity.ROOM_ROLE_OTHER) {//学生
                mRoomType = ConstantUtil.ROOM_TYPE_LIVE_OTHER;
            }
        }
        mTvRoomId.setText("ID:" + mRoomLoginInfoEntity.room_alias);
        if (mRoomType == -1) {
            finish();
        }
    }

    /**
     * init webview
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    private void initWebView() {
        // The default whiteboard uses the 19-wide layout. The "buka" bridge exposes
        // JavaScriptObject to the page, and with caching off every load comes from the network.
        setWebviewSize(19);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.addJavascriptInterface(new JavaScriptObject(), "buka");
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSupportZoom(true);

        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Only ROOM_ROLE_MY may draw by default; other roles get drawing only through openPen.
        if (mRoomLoginInfoEntity.role == RoomInfoEntity.ROOM_ROLE_MY) {
            mWebView.setClick(true);
        } else {
            mWebView.setClick(false);
        }

        mWebView.loadUrl("http://cdn.example/amals_cdn/hb/Whiteboard.v4.html?single_page=20&bg=3B3D4F&ptv=4");
        mDocUrl = "http://cdn.example/amals_cdn/hb/Whiteboard.v4.html?single_page=20&bg=3B3D4F&ptv=4";
        mWebView.setOnTouchScreenListener(new MyWebView.OnTouchScreenListener() {
            @Override
            public boolean onTouchScreen() {
                return false;
            }
        });
    }

    /**
     * Fills the height left under the video row and sets the width to size ninths of it. For
     * example, a 1080 screen minus a 198 row leaves 882, and 882 / 9 * 19 = 98 * 19 = 1862 wide
     * for the whiteboard, or 98 * 16 = 1568 for a document.
     */
    private void setWebviewSize(int size) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
        int screenHeight = UIUtil.getScreenHeight(this) - mVideoHeight;
        layoutParams.height = screenHeight;
        layoutParams.width = (screenHeight / 9 * size);
        BuglyLog.e(TAG, "webview height = "+layoutParams.height+", width = "+layoutParams.width);
        mWebView.setLayoutParams(layoutParams);
    }

    /**
     * ROOM_ROLE_MY appends ptv=4 to the converted document URL. It uses '&' when a '?' appears
     * after the first character and '?' otherwise, so "a/b.html?x=1" becomes "a/b.html?x=1&ptv=4"
     * and "a/b.html" becomes "a/b.html?ptv=4". mDocUrl keeps the suffix, so that is what
     * sendDocRpc sends.
     */
    private void addWebView(String url) {
        if (mRoomLoginInfoEntity.role == RoomInfoEntity.ROOM_ROLE_MY) {
            int index = url.lastIndexOf("?");
            if (index > 0) {
                url += "&ptv=4";
            } else {
                url += "?ptv=4";
            }
        }
        mWebView.loadUrl(url);
        mDocUrl = url;
    }

    @OnClick({R.id.iv_close, R.id.iv_setting, R.id.iv_pen, R.id.iv_delete, R.id.iv_char, R.id.iv_users, R.id.iv_file, R.id.iv_main, R.id.iv_previous, R.id.iv_next, R.id.iv_photo, R.id.iv_rollcall, R.id.iv_vote})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Closing the document goes back to the default whiteboard, then sends two RPCs. The
            // first closes the current document id on other clients; the second opens the
            // whiteboard on page 1 under a fresh id.
            case R.id.iv_close:

                //老师端 关闭当前文档
                if (mWebView != null) {
                    setElseBtnStaus(false);
                    mWebView.loadUrl("http://cdn.example/amals_cdn/hb/Whiteboard.v4.html?single_page=20&bg=3B3D4F&ptv=4");
                    mDocUrl = "http://cdn.example/amals_cdn/hb/Whiteboard.v4.html?single_page=20&bg=3B3D4F&ptv=4";
                    mTvPage.setVisibility(View.GONE);
                    isPPt = false;
                    setWebviewSize(19);
                    sendDocRpc(false, 2, 1, 0);
                    sendDocRpc(true, 1, 1, 0);
                }
                break;
            case R.id.iv_photo:
                //上传照片
                showPhotoChoicePop();
                break;
            case R.id.iv_rollcall:
                // The dialog is created once; the count is refreshed from the SDK user list on
                // every open.
                if (mRollCallDialog == null) {
                    mRollCallDialog = new RollCallDialog(this, mRoomLoginInfoEntity.room_id);
                }
                mRollCallDialog.setCount(BukaSDKManager.getUserManager().getUserArr().size());
                mRollCallDialog.show();
                break;
            case R.id.iv_vote:
                mVoteCallDialog.show();
                break;
            case R.id.iv_pen:
                // Toggles the local pen. Closing it hides the eraser and returns the page to its
                // normal mode; the flag flips after either call.
                if (isOpenPen) {
                    mIvDelete.setVisibility(View.INVISIBLE);
                    closePen();
                } else {
                    mIvDelete.setVisibility(View.VISIBLE);
                    openPen();
                }
                isOpenPen = !isOpenPen;
                break;
            case R.id.iv_setting:
                //设置
                showSettingDialog();
                break;
            case R.id.iv_char:
                //禁言中不能发言
                if (isSpeak) {
                    Toast.makeText(this, "禁止发言", Toast.LENGTH_SHORT).show();
                    return;
                }
                showInputMsgDialog();
                //聊天
                break;
            case R.id.iv_users:
                //用户列表操作
                showUsersDialog();
                break;
            case R.id.iv_file:
                selectDoc();
                break;
            case R.id.iv_main:
                // The main button toggles the tool menu, and isShowMenu records which way it went.
                if (isShowMenu) {
                    closeMenu();
                    isShowMenu = false;
                } else {
                    showMenu();
                    isShowMenu = true;
                }
                break;
            case R.id.iv_delete:
                if (mWebView != null) {
                    mWebView.loadUrl("javascript:bukaClear()");
                }
                break;
            case R.id.iv_previous:
                // Paging is done by the page's own script. It only works once a page state has
                // arrived, and each step resets the WebView's scroll to the top-left.
                if (mWebView != null && mDocPagerEntity != null) {
                    mWebView.loadUrl("javascript:bukaPrevious()");
                    mWebView.scrollTo(0, 0);
                }
                break;
            case R.id.iv_next:
                if (mWebView != null && mDocPagerEntity != null) {
                    mWebView.loadUrl("javascript:bukaNext()");
                    mWebView.scrollTo(0, 0);
                }
                break;
        }
    }

    /**
     * Which buttons fly out depends on mRoomType. Interactive ROOM_ROLE_MY gets every tool.
     * Interactive other gets settings, chat and users, plus the pen only with a grant. Live room
     * types change no button here. The main icon shows pen mode while the pen is open.
     */
    private void showMenu() {
        int backgroundId = R.drawable.room_icon_select_on;
        if (isOpenPen) {
            backgroundId = R.drawable.room_icon_pen_on;
        }
        switch (mRoomType) {
            case ConstantUtil.ROOM_TYPE_INRERACTION_MY://老师menu 显示
                mIvMain.setImageDrawable(getDrawable(backgroundId));
                inMenuAnimY(mIvPen);
                inMenuAnimX(mIvSetting);
                inMenuAnimX(mIvChar);
                inMenuAnimX(mIvUsers);
                inMenuAnimX(mIvFile);
                inMenuAnimX(mIvPhoto);
                inMenuAnimX(mIvRollCall);
                inMenuAnimX(mIvVote);


                break;
            case ConstantUtil.ROOM_TYPE_INRERACTION_OTHER://授权老师menu 显示
                if (isAuthorization) {


                    mIvMain.setImageDrawable(getDrawable(backgroundId));
                    mIvPen.setVisibility(View.VISIBLE);
                    mIvPhoto.setVisibility(View.GONE);
                    inMenuAnimY(mIvPen);
                } else {
                    mIvMain.setImageDrawable(getDrawable(R.drawable.room_icon_menu_on));
                    mIvPen.setVisibility(View.GONE);
                    mIvPhoto.setVisibility(View.GONE);
                }
                mIvFile.setVisibility(View.GONE);
                inMenuAnimX(mIvSetting);
                inMenuAnimX(mIvChar);
                inMenuAnimX(mIvUsers);

                break;
        }
    }


    /**
     * Fly-in animation: the view starts at the main button's vertical position and 0.1 scale, and
     * ends in place at full size over 300 ms. For example, a main button at y 900 and a view at y
     * 700 give y 200, so the view starts 200 px lower.
     */
    private void inMenuAnimY(final View view) {
        view.setVisibility(View.VISIBLE);

        int[] mainLocation = new int[2];
        mIvMain.getLocationOnScreen(mainLocation);
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        int y = mainLocation[1] - viewLocation[1];
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, y, 0);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
                view.getWidth() / 2, view.getHeight() / 2);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(scaleAnimation);
        set.addAnimation(translateAnimation);
        set.setDuration(300);
        view.startAnimation(set);
        view.startAnimation(set);
    }

    /**
     * Horizontal fly-in. For example, a main button at x 1800 and a view at x 1600 give 200, so
     * the view starts 200 px to the right, over the button.
     */
    private void inMenuAnimX(final View view) {
        view.setVisibility(View.VISIBLE);
        int[] mainLocation = new int[2];
        mIvMain.getLocationOnScreen(mainLocation);
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        int x = mainLocation[0] - viewLocation[0];
        TranslateAnimation translateAnimation = new TranslateAnimation(x, 0, 0, 0);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
                view.getWidth() / 2, view.getHeight() / 2);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(scaleAnimation);
        set.addAnimation(translateAnimation);
        set.setDuration(300);
        view.startAnimation(set);
        view.startAnimation(set);
    }

    /**
     * Reverse of inMenuAnimY. The view becomes INVISIBLE only when the animation ends, so it stays
     * visible for the 300 ms.
     */
    private void outMenuAnimY(final View view) {
        int[] mainLocation = new int[2];
        mIvMain.getLocationOnScreen(mainLocation);
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        int y = mainLocation[1] - viewLocation[1];
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, y);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f,
                view.getWidth() / 2, view.getHeight() / 2);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(scaleAnimation);
        set.addAnimation(translateAnimation);
        set.setDuration(300);
        view.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Horizontal counterpart of outMenuAnimY, also hiding the view when the animation ends.
     */
    private void outMenuAnimX(final View view) {
        int[] mainLocation = new int[2];
        mIvMain.getLocationOnScreen(mainLocation);
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        int x = mainLocation[0] - viewLocation[0];
        TranslateAnimation translateAnimation = new TranslateAnimation(0, x, 0, 0);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f,
                view.getWidth() / 2, view.getHeight() / 2);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(scaleAnimation);
        set.addAnimation(translateAnimation);
        set.setDuration(300);
        view.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * The three common buttons fly back for every room type, including types with no case in the
     * switch.
     */
    private void closeMenu() {


        int backgroundId = R.drawable.room_icon_select;
        if (isOpenPen) {
            backgroundId = R.drawable.room_icon_pen;
        }

        switch (mRoomType) {
            case ConstantUtil.ROOM_TYPE_INRERACTION_MY:
                mIvMain.setImageDrawable(getDrawable(backgroundId));
                outMenuAnimX(mIvFile);
                outMenuAnimY(mIvPen);
                outMenuAnimX(mIvPhoto);
                outMenuAnimX(mIvRollCall);
                outMenuAnimX(mIvVote);
                break;
            case ConstantUtil.ROOM_TYPE_INRERACTION_OTHER:
                if (isAuthorization) {
                    mIvMain.setImageDrawable(getDrawable(backgroundId));
                    outMenuAnimY(mIvPen);
                } else {
                    // Without a grant the pen button is hidden at once rather than animated.
                    mIvPen.setVisibility(View.GONE);
                    mIvMain.setImageDrawable(getDrawable(R.drawable.room_icon_menu));

                }
                break;
        }
        outMenuAnimX(mIvSetting);
        outMenuAnimX(mIvChar);
        outMenuAnimX(mIvUsers);

    }

    /**
     * Works only on this device; nothing is broadcast. It enables drawing on the WebView and puts
     * the page in pen mode.
     */
    private void openPen() {//本地
        if (mWebView != null) {
            mIvMain.setImageDrawable(getDrawable(R.drawable.room_icon_pen_on));
            mIvPen.setImageDrawable(getDrawable(R.drawable.room_icon_select));
            mWebView.setClick(true);
            mWebView.loadUrl("javascript:bukaPen()");
        }
    }

    /**
     * Restores drawing only for ROOM_ROLE_MY. It is also called after a document conversion to
     * leave pen mode.
     */
    private void closePen() {//本地
        if (mWebView != null) {
            mIvMain.setImageDrawable(getDrawable(R.drawable.room_icon_select_on));
            mIvPen.setImageDrawable(getDrawable(R.drawable.room_icon_pen));
            if (mRoomLoginInfoEntity.role == RoomInfoEntity.ROOM_ROLE_MY) {
                mWebView.setClick(true);
            } else {
                mWebView.setClick(false);
            }
            mWebView.loadUrl("javascript:bukaClose()");
        }
    }

    /**
     * Switches the camera feeding this user's own tile, and does nothing until that tile exists.
     * mCameraType records which camera is now in use.
     */
    private void changePublishCamera() {
        RoomUserExtendEntity entity = mGson.fromJson(BukaSDKManager.getUserManager().getSelfUser().getUser_extend(), RoomUserExtendEntity.class);//自己的属性
        if (entity == null) return;
        VideoView videoView = mUserVideoMap.get(entity.getUser_id());
        if (videoView != null) {
            SurfaceViewRenderer surfaceView = videoView.getSurfaceView();
            if (mMediaManager != null && surfaceView != null) {
                if (mCameraType == 1) {
                    mCameraType = 0;
                    mMediaManager.backCamera(this, surfaceView);
                } else {
                    mCameraType = 1;
                    mMediaManager.faceCamera(this, surfaceView);
                }
            }
        }
    }

    /**
     * show input dialog
     */
    private void showInputMsgDialog() {
        // The dialog is built once, and its layout settings are reapplied before every show. Empty
        // text shows a toast instead of being sent.
        if (mInputDialog == null) {
            mInputDialog = new InputTextDialog(InteractionActivity.this, R.style.InputDialog, mRoomLoginInfoEntity.room_id, mRoomLoginInfoEntity.role);
            mInputDialog.setmOnTextSendListener(new InputTextDialog.OnTextSendListener() {
                @Override
                public void onTextSend(String msg, boolean tanmuOpen) {
                    if (TextUtils.isEmpty(msg)) {
                        Toast.makeText(InteractionActivity.this, "您还没有输入内容", Toast.LENGTH_SHORT).show();
                    } else {
                        BukaSDKManager.getChatManager().sendBroadcastChat(msg);
                    }
                }
            });
        }
        WindowManager.LayoutParams lp = mInputDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;       //宽度
        mInputDialog.getWindow().setAttributes(lp);
        mInputDialog.setCancelable(true);
        mInputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        mInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        mInputDialog.show();
    }

    /**
     * show room setting dialog
     */
    private void showSettingDialog() {
        // The settings dialog is built once with this listener. Both camera radio buttons call
        // changePublishCamera when checked, which flips the camera whichever button was pressed.
        if (mSettingDialog == null) {
            RoomSettingDialog.CheckedChangeListener listener = new RoomSettingDialog.CheckedChangeListener() {
                @Override
                public void onCheckedChangeView(View view, boolean isCheck) {
                    switch (view.getId()) {
                        case R.id.rb_front:
                            //前置
                            if (isCheck) {
                                changePublishCamera();
                            }
                            break;
                        case R.id.rb_after:
                            //后置
                            if (isCheck) {
                                changePublishCamera();
                            }
                            break;
                        case R.id.sb_video:
                            //开关视频
                            isStart = isCheck;
                            // isStart is updated even before any push succeeds, but only an
                            // already-published stream is restarted or stopped. Turning video back
                            // on publishes with a new renderer and reuses or adds the tile, as
                            // publish does.
                            if (isSuccessPublish) {
                                if (isCheck) {
                                    if (mMediaManager != null) {
                                        SurfaceViewRenderer surfaceView = new SurfaceViewRenderer(InteractionActivity.this);
                                        mMediaManager.startPulish(String.valueOf(mRoomLoginInfoEntity.room_id), surfaceView, new ReceiptListener<SurfaceViewRenderer>() {
                                            @Override
                                            public void onSuccess(SurfaceViewRenderer surfaceView) {
                                                BuglyLog.e(TAG, "推流成功");
                                                isSuccessPublish = true;
                                                RoomUserExtendEntity entity = mGson.fromJson(BukaSDKManager.getUserManager().getSelfUser().getUser_extend(), RoomUserExtendEntity.class);//自己的属性
                                                if (mUserVideoMap != null && mUserVideoMap.size() > 0 && mUserVideoMap.containsKey(entity.getUser_id())) {
                                                    mUserVideoMap.get(entity.getUser_id()).addSurfaceView(surfaceView, mVideoWidth, mVideoHeight);
                                                } else {
                                                    addUserVideo(entity, surfaceView);
                                                }
                                            }

                                            @Override
                                            public void onError() {
                                                isSuccessPublish = false;
                                                BuglyLog.e(TAG, "推流失败 aid vid == 0");
                                                Toast.makeText(InteractionActivity.this, "推流失败，请重新进入房间", Toast.LENGTH_SHORT).show();

                                            }
                                        });
                                    }
                                } else {
                                    //关闭摄像头
                                    mMediaManager.stopPulish();
                                    // Stopping keeps the tile in the row, showing its no-video
                                    // placeholder.
                                    RoomUserExtendEntity entity = mGson.fromJson(BukaSDKManager.getUserManager().getSelfUser().getUser_extend(), RoomUserExtendEntity.class);//自己的属性
                                    mUserVideoMap.get(entity.getUser_id()).showNoVideo(true);
                                }
                            }
                            break;
                        case R.id.sb_audio:
                            //开关音频
                            if (isCheck) {
                                // The audio switch turns playback of room audio on or off through
                                // the media manager.
                                mMediaManager.audioPlay();
                            } else {
                                mMediaManager.audioStopPlay();
                            }
                            break;

                    }
                }

                @Override
                public void onExitClick() {
                    BuglyLog.e(TAG, "Exit Room");
                    showDialogCrossScreen();
                }
            };
            mSettingDialog = new RoomSettingDialog(this, listener);
        }
        mSettingDialog.show();
    }

    /**
     * show doc dialog
     */
    private void showDocFileDialog(List<DocImageEntity> docInfos) {
        // The popup is built once with the first list; later shows pass the fresh list.
        if (mFolderPop == null) {
            mFolderPop = new FolderPop(this, docInfos, folderItemClickCallback);
        }
        mFolderPop.showPop(mLlUsers, docInfos);

    }

    /**
     * show user dialog
     */
    private void showUsersDialog() {
        // Adds any SDK users missing from the roster without replacing existing entries, so their
        // audio and pen flags survive.
        if (mRoomUsers == null) {
            mRoomUsers = new ArrayMap<>();
        }
        for (User user : BukaSDKManager.getUserManager().getUserArr()) {
            RoomUserExtendEntity entity = mGson.fromJson(user.getUser_extend(), RoomUserExtendEntity.class);
            if (!mRoomUsers.containsKey(entity.getUser_id())) {
                mRoomUsers.put(entity.getUser_id(), new RoomUserEntity(user));
            }
        }
        boolean isSpeak = false;
        // Reads the room ban state from the login info. Missing or invalid JSON leaves it false.
        if (!TextUtils.isEmpty(mRoomLoginInfoEntity.room_ban_json)) {
            try {
                JSONObject jsonObject = new JSONObject(mRoomLoginInfoEntity.room_ban_json);
                isSpeak = jsonObject.getBoolean("room_speak");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ArrayList<RoomUserEntity> list = new ArrayList<>(mRoomUsers.values());

        // The first ROOM_ROLE_MY entry moves to the front and carries the ban flag. The break
        // right after the move is required, because continuing the for-each after changing the
        // list would throw ConcurrentModificationException.
        for (RoomUserEntity entity : list) {
            RoomUserExtendEntity extendEntity = mGson.fromJson(entity.getUser().getUser_extend(), RoomUserExtendEntity.class);
            if (extendEntity.getRole() == RoomInfoEntity.ROOM_ROLE_MY) {
                entity.setAllGagStatus(isSpeak);
                list.remove(entity);
                list.add(0, entity);
                break;
            }
        }

        // The popup is created once, with the role check, and reused with each new list.
        if (mUserManagerPop == null) {
            mUserManagerPop = new UserManagerPop(this, list, mRoomLoginInfoEntity.role == RoomInfoEntity.ROOM_ROLE_MY, callback);
        }
        mUserManagerPop.showPop(mLlUsers, list);
    }

    private void showAnswerDialog(Rpc rpc) {
        // The dialog is kept and reused, and it is not shown while the activity is finishing.
        if (mAnswerDialog == null) {
            mAnswerDialog = new AnswerDialog(this);
        }
        if (!isFinishing()) {
            mAnswerDialog.show(mRoomType, rpc);
        }
    }

    private void showRandomDialog(String msg) {
        if (mRandomDialog == null) {
            mRandomDialog = new RandomDialog(this);
        }
        mRandomDialog.show(msg);
    }

    private void showPhotoChoicePop() {
        if (mPhotoChoicePop == null) {
            mPhotoChoicePop = new PhotoChoicePop(this, photoCallBack);
        }
        mPhotoChoicePop.showPop(mLlUsers);

    }

    /**
     * upload image
     *
     * @param path
     */
    private void uploadImage(final String path) {
        // Builds a multipart form with a fixed directory id, type "png", the image under a
        // time-stamped name such as "android-img-<yyyy-MM-dd-HH-mm-ss>.png", the room id, and the
        // login id from this user's user_extend. The request runs on the io scheduler and results
        // arrive on the main thread.
        File file = new File(path);
        if (file == null) {
            Toast.makeText(InteractionActivity.this, "图片格式无效", Toast.LENGTH_SHORT).show();
            return;
        } else {
            showLoadingDialog("上传中...");
        }
        MediaType TYPE_PNG = MediaType.parse("image/png");
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("file_directory_id", "3");
        builder.addFormDataPart("type", "png");
        RequestBody body = RequestBody.create(TYPE_PNG, file);
        String time = PackageUtil.transitionTime("yyyy-MM-dd-HH-mm-ss", System.currentTimeMillis());
        builder.addFormDataPart("file", "android-img-" + time + ".png", body);
        builder.addFormDataPart("room_id", String.valueOf(mRoomLoginInfoEntity.room_id));
        builder.addFormDataPart("login_id", mGson.fromJson(BukaSDKManager.getUserManager().getSelfUser().getUser_extend(), RoomUserExtendEntity.class).getLogin_id());
        RequestBody requestBody = builder.build();
        GatewayApiClient.uploadImage(requestBody)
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
                        BuglyLog.e("upload", "upload image :" + s);
                        RoomImageEntity info = mGson.fromJson(s, RoomImageEntity.class);

                        if (info == null) {
                            BuglyLog.e(TAG, "selectDoc == null");
                            Toast.makeText(InteractionActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                        } else {
                            // Only the first returned entry is used; its URL and name register the
                            // image as a room document.
                            if (info.getCode() == 0 && info.getData() != null) {
                                String url = info.getData().get(0).getDocument_library_url();
                                String name = info.getData().get(0).getDocument_library_file_name();

                                addImageToDoc(url, name);
                            } else {
                                BuglyLog.e(TAG, info.getMsg());
                                Toast.makeText(InteractionActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        closeLoadingDialog();
                        BuglyLog.e(TAG, "room upload error :" + throwable.getMessage());
                        Toast.makeText(InteractionActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * add image
     *
     * @param url
     * @param name
     */
    private void addImageToDoc(String url, String name) {
        // Registers the uploaded image as a room document, then inserts its document URL into the
        // whiteboard page.
        showLoadingDialog("图片添加中...");
        ACommonApiClient.addDoc(mRoomLoginInfoEntity.room_id, url, name)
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
                        BuglyLog.e("upload", "add image :" + s);
                        AddImageDocEntity info = mGson.fromJson(s, AddImageDocEntity.class);
                        mWebView.loadUrl("javascript:bukaAddImg('" + info.getDocument_url() + "')");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        closeLoadingDialog();
                        BuglyLog.e(TAG, throwable.getLocalizedMessage());
                        Toast.makeText(InteractionActivity.this, "图片添加失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * img
     */
    private void selectImage() {
        // Loads the room's images and appends them, typed "png", after the documents checkDocType
        // kept, then opens the file popup. With no images and no documents it asks for an upload
        // instead.
        showLoadingDialog("文档加载中...");
        ACommonApiClient.selectImage(this, mRoomLoginInfoEntity.room_id)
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
                        Type type = new TypeToken<ArrayList<ImageEntity>>() {
                        }.getType();
                        ArrayList<ImageEntity> jsonObjects = new Gson().fromJson(s, type);
                        if (jsonObjects == null || (jsonObjects.size() == 0 && mDocInfos.isEmpty())) {
                            BuglyLog.e(TAG, "selectImage == null");
                            Toast.makeText(InteractionActivity.this, "请上传图片", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        for (ImageEntity bean : jsonObjects) {
                            DocImageEntity docImageEntity = new DocImageEntity();
                            docImageEntity.setFileName(bean.getDocument_name());
                            docImageEntity.setType("png");
                            docImageEntity.setUrl(bean.getDocument_url());
                            mDocInfos.add(docImageEntity);
                        }
                        showDocFileDialog(mDocInfos);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        closeLoadingDialog();
                        BuglyLog.e(TAG, throwable.getLocalizedMessage());
                        Toast.makeText(InteractionActivity.this, "图片加载失败", Toast.LENGTH_SHORT).show();

                    }
                });
    }

    /**
     * document
     */
    private void selectDoc() {
        // Entry point of the document picker: fetch the room's document list, let checkDocType
        // filter it, and let selectImage add images before the popup opens. A nonzero code shows a
        // toast and stops.
        showLoadingDialog("文档加载中...");

        ACommonApiClient.selectDoc(mRoomLoginInfoEntity.room_id)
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
                        DocumentInfo info = mGson.fromJson(s, DocumentInfo.class);
                        if (info == null) {
                            BuglyLog.e(TAG, "selectDoc == null");
                            Toast.makeText(InteractionActivity.this, "文档加载失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (info.getCode() != 0) {
                            BuglyLog.e(TAG, info.getMsg());
                            Toast.makeText(InteractionActivity.this, "请到PC端上传文档", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            checkDocType(info);
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        closeLoadingDialog();
                        BuglyLog.e(TAG, throwable.getLocalizedMessage());
                        Toast.makeText(InteractionActivity.this, "文档加载失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Starts a fresh list and keeps only convertible types, judged by the lowercased file
     * extension. For example, "Lesson.PPTX" gives "pptx" and is stored as "ppt", and "a.pdf" stays
     * "pdf". Other extensions are dropped, as are names without a dot (lastIndexOf gives -1, so
     * the whole name is compared). An empty list skips straight to images.
     */
    private void checkDocType(DocumentInfo info) {
        mDocInfos = new ArrayList<>();
        mDocInfos.clear();
        List<DocumentInfo.DataBean.ListBean> list = info.getData().getList();
        if (list == null || list.size() == 0) {
            selectImage();
            return;
        }
        for (DocumentInfo.DataBean.ListBean bean : list) {
            DocImageEntity docImageEntity = new DocImageEntity();
            String url = bean.getDocument_library_url();
            String type = bean.getDocument_library_file_name().substring(bean.getDocument_library_file_name().lastIndexOf(".") + 1).toLowerCase();
            String fileName = bean.getDocument_library_file_name();
            String documentLibraryTransferType = bean.getDocument_library_transfer_type();
            String documentLibraryMd5 = bean.getDocument_library_md5();
            //只保留可转换的文档格式
            switch (type) {
                case "pdf":
                    type = "pdf";
                    docImageEntity.setType(type);
                    docImageEntity.setUrl(url);
                    docImageEntity.setFileName(fileName);
                    docImageEntity.setFlag_transfer(documentLibraryTransferType);
                    docImageEntity.setMd5(documentLibraryMd5);
                    mDocInfos.add(docImageEntity);
                    break;
                case "pptx":
                    type = "ppt";
                    docImageEntity.setType(type);
                    docImageEntity.setUrl(url);
                    docImageEntity.setFileName(fileName);
                    docImageEntity.setFlag_transfer(documentLibraryTransferType);
                    docImageEntity.setMd5(documentLibraryMd5);
                    mDocInfos.add(docImageEntity);
                    break;
                case "docx":
                    type = "doc";
                    docImageEntity.setType(type);
                    docImageEntity.setUrl(url);
                    docImageEntity.setFileName(fileName);
                    docImageEntity.setFlag_transfer(documentLibraryTransferType);
                    docImageEntity.setMd5(documentLibraryMd5);
                    mDocInfos.add(docImageEntity);
                    break;
                case "xlsx":
                    type = "xls";
                    docImageEntity.setType(type);
                    docImageEntity.setUrl(url);
                    docImageEntity.setFileName(fileName);
                    docImageEntity.setFlag_transfer(documentLibraryTransferType);
                    docImageEntity.setMd5(documentLibraryMd5);
                    mDocInfos.add(docImageEntity);
                    break;
            }

        }
        selectImage();
    }

    /**
     * Polls the conversion service. Code 0 means still converting, so the same request repeats
     * after 10 s. Code 1 with results loads the first result under the root URL as a document,
     * resets the pen and buttons, and broadcasts a close of the old id followed by page 1 of a new
     * id. Any other code shows the server's message.
     */
    private void changeDoc(final String fileUrl, final String doctype, final String transform, final String md5) {
        final Timer timer = new Timer();
        ACommonApiClient.changeDoc(fileUrl, doctype, transform, md5)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        DocUrlInfo info = mGson.fromJson(s, DocUrlInfo.class);
                        if (info.code == 0) {
                            //转化中 继续轮询
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // One timer thread per poll: it ends here, and a finished
                                    // screen polls no more.
                                    timer.cancel();
                                    if (!isFinishing()) {
                                        changeDoc(fileUrl, doctype, transform, md5);
                                    }
                                }
                            }, 10 * 1000);
                        } else if (info.code == 1 && info.data.file_transfer_result != null && info.data.file_transfer_result.size() > 0) {
                            timer.cancel();
                            addWebView(info.data.file_transfer_root + info.data.file_transfer_result.get(0));
                            isPPt = true;
                            closePen();
                            setElseBtnStaus(true);
                            setWebviewSize(16);
                            sendDocRpc(false, 2, 1, 0);
                            sendDocRpc(true, 1, 1, 0);

                            if (mFolderPop != null) {
                                mFolderPop.disMissPop();
                            }
                            closeLoadingDialog();

                        } else {
                            timer.cancel();
                            isPPt = false;
                            closeLoadingDialog();
                            Toast.makeText(InteractionActivity.this, info.msg, Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        timer.cancel();
                        closeLoadingDialog();
                        BuglyLog.e(TAG, throwable.getLocalizedMessage());
                        Toast.makeText(InteractionActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * question
     */
    private Map<String, String> getSelectMap(String json) {
        // Flattens the top level of a JSON object into strings; nested values come out as their
        // JSON text. Invalid JSON leaves whatever was read before the error, which may be an empty
        // map.
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = String.valueOf(iterator.next());
                String value = jsonObject.getString(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    //签到
    private void qianDao(int type, int sub_id, int room_id, String nickname, final Map<String, String> backMap) {
        // Server check-in using the saved token and the device id. Only success sends the reply
        // RPC carrying the requester's session id.
        ApiClient.qianDao(type, sub_id, room_id, nickname, (String) SPUtil.get(this, "token", ""), PackageUtil.getIMEI(this))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {

                        BukaSDKManager.getRpcManager().sendBroadcastRpc(mGson.toJson(backMap), ConstantUtil.RPC_Student_Call_RS, 0);

                        Toast.makeText(InteractionActivity.this, "签到成功", Toast.LENGTH_SHORT).show();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        BuglyLog.e(TAG, "qianDao error :" + throwable.getMessage());
                        Toast.makeText(InteractionActivity.this, "签到失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Watches connectivity changes, though the callback ignores them. onDestroy unregisters the
     * receiver.
     */
    private void registerConnection() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mConnectionReceiver = new ConnectionChangeReceiver();
        mConnectionReceiver.setNetContentListener(new ConnectionChangeReceiver.NetContentListener() {
            @Override
            public void netContent(boolean isOpenNet) {
            }
        });
        registerReceiver(mConnectionReceiver, intentFilter);
    }

    private void unRegisterConnection() {
        if (mConnectionReceiver != null) {
            unregisterReceiver(mConnectionReceiver);
        }
    }

    /**
     * PC web and mobile web clients get no tile. An existing tile for the user is reused;
     * otherwise a new one sized mVideoWidth by mVideoHeight starts on the no-video placeholder. A
     * null renderer is replaced by one on the engine's shared EGL context.
     */
    private void addUserVideo(RoomUserExtendEntity user, SurfaceViewRenderer surfaceView) {

        if (user.getSdk() == ConstantUtil.BKClient_Type_PCWEB || user.getSdk() == ConstantUtil.BKClient_Type_MOBILEWEB) {
            return;
        }
        VideoView userVideo;
        if (mUserVideoMap.containsKey(user.getUser_id())) {
            userVideo = mUserVideoMap.get(user.getUser_id());
        } else {
            userVideo = new VideoView(this);
            LinearLayout.LayoutParams videoParams = (LinearLayout.LayoutParams) userVideo.getLayoutParams();
            userVideo.setLayoutParams(new LinearLayout.LayoutParams(mVideoWidth, mVideoHeight));
            userVideo.showNoVideo(true);
            userVideo.setUserName(user.getUser_nickname());
        }

        if (surfaceView == null) {
            SurfaceViewRenderer newSurfaceView = new SurfaceViewRenderer(this);
            newSurfaceView.init(
                    bkrtc_impl.GetInstance().Egl().getEglBaseContext(), null);
            newSurfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            newSurfaceView.setMirror(false);
            newSurfaceView.requestLayout();
            userVideo.addSurfaceView(newSurfaceView, mVideoWidth, mVideoHeight);
        } else {
            userVideo.addSurfaceView(surfaceView, mVideoWidth, mVideoHeight);
        }
        // The map is updated even when the view is not added because the activity is finishing.
        // ROOM_ROLE_MY tiles go to index 0, the leftmost slot; all others go at the end.
        mUserVideoMap.put(user.getUser_id(), userVideo);
        if (this == null) return;
        if (!isFinishing()) {
            if (user.getRole() == RoomInfoEntity.ROOM_ROLE_MY) {
                mLlUsers.addView(userVideo, 0);
            } else {
                mLlUsers.addView(userVideo);
            }
        }
    }

    /**
     * Content type 3 from ROOM_ROLE_MY is a second video shown in the main area instead of in a
     * tile. It keeps 16:9 against the area's height, so 540 high gives 540 / 9 * 16 = 960 wide.
     * The web area is hidden while it plays.
     */
    private void addTeacherSecondVideo(StreamInfoEntity stream) {
        final SurfaceViewRenderer surfaceView = new SurfaceViewRenderer(this);
        surfaceView.init(
                bkrtc_impl.GetInstance().Egl().getEglBaseContext(), null);
        surfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        surfaceView.setMirror(false);
        surfaceView.requestLayout();

        mMediaManager.startPlay(stream, "msg", surfaceView, new ReceiptListener<SurfaceViewRenderer>() {
            @Override
            public void onSuccess(SurfaceViewRenderer surfaceViewRenderer) {
                mTeacherSecondRenderer = surfaceViewRenderer;
                mFlContentVideo.removeAllViews();
                mFlContentVideo.setVisibility(View.VISIBLE);
                int videoHeight = mFlContentVideo.getHeight();
                int videoWidth = videoHeight / 9 * 16;
                BuglyLog.e(TAG, "addTeacherSecondVideo heoght = " + videoHeight + "; widht = " + videoWidth);
                mFlContentVideo.addView(surfaceViewRenderer, videoWidth, videoHeight);
                mRlContentWeb.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError() {
                BuglyLog.e(TAG, "播放老师第二路流失败。");
            }
        });
    }

    /**
     * Stops the second video and brings the web area back.
     */
    private void delTeacherSecondVideo(StreamInfoEntity stream) {
        mMediaManager.stopPlay(stream, mTeacherSecondRenderer);
        mFlContentVideo.removeAllViews();
        mFlContentVideo.setVisibility(View.INVISIBLE);
        mRlContentWeb.setVisibility(View.VISIBLE);
    }

    /**
     * This client's own stream is skipped here because publish adds its tile. Status entries
     * lacking stream_info or user_extend are ignored.
     */
    private void addStream(Status status) {
        String session_id = BukaSDKManager.getUserManager().getSelfUser().getSession_id();//自己的sessionID
        final String stream_session_id = status.getSession_id();
        BuglyLog.e(TAG, "onStatusAdd" + status.getSession_id() + " \n extend: " + status.getStatus_extend());

        if (TextUtils.isEmpty(session_id) || TextUtils.isEmpty(stream_session_id) || !session_id.equals(stream_session_id)) {
            //去除自己的
            final StatusExtendEntity entity = mGson.fromJson(status.getStatus_extend(), StatusExtendEntity.class);
            if (entity == null || TextUtils.isEmpty(entity.getStream_info()) || TextUtils.isEmpty(entity.getUser_extend()))
                return;
            final RoomUserExtendEntity userExtendEntity = mGson.fromJson(entity.getUser_extend(), RoomUserExtendEntity.class);
            //处理推流逻辑代码
            final StreamInfoEntity infoEntity = mGson.fromJson(entity.getStream_info(), StreamInfoEntity.class);
            if (infoEntity.getContent_type() == 3 && userExtendEntity.getRole() == RoomInfoEntity.ROOM_ROLE_MY) {            //新增老师第二路视频显示
                addTeacherSecondVideo(infoEntity);
                return;
            }
            final SurfaceViewRenderer streamRenderer = new SurfaceViewRenderer(this);
            streamRenderer.init(
                    bkrtc_impl.GetInstance().Egl().getEglBaseContext(), null);
            streamRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            streamRenderer.setMirror(false);
            streamRenderer.requestLayout();
            mMediaManager.startPlay(infoEntity, "msg", streamRenderer, new ReceiptListener<SurfaceViewRenderer>() {
                        @Override
                        public void onError() {
                            BuglyLog.e(TAG, "startPlay onError");
                        }

                        @Override
                        public void onSuccess(SurfaceViewRenderer surfaceView) {
                            // At the cap, a ROOM_ROLE_MY stream evicts the first tile in the map
                            // that is not this user's own. Playback is stopped for each status
                            // owned by that user, the tile is removed, and then the new tile is
                            // added.
                            if (userExtendEntity.getRole() == RoomInfoEntity.ROOM_ROLE_MY) {
                                if (mUserVideoMap.size() >= ROOM_VIDEO_NUM) {
                                    //视频数已满时为老师移除一路非本人视频
                                    User selfUser = BukaSDKManager.getUserManager().getSelfUser();
                                    if (selfUser == null) return;
                                    RoomUserExtendEntity userExtend = mGson.fromJson(selfUser.getUser_extend(), RoomUserExtendEntity.class);
                                    if (userExtend == null) return;
                                    for (String uid : mUserVideoMap.keySet()) {
                                        if (!uid.equals(userExtend.getUser_id())) {
                                            for (Status evicted : BukaSDKManager.getStatusManager().getStatusArr("stream")) {
                                                StatusExtendEntity entity = mGson.fromJson(evicted.getStatus_extend(), StatusExtendEntity.class);
                                                StreamInfoEntity infoEntity = mGson.fromJson(entity.getStream_info(), StreamInfoEntity.class);
                                                SurfaceViewRenderer renderer = mUserVideoMap.get(uid).getSurfaceView();
                                                if (uid.equals(mGson.fromJson(entity.getUser_extend(), RoomUserExtendEntity.class).getUser_id()))
                                                    mMediaManager.stopPlay(infoEntity, renderer);
                                            }
                                            mLlUsers.removeView(mUserVideoMap.get(uid));
                                            mUserVideoMap.remove(uid);
                                            break;
                                        }
                                    }
                                }
                            }
                            addUserVideo(userExtendEntity, surfaceView);
                        }
                    }
            );
        }
    }

    /**
     * Mirrors addStream. This client's own status is skipped, a second video is torn down by
     * delTeacherSecondVideo, and any other stream stops playing and loses its tile.
     */
    private void delStream(Status status) {
        BuglyLog.e(TAG, "onStatusDelete" + status.getSession_id() + " \n extend: " + status.getStatus_extend());
        if (!status.getSession_id().equals(BukaSDKManager.getUserManager().getSelfUser().getSession_id())) {
            StatusExtendEntity entity = mGson.fromJson(status.getStatus_extend(), StatusExtendEntity.class);
            if (entity == null || TextUtils.isEmpty(entity.getStream_info()) || TextUtils.isEmpty(entity.getUser_extend()))
                return;
            RoomUserExtendEntity userExtendEntity = mGson.fromJson(entity.getUser_extend(), RoomUserExtendEntity.class);
            //处理推流逻辑代码
            StreamInfoEntity infoEntity = mGson.fromJson(entity.getStream_info(), StreamInfoEntity.class);
            if (infoEntity.getContent_type() == 3 && userExtendEntity.getRole() == RoomInfoEntity.ROOM_ROLE_MY) {               //老师第二路视频
                delTeacherSecondVideo(infoEntity);
                return;
            }

            if (mUserVideoMap != null && mUserVideoMap.containsKey(userExtendEntity.getUser_id())) {
                SurfaceViewRenderer renderer = mUserVideoMap.get(userExtendEntity.getUser_id()).getSurfaceView();
                mUserVideoMap.get(userExtendEntity.getUser_id()).showNoVideo(true);
                mMediaManager.stopPlay(infoEntity, renderer);

                mLlUsers.removeView(mUserVideoMap.get(userExtendEntity.getUser_id()));
                mUserVideoMap.remove(userExtendEntity.getUser_id());

            }


        }
    }

    /**
     * start record
     */
    private void recordStart(final String roomId, final long aId, long vId) {

        // Keeps record_id when Code is 0; recordStop sends it back later.
        GatewayApiClient.recordStart(roomId, aId, vId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String body) throws Exception {
                        JSONObject obj = new JSONObject(body);
                        if (obj.getInt("Code") == 0) {
                            mRecordId = obj.getJSONObject("Data").getString("record_id");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        BuglyLog.e(TAG, "recordStart error :" + throwable.getMessage());
                    }
                });
    }

    /**
     * stop record
     */
    private void recordStop(String roomId, long aId, long vId) {
        GatewayApiClient.recordStop(roomId, aId, vId, mRecordId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        BuglyLog.e(TAG, "recordStop success :" + s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        BuglyLog.e(TAG, "recordStop error :" + throwable.getMessage());
                    }
                });
    }

    /**
     * permission 运行时权限
     */
    private void requestPermisson() {
        // Runtime permissions exist from API 23 (M). Only permissions not yet granted are
        // requested, all in one request with code 100, which onRequestPermissionsResult checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CALL_PHONE);
            }
            if (checkSelfPermission(Manifest.permission.READ_LOGS) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_LOGS);
            }
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.SET_DEBUG_APP) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.SET_DEBUG_APP);
            }
            if (checkSelfPermission(Manifest.permission.SYSTEM_ALERT_WINDOW) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
            }
            if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.GET_ACCOUNTS);
            }
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.RECORD_AUDIO);
            }
            if (checkSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
            }
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 100);
        }
    }

    /**
     * Builds a system notice with sender session "-1" instead of a real session id, and the ban or
     * lift text as its message.
     */
    private void addSystemChat(boolean isSpeak) {
        String speak = isSpeak ? "禁言中" : "解除禁言";
        Chat sysChat = new Chat();
        sysChat.setSend_session_id("-1");
        sysChat.setMessage(speak);
        addChat(sysChat);
    }

    /**
     * The adapter is created lazily with the first message and this user's session id. Each
     * addition scrolls to the last index, e.g. position 4 when there are 5 messages.
     */
    private void addChat(Chat chat) {
        if (mChatAdapter == null) {
            List<Chat> data = new ArrayList<>();
            data.add(chat);
            mChatAdapter = new ChatAdapter(data, BukaSDKManager.getUserManager().getSelfUser().getSession_id());
            mRecycler.setAdapter(mChatAdapter);
        } else {
            mChatAdapter.addData(chat);
        }
        mRecycler.smoothScrollToPosition(mChatAdapter.getData().size() - 1);
    }

    /**
     * A message from a user already in the SDK list shows at once. Otherwise the sender is fetched
     * first, and a failed fetch drops the message.
     */
    private void getChatUser(final Chat chat) {
        boolean isExists = false;
        for (User user : BukaSDKManager.getUserManager().getUserArr()) {
            String session_id = user.getSession_id();
            if (session_id.equals(chat.getSend_session_id())) {
                isExists = true;
                break;
            }
        }
        if (isExists) {
            addChat(chat);
        } else {
            BukaSDKManager.getUserManager().getUser(chat.getSend_session_id(), new ReceiptListener<User>() {
                @Override
                public void onSuccess(User user) {
                    addChat(chat);
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String[] permissions, @android.support.annotation.NonNull int[] grantResults) {
        // Handles the answer to the code 100 request; denied permissions change nothing here.
        if (requestCode == 100 && grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                }
            }
        }
    }


    /**
     * Leaves the room in a fixed order: show the loading dialog, clear the cache, close the web
     * page (ROOM_ROLE_MY first tells others to close the document), stop playback for every stream
     * with a tile, stop this device's publishing, broadcast the exit RPC while still logged in,
     * log out, and remove the listeners. Callers call finish afterwards.
     */
    private void roomBack() {

        showLoadingDialog("退出房间中...");
        // Using the current time as the cut-off deletes almost every cached file.
        clearCacheFolder(getCacheDir(), System.currentTimeMillis());




        clearWebView();

        List<Status> stream = BukaSDKManager.getStatusManager().getStatusArr("stream");
        if (stream != null && stream.size() > 0) {
            if (mMediaManager != null) {
                for (Status status : stream) {
                    final StatusExtendEntity entity = mGson.fromJson(status.getStatus_extend(), StatusExtendEntity.class);
                    if (entity == null || TextUtils.isEmpty(entity.getStream_info()) || TextUtils.isEmpty(entity.getUser_extend()))
                        continue;
                    RoomUserExtendEntity userExtendEntity = mGson.fromJson(entity.getUser_extend(), RoomUserExtendEntity.class);
                    //处理推流逻辑代码
                    StreamInfoEntity infoEntity = mGson.fromJson(entity.getStream_info(), StreamInfoEntity.class);

                    if (mUserVideoMap != null && mUserVideoMap.containsKey(userExtendEntity.getUser_id())) {
                        SurfaceViewRenderer renderer = mUserVideoMap.get(userExtendEntity.getUser_id()).getSurfaceView();
                        mUserVideoMap.get(userExtendEntity.getUser_id()).showNoVideo(true);
                        mMediaManager.stopPlay(infoEntity, renderer);

                    }
                }

            }
        }

        if (mMediaManager != null) {
            if (mMediaManager.isPublish(0, 0)) {
                mMediaManager.stopPulish();
            }
        }

        BukaSDKManager.getRpcManager().sendBroadcastRpc("", ConstantUtil.RPC_USER_OUT, 0);
        BukaSDKManager.getUserManager().logout();
        BukaSDKManager.getRpcManager().removeListener(mRpcListener);
        BukaSDKManager.getStatusManager().removeListener(mStatusListener);
        BukaSDKManager.getUserManager().removeListener(mUserListener);
        BukaSDKManager.getChatManager().removeListener(mChatListener);
        BukaSDKManager.getConnectManager().removeListener(mConnectListener);

        closeLoadingDialog();
        //释放资源 关闭当前房间
    }


    /**
     * clear dir
     *
     * @param dir
     * @param beforeTime 删除修改时间早于该时间戳的文件
     * @return 删除的文件数
     */
    private int clearCacheFolder(File dir, long beforeTime) {
        // Works depth-first: a subdirectory's children are deleted before the subdirectory itself,
        // so it is empty by the time its own delete runs. Returns how many files and directories
        // were removed. An exception while listing or deleting is printed, and the count so far is
        // returned.
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, beforeTime);
                    }
                    if (child.lastModified() < beforeTime) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    /**
     * 音量键和返回键
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Volume keys adjust the voice-call stream used in communication mode. Back is consumed:
        // it opens the exit dialog once and never closes the screen directly. Other keys go to the
        // default handling.
        boolean isBreak = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_BACK:
                if (!isShowOutDialog) {
                    isShowOutDialog = true;
                    showDialogCrossScreen();
                }
                isBreak = false;
                break;
            default:
                isBreak = super.onKeyDown(keyCode, event);
                break;

        }
        return isBreak;
    }

    /**
     * Position 0 is the confirm button, and confirming leaves through roomBack. Any choice clears
     * isShowOutDialog so back can open the dialog again.
     */
    private void showDialogCrossScreen() {
        AlertView alert = new AlertView.Builder().setContext(this)
                .setDestructive("确定")
                .setCancelText("取消")
                .setTitle("要退出房间吗？")
                .setStyle(AlertView.Style.Alert_Cross)
                .setOthers(null)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        isShowOutDialog = false;
                        if (position == 0) {
                            roomBack();
                            finish();
                        }
                    }
                }).build();
        alert.show();
    }

    /**
     * Shown after another device takes over the session. Confirming finishes the screen and saves
     * "isOut" as true in the preferences.
     */
    private void showLoginElsewhereDialog() {
        AlertView alert = new AlertView.Builder().setContext(this)
                .setDestructive("确定")
                .setTitle("您的账号在其他终端登录")
                .setStyle(AlertView.Style.Alert_Cross)
                .setOthers(null)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            finish();
                            SPUtil.put(InteractionActivity.this, "isOut", true);
                        }
                    }
                }).build();
        alert.show();
    }

    /**
     * 广播文档同步rpc
     *
     * @param isNewDoc 是否生成新的文档id
     * @param view  1.文档/白板 其他.关闭文档
     * @param slide 当前页
     * @param step  当前步骤
     */
    private void sendDocRpc(boolean isNewDoc, final int view, int slide, int step) {
        // The id is reused for updates and regenerated only for a new document or when it is
        // unset. view 1 sends the whole state: id, page, step, URL, and the document or whiteboard
        // flag. Any other view sends only view 2 and the id, which receivers treat as a close. For
        // example, sendDocRpc(false, 1, 3, 2) repeats the current id with page 3, step 2.
        if (isNewDoc || TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
        }


        DocRpcEntity rpcBean = new DocRpcEntity();
        if (view == 1) {
            rpcBean.setId(uuid);
            rpcBean.setView(view);
            rpcBean.setPage(slide);
            rpcBean.setStep(step);
            rpcBean.setUrl(mDocUrl);
            rpcBean.setPpt(isPPt);
            rpcBean.setWhite(!isPPt);
            rpcBean.setMode(1);
            GsonBuilder gb = new GsonBuilder();
            gb.disableHtmlEscaping();
            String rpcJson = gb.create().toJson(rpcBean);
            BukaSDKManager.getRpcManager().sendBroadcastRpcWithSocket(rpcJson, ConstantUtil.RPC_HTML_PPT_URL, 0, null);
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("view", 2);
                jsonObject.put("id", uuid);
                BukaSDKManager.getRpcManager().sendBroadcastRpcWithSocket(jsonObject.toString(), ConstantUtil.RPC_HTML_PPT_URL, 0, null);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ROOM_ROLE_MY first closes the shared document for other clients. The WebView is detached
     * from its parent before it is destroyed.
     */
    private void clearWebView() {
        if (mRoomLoginInfoEntity.role == RoomInfoEntity.ROOM_ROLE_MY) {
            setElseBtnStaus(false);
            sendDocRpc(false, 2, 1, 0);
        }
        if (mWebView != null) {
            ViewGroup viewGroup = (ViewGroup) mWebView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    /**
     * The page's script calls these methods through the "buka" name. They run on a WebView
     * background thread, not on the UI thread.
     */
    private class JavaScriptObject {
        public JavaScriptObject() {
        }

        /**
         * @param s
         */
        @JavascriptInterface
        public void pptPaint(String s) {
            //老师或被授权用户广播白板操作
            if (mRoomLoginInfoEntity.role == RoomInfoEntity.ROOM_ROLE_MY) {
                // The page's stroke data is forwarded unchanged, and receivers replay it in the
                // RPC_HTML_PPT_ACTION case.
                BukaSDKManager.getRpcManager().sendBroadcastRpcWithSocket(s, ConstantUtil.RPC_HTML_PPT_ACTION, 0, null);
            } else {//授权
                if (isAuthorization) {
                    BukaSDKManager.getRpcManager().sendBroadcastRpcWithSocket(s, ConstantUtil.RPC_HTML_PPT_ACTION, 0, null);
                }
            }
        }

        @JavascriptInterface
        public void pptChanged(final String s) {//文档页码变化
            // Work from the bridge is moved to the main thread, as WebView and view calls require.
            // "loadingEnd" and text not shaped like a JSON object change no page state.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRoomLoginInfoEntity.role == RoomInfoEntity.ROOM_ROLE_MY) {
                        if (!("loadingEnd").equals(s)) {
                            if (s.startsWith("{") && s.endsWith("}")) {
                                BuglyLog.e("webView  my Room", s);
                                // For ROOM_ROLE_MY, the page state updates the counter, is echoed
                                // back to the page as page and page count, and is broadcast under
                                // the current id so others follow. For example, slide 3 of 10
                                // shows "3/10" and sends page 3.
                                mDocPagerEntity = mGson.fromJson(s, DocPagerEntity.class);

                                mTvPage.setText(mDocPagerEntity.getSlide() + "/" + mDocPagerEntity.getLastSlideIndex());
                                if (isPPt)
                                    mTvPage.setVisibility(View.VISIBLE);

                                mWebView.loadUrl("javascript:bukaPage(" + mDocPagerEntity.getSlide() + ")");
                                mWebView.loadUrl("javascript:bukaPageCount(" + mDocPagerEntity.getLastSlideIndex() + ")");

                                sendDocRpc(false, 1, mDocPagerEntity.getSlide(), mDocPagerEntity.getStep());
                                Log.e("debug", "pptChanged:" + s);
                            }
                        }
                    } else {
                        if (!(s.equals("loadingEnd"))) {
                            if (s.startsWith("{") && s.endsWith("}")) {
                                BuglyLog.e("webView other", s);
                                mDocPagerEntity = mGson.fromJson(s, DocPagerEntity.class);

                                mTvPage.setText(mDocPagerEntity.getSlide() + "/" + mDocPagerEntity.getLastSlideIndex());
                                if (isPPt)
                                    mTvPage.setVisibility(View.VISIBLE);

                                // Followers wait 500 ms. They then jump to the page and step of
                                // the last received RPC when isLoad marks a fresh load, or
                                // otherwise reapply their own reported slide.
                                if (isLoad && docRpcBean != null) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mWebView.loadUrl("javascript:bukaJump('" + docRpcBean.getPage() + "','" + docRpcBean.getStep() + "')");
                                        }
                                    }, 500);
                                } else {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mWebView.loadUrl("javascript:bukaPage('" + mDocPagerEntity.getSlide() + "')");
                                        }
                                    }, 500);
                                }
                            }
                        }
                        // On "bukaPrepared", non-ROOM_ROLE_MY clients call bukaFilp(0) in the
                        // page.
                        if (s.equals("bukaPrepared")) {
                            if (mRoomLoginInfoEntity.role != RoomInfoEntity.ROOM_ROLE_MY) {
                                mWebView.loadUrl("javascript:bukaFilp(0)");
                            }
                        }
                    }
                }
            });
        }
    }


}
