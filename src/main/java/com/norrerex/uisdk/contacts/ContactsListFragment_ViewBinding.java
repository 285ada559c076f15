/*
 * Binds ContactsListFragment's view fields to views found by id in a layout, and wires the retry
 * view's click to the fragment's onRetryClick. The constructor fills the fields; unbind nulls each
 * one, detaches the retry listener and drops its own fragment reference, so a second unbind call
 * throws. The retry view is kept in its own field so that unbind can detach its listener.
 */
package com.norrerex.uisdk.contacts;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norrerex.uisdk.R;
import com.facebook.shimmer.ShimmerFrameLayout;

public class ContactsListFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, and its null check is what detects a repeated unbind.
   */
  public ContactsListFragment fragment;

  public View retryView;

  @UiThread
  public ContactsListFragment_ViewBinding(final ContactsListFragment fragment, View source) {
    this.fragment = fragment;

    // Each required lookup fails at bind time if its id is missing from the layout, and the quoted
    // text names the field in the error.
    fragment.errorView = Utils.findRequiredView(source, R.id.message_layout, "field 'errorView'");
    fragment.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    fragment.pbUpdate = Utils.findRequiredViewAsType(source, R.id.update_progress, "field 'pbUpdate'", ProgressBar.class);
    View view;
    // The retry view is both a field and a click target, so it is looked up once and then cast for
    // the field.
    view = Utils.findRequiredView(source, R.id.retry, "field 'tvRetry' and method 'onRetryClick'");
    fragment.tvRetry = Utils.castView(view, R.id.retry, "field 'tvRetry'", TextView.class);
    retryView = view;
    // The debouncing listener drops further clicks that arrive right after one it handled, so
    // rapid taps on retry call onRetryClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        fragment.onRetryClick();
      }
    });
    fragment.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    fragment.ivError = Utils.findRequiredViewAsType(source, R.id.error_icon, "field 'ivError'", ImageView.class);
    fragment.tvErrorMessage = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'tvErrorMessage'", TextView.class);
    fragment.shimmerTopContainer = Utils.findRequiredViewAsType(source, R.id.shimmer_top_container, "field 'shimmerTopContainer'", ShimmerFrameLayout.class);
    fragment.shimmerOnlineContainer = Utils.findRequiredViewAsType(source, R.id.shimmer_online_view_container, "field 'shimmerOnlineContainer'", ShimmerFrameLayout.class);
    fragment.shimmerHeaderContainer = Utils.findRequiredViewAsType(source, R.id.shimmer_header_container, "field 'shimmerHeaderContainer'", ShimmerFrameLayout.class);
    fragment.shimmerMainContainer = Utils.findRequiredViewAsType(source, R.id.shimmer_view_container, "field 'shimmerMainContainer'", ShimmerFrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactsListFragment fragment = this.fragment;
    // Clearing this.fragment first makes a second unbind call throw here instead of nulling the
    // fields again.
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    fragment.errorView = null;
    fragment.mRecyclerView = null;
    fragment.pbUpdate = null;
    fragment.tvRetry = null;
    fragment.swipeRefreshLayout = null;
    fragment.ivError = null;
    fragment.tvErrorMessage = null;
    fragment.shimmerTopContainer = null;
    fragment.shimmerOnlineContainer = null;
    fragment.shimmerHeaderContainer = null;
    fragment.shimmerMainContainer = null;

    retryView.setOnClickListener(null);
    retryView = null;
  }
}
