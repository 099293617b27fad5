/*
 * Connects RLFragment's three view fields to views found in source and sends clicks on the
 * register and login buttons to RLFragment.OnClick through DebouncingOnClickListener. The
 * constructor fails through Utils when a required id is missing or has the wrong type. unbind
 * reverses every assignment and can succeed only once.
 */
package me.welvelor.hummingbird.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.welvelor.hummingbird.R;

public class RLFragment_ViewBinding<T extends RLFragment> implements Unbinder {
  protected T target;

  /**
   * Both button views are kept so that unbind can remove their click listeners.
   */
  private View registerView;

  private View loginView;

  public RLFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ti_btn_register, "field 'btn_register' and method 'OnClick'");
    target.btn_register = Utils.castView(view, R.id.ti_btn_register, "field 'btn_register'", Button.class);
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Both buttons call the same OnClick, which tells them apart by view id.
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ti_btn_login, "field 'btn_login' and method 'OnClick'");
    target.btn_login = Utils.castView(view, R.id.ti_btn_login, "field 'btn_login'", Button.class);
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.app_bar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'app_bar'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btn_register = null;
    target.btn_login = null;
    target.app_bar = null;

    // Removing the listeners stops the views from keeping a reference to the fragment.
    registerView.setOnClickListener(null);
    registerView = null;
    loginView.setOnClickListener(null);
    loginView = null;

    this.target = null;
  }
}
