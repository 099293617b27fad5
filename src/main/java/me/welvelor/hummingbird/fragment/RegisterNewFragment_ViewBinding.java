/*
 * Holds the ButterKnife bindings for RegisterNewFragment: the constructor fills cbstatus and title
 * from the given root view, and it fails if either view is missing. unbind clears both fields and
 * may be called only once.
 */
package me.welvelor.hummingbird.fragment;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.widget.TitleBar;

public class RegisterNewFragment_ViewBinding<T extends RegisterNewFragment> implements Unbinder {
  protected T target;

  public RegisterNewFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.cbstatus = Utils.findRequiredViewAsType(source, R.id.ti_cbstatus, "field 'cbstatus'", CheckBox.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TitleBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cbstatus = null;
    target.title = null;

    this.target = null;
  }
}
