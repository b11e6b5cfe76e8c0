/*
 * Binds CreateRoomActivity's views with ButterKnife. The constructor finds each required view by
 * id, casts it into the activity's field and routes the back and finish buttons to onViewClicked;
 * unbind undoes all of that, once. The View fields hold the clicked views so their listeners can
 * be removed.
 */
package tv.buka.android.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.buka.android.R;

public class CreateRoomActivity_ViewBinding implements Unbinder {
  private CreateRoomActivity target;

  private View ivBarBackView;

  private View btnFinishView;

  @UiThread
  public CreateRoomActivity_ViewBinding(CreateRoomActivity target) {
    // Searches the whole window from the decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateRoomActivity_ViewBinding(final CreateRoomActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, and castView throws if the
    // view is not an ImageView, so the layout and the fields must change together.
    view = Utils.findRequiredView(source, R.id.iv_bar_back, "field 'ivBarBack' and method 'onViewClicked'");
    target.ivBarBack = Utils.castView(view, R.id.iv_bar_back, "field 'ivBarBack'", ImageView.class);
    ivBarBackView = view;
    // The debouncing listener ignores further clicks until the main thread has posted back after
    // the last one, so a double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvBarTitle = Utils.findRequiredViewAsType(source, R.id.tv_bar_title, "field 'tvBarTitle'", TextView.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.switch1 = Utils.findRequiredViewAsType(source, R.id.switch1, "field 'switch1'", Switch.class);
    target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_finish, "field 'btnFinish' and method 'onViewClicked'");
    target.btnFinish = Utils.castView(view, R.id.btn_finish, "field 'btnFinish'", Button.class);
    btnFinishView = view;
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
    CreateRoomActivity target = this.target;
    // A second unbind throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBarBack = null;
    target.tvBarTitle = null;
    target.etName = null;
    target.switch1 = null;
    target.etPwd = null;
    target.btnFinish = null;

    ivBarBackView.setOnClickListener(null);
    ivBarBackView = null;
    btnFinishView.setOnClickListener(null);
    btnFinishView = null;
  }
}
