/*
 * Binds InteractionActivity's room screen with ButterKnife. It looks up 24 fields in the window.
 * Thirteen of them are clickable icons whose debounced clicks all go to onViewClicked; the rest
 * are text, containers, the board's MyWebView, a RecyclerView and a CountdownView. The constructor
 * must run after the layout is set and before any field is used. unbind must run once, when the
 * activity is torn down, and it nulls every field and listener so the views and the activity can
 * be released.
 */
package tv.buka.android.ui.interaction;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.iwgang.countdownview.CountdownView;

import tv.buka.android.R;
import tv.buka.android.view.webView.MyWebView;

public class InteractionActivity_ViewBinding implements Unbinder {
  private InteractionActivity target;

  /**
   * These thirteen View fields exist only so unbind can remove the listeners set in the
   * constructor; keep one per clickable id.
   */
  private View ivSettingView;

  private View ivPenView;

  private View ivCharView;

  private View ivUsersView;

  private View ivMainView;

  private View ivFileView;

  private View ivCloseView;

  private View ivDeleteView;

  private View ivPreviousView;

  private View ivNextView;

  private View ivPhotoView;

  private View ivRollCallView;

  private View ivVoteView;

  @UiThread
  public InteractionActivity_ViewBinding(InteractionActivity target) {
    // Starts the search at the decor view, so ids anywhere in the window are found, including
    // outside the content layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InteractionActivity_ViewBinding(InteractionActivity target, View source) {
    // target is used by every listener below. Because it is not declared final here, the anonymous
    // classes rely on it never being reassigned in this constructor.
    this.target = target;

    View view;
    // Plain lookups like this one throw IllegalStateException if the id is missing or the view is
    // of a different class than asked for.
    target.mTvRoomId = Utils.findRequiredViewAsType(source, R.id.tv_room_id, "field 'mTvRoomId'", TextView.class);
    target.mLlUsers = Utils.findRequiredViewAsType(source, R.id.ll_users, "field 'mLlUsers'", LinearLayout.class);
    // Cast to the app's MyWebView, so the layout must declare that class at webview, not a plain
    // WebView.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", MyWebView.class);
    target.mRlRoomMenu = Utils.findRequiredViewAsType(source, R.id.rl_room_menu, "field 'mRlRoomMenu'", RelativeLayout.class);
    // Each clickable icon follows the same three steps: find the view, cast it into the field, and
    // keep it in a View field before attaching the listener.
    view = Utils.findRequiredView(source, R.id.iv_setting, "field 'mIvSetting' and method 'onViewClicked'");
    target.mIvSetting = Utils.castView(view, R.id.iv_setting, "field 'mIvSetting'", ImageView.class);
    ivSettingView = view;
    // A debounced click is dropped if another debounced click was handled and the main thread has
    // not yet posted back, so fast taps on two different icons also yield one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_pen, "field 'mIvPen' and method 'onViewClicked'");
    target.mIvPen = Utils.castView(view, R.id.iv_pen, "field 'mIvPen'", ImageView.class);
    ivPenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Only found and cast here; no adapter or layout manager is attached in this class.
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_char, "field 'mIvChar' and method 'onViewClicked'");
    target.mIvChar = Utils.castView(view, R.id.iv_char, "field 'mIvChar'", ImageView.class);
    ivCharView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_users, "field 'mIvUsers' and method 'onViewClicked'");
    target.mIvUsers = Utils.castView(view, R.id.iv_users, "field 'mIvUsers'", ImageView.class);
    ivUsersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_main, "field 'mIvMain' and method 'onViewClicked'");
    target.mIvMain = Utils.castView(view, R.id.iv_main, "field 'mIvMain'", ImageView.class);
    ivMainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mLlMenu = Utils.findRequiredViewAsType(source, R.id.ll_menu, "field 'mLlMenu'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_file, "field 'mIvFile' and method 'onViewClicked'");
    target.mIvFile = Utils.castView(view, R.id.iv_file, "field 'mIvFile'", ImageView.class);
    ivFileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'mIvClose' and method 'onViewClicked'");
    target.mIvClose = Utils.castView(view, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    ivCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_delete, "field 'mIvDelete' and method 'onViewClicked'");
    target.mIvDelete = Utils.castView(view, R.id.iv_delete, "field 'mIvDelete'", ImageView.class);
    ivDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // mTvPage is bound between the previous and next icons, which does not affect behaviour. Order
    // here only decides which missing view is reported first.
    target.mTvPage = Utils.findRequiredViewAsType(source, R.id.tv_page, "field 'mTvPage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_previous, "field 'mIvPrevious' and method 'onViewClicked'");
    target.mIvPrevious = Utils.castView(view, R.id.iv_previous, "field 'mIvPrevious'", ImageView.class);
    ivPreviousView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_next, "field 'mIvNext' and method 'onViewClicked'");
    target.mIvNext = Utils.castView(view, R.id.iv_next, "field 'mIvNext'", ImageView.class);
    ivNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The countdown field is read from calendar_view and mFlContext from fl_content. Field names
    // and ids differ, so search by id when editing the layout.
    target.mCountdownView = Utils.findRequiredViewAsType(source, R.id.calendar_view, "field 'mCountdownView'", CountdownView.class);
    target.mFlContext = Utils.findRequiredViewAsType(source, R.id.fl_content, "field 'mFlContext'", FrameLayout.class);
    // Both content holders are RelativeLayouts while fl_content is a FrameLayout, so changing a
    // container's class in the layout needs the matching cast here.
    target.mFlContentVideo = Utils.findRequiredViewAsType(source, R.id.fl_content_video, "field 'mFlContentVideo'", RelativeLayout.class);
    target.mRlContentWeb = Utils.findRequiredViewAsType(source, R.id.rl_content_web, "field 'mRlContentWeb'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_photo, "field 'mIvPhoto' and method 'onViewClicked'");
    target.mIvPhoto = Utils.castView(view, R.id.iv_photo, "field 'mIvPhoto'", ImageView.class);
    ivPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The id is lowercase iv_rollcall while the field is mIvRollCall; ButterKnife matches only by
    // id.
    view = Utils.findRequiredView(source, R.id.iv_rollcall, "field 'mIvRollCall' and method 'onViewClicked'");
    target.mIvRollCall = Utils.castView(view, R.id.iv_rollcall, "field 'mIvRollCall'", ImageView.class);
    ivRollCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // This is the last clickable binding. A new icon needs a View field, a binding block here and
    // two cleanup lines in unbind.
    view = Utils.findRequiredView(source, R.id.iv_vote, "field 'mIvVote' and method 'onViewClicked'");
    target.mIvVote = Utils.castView(view, R.id.iv_vote, "field 'mIvVote'", ImageView.class);
    ivVoteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InteractionActivity target = this.target;
    // Guards against a second unbind, which would otherwise dereference the View fields below
    // after they were nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binding itself stops referencing the activity.
    this.target = null;

    target.mTvRoomId = null;
    target.mLlUsers = null;
    target.mWebView = null;
    target.mRlRoomMenu = null;
    target.mIvSetting = null;
    target.mIvPen = null;
    target.mRecycler = null;
    target.mIvChar = null;
    target.mIvUsers = null;
    target.mIvMain = null;
    target.mLlMenu = null;
    target.mIvFile = null;
    target.mIvClose = null;
    target.mIvDelete = null;
    target.mTvPage = null;
    target.mIvPrevious = null;
    target.mIvNext = null;
    target.mCountdownView = null;
    target.mFlContext = null;
    target.mFlContentVideo = null;
    target.mRlContentWeb = null;
    target.mIvPhoto = null;
    target.mIvRollCall = null;
    target.mIvVote = null;

    // Each listener is removed while its View field still holds the view, and only then is that
    // field nulled; swapping the two lines would throw NullPointerException.
    ivSettingView.setOnClickListener(null);
    ivSettingView = null;
    ivPenView.setOnClickListener(null);
    ivPenView = null;
    ivCharView.setOnClickListener(null);
    ivCharView = null;
    ivUsersView.setOnClickListener(null);
    ivUsersView = null;
    ivMainView.setOnClickListener(null);
    ivMainView = null;
    ivFileView.setOnClickListener(null);
    ivFileView = null;
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
    ivDeleteView.setOnClickListener(null);
    ivDeleteView = null;
    ivPreviousView.setOnClickListener(null);
    ivPreviousView = null;
    ivNextView.setOnClickListener(null);
    ivNextView = null;
    ivPhotoView.setOnClickListener(null);
    ivPhotoView = null;
    ivRollCallView.setOnClickListener(null);
    ivRollCallView = null;
    ivVoteView.setOnClickListener(null);
    ivVoteView = null;
  }
}
