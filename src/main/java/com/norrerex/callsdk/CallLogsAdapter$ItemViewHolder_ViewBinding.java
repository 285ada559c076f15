/*
 * Looks up the eight views of a call-row holder by id under the given source view and stores each
 * one, cast to its field's type, in the holder. unbind later sets the same fields to null.
 */
package com.norrerex.callsdk;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrerex.uisdk.ui.CircularImageView;

public class CallLogsAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  public CallLogsAdapter.ItemViewHolder target;

  @UiThread
  public CallLogsAdapter$ItemViewHolder_ViewBinding(CallLogsAdapter.ItemViewHolder target,
      View source) {
    // The holder is kept so unbind can reach it. unbind sets this field to null, which also marks
    // the bindings as cleared.
    this.target = target;

    // Each lookup is required, so the helper fails with the quoted field text when an id is
    // missing or holds another view type. A layout edit must keep these ids and types. The pairing
    // is crossed: chatMessage goes to tvCallStatus and callStatus goes to tvCallType.
    target.ivCallTypeIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'ivCallTypeIcon'", ImageView.class);
    target.ivProfile = Utils.findRequiredViewAsType(source, R.id.user_image, "field 'ivProfile'", CircularImageView.class);
    target.ivOnlineIcon = Utils.findRequiredViewAsType(source, R.id.online_icon, "field 'ivOnlineIcon'", CircularImageView.class);
    target.tvHeader = Utils.findRequiredViewAsType(source, R.id.header_text, "field 'tvHeader'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'tvTitle'", TextView.class);
    target.tvCallStatus = Utils.findRequiredViewAsType(source, R.id.chatMessage, "field 'tvCallStatus'", TextView.class);
    target.tvCallType = Utils.findRequiredViewAsType(source, R.id.callStatus, "field 'tvCallType'", TextView.class);
    target.tvCallTime = Utils.findRequiredViewAsType(source, R.id.conversationTime, "field 'tvCallTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CallLogsAdapter.ItemViewHolder target = this.target;
    // A second unbind throws instead of passing silently, because the first call already set
    // target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCallTypeIcon = null;
    target.ivProfile = null;
    target.ivOnlineIcon = null;
    target.tvHeader = null;
    target.tvTitle = null;
    target.tvCallStatus = null;
    target.tvCallType = null;
    target.tvCallTime = null;
  }
}
