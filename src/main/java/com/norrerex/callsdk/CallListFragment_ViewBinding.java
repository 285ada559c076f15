/*
 * Binds the call list fragment's views from a root view into its fields and gives the retry view a
 * click listener. Every lookup is required, and a missing or wrongly typed view fails through
 * ButterKnife. unbind nulls those fields and detaches the retry listener. A second unbind throws.
 */
package com.norrerex.callsdk;

import app.call.RetryViewClickListener;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.shimmer.ShimmerFrameLayout;

public class CallListFragment_ViewBinding implements Unbinder {
  /**
   * Nulled at the start of unbind; a null value marks bindings as already cleared.
   */
  public CallListFragment target;

  /**
   * Held only so unbind can remove the listener attached to it.
   */
  public View retryView;

  @UiThread
  public CallListFragment_ViewBinding(final CallListFragment target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.pbUpdate = Utils.findRequiredViewAsType(source, R.id.update_progress, "field 'pbUpdate'", ProgressBar.class);
    // The retry view is looked up once, cast for tvRetry, kept for unbind, and then given a
    // listener holding this binding and the fragment.
    view = Utils.findRequiredView(source, R.id.retry, "field 'tvRetry' and method 'onRetryClick'");
    target.tvRetry = Utils.castView(view, R.id.retry, "field 'tvRetry'", TextView.class);
    retryView = view;
    view.setOnClickListener(new RetryViewClickListener(this, target));
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.noCallLogErrorView = Utils.findRequiredView(source, R.id.message_layout, "field 'noCallLogErrorView'");
    target.ivError = Utils.findRequiredViewAsType(source, R.id.error_icon, "field 'ivError'", ImageView.class);
    target.tvErrorMessage = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'tvErrorMessage'", TextView.class);
    target.shimmerViewContainer = Utils.findRequiredViewAsType(source, R.id.shimmer_view_container, "field 'shimmerViewContainer'", ShimmerFrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy is taken because this.target is cleared before the fragment's fields are nulled
    // through it.
    CallListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.pbUpdate = null;
    target.tvRetry = null;
    target.swipeRefreshLayout = null;
    target.noCallLogErrorView = null;
    target.ivError = null;
    target.tvErrorMessage = null;
    target.shimmerViewContainer = null;

    // Set by the constructor, so it is non-null on the first unbind after a successful
    // construction.
    retryView.setOnClickListener(null);
    retryView = null;
  }
}
