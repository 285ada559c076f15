/*
 * Copies the call-history screen's views from a root view into the activity's fields, and puts
 * click listeners on the voice-call, video-call, message and retry views. All lookups happen once,
 * in the constructor. A lookup whose id is absent or whose view has the wrong type fails through
 * ButterKnife, using the quoted description in its error. The four clickable views are also kept
 * in this object so that unbind can detach their listeners. unbind works once: it nulls every
 * bound field on the activity and the listener views, and any later call throws.
 */
package com.norrerex.callsdk;

import app.call.CallHistoryMessageClickListener;
import app.call.CallHistoryRetryClickListener;
import app.call.CallHistoryVideoCallClickListener;
import app.call.CallHistoryVoiceCallClickListener;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrerex.uisdk.ui.CircularImageView;
import com.facebook.shimmer.ShimmerFrameLayout;

public class CallHistoryActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled first thing in unbind, so a null value marks bindings as
   * already cleared.
   */
  public CallHistoryActivity target;

  /**
   * Kept only so unbind can remove the click listener set on this view; the same rule holds for
   * the three view fields below.
   */
  public View voiceCallView;

  public View videoCallView;

  public View messageView;

  public View retryView;

  @UiThread
  public CallHistoryActivity_ViewBinding(final CallHistoryActivity target, View source) {
    this.target = target;

    // Reused for each clickable view. Each one is found once, cast for the activity's field,
    // stored here for unbind, and only then given its listener. Each listener receives both this
    // binding and the activity.
    View view;
    target.headerView = Utils.findRequiredView(source, R.id.headerView, "field 'headerView'");
    target.callOptionsView = Utils.findRequiredView(source, R.id.call_options, "field 'callOptionsView'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The description names both the field and the method so that a missing view is reported
    // against both.
    view = Utils.findRequiredView(source, R.id.voice_call_icon, "field 'ivVoiceCall' and method 'onVoiceCallClick'");
    target.ivVoiceCall = Utils.castView(view, R.id.voice_call_icon, "field 'ivVoiceCall'", AppCompatImageView.class);
    voiceCallView = view;
    view.setOnClickListener(new CallHistoryVoiceCallClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.video_call_icon, "field 'ivVideoCall' and method 'onVideoCallClick'");
    target.ivVideoCall = Utils.castView(view, R.id.video_call_icon, "field 'ivVideoCall'", AppCompatImageView.class);
    videoCallView = view;
    view.setOnClickListener(new CallHistoryVideoCallClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.message_icon, "field 'ivMessage' and method 'onMessageClick'");
    target.ivMessage = Utils.castView(view, R.id.message_icon, "field 'ivMessage'", AppCompatImageView.class);
    messageView = view;
    view.setOnClickListener(new CallHistoryMessageClickListener(this, target));
    target.ivProfile = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'ivProfile'", CircularImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    target.tvSubTitle = Utils.findRequiredViewAsType(source, R.id.sub_title, "field 'tvSubTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.retry, "field 'tvRetry' and method 'onRetryClick'");
    target.tvRetry = Utils.castView(view, R.id.retry, "field 'tvRetry'", TextView.class);
    retryView = view;
    view.setOnClickListener(new CallHistoryRetryClickListener(this, target));
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.pbUpdate = Utils.findRequiredViewAsType(source, R.id.update_progress, "field 'pbUpdate'", ProgressBar.class);
    target.noCallHistoryErrorView = Utils.findRequiredView(source, R.id.message_layout, "field 'noCallHistoryErrorView'");
    target.ivError = Utils.findRequiredViewAsType(source, R.id.error_icon, "field 'ivError'", ImageView.class);
    target.tvErrorMessage = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'tvErrorMessage'", TextView.class);
    target.shimmerViewContainer = Utils.findRequiredViewAsType(source, R.id.shimmer_view_container, "field 'shimmerViewContainer'", ShimmerFrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy is taken because this.target is cleared before the activity's fields are nulled
    // through it.
    CallHistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerView = null;
    target.callOptionsView = null;
    target.toolbar = null;
    target.ivVoiceCall = null;
    target.ivVideoCall = null;
    target.ivMessage = null;
    target.ivProfile = null;
    target.tvTitle = null;
    target.tvSubTitle = null;
    target.tvRetry = null;
    target.mRecyclerView = null;
    target.swipeRefreshLayout = null;
    target.pbUpdate = null;
    target.noCallHistoryErrorView = null;
    target.ivError = null;
    target.tvErrorMessage = null;
    target.shimmerViewContainer = null;

    // These four views were all set by the constructor, so after one successful construction and a
    // single unbind they are non-null here. Clearing their listeners drops the listeners'
    // references to the binding and the activity.
    voiceCallView.setOnClickListener(null);
    voiceCallView = null;
    videoCallView.setOnClickListener(null);
    videoCallView = null;
    messageView.setOnClickListener(null);
    messageView = null;
    retryView.setOnClickListener(null);
    retryView = null;
  }
}
