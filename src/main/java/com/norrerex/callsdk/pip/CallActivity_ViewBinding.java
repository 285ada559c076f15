/*
 * Links CallActivity's annotated view fields to the views in its inflated layout and clears them
 * again. The constructor looks each view up by id in source, and the lookup fails when a required
 * view is absent. unbind nulls the same fields and may run only once.
 */
package com.norrerex.callsdk.pip;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrerex.uisdk.R;
import com.norrerex.uisdk.ui.CircularImageView;

public class CallActivity_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; a null value marks the bindings as already released.
   */
  public CallActivity target;

  @UiThread
  public CallActivity_ViewBinding(CallActivity target, View source) {
    this.target = target;

    target.callOptionsView = Utils.findRequiredView(source, R.id.callOptionsView, "field 'callOptionsView'");
    target.callPickCancelView = Utils.findRequiredView(source, R.id.callPickOrCancelView, "field 'callPickCancelView'");
    // The typed lookup also checks that the view is of the expected class.
    target.ivUserImage = Utils.findRequiredViewAsType(source, R.id.user_image_view, "field 'ivUserImage'", CircularImageView.class);
    ImageView ivMinimize = Utils.findRequiredViewAsType(source, R.id.minimize, "field 'ivMinimize'", ImageView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.user_name_view, "field 'tvUserName'", TextView.class);
    target.tvCallStatus = Utils.findRequiredViewAsType(source, R.id.status, "field 'tvCallStatus'", Chronometer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CallActivity target = this.target;
    // target is nulled before the fields are cleared, so a second unbind throws instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.callOptionsView = null;
    target.callPickCancelView = null;
    target.ivUserImage = null;
    target.tvUserName = null;
    target.tvCallStatus = null;
  }
}
