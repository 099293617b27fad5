/*
 * Connects the detail screen's views to the activity's fields by resource id, and clears them
 * again. The constructor must run once the layout is inflated, with source as the root view that
 * holds every id. unbind reverses it and may be called only once per binding.
 */
package me.welvelor.hummingbird.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welvelor.hummingbird.R;

public class DeviceDetailActivity_ViewBinding<T extends DeviceDetailActivity> implements Unbinder {
  protected T target;

  /**
   * Each lookup throws if the id is missing or the view is not of the given class, so a layout
   * change that drops or retypes one of these views fails here, at bind time.
   */
  public DeviceDetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.modify_name_image = Utils.findRequiredViewAsType(source, R.id.modify_name_image, "field 'modify_name_image'", ImageView.class);
    target.auth_image = Utils.findRequiredViewAsType(source, R.id.auth_image, "field 'auth_image'", ImageView.class);
    target.imageView8 = Utils.findRequiredViewAsType(source, R.id.imageView8, "field 'imageView8'", ImageView.class);
    target.device_information_image = Utils.findRequiredViewAsType(source, R.id.device_information_image, "field 'device_information_image'", ImageView.class);
    target.router_image = Utils.findRequiredViewAsType(source, R.id.router_image, "field 'router_image'", ImageView.class);
    target.layout_mac = Utils.findRequiredViewAsType(source, R.id.layout_mac, "field 'layout_mac'", RelativeLayout.class);
    target.mac_img = Utils.findRequiredViewAsType(source, R.id.img_mac, "field 'mac_img'", ImageView.class);
    target.tv_mac = Utils.findRequiredViewAsType(source, R.id.tv_mac, "field 'tv_mac'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so the binding cannot be cleared
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.modify_name_image = null;
    target.auth_image = null;
    target.imageView8 = null;
    target.device_information_image = null;
    target.router_image = null;
    target.layout_mac = null;
    target.mac_img = null;
    target.tv_mac = null;

    // Dropping the activity reference last lets the null check above detect any later unbind call.
    this.target = null;
  }
}
