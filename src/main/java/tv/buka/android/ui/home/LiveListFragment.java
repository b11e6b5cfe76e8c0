/*
 * Shows the rooms returned for the stored userId and token in a swipeable, pull-to-refresh list.
 * The list is filtered to all rooms, interactive rooms or live rooms by the type passed to
 * newInstance. init wires the views and calls selectRoom, which fetches one page and hands the
 * JSON array to parseData. parseData splits the page into three shared lists and either builds a
 * new adapter (first page) or appends to the current one (load-more), steered by mPage, isLoadMore
 * and isEnd. Tapping a row logs into the room, asking for a password where needed, and opens
 * InteractionActivity; the swipe menu edits a room or deletes it after confirmation.
 * Pull-to-refresh, the two room broadcasts and a successful delete all go through refresh, which
 * clears the lists and reloads from page 1.
 */
package tv.buka.android.ui.home;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.tencent.bugly.crashreport.BuglyLog;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.buka.android.R;
import tv.buka.android.entity.BaseResult;
import tv.buka.android.entity.RoomInfoEntity;
import tv.buka.android.entity.RoomLoginInfoEntity;
import tv.buka.android.net.ApiClient;
import tv.buka.android.ui.interaction.InteractionActivity;
import tv.buka.android.util.PackageUtil;
import tv.buka.android.util.SPUtil;
import tv.buka.android.view.alertview.AlertView;
import tv.buka.android.view.alertview.OnItemClickListener;
import tv.buka.android.view.code.android.CaptureActivity;
import tv.buka.android.view.loadingview.LoadingDialog;

/**
 * Each instance shows one column chosen by type. All three request chains switch to the main
 * thread before their callbacks, so the shared lists and views are updated from there.
 */
public class LiveListFragment extends Fragment {

    /**
     * Set in onCreate to the simple class name and used as the tag for BuglyLog errors.
     */
    private String TAG;

    /**
     * Captured in onAttach. Every request, dialog and the broadcast registration use it, so none
     * of them may run before the fragment is attached.
     */
    private Context mContext;
    /**
     * Argument key under which newInstance stores the column type and onCreate reads it back.
     */
    private static final String COLUMN_TYPE = "column-type";

    /**
     * One of the three TOOM_TYPE values. It chooses which list the adapter shows and which list
     * the click and menu handlers index. It stays 0 (all rooms) when no arguments were set.
     */
    private int type;
    /**
     * Column values 0, 1 and 2 compared against type. In parseData, 1 pairs with
     * ROOM_TYPE_INRERACTION rooms and 2 with ROOM_TYPE_LIVE rooms.
     */
    private static int TOOM_TYPE_ALL = 0;//全部
    private static int TOOM_TYPE_HUDONG = 1;//互动
    private static int TOOM_TYPE_ZHIBO = 2;//直播

    @BindView(R.id.list)
    SwipeMenuRecyclerView mList;
    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.iv_bar_back)
    ImageView mIvBarBack;
    @BindView(R.id.iv_bar_right)
    ImageView mIvBarRight;
    @BindView(R.id.tv_bar_title)
    TextView mTvBarTitle;
    @BindView(R.id.rl_bar)
    RelativeLayout mRlBar;

    @BindView(R.id.rl_nonet)
    RelativeLayout rlNonet;
    @BindView(R.id.rl_nodata)
    RelativeLayout rlNodata;
    @BindView(R.id.tv_again)
    TextView tvAgain;
    @BindView(R.id.tv_bar_right)
    TextView tvBarRight;

    /**
     * Replaced by initAdapter on every non-empty first page and appended to on load-more.
     * parseData's load-more branch assumes it already exists; this holds because only an adapter
     * built in initAdapter can request more.
     */
    private QuickAdapter mQuickAdapter;

    /**
     * Page sent by selectRoom. It starts at 1, is incremented before each load-more request and is
     * decremented again when that page comes back empty. For example, an empty page 3 leaves mPage
     * at 2, so the next load-more asks for page 3 again.
     */
    private int mPage = 1;

    /**
     * Decides whether parseData replaces the adapter or appends to it, and whether selectRoom
     * shows the loading dialog. It is set true by the load-more listener and reset only by init
     * and refresh.
     */
    private boolean isLoadMore = false;//是否是加载更多
    /**
     * Becomes true only when a load-more page comes back empty, and goes back to false only in
     * refresh.
     */
    private boolean isEnd = false;//数据是否为空

    /**
     * Created in init and shared by all three response parsers.
     */
    private Gson mGson;

    /**
     * Accumulated across pages by parseData and cleared only by refresh. The item and menu
     * handlers look rooms up here by adapter position, so each list must grow in the same order as
     * the adapter data it mirrors.
     */
    private List<RoomInfoEntity> mRoomInfoEntities;//全部列表
    private List<RoomInfoEntity> hudongList;//互动列表
    private List<RoomInfoEntity> zhiboList;//直播列表

    /**
     * Created lazily on first use and reused for every request.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * Holds the most recent message alert so closeDialog can dismiss it.
     */
    private AlertView mAlertView;

    /**
     * 设置状态栏
     */
    protected ImmersionBar mImmersionBar;


    /**
     * Puts type into the arguments bundle rather than a field, so the value survives the system
     * recreating the fragment.
     */
    public static LiveListFragment newInstance(int type) {
        LiveListFragment fragment = new LiveListFragment();
        Bundle args = new Bundle();
        args.putInt(COLUMN_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    public LiveListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
        // Without arguments, type keeps its default 0 and the fragment lists all rooms.
        if (getArguments() != null) {
            type = getArguments().getInt(COLUMN_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_list, container, false);
        // The Unbinder is kept so onDestroyView can release the bound views. init must come after
        // binding because it uses those views at once.
        unbinder = ButterKnife.bind(this, view);
        init();
        return view;
    }

    /**
     * Runs on every onCreateView. It sets up the title bar, status bar and list, replaces the
     * three lists with empty ones, asks for permissions and fetches rooms.
     */
    private void init() {
        // Registers on mContext, which onAttach has already set by the time onCreateView runs.
        registerBoradcastReceiver();


        // The left bar icon opens the code scanner and the right one opens room search, as routed
        // in onViewClicked.
        mIvBarBack.setImageResource(R.drawable.icon_home_scan);
        mIvBarRight.setImageResource(R.drawable.icon_home_search);
        mIvBarRight.setVisibility(View.VISIBLE);
        mIvBarBack.setVisibility(View.VISIBLE);
        mTvBarTitle.setText(getString(R.string.app_name));
        mTvBarTitle.setTextColor(getResources().getColor(R.color.white));
        mRlBar.setBackground(getResources().getDrawable(R.color.tabOn));
        mGson = new Gson();

        mImmersionBar = ImmersionBar.with(this);
        //设置状态栏颜色
        mImmersionBar.statusBarColor(R.color.tabOn)//状态栏颜色，不写默认透明色
                .statusBarDarkFont(false)//状态栏字体是深色，不写默认为亮色
                .fitsSystemWindows(true)//解决状态栏和布局重叠问题，任选其一，默认为false，当为true时一定要指定statusBarColor()，不然状态栏为透明色
                .init();


        // Pull-to-refresh goes through refresh, so the page number and flags restart along with
        // the data.
        mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);//刷新监听
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.tabOn));//设置刷新的颜色

        mList.setLayoutManager(new LinearLayoutManager(mContext));// 布局管理器。
        // Adds 10dp gaps in defaultBgColor between rows.
        mList.addItemDecoration(new DefaultItemDecoration(ContextCompat.getColor(mContext, R.color.defaultBgColor), -1, PackageUtil.dip2px(getActivity(), 10)));// 添加分割线。
        // The menu creator and its click listener work as a pair by menu position: 0 is edit,
        // anything else is delete.
        mList.setSwipeMenuCreator(mSwipeMenuCreator);//菜单创建监听
        mList.setSwipeMenuItemClickListener(swipeMenuItemClickListener);//菜单点击监听
        mList.setSwipeItemClickListener(mItemClickListener);//item点击监听

        isLoadMore = false;
        // Fresh lists on every view creation, so rooms loaded before the view was destroyed are
        // dropped and selectRoom refills them.
        mRoomInfoEntities = new ArrayList<>();
        hudongList = new ArrayList<>();
        zhiboList = new ArrayList<>();

        requestPermisson();

        // Fetches with whatever mPage currently holds; it is 1 on a fresh fragment.
        selectRoom();
    }

    /**
     * On Android 6.0 and later, collects every listed permission not yet granted and asks for all
     * of them in one request with code 100. The result goes to the hosting activity, not to this
     * fragment, because the activity is what is passed to ActivityCompat. Earlier versions skip
     * this, since permissions there are granted at install time.
     */
    private void requestPermisson() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            List<String> permissionList = new ArrayList<String>();
            if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                permissionList.add(Manifest.permission.CALL_PHONE);
            }
            if (getActivity().checkSelfPermission(Manifest.permission.READ_LOGS) != PackageManager.PERMISSION_GRANTED) {

                permissionList.add(Manifest.permission.READ_LOGS);
            }
            if (getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (getActivity().checkSelfPermission(Manifest.permission.SET_DEBUG_APP) != PackageManager.PERMISSION_GRANTED) {

                permissionList.add(Manifest.permission.SET_DEBUG_APP);
            }
            if (getActivity().checkSelfPermission(Manifest.permission.SYSTEM_ALERT_WINDOW) != PackageManager.PERMISSION_GRANTED) {

                permissionList.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
            }
            if (getActivity().checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {

                permissionList.add(Manifest.permission.GET_ACCOUNTS);
            }
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                permissionList.add(Manifest.permission.CAMERA);
            }
            if (getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                permissionList.add(Manifest.permission.RECORD_AUDIO);
            }
            if (getActivity().checkSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED) {

                permissionList.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
            }
            ActivityCompat.requestPermissions(getActivity(), permissionList.toArray(new String[permissionList.size()]), 100);

        }
    }

    /**
     * 刷新监听。
     */
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refresh();
        }
    };

    /**
     * RecyclerView的Item的Click监听。
     */
    private SwipeItemClickListener mItemClickListener = new SwipeItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            // Picks the room from the list that matches the column, indexed by the tapped adapter
            // position.
            RoomInfoEntity roominfo = null;

            //是否是最后一页
            if (isEnd) {
                //不加载
            } else {
                //加载
            }


            if (type == TOOM_TYPE_ALL) {//全部
                // When isEnd is set, the adapter shows its no-more footer at index size, so a tap
                // there is ignored. For example, with 12 rooms the footer sits at position 12.
                if (isEnd && mRoomInfoEntities.size() == position) {
                    //不点击
                    return;
                } else {
                    //点击
                    roominfo = mRoomInfoEntities.get(position);
                }
            } else if (type == TOOM_TYPE_HUDONG) {//互动
                // Any position at or past the list size is treated as a footer row and ignored.
                if (hudongList.size() <= position) {
                    //不点击
                    return;
                } else {
                    //点击
                    roominfo = hudongList.get(position);
                }
            } else if (type == TOOM_TYPE_ZHIBO) {//直播
                if (isEnd && zhiboList.size() <= position) {
                    //不点击
                    return;
                } else {
                    //点击
                    roominfo = zhiboList.get(position);
                }
            }

            // Chooses how to enter by encryption. Password rooms prompt for a password unless role
            // is ROOM_ROLE_MY; callback rooms are turned away with a toast; every other value logs
            // in with an empty password.
            switch (roominfo.room_encryption) {
                case RoomInfoEntity.ROOM_ENCRYPTION_VERIFICATION_PASSWORD://密码房间
                    if (roominfo.role == RoomInfoEntity.ROOM_ROLE_MY) {//讲师，不需要输入密码，直接登陆
                        loginRoom(String.valueOf(roominfo.room_id), "");
                    } else {
                        showDescription(String.valueOf(roominfo.room_id));
                    }
                    break;
                case RoomInfoEntity.ROOM_ENCRYPTION_VERIFICATION_CALLBACK://体验房间
                    Toast.makeText(mContext, "房间类型不支持", Toast.LENGTH_SHORT).show();
                    break;
                default: //明码房间
                    loginRoom(String.valueOf(roominfo.room_id), "");
                    break;
            }


        }
    };
    /**
     * 菜单创建器。
     */
    SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // Every room row gets the menu; the load-more footer gets none. The Edit item must stay
            // first and Delete second, because the click listener treats menu position 0 as edit
            // and anything else as delete.
            if (viewType != BaseQuickAdapter.LOADING_VIEW) {
                SwipeMenuItem editItem = new SwipeMenuItem(mContext);
                editItem.setBackground(new ColorDrawable(Color.rgb(200, 200, 200)));
                editItem.setWidth(PackageUtil.dip2px(mContext, 60));
                editItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                editItem.setText("编辑");
                editItem.setTextSize(14);
                editItem.setTextColor(Color.WHITE);
                rightMenu.addMenuItem(editItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(205, 49, 49)));
                deleteItem.setWidth(PackageUtil.dip2px(mContext, 60));
                deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                deleteItem.setText("删除");
                deleteItem.setTextSize(14);
                deleteItem.setTextColor(Color.WHITE);
                rightMenu.addMenuItem(deleteItem);
            }
        }
    };


    /**
     * Maps a right-side menu tap back to its room. Menu position 0 opens CreateRoomActivity
     * prefilled with the room's type, id, name, encryption and password; any other position asks
     * to delete the room.
     */
    SwipeMenuItemClickListener swipeMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            // Closed before anything else, so the row folds back even when one of the early
            // returns below is taken.
            menuBridge.closeMenu();

            int direction = menuBridge.getDirection(); // 获取菜单在哪边。
            int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
            int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。

            if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
                RoomInfoEntity roomInfoEntity = null;
                if (type == TOOM_TYPE_ALL) {//全部
                    // A position past the end of the column's list has no room behind it, so the
                    // tap is dropped; the null check covers lists not yet created.
                    if (mRoomInfoEntities == null || mRoomInfoEntities.size() <= adapterPosition) {
                        return;
                    }
                    roomInfoEntity = mRoomInfoEntities.get(adapterPosition);
                } else if (type == TOOM_TYPE_HUDONG) {//互动
                    if (hudongList == null || hudongList.size() <= adapterPosition) {
                        return;
                    }
                    roomInfoEntity = hudongList.get(adapterPosition);
                } else if (type == TOOM_TYPE_ZHIBO) {//直播
                    if (zhiboList == null || zhiboList.size() <= adapterPosition) {
                        return;
                    }
                    roomInfoEntity = zhiboList.get(adapterPosition);
                }
                if (menuPosition == 0) {
                    //编辑
                    Intent intent = new Intent(mContext, CreateRoomActivity.class);
                    intent.putExtra("roomType", roomInfoEntity.room_type);
                    intent.putExtra("roomId", roomInfoEntity.room_id);
                    intent.putExtra("roomName", roomInfoEntity.room_name);
                    intent.putExtra("roomEncryption", roomInfoEntity.room_encryption);
                    intent.putExtra("roomPsd", roomInfoEntity.room_password);
                    startActivity(intent);
                } else {
                    //删除
                    deleteDialog(roomInfoEntity);
                }
            }
        }
    };


    /**
     * Restarts as a first-page load: it clears the three shared lists, sets mPage to 1 and both
     * flags to false, then fetches. The adapter itself is left alone until page 1 arrives and
     * parseData's first-page branch replaces it.
     */
    private void refresh() {
        mRoomInfoEntities.clear();
        hudongList.clear();
        zhiboList.clear();
        mPage = 1;
        isLoadMore = false;
        isEnd = false;
        selectRoom();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //重新显示时重设状态栏
        if (!hidden && mImmersionBar != null) {
            // The status bar colour belongs to the window, so it is applied again each time this
            // fragment is shown after being hidden.
            mImmersionBar.init();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    /**
     * 初始化列表适配器
     *
     * @param roomInfoEntities
     */
    private void initAdapter(List<RoomInfoEntity> roomInfoEntities) {

        // An empty or null list shows the no-data view and returns without creating an adapter, so
        // any earlier adapter stays attached but hidden.
        if (roomInfoEntities == null || roomInfoEntities.size() == 0) {
            rlNodata.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
            return;
        } else {
            rlNodata.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
        }

        // The adapter receives the page's own temporary list, separate from the shared lists. Both
        // get the same later additions from parseData, which keeps positions aligned for the click
        // handlers.
        mQuickAdapter = new QuickAdapter(mContext, roomInfoEntities);
        mQuickAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);//添加加载动画
        mList.setAdapter(mQuickAdapter);
        // Passing mList lets the adapter watch scrolling and call onLoadMoreRequested when the end
        // of the list is reached.
        mQuickAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // isLoadMore must be true before selectRoom runs, so that the response is appended
                // rather than replacing the adapter and no loading dialog covers the list.
                isLoadMore = true;
                mPage++;
                selectRoom();
            }
        }, mList);

    }

    /**
     * 输入密码弹框
     */
    private void showDescription(String roomId) {
        // Asks for a room password in a custom dialog. An empty entry only shows a toast and keeps
        // the dialog open; any other text goes to loginRoom and closes the dialog. The text is not
        // checked locally, so the server's answer decides.
        View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_room_description, null);
        EditText description = (EditText) view.findViewById(R.id.et_description);
        TextView certain = (TextView) view.findViewById(R.id.tv_certain);
        final AlertDialog dialog = new AlertDialog.Builder(mContext, R.style.DescriptionDialog).setView(view).show();
        certain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pwd = description.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    loginRoom(roomId, pwd);//登陆教室
                    dialog.dismiss();
                }
            }
        });

    }


    /**
     * 获取房间列表
     */
    private void selectRoom() {

        // Offline, the request is skipped and the no-network view replaces the list. The refresh
        // spinner is stopped here because no doAfterTerminate runs on this path.
        if (PackageUtil.isNetWorkConnected(mContext)) {
            if (!isLoadMore) {
                // Load-more already shows the adapter's footer progress, so the blocking dialog is
                // only for first-page loads.
                showLoadingDialog("加载中...");
            }

            mList.setVisibility(View.VISIBLE);
            rlNodata.setVisibility(View.GONE);
            rlNonet.setVisibility(View.GONE);

            // The disposable is kept so onDestroyView can drop this request. userId is read as an
            // Integer with default 0 and sent as text; token defaults to an empty string.
            mSelectRoomDisposable = ApiClient.selectRoom((Integer) SPUtil.get(mContext, "userId", 0) + "",
                    mPage,
                    (String) SPUtil.get(mContext, "token", ""),
                    PackageUtil.getIMEI(mContext)
            ).subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doAfterTerminate(new Action() {
                        // Runs after either success or error, so the pull-to-refresh spinner stops
                        // and the dialog closes in both cases.
                        @Override
                        public void run() throws Exception {
                            mSwipeRefreshLayout.setRefreshing(false);
                            closeLoadingDialog();
                        }
                    })
                    .subscribe(new Consumer<String>() {
                                   @Override
                                   public void accept(@NonNull String body) throws Exception {
                                       // A body wrapped in square brackets is a room array;
                                       // anything else is read as a BaseResult and its error
                                       // message is shown. For example, "[]" parses to an empty
                                       // list: parseData turns that into the no-data view on a
                                       // first page, or into the end of the list on load-more.
                                       if (body.startsWith("[") && body.endsWith("]")) {
                                           List<RoomInfoEntity> infoEntities = mGson.fromJson(body, new TypeToken<List<RoomInfoEntity>>() {
                                           }.getType());
                                           parseData(infoEntities);
                                       } else {
                                           //获取失败
                                           BaseResult result = mGson.fromJson(body, BaseResult.class);
                                           showDialog(result.getErrormsg());
                                       }
                                   }
                               }
                            , new Consumer<Throwable>() {
                                @Override
                                public void accept(@NonNull Throwable throwable) throws Exception {
                                    // Network failures, and exceptions thrown while parsing in the
                                    // success consumer, are logged and shown as a toast; the lists
                                    // keep what they had.
                                    BuglyLog.e(TAG, "selectRoom error :" + throwable.getMessage());
                                    Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });

        } else {
            mList.setVisibility(View.GONE);
            rlNodata.setVisibility(View.GONE);
            rlNonet.setVisibility(View.VISIBLE);

            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 解析数据
     *
     * @param infoEntities
     */
    private void parseData(List<RoomInfoEntity> infoEntities) {
        // Both branches keep only rooms whose room_type is ROOM_TYPE_INRERACTION or
        // ROOM_TYPE_LIVE. Each kept room goes into the all list plus its own type list, and any
        // other type is dropped from all three.
        if (!isLoadMore) {//非加载更多时
            List<RoomInfoEntity> allListTemp;
            List<RoomInfoEntity> hudongListTemp;
            List<RoomInfoEntity> zhiboListTemp;
            // An empty first page shows the no-data view and leaves the shared lists and the
            // adapter untouched.
            if (infoEntities == null || infoEntities.size() == 0) {
                mList.setVisibility(View.GONE);
                rlNodata.setVisibility(View.VISIBLE);
                rlNonet.setVisibility(View.GONE);
            } else {
                allListTemp = new ArrayList<>();
                hudongListTemp = new ArrayList<>();
                zhiboListTemp = new ArrayList<>();

                for (int i = 0; i < infoEntities.size(); i++) {
                    int room_type = infoEntities.get(i).room_type;
                    if (room_type == RoomInfoEntity.ROOM_TYPE_INRERACTION) {//互动教室
                        allListTemp.add(infoEntities.get(i));
                        hudongListTemp.add(infoEntities.get(i));
                    } else if (room_type == RoomInfoEntity.ROOM_TYPE_LIVE) {//直播教室
                        allListTemp.add(infoEntities.get(i));
                        zhiboListTemp.add(infoEntities.get(i));
                    }
                }

                // The shared lists keep every room, while only the current column's temporary list
                // goes to the adapter. For example, a page of 3 interactive and 2 live rooms adds
                // 5 to mRoomInfoEntities, 3 to hudongList and 2 to zhiboList, and a type 2 column
                // shows just the 2 live rooms.
                mRoomInfoEntities.addAll(allListTemp);
                hudongList.addAll(hudongListTemp);
                zhiboList.addAll(zhiboListTemp);

                if (type == TOOM_TYPE_ALL) {
                    initAdapter(allListTemp);
                } else if (type == TOOM_TYPE_HUDONG) {
                    initAdapter(hudongListTemp);
                } else if (type == TOOM_TYPE_ZHIBO) {
                    initAdapter(zhiboListTemp);
                }

            }
        } else {
            //是否有数据
            List<RoomInfoEntity> allListTemp;
            List<RoomInfoEntity> hudongListTemp;
            List<RoomInfoEntity> zhiboListTemp;
            // An empty page ends paging. The footer switches to its no-more state, isEnd is set,
            // and mPage steps back so it names the last page that had rooms.
            if (infoEntities == null || infoEntities.size() == 0) {
                mQuickAdapter.loadMoreEnd();
                isEnd = true;
                mPage--;
            } else {
                allListTemp = new ArrayList<>();
                hudongListTemp = new ArrayList<>();
                zhiboListTemp = new ArrayList<>();
                for (int i = 0; i < infoEntities.size(); i++) {
                    int room_type = infoEntities.get(i).room_type;
                    if (room_type == RoomInfoEntity.ROOM_TYPE_INRERACTION) {//互动教室
                        allListTemp.add(infoEntities.get(i));
                        hudongListTemp.add(infoEntities.get(i));
                    } else if (room_type == RoomInfoEntity.ROOM_TYPE_LIVE) {//直播教室
                        allListTemp.add(infoEntities.get(i));
                        zhiboListTemp.add(infoEntities.get(i));
                    }
                }
                mRoomInfoEntities.addAll(allListTemp);
                hudongList.addAll(hudongListTemp);
                zhiboList.addAll(zhiboListTemp);

                // Appends only the current column's share. A page that has rooms but none of this
                // column's type appends nothing, yet still completes normally, so paging
                // continues.
                if (type == TOOM_TYPE_ALL) {
                    mQuickAdapter.addData(allListTemp);
                } else if (type == TOOM_TYPE_HUDONG) {
                    mQuickAdapter.addData(hudongListTemp);
                } else if (type == TOOM_TYPE_ZHIBO) {
                    mQuickAdapter.addData(zhiboListTemp);
                }
                // Clears the loading footer so the adapter can ask for the next page.
                mQuickAdapter.loadMoreComplete();//加载完成
            }
        }
    }

    /**
     * 登陆教室
     */
    private void loginRoom(String roomId, String pwd) {
        // Logs into a room with the given password, the stored token and the device IMEI. The
        // loading dialog closes after success or error alike.
        showLoadingDialog("进入房间中...");
        ApiClient.loginRoom(roomId,
                pwd,
                (String) SPUtil.get(mContext, "token", ""),
                PackageUtil.getIMEI(mContext)
        ).subscribeOn(Schedulers.io())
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

                                   // A body that is not a JSON object makes this constructor
                                   // throw. RxJava then routes the exception to the error consumer
                                   // below, which shows it as a toast.
                                   JSONObject jsonObject = new JSONObject(body);
                                   // Any body carrying an errorcode key counts as a failed login,
                                   // whatever its value; only a body without it is parsed as login
                                   // info.
                                   if (jsonObject.has("errorcode")) {
                                       BaseResult result = mGson.fromJson(body, BaseResult.class);
                                       showDialog(result.getErrormsg());
                                   } else {
                                       RoomLoginInfoEntity entity = mGson.fromJson(body, RoomLoginInfoEntity.class);

                                       Intent intent = new Intent(mContext, InteractionActivity.class);
                                       // This overload compiles only because RoomLoginInfoEntity
                                       // is Serializable or Parcelable. InteractionActivity reads
                                       // it back under this key.
                                       intent.putExtra("room_login_info", entity);
                                       startActivity(intent);
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable throwable) throws Exception {
                                BuglyLog.e(TAG, "loginRoom error :" + throwable.getMessage());
                                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });

    }

    /**
     * 删除弹框
     *
     * @param roomInfoEntity
     */
    private void deleteDialog(RoomInfoEntity roomInfoEntity) {

        // Confirms before deleting. Only callback position 0 calls deleteRoom; any other position
        // does nothing here.
        AlertView alertView = new AlertView.Builder()
                .setContext(getActivity())
                .setDestructive("确定")
                .setCancelText("取消")
                .setTitle("教室删除后不可恢复，\n你确定要删除此教室吗？")
                .setStyle(AlertView.Style.Alert)
                .setOthers(null)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {//点击了删除了按钮
                            deleteRoom(roomInfoEntity);
                        }
                    }
                })
                .build();
        alertView.show();
    }


    /**
     * 删除房间
     *
     * @param roomInfoEntity
     */
    private void deleteRoom(RoomInfoEntity roomInfoEntity) {
        // Deletes the room by id with the stored token and IMEI, then closes the loading dialog
        // whether the call succeeds or fails.
        showLoadingDialog("删除房间中...");
        ApiClient.deleteRoom(roomInfoEntity.room_id + "",
                (String) SPUtil.get(mContext, "token", ""),
                PackageUtil.getIMEI(mContext)
        ).subscribeOn(Schedulers.io())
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
                                   // Success is errorcode "0", which reloads from page 1 so the
                                   // deleted room disappears. A non-zero code shows the server
                                   // message as a toast, and a body without errorcode changes
                                   // nothing.
                                   if (jsonObject.has("errorcode")) {
                                       if (jsonObject.getString("errorcode").equals("0")) {
                                           refresh();
                                       } else {
                                           BaseResult result = mGson.fromJson(body, BaseResult.class);
                                           Toast.makeText(getActivity(), result.getErrormsg(), Toast.LENGTH_SHORT).show();
                                       }
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable throwable) throws Exception {
                                BuglyLog.e(TAG, "loginRoom error :" + throwable.getMessage());
                                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
    }

    /**
     * Shows msg in a one-button alert for server errors from the list and login requests. The
     * instance is kept in mAlertView so closeDialog can reach it.
     */
    private void showDialog(String msg) {
        mAlertView = new AlertView.Builder()
                .setContext(getActivity())
                .setDestructive("确定")
                .setTitle(msg)
                .setStyle(AlertView.Style.Alert)
                .setOthers(null)
                .build();
        mAlertView.show();
    }

    private void closeDialog() {
        if (mAlertView != null && mAlertView.isShowing()) {
            mAlertView.dismiss();
        }
    }

    /**
     * Reuses one dialog and only swaps its message, so overlapping requests share it and the first
     * close hides it for all of them.
     */
    private void showLoadingDialog(String msg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(mContext);
        }
        mLoadingDialog.setMessage(msg).show();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden, so every doAfterTerminate
     * can call it without checks.
     */
    private void closeLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @OnClick({R.id.tv_again, R.id.iv_bar_right, R.id.iv_bar_back})
    public void onViewClicked(View view) {
        // The retry button calls selectRoom directly, repeating the request with the current mPage
        // and isLoadMore rather than resetting them as refresh does.
        switch (view.getId()) {
            case R.id.tv_again:
                selectRoom();
                break;
            case R.id.iv_bar_back://扫描
                startActivity(new Intent(getActivity(), CaptureActivity.class));
                break;
            case R.id.iv_bar_right://搜索
                startActivity(new Intent(getActivity(), SearchRoomActivity.class));
                break;
        }
    }


    /**
     * 广播接收器
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both actions lead to refresh, so the list reloads from page 1 after a room is
            // created or its details change.
            if (action.equals("action_room_change_info")) {
                //修改教室信息刷新数据
                refresh();

            } else if (action.equals("action_room_create")) {
                refresh();
            }


        }
    };

    /**
     * The two action strings must match those used by whoever broadcasts room changes. The
     * receiver is registered on mContext during init on each onCreateView and removed only in
     * onDestroy.
     */
    public void registerBoradcastReceiver() {
        //注册广播
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("action_room_change_info");
        myIntentFilter.addAction("action_room_create");
        mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch keeps onDestroy from failing in that case.
        if (mBroadcastReceiver != null) {
            try {
                mContext.unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
    }

    /**
     * Set in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    /**
     * Latest room-list subscription, replaced on each selectRoom call that goes online and
     * disposed in onDestroyView.
     */
    private Disposable mSelectRoomDisposable;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A room list still on its way is dropped with the views it would fill; onCreateView
        // loads it again.
        if (mSelectRoomDisposable != null) {
            mSelectRoomDisposable.dispose();
        }
        // Disposing does not trigger doAfterTerminate, which runs only on completion or error, so
        // the loading dialog is closed here directly.
        closeLoadingDialog();

        // After this, the bound view fields no longer point at this view's widgets, so no later
        // callback should touch them.
        unbinder.unbind();
    }
}
