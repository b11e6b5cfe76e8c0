/*
 * Binds ModifyAvatarActivity's views with Butter Knife. The back icon, the title and the
 * modify-avatar text get debounced click listeners that all forward to target.onViewClicked, and
 * the avatar image is bound with no listener. The three clickable views are kept here so unbind
 * can detach their listeners after it nulls the activity's fields. unbind may run only once.
 */
package tv.buka.android.ui.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.buka.android.R;

public class ModifyAvatarActivity_ViewBinding implements Unbinder {
  private ModifyAvatarActivity target;

  private View ivBarBackView;

  private View tvBarTitleView;

  private View tvModifyAvatarView;

  /**
   * Uses the window's decor view as the lookup root, so it must be called after the layout is set.
   */
  @UiThread
  public ModifyAvatarActivity_ViewBinding(ModifyAvatarActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ModifyAvatarActivity_ViewBinding(final ModifyAvatarActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_bar_back, "field 'mIvBarBack' and method 'onViewClicked'");
    target.mIvBarBack = Utils.castView(view, R.id.iv_bar_back, "field 'mIvBarBack'", ImageView.class);
    ivBarBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The title also forwards taps to onViewClicked, which tells it apart from the back and modify
    // views by the view passed in.
    view = Utils.findRequiredView(source, R.id.tv_bar_title, "field 'mTvBarTitle' and method 'onViewClicked'");
    target.mTvBarTitle = Utils.castView(view, R.id.tv_bar_title, "field 'mTvBarTitle'", TextView.class);
    tvBarTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mIvAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mIvAvatar'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_modify_avatar, "field 'mTvModifyAvatar' and method 'onViewClicked'");
    target.mTvModifyAvatar = Utils.castView(view, R.id.tv_modify_avatar, "field 'mTvModifyAvatar'", TextView.class);
    tvModifyAvatarView = view;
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
    // Nulling target before clearing anything makes a second call throw IllegalStateException
    // rather than touch cleared views.
    ModifyAvatarActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvBarBack = null;
    target.mTvBarTitle = null;
    target.mIvAvatar = null;
    target.mTvModifyAvatar = null;

    ivBarBackView.setOnClickListener(null);
    ivBarBackView = null;
    tvBarTitleView.setOnClickListener(null);
    tvBarTitleView = null;
    tvModifyAvatarView.setOnClickListener(null);
    tvModifyAvatarView = null;
  }
}
