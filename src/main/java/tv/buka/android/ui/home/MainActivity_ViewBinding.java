/*
 * Binds MainActivity's container and three clickable views with ButterKnife. Taps on the home tab,
 * the mine tab and the create icon all go to one onViewClicked, which tells them apart by the view
 * passed in. unbind nulls the fields and detaches the listeners, once.
 */
package tv.buka.android.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.buka.android.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Kept only so unbind can remove the click listener from this view.
   */
  private View tvHomeView;

  private View tvMineView;

  private View ivCreateView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // The fragment container gets no click handling; it is only looked up and cast to FrameLayout.
    target.mFragment = Utils.findRequiredViewAsType(source, R.id.fragment, "field 'mFragment'", FrameLayout.class);
    // Throws at bind time if tv_home is absent from the layout, so a renamed id fails at once
    // rather than leaving mTvHome null.
    view = Utils.findRequiredView(source, R.id.tv_home, "field 'mTvHome' and method 'onViewClicked'");
    target.mTvHome = Utils.castView(view, R.id.tv_home, "field 'mTvHome'", TextView.class);
    tvHomeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_mine, "field 'mTvMine' and method 'onViewClicked'");
    target.mTvMine = Utils.castView(view, R.id.tv_mine, "field 'mTvMine'", TextView.class);
    tvMineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_create, "field 'mIvCreate' and method 'onViewClicked'");
    target.mIvCreate = Utils.castView(view, R.id.iv_create, "field 'mIvCreate'", ImageView.class);
    ivCreateView = view;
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
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail the null check above.
    this.target = null;

    target.mFragment = null;
    target.mTvHome = null;
    target.mTvMine = null;
    target.mIvCreate = null;

    // Removing the listeners drops their references to the activity, so the views no longer keep
    // it alive.
    tvHomeView.setOnClickListener(null);
    tvHomeView = null;
    tvMineView.setOnClickListener(null);
    tvMineView = null;
    ivCreateView.setOnClickListener(null);
    ivCreateView = null;
  }
}
