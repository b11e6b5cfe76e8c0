/*
 * Shows the signed-in user's nickname and round avatar, read from shared preferences, and opens
 * the profile edit screens or logs out. The profile is read again on resume and whenever the
 * fragment is shown again, and the status bar is restyled only while the fragment is visible.
 * Logging out ends the SDK connection, clears the stored session and restarts at the login screen
 * in a fresh task.
 */
package tv.buka.android.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.gyf.barlibrary.ImmersionBar;

import tv.buka.android.R;
import tv.buka.android.ui.login.LoginActivity;
import tv.buka.android.util.GlideApp;
import tv.buka.android.util.SPUtil;
import tv.buka.sdk.BukaSDKManager;

/**
 * "Mine" tab: the stored avatar and nickname, entries to the three modify screens and log out.
 * The modify screens only write SP, so the profile is read again whenever the tab becomes visible.
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    private ImageView mIvAvatar;
    private TextView mTvName;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        mIvAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        mTvName = (TextView) view.findViewById(R.id.tv_name);
        view.findViewById(R.id.tv_modify_avatar).setOnClickListener(this);
        view.findViewById(R.id.tv_modify_nickname).setOnClickListener(this);
        view.findViewById(R.id.tv_modify_password).setOnClickListener(this);
        view.findViewById(R.id.tv_logout).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showUserInfo();
        // A fragment hidden by its host still gets onResume, so the bar is styled only when this
        // fragment is not hidden.
        if (!isHidden()) {
            initBar();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment does not call onResume, so this path refreshes the profile and
        // the bar instead.
        if (!hidden) {
            showUserInfo();
            initBar();
        }
    }

    private void initBar() {
        ImmersionBar.with(this).statusBarColor(R.color.tabOn).statusBarDarkFont(false).fitsSystemWindows(true).init();
    }

    private void showUserInfo() {
        // A missing key reads as an empty string, so with no stored nickname the name shows blank.
        mTvName.setText((String) SPUtil.get(getContext(), "nickname", ""));
        // The default avatar is shown while loading and again if the load fails, for example for
        // an empty URL.
        GlideApp.with(this)
                .load((String) SPUtil.get(getContext(), "user_avatar", ""))
                .circleCrop()
                .priority(Priority.HIGH)
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into(mIvAvatar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_modify_avatar:
                startActivity(new Intent(getActivity(), ModifyAvatarActivity.class));
                break;
            case R.id.tv_modify_nickname:
                startActivity(new Intent(getActivity(), ModifyNicknameActivity.class));
                break;
            case R.id.tv_modify_password:
                startActivity(new Intent(getActivity(), ModifyPasswordActivity.class));
                break;
            case R.id.tv_logout:
                // Disconnects only when a connection exists, then clears the session before the
                // login screen starts.
                if (BukaSDKManager.getConnectManager().isConnect()) {
                    BukaSDKManager.getConnectManager().disconnect();
                }
                SPUtil.logout(getContext());
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // CLEAR_TASK together with NEW_TASK removes every activity in the task, including
                // this one, so going back from the login screen cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
        }
    }
}
