/*
 * Binds LoginActivity's views with Butter Knife. The constructor finds each view by id under a
 * source view, casts it into the activity's field, and for six of them sets a debounced click
 * listener that forwards to target.onViewClicked. Those six views are also kept in this object's
 * own fields, so unbind can detach their listeners after the activity's fields are nulled. The
 * binding must be built after the activity's layout is set, and unbind may run only once.
 */
package tv.buka.android.ui.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.buka.android.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Kept only so unbind can remove the click listener, as with the other five view fields, because
   * the activity's own field is nulled first.
   */
  private View ivWeixinView;

  private View ivQqView;

  private View ivWeiboView;

  private View tvRegisterView;

  private View tvForgotPasswordView;

  private View btnLoginView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each required lookup throws with its quoted description if the id is missing under source, and
   * each cast throws if the view has another type; fields set before a failure stay set.
   */
  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_weixin, "field 'mIvWeixin' and method 'onViewClicked'");
    target.mIvWeixin = Utils.castView(view, R.id.iv_weixin, "field 'mIvWeixin'", ImageView.class);
    ivWeixinView = view;
    // A debounced listener ignores a click that comes before the main thread runs the re-enable
    // step posted after the previous click, so a fast double tap reaches onViewClicked once. All
    // six views share that one handler, which must tell them apart by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_qq, "field 'mIvQq' and method 'onViewClicked'");
    target.mIvQq = Utils.castView(view, R.id.iv_qq, "field 'mIvQq'", ImageView.class);
    ivQqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_weibo, "field 'mIvWeibo' and method 'onViewClicked'");
    target.mIvWeibo = Utils.castView(view, R.id.iv_weibo, "field 'mIvWeibo'", ImageView.class);
    ivWeiboView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_register, "field 'mTvRegister' and method 'onViewClicked'");
    target.mTvRegister = Utils.castView(view, R.id.tv_register, "field 'mTvRegister'", TextView.class);
    tvRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The phone and password fields, and mRelativeLayout below, get no listener, so each is found
    // and cast in one call and no view is kept for it.
    target.mTvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'mTvPhone'", EditText.class);
    target.mTvPwd = Utils.findRequiredViewAsType(source, R.id.tv_pwd, "field 'mTvPwd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_forgot_password, "field 'mTvForgotPassword' and method 'onViewClicked'");
    target.mTvForgotPassword = Utils.castView(view, R.id.tv_forgot_password, "field 'mTvForgotPassword'", TextView.class);
    tvForgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'mBtnLogin' and method 'onViewClicked'");
    target.mBtnLogin = Utils.castView(view, R.id.btn_login, "field 'mBtnLogin'", Button.class);
    btnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.relativeLayout, "field 'mRelativeLayout'", RelativeLayout.class);
  }

  /**
   * Copies and nulls target before clearing anything, so a second call fails the check with
   * IllegalStateException instead of touching cleared fields.
   */
  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvWeixin = null;
    target.mIvQq = null;
    target.mIvWeibo = null;
    target.mTvRegister = null;
    target.mTvPhone = null;
    target.mTvPwd = null;
    target.mTvForgotPassword = null;
    target.mBtnLogin = null;
    target.mRelativeLayout = null;

    ivWeixinView.setOnClickListener(null);
    ivWeixinView = null;
    ivQqView.setOnClickListener(null);
    ivQqView = null;
    ivWeiboView.setOnClickListener(null);
    ivWeiboView = null;
    tvRegisterView.setOnClickListener(null);
    tvRegisterView = null;
    tvForgotPasswordView.setOnClickListener(null);
    tvForgotPasswordView = null;
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
  }
}
