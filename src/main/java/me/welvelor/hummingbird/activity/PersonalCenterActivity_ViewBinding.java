/*
 * Binds the personal center screen's views and click handlers to the activity, and releases them.
 * The constructor fills the activity's view fields by resource id. It also registers debouncing
 * click listeners on the location, age and name views. All three listeners forward the clicked
 * view to the activity's single onClick. unbind nulls the fields, detaches those listeners and can
 * run only once.
 */
package me.welvelor.hummingbird.activity;

import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.welvelor.hummingbird.R;

public class PersonalCenterActivity_ViewBinding<T extends PersonalCenterActivity> implements Unbinder {
  protected T target;

  /**
   * The three view fields keep the clickable views so unbind can remove their listeners. The age
   * and name views have no field on the activity.
   */
  private View view2131755758;

  private View view2131755462;

  private View view2131755457;

  public PersonalCenterActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.img_bind_qq = Utils.findRequiredViewAsType(source, R.id.img_bind_qq, "field 'img_bind_qq'", ImageView.class);
    target.img_bind_wechat = Utils.findRequiredViewAsType(source, R.id.img_bind_wechat, "field 'img_bind_wechat'", ImageView.class);
    target.img_bind_sina = Utils.findRequiredViewAsType(source, R.id.img_bind_sina, "field 'img_bind_sina'", ImageView.class);
    target.img_bind_twitter = Utils.findRequiredViewAsType(source, R.id.img_bind_twitter, "field 'img_bind_twitter'", ImageView.class);
    target.img_bind_google = Utils.findRequiredViewAsType(source, R.id.img_bind_google, "field 'img_bind_google'", ImageView.class);
    target.img_bind_facebook = Utils.findRequiredViewAsType(source, R.id.img_bind_facebook, "field 'img_bind_facebook'", ImageView.class);
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
    // One lookup serves both the activity field and the click listener. castView then checks the
    // view's type against TextView.
    view = Utils.findRequiredView(source, R.id.tv_user_location, "field 'tv_user_location' and method 'onClick'");
    target.tv_user_location = Utils.castView(view, R.id.tv_user_location, "field 'tv_user_location'", TextView.class);
    view2131755758 = view;
    // The listener captures the final target, so each click reaches the activity until unbind
    // removes the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.title, "field 'appBarLayout'", AppBarLayout.class);
    target.user_center_bind_line = Utils.findRequiredViewAsType(source, R.id.user_center_bind_line, "field 'user_center_bind_line'", ImageView.class);
    // Only a listener is attached here. The view is looked up solely to receive clicks.
    view = Utils.findRequiredView(source, R.id.tv_user_age, "method 'onClick'");
    view2131755462 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_user_name, "method 'onClick'");
    view2131755457 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throws if bindings were already cleared, which keeps unbind to a single call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.img_bind_qq = null;
    target.img_bind_wechat = null;
    target.img_bind_sina = null;
    target.img_bind_twitter = null;
    target.img_bind_google = null;
    target.img_bind_facebook = null;
    target.tv_status = null;
    target.tv_user_location = null;
    target.appBarLayout = null;
    target.user_center_bind_line = null;

    // Listeners are detached before the references are nulled. Otherwise a detached view could
    // still call back into a cleared activity.
    view2131755758.setOnClickListener(null);
    view2131755758 = null;
    view2131755462.setOnClickListener(null);
    view2131755462 = null;
    view2131755457.setOnClickListener(null);
    view2131755457 = null;

    this.target = null;
  }
}
