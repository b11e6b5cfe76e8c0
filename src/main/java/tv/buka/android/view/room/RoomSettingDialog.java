/*
 * Shows a room settings dialog at the bottom of the screen, with video and audio switches, front
 * and rear camera choices and an exit entry. Each toggle is passed straight to the caller's
 * CheckedChangeListener together with the view that changed, so the caller decides what each
 * control means. The camera buttons also recolour their own text. Exit notifies the listener and
 * then closes the dialog. The dialog is built once in the constructor and can be reshown through
 * show.
 */
package tv.buka.android.view.room;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import tv.buka.android.R;

public class RoomSettingDialog {
    private final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    private Context mContext;
    private CheckedChangeListener mListener;
    private AlertDialog mDialog;

    private Switch mSbVideo;
    private Switch mSbAudio;
    private RadioButton mRbFront;
    private RadioButton mRbAfter;
    private TextView mTvExit;

    /**
     * The context is cast to Activity to reach its content frame, so any other Context type throws
     * ClassCastException here.
     */
    public RoomSettingDialog(Context context, CheckedChangeListener listener) {
        mContext = context;
        mListener = listener;

        ViewGroup root = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        // Inflating against the content frame without attaching it lets the layout's root
        // parameters resolve against a real parent.
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_room_setting_dialog, root, false);
        mSbVideo = (Switch) contentView.findViewById(R.id.sb_video);
        mSbAudio = (Switch) contentView.findViewById(R.id.sb_audio);
        mRbFront = (RadioButton) contentView.findViewById(R.id.rb_front);
        mRbAfter = (RadioButton) contentView.findViewById(R.id.rb_after);
        mTvExit = (TextView) contentView.findViewById(R.id.tv_exit);
        mDialog = new AlertDialog.Builder(context, R.style.DescriptionDialog)
                .setCancelable(true)
                .setView(contentView)
                .create();
        // Window gravity and animation are set on the created dialog so it enters from, and stays
        // against, the bottom edge.
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_anim);
        init();
    }

    private void init() {
        // Both switches pass the raw state on unchanged. The listener tells them apart by the view
        // it receives.
        mSbVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mListener.onCheckedChangeView(compoundButton, b);
            }
        });
        mSbAudio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mListener.onCheckedChangeView(compoundButton, b);
            }
        });

        // Runs on both check and uncheck. Checked text turns white, unchecked text turns blue, and
        // the listener receives either state.
        mRbFront.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mRbFront.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    mRbFront.setTextColor(Color.parseColor("#16a7e9"));
                }
                mListener.onCheckedChangeView(compoundButton, b);
            }
        });

        mRbAfter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mRbAfter.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    mRbAfter.setTextColor(Color.parseColor("#16a7e9"));
                }
                mListener.onCheckedChangeView(compoundButton, b);
            }
        });

        // onExitClick runs before dismiss, so the listener sees the dialog while it is still
        // showing.
        mTvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onExitClick();
                mDialog.dismiss();
            }
        });
    }

    /**
     * Showing is skipped while the dialog is already visible, so repeated calls do not stack.
     */
    public void show() {
        if (null != mDialog && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * Receiver for every control change and for exit. The constructor stores it without a check,
     * and each handler calls it directly.
     */
    public interface CheckedChangeListener {
        void onCheckedChangeView(View view, boolean checked);

        void onExitClick();
    }
}
