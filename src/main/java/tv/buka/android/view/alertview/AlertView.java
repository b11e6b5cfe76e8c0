/*
 * Builds a dialog-like panel from a layout and adds it over the activity's content view instead of
 * opening a window. The constructor fills in the title and message, puts the panel at the bottom
 * for ActionSheet or in the center otherwise, and creates one button per label, each with a
 * position fixed at creation. show and dismiss add and remove the same root view under the content
 * frame, guarded by mShowing, and play the enter or exit animation chosen by gravity. Builder
 * collects the same arguments but never sets a message.
 */
package tv.buka.android.view.alertview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.buka.android.R;

/**
 * Alert or action sheet laid over the activity's content. Destructive buttons take positions from 0,
 * then the others; cancel reports -1. Any button dismisses the view, then calls the listener.
 */
public class AlertView {

    public enum Style { ActionSheet, Alert, Alert_Cross }

    private static final int CANCEL_POSITION = -1;

    private final Context mContext;
    private final OnItemClickListener mOnItemClickListener;
    private final ViewGroup mRootView;
    private final LinearLayout mContentContainer;
    private final Animation mInAnim;
    private final Animation mOutAnim;
    private ViewGroup mDecorView;
    private boolean mShowing;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        mContext = context;
        mOnItemClickListener = onItemClickListener;
        // The cast of the container's layout params below needs its parent in this layout to be a
        // FrameLayout.
        mRootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_alertview, null);
        mContentContainer = (LinearLayout) mRootView.findViewById(R.id.ll_alert);
        LinearLayout buttons = (LinearLayout) mRootView.findViewById(R.id.ll_alert_buttons);
        TextView tvTitle = (TextView) mRootView.findViewById(R.id.tv_alert_title);
        TextView tvMsg = (TextView) mRootView.findViewById(R.id.tv_alert_msg);
        if (title == null) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        // The message view is set visible only when a message is given; otherwise it keeps the
        // visibility the layout gives it.
        if (msg != null) {
            tvMsg.setText(msg);
            tvMsg.setVisibility(View.VISIBLE);
        }

        int gravity = style == Style.ActionSheet ? Gravity.BOTTOM : Gravity.CENTER;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mContentContainer.getLayoutParams();
        lp.gravity = gravity;
        // Alert_Cross gets a fixed 300dp width and no margins; the other styles keep the layout's
        // width, with 10dp margins for ActionSheet and 40dp for Alert.
        if (style == Style.Alert_Cross) {
            lp.width = dp(300);
        } else {
            int margin = dp(style == Style.ActionSheet ? 10 : 40);
            lp.setMargins(margin, margin, margin, margin);
        }

        List<String> items = new ArrayList<>();
        // Destructive labels are added to items first, so an index below destructiveCount marks a
        // destructive button.
        int destructiveCount = destructive == null ? 0 : destructive.length;
        if (destructive != null) items.addAll(Arrays.asList(destructive));
        if (others != null) items.addAll(Arrays.asList(others));
        // Buttons sit side by side only for the Alert styles when there are at most two buttons
        // counting cancel, for example one other label plus cancel. Three buttons, or any
        // ActionSheet, are stacked vertically.
        boolean horizontal = style != Style.ActionSheet && items.size() + (cancel == null ? 0 : 1) <= 2;
        LinearLayout row = buttons;
        if (horizontal) {
            row = new LinearLayout(context);
            buttons.addView(row);
        }
        for (int i = 0; i < items.size(); i++) {
            // Destructive buttons use the tabOn color and the rest use type_interaction; each
            // keeps its index i as the position it reports.
            addButton(row, items.get(i), i < destructiveCount ? R.color.tabOn : R.color.type_interaction, i, horizontal);
        }
        if (cancel != null) {
            // In an ActionSheet the cancel button goes in the outer container, below the button
            // list with an 8dp gap. In the Alert styles it takes the last place in the same row or
            // column.
            View v = addButton(style == Style.ActionSheet ? mContentContainer : row, cancel, R.color.grayTextColor,
                    CANCEL_POSITION, horizontal);
            if (style == Style.ActionSheet) {
                ((LinearLayout.LayoutParams) v.getLayoutParams()).setMargins(0, dp(8), 0, 0);
            }
        }

        // The enter and exit animations are looked up by gravity, with a flag for enter or exit.
        mInAnim = AnimationUtils.loadAnimation(context, AlertAnimateUtil.getAnimationResource(gravity, true));
        mOutAnim = AnimationUtils.loadAnimation(context, AlertAnimateUtil.getAnimationResource(gravity, false));
    }

    /**
     * Makes a 48dp-high text button that takes an equal share of the width when side by side and
     * fills the width when stacked. A one-pixel top margin, and a one-pixel left margin on every
     * side-by-side button after the first, leave thin gaps between buttons.
     */
    private View addButton(LinearLayout parent, String text, int colorRes, final int position, boolean horizontal) {
        TextView button = new TextView(mContext);
        button.setText(text);
        button.setTextSize(16);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(ContextCompat.getColor(mContext, colorRes));
        StateListDrawable background = new StateListDrawable();
        // The pressed state is added first because a StateListDrawable uses the first state that
        // matches, and the empty state set matches every state.
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xFFE5E5E5));
        background.addState(new int[0], new ColorDrawable(Color.WHITE));
        button.setBackground(background);
        LinearLayout.LayoutParams lp = horizontal
                ? new LinearLayout.LayoutParams(0, dp(48), 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        if (horizontal) {
            lp.setMargins(parent.getChildCount() == 0 ? 0 : 1, 1, 0, 0);
        } else {
            lp.setMargins(0, 1, 0, 0);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is dismissed before the listener runs, so the listener can show another
                // alert right away.
                dismiss();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(AlertView.this, position);
                }
            }
        });
        parent.addView(button, lp);
        return button;
    }

    private int dp(int value) {
        // Uses the same rounding as UIUtil.dip2px; for example 10dp at density 2.75 is 27.5, plus
        // 0.5, cast to 28.
        return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void show() {
        // A second show while already shown is ignored, so the root view is never added twice.
        if (mShowing) return;
        // The context must be an Activity, or this cast throws ClassCastException.
        mDecorView = (ViewGroup) ((Activity) mContext).findViewById(android.R.id.content);
        mDecorView.addView(mRootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mContentContainer.startAnimation(mInAnim);
        mShowing = true;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void dismiss() {
        // A dismiss before show, or a second dismiss, does nothing, so mDecorView is never used
        // while still null.
        if (!mShowing) return;
        mShowing = false;
        // A removed view that still runs an animation is drawn by its parent until the animation ends.
        mRootView.startAnimation(mOutAnim);
        mDecorView.removeView(mRootView);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String[] destructive;
        private String cancel;
        private String[] others;
        /**
         * Alert is the style used when setStyle is not called.
         */
        private Style style = Style.Alert;
        private OnItemClickListener onItemClickListener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDestructive(String... destructive) {
            this.destructive = destructive;
            return this;
        }

        public Builder setCancelText(String cancel) {
            this.cancel = cancel;
            return this;
        }

        public Builder setOthers(String[] others) {
            this.others = others;
            return this;
        }

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
            return this;
        }

        public AlertView build() {
            // The message argument is always null here.
            return new AlertView(title, null, cancel, destructive, others, context, style, onItemClickListener);
        }
    }
}
