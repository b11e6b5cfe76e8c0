/*
 * Binds SearchRoomActivity's search box, cancel text, no-data panel and single result row with
 * ButterKnife. Only the cancel text and the result row are clickable. Both call onViewClicked, so
 * that method has to branch on the view's id. ivAvatar, tvName, tvContent, tvType, tvTime and
 * ivJiami are plain lookups with no listeners, and unbind clears every field once.
 */
package tv.buka.android.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.buka.android.R;

public class SearchRoomActivity_ViewBinding implements Unbinder {
  private SearchRoomActivity target;

  /**
   * Held for unbind, which removes this view's listener.
   */
  private View tvCancleView;

  private View rlResultView;

  @UiThread
  public SearchRoomActivity_ViewBinding(SearchRoomActivity target) {
    // Uses the decor view as the search root, so the content view must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchRoomActivity_ViewBinding(final SearchRoomActivity target, View source) {
    this.target = target;

    View view;
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_cancle, "field 'tvCancle' and method 'onViewClicked'");
    target.tvCancle = Utils.castView(view, R.id.tv_cancle, "field 'tvCancle'", TextView.class);
    tvCancleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Required like every lookup here: if the layout lacks rl_nodata, binding throws an
    // IllegalStateException.
    target.rlNodata = Utils.findRequiredViewAsType(source, R.id.rl_nodata, "field 'rlNodata'", RelativeLayout.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.ivJiami = Utils.findRequiredViewAsType(source, R.id.iv_jiami, "field 'ivJiami'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_result, "field 'rlResult' and method 'onViewClicked'");
    target.rlResult = Utils.castView(view, R.id.rl_result, "field 'rlResult'", RelativeLayout.class);
    rlResultView = view;
    // Debounced, so a quick double tap on the result row calls onViewClicked once.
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
    SearchRoomActivity target = this.target;
    // Fails loudly on a second call, since the fields were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSearch = null;
    target.tvCancle = null;
    target.rlNodata = null;
    target.ivAvatar = null;
    target.tvName = null;
    target.tvContent = null;
    target.tvType = null;
    target.tvTime = null;
    target.ivJiami = null;
    target.rlResult = null;

    // Each view is detached before its reference is dropped; the order matters because
    // setOnClickListener needs the view still referenced.
    tvCancleView.setOnClickListener(null);
    tvCancleView = null;
    rlResultView.setOnClickListener(null);
    rlResultView = null;
  }
}
