/*
 * Wires VideoService's view fields and button clicks to the call layout, and undoes that wiring on
 * unbind. The constructor resolves each required view by id in source and casts it where the field
 * is typed. Each clickable view is also kept in a field of this binding and given a listener built
 * from this binding and the service. unbind first nulls the service's fields, then uses the
 * binding's own references to detach the listeners and drop the views. A second unbind throws.
 */
package com.norrerex.callsdk.pip;

import app.call.pip.OnCancelClickListener;
import app.call.pip.OnHangupClickListener;
import app.call.pip.OnPickClickListener;
import app.call.pip.OnSpeakerClickListener;
import app.call.pip.CameraFlipClickListener;
import app.call.pip.MicrophoneClickListener;
import app.call.pip.MinimizeClickListener;
import app.call.pip.RemoteVideoClickListener;
import app.call.pip.VideoToggleClickListener;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrerex.callsdk.R;
import com.norrerex.uisdk.ui.CircularImageView;

public class VideoService_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a second call checks it and throws.
   */
  public VideoService target;

  /**
   * These fields hold the clickable views so unbind can still reach them after the service's
   * fields are nulled.
   */
  public View remoteVideoContainer;

  public View minimizeView;

  public View muteButton;

  public View cameraFlipButton;

  public View videoToggleButton;

  public View cancelCallButton;

  public View hangUpButton;

  public View speakerButton;

  public View pickUpButton;

  @UiThread
  public VideoService_ViewBinding(final VideoService target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.activity_call_main, "field 'mainView'");
    target.callOptionsView = Utils.findRequiredView(source, R.id.callOptionsView, "field 'callOptionsView'");
    target.callPickCancelView = Utils.findRequiredView(source, R.id.callPickOrCancelView, "field 'callPickCancelView'");
    target.flLocalVideoView = Utils.findRequiredViewAsType(source, R.id.local_video_view_container, "field 'flLocalVideoView'", FrameLayout.class);
    // Clickable views follow one pattern: look up the plain View, cast it into the typed service
    // field, keep it here, then attach its listener. The message names both the field and the
    // click method for the error on a missing view.
    view = Utils.findRequiredView(source, R.id.remote_video_view_container, "field 'flRemoteVideoView' and method 'onRemoteVideoScreenClicked'");
    target.flRemoteVideoView = Utils.castView(view, R.id.remote_video_view_container, "field 'flRemoteVideoView'", FrameLayout.class);
    remoteVideoContainer = view;
    // Each listener gets both the binding and the service.
    view.setOnClickListener(new RemoteVideoClickListener(this, target));
    target.ivUserImage = Utils.findRequiredViewAsType(source, R.id.user_image_view, "field 'ivUserImage'", CircularImageView.class);
    view = Utils.findRequiredView(source, R.id.minimize, "field 'ivMinimize' and method 'onMinimizeClicked'");
    target.ivMinimize = Utils.castView(view, R.id.minimize, "field 'ivMinimize'", ImageView.class);
    minimizeView = view;
    view.setOnClickListener(new MinimizeClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.callMute, "field 'ivMuteUnMute' and method 'onMicroPhoneOnOffClicked'");
    target.ivMuteUnMute = Utils.castView(view, R.id.callMute, "field 'ivMuteUnMute'", ImageView.class);
    muteButton = view;
    view.setOnClickListener(new MicrophoneClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.cameraFlip, "field 'ivCameraFlip' and method 'onCameraFlipClicked'");
    target.ivCameraFlip = Utils.castView(view, R.id.cameraFlip, "field 'ivCameraFlip'", ImageView.class);
    cameraFlipButton = view;
    view.setOnClickListener(new CameraFlipClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.enableVideo, "field 'ivVideoEnableDisable' and method 'onVideoEnableDisable'");
    target.ivVideoEnableDisable = Utils.castView(view, R.id.enableVideo, "field 'ivVideoEnableDisable'", ImageView.class);
    videoToggleButton = view;
    view.setOnClickListener(new VideoToggleClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.callCancel, "field 'ivCancelCall' and method 'onCallCancelClicked'");
    target.ivCancelCall = Utils.castView(view, R.id.callCancel, "field 'ivCancelCall'", ImageView.class);
    cancelCallButton = view;
    view.setOnClickListener(new OnCancelClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.callHangUp, "field 'ivCallHangUp' and method 'onCallHangupClicked'");
    target.ivCallHangUp = Utils.castView(view, R.id.callHangUp, "field 'ivCallHangUp'", ImageView.class);
    hangUpButton = view;
    view.setOnClickListener(new OnHangupClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.speaker, "field 'ivSpeaker' and method 'onSpeakerOnOffClick'");
    target.ivSpeaker = Utils.castView(view, R.id.speaker, "field 'ivSpeaker'", ImageView.class);
    speakerButton = view;
    view.setOnClickListener(new OnSpeakerClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.callPickUp, "field 'ivCallPickUp' and method 'onCallPickClicked'");
    target.ivCallPickUp = Utils.castView(view, R.id.callPickUp, "field 'ivCallPickUp'", ImageView.class);
    pickUpButton = view;
    view.setOnClickListener(new OnPickClickListener(this, target));
    // The name, helper text and status views take no click listener, so they need no binding
    // field.
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.user_name_view, "field 'tvUserName'", TextView.class);
    target.helperText = Utils.findRequiredViewAsType(source, R.id.helper_text, "field 'helperText'", TextView.class);
    target.tvCallStatus = Utils.findRequiredViewAsType(source, R.id.status, "field 'tvCallStatus'", Chronometer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoService target = this.target;
    // Clearing target first makes a second call throw IllegalStateException at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.callOptionsView = null;
    target.callPickCancelView = null;
    target.flLocalVideoView = null;
    target.flRemoteVideoView = null;
    target.ivUserImage = null;
    target.ivMinimize = null;
    target.ivMuteUnMute = null;
    target.ivCameraFlip = null;
    target.ivVideoEnableDisable = null;
    target.ivCancelCall = null;
    target.ivCallHangUp = null;
    target.ivSpeaker = null;
    target.ivCallPickUp = null;
    target.tvUserName = null;
    target.helperText = null;
    target.tvCallStatus = null;

    // Listeners are detached through the binding's own references, because the service fields
    // above are already null; afterwards the binding holds no views.
    remoteVideoContainer.setOnClickListener(null);
    remoteVideoContainer = null;
    minimizeView.setOnClickListener(null);
    minimizeView = null;
    muteButton.setOnClickListener(null);
    muteButton = null;
    cameraFlipButton.setOnClickListener(null);
    cameraFlipButton = null;
    videoToggleButton.setOnClickListener(null);
    videoToggleButton = null;
    cancelCallButton.setOnClickListener(null);
    cancelCallButton = null;
    hangUpButton.setOnClickListener(null);
    hangUpButton = null;
    speakerButton.setOnClickListener(null);
    speakerButton = null;
    pickUpButton.setOnClickListener(null);
    pickUpButton = null;
  }
}
