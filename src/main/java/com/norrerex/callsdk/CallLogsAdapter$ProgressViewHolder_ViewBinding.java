/*
 * Looks up the progress bar and retry text of a load-more row by id and stores them in the holder.
 * unbind sets both to null and throws if the bindings were already cleared.
 */
package com.norrerex.callsdk;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CallLogsAdapter$ProgressViewHolder_ViewBinding implements Unbinder {
  public CallLogsAdapter.ProgressViewHolder target;

  @UiThread
  public CallLogsAdapter$ProgressViewHolder_ViewBinding(CallLogsAdapter.ProgressViewHolder target,
      View source) {
    this.target = target;

    // Both lookups are required, so the layout must keep these ids with these view types.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.tvRetry = Utils.findRequiredViewAsType(source, R.id.load_more_retry, "field 'tvRetry'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CallLogsAdapter.ProgressViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.tvRetry = null;
  }
}
