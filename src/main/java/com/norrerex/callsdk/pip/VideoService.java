/*
 * Runs a voice or video call as an overlay window drawn over other apps, driving an RtcEngine
 * session and keeping the stored call model in CallInfoStore in step with the screen. onCreate
 * reads that model, stops at once if it has no call type or channel name, subscribes to the call's
 * topics, binds the inflated layout and adds it to the WindowManager. Setting CallManager's
 * callListUpdater to this service routes engine callbacks here; topic messages arrive in
 * onRealTimeDataUpdate, and click handlers, engine callbacks and topic events all end in endCall
 * or in the window resizing between full screen and a small draggable box. onDestroy undoes the
 * registrations, and the static accessors at the end give the helper listeners, tasks and
 * receivers access to this state.
 */
package com.norrerex.callsdk.pip;

import app.call.CallManager;
import app.calls.list.callbacks.CallListListener;
import app.calls.list.callbacks.CallListUpdater;
import app.calls.list.model.VoiceVideoCallModel;
import app.calls.api.CallApiClient;
import app.call.pip.BackKeyListener;
import app.call.pip.CallActionConsumer;
import app.call.pip.CallAudioStateReceiver;
import app.call.pip.CallEventHelper;
import app.call.pip.CallTimerTickListener;
import app.call.pip.CallUpdatePublisher;
import app.call.pip.DragTouchListener;
import app.call.pip.ReattachLocalViewTask;
import app.call.pip.RefreshCallStateTask;
import app.call.pip.RingingStatusTask;
import app.call.pip.RxEventBus;
import app.call.pip.SendAcceptTask;
import app.call.pip.SendInviteTask;
import app.call.pip.SendReceivedTask;
import app.call.pip.SetRemoteViewVisibilityTask;
import app.call.pip.ShowRejectToastTask;
import app.call.pip.UpdateCallTimerTask;
import app.call.pip.VideoServiceHolderListener;
import app.call.receiver.ConnectivityReceiver;
import app.sdk.call.store.CallInfoStore;
import sdk.api.network.mqtt.support.ConnectionHandlerSupport;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.apisdk.model.User;
import com.norrerex.apisdk.network.mqtt.NorrerexConnectionHandler;
import com.norrerex.apisdk.utils.Logcat;
import com.norrerex.callsdk.NorrerexCall;
import com.norrerex.callsdk.R;
import com.norrerex.callsdk.R2;
import com.norrerex.uisdk.NorrerexMainActivity;
import com.norrerex.uisdk.ui.CircularImageView;
import com.norrerex.uisdk.utils.NorrerexUtils;
import com.norrerex.uisdk.utils.GlobalFunctionsUtil;
import com.norrerex.uisdk.utils.ImageLoader;
import com.norrerex.uisdk.utils.PermissionsUtils;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.reactivex.disposables.Disposable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class VideoService extends Service implements NorrerexConnectionHandler, CallListUpdater, CallListListener {

    /**
     * Wired-headset plug and two Bluetooth headset broadcasts; onCreate adds every one to the
     * filter it registers for callStateReceiver.
     */
    public static final String[] audioRouteActions = {
            Intent.ACTION_HEADSET_PLUG,
            "android.bluetooth.headset.action.STATE_CHANGED",
            "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED"
    };
    /**
     * Chosen in onCreate: TYPE_PHONE below API 26 (O), TYPE_APPLICATION_OVERLAY from 26 on. The
     * full-screen and the small window params both use it.
     */
    public static int windowType;
    public Context appContext;
    /**
     * Overwritten from the stored model in onCreate; the rest of the class branches on the exact
     * strings "voice" and "video".
     */
    public String callType = "voice";

    public ConnectivityReceiver connectivityReceiver;
    public ScreenStateReceiver screenReceiver;
    /**
     * Read when the instance is constructed, before onCreate runs.
     */
    public String currentUserId = Norrerex.getInstance().getCurrentUserId();
    public WindowManager windowManager;
    /**
     * Integer.parseInt throws NumberFormatException while the service is constructed if the id is
     * null or not a decimal int; this value is the uid passed to joinChannel and setupLocalVideo.
     */
    public int localUserId = Integer.parseInt(currentUserId);
    /**
     * Top-left of the small window. onCreate and showFullWindow save it from the current params,
     * the drag listener sets it through setWindowX/setWindowY, and showSmallWindow applies it.
     */
    public int windowX = 0, windowY = 0;
    /**
     * Display size minus the 130dp by 180dp small-window size, so they are the largest x and y at
     * which that box still fits on screen. For example, a 1080 px wide display at density 3 gives
     * 1080 - 390 = 690.
     */
    public int maxXPosition, maxYPosition;
    /**
     * 0 lets startCallDuration turn the speakerphone on for a video call; other values keep it
     * off. Set through setHeadsetState.
     */
    public int headsetState = 0;
    /**
     * Stay 0 until setupCallView runs, which only happens when the permissions check in onCreate
     * passes; showSmallWindow sizes the window from them.
     */
    public int smallWindowWidth, smallWindowHeight;
    /**
     * These hold color resource ids, not color values; applyButtonColors resolves them.
     * setupRemoteVideo and resetCallView switch translucentBgColor, and the refresh methods use it
     * for a control's off state.
     */
    public int translucentBgColor = R.color.pm_black_translucent,
            transparentWhiteColor = R.color.pm_transparent_white,
            blackColor = R.color.pm_black;
    @BindView(R2.id.fl_remote_video_view)
    public FrameLayout flRemoteVideoView;
    public boolean isMinimized = false,
            isFirstMinimize = true;
    @BindView(R2.id.fl_local_video_view)
    public FrameLayout flLocalVideoView;
    @BindView(R2.id.iv_camera_flip)
    public ImageView ivCameraFlip;
    @BindView(R2.id.iv_call_hang_up)
    public ImageView ivCallHangUp;
    @BindView(R2.id.iv_minimize)
    public ImageView ivMinimize;
    @BindView(R2.id.iv_call_pick_up)
    public ImageView ivCallPickUp;
    @BindView(R2.id.ll_call_pick_cancel)
    public View callPickCancelView;
    @BindView(R2.id.iv_mute_un_mute)
    public ImageView ivMuteUnMute;
    @BindView(R2.id.iv_video_enable_disable)
    public ImageView ivVideoEnableDisable;
    @BindView(R2.id.iv_speaker)
    public ImageView ivSpeaker;
    @BindView(R2.id.iv_call_cancel)
    public ImageView ivCancelCall;
    @BindView(R2.id.ll_options)
    public View callOptionsView;
    @BindView(R2.id.iv_user_image)
    public CircularImageView ivUserImage;
    @BindView(R2.id.tv_user_name)
    public TextView tvUserName;
    @BindView(R2.id.tv_call_status)
    public Chronometer tvCallStatus;

    /**
     * Subscription to RxEventBus call events, created in onCreate and disposed in onDestroy.
     */
    public Disposable eventSubscription;

    @BindView(R2.id.tv_helper)
    public TextView helperText;

    // Local Member Variables
    public RelativeLayout.LayoutParams localVideoParams, userImageParams;
    public ImageLoader imageLoader;
    /**
     * Speaker, mute, video and outgoing are replaced from the stored model in onCreate.
     * isCallConnected and isCallActive become true only in startCallDuration; isCallActive then
     * picks the status code sent when the call ends.
     */
    public boolean isSpeakerOn = false,
            isMuted = false,
            isVideoEnabled = true,
            isCallConnected = false,
            isOutgoingCall = false,
            isCallActive = false;

    /**
     * Maps each subscribed topic to the event name that onRealTimeDataUpdate switches on;
     * onConnected resubscribes every key after a reconnect.
     */
    public Map<String, String> callEventTopics;

    public RtcEngine rtcEngine;

    /**
     * Null until setupLocalVideo runs; showFullWindow and showSmallWindow use it for video calls
     * inside their try blocks.
     */
    public SurfaceView localSurfaceView;
    public long touchDownTime;

    /**
     * Replaced by a new object on each full/small switch rather than edited, so
     * getWindowLayoutParams returns whichever params are current.
     */
    public WindowManager.LayoutParams windowLayoutParams;
    public NorrerexUtils norrerexHelper;
    public User remoteUser;
    public String callId;

    /**
     * Built with this service when the instance is constructed; onCreate registers it for
     * audioRouteActions.
     */
    public BroadcastReceiver callStateReceiver = new CallAudioStateReceiver(this);

    public View rootView;

    public CallManager callController;

    public CallEventHelper callEventHelper;

    @Override
    public void onCreate() {
        super.onCreate();

        // Lets AppCompat inflate vector drawables from resources, which the layout's buttons may
        // use, before the view is inflated below.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        appContext = getApplicationContext();

        // The receiver lists this service and is registered for CONNECTIVITY_ACTION; onDestroy
        // removes it from the list and unregisters it.
        connectivityReceiver = new ConnectivityReceiver();
        connectivityReceiver.listeners.add(this);
        connectivityReceiver.setContext(this);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        windowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));

        // Screen on, screen off and user-present broadcasts go to the inner ScreenStateReceiver
        // until onDestroy.
        screenReceiver = new ScreenStateReceiver();
        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, screenStateFilter);

        windowType = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        // getSize reports the display size in pixels, from which the small window's largest
        // on-screen position is derived.
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        maxXPosition = size.x - getResources().getDimensionPixelSize(R.dimen.dimen_130dp);
        maxYPosition = size.y - getResources().getDimensionPixelSize(R.dimen.dimen_180dp);

        Logcat.d(VideoService.class, "maxAllowXPosition: " + maxXPosition + ", maxAllowYPosition: " + maxYPosition);

        // Starts full screen: FLAG_FULLSCREEN hides the status bar, and SHOW_WHEN_LOCKED with
        // TURN_SCREEN_ON lets the call screen appear over the lock screen.
        windowLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                windowType,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                PixelFormat.TRANSLUCENT);


        // With START|TOP gravity, x and y are offsets from the top-left corner. They are copied
        // into windowX/windowY, so the first minimize puts the box 16 px from the left and 16 px
        // below the status bar; a 72 px status bar gives y = 88.
        windowLayoutParams.gravity = Gravity.START | Gravity.TOP;
        windowLayoutParams.x = 16;
        windowLayoutParams.y = 16 + GlobalFunctionsUtil.getStatusBarHeight(getResources());

        windowX = windowLayoutParams.x;
        windowY = windowLayoutParams.y;

        // The helper gets a listener and an inner receiver bound to this service and registers
        // that receiver with its own context and filter; onDestroy unregisters it the same way.
        callEventHelper = new CallEventHelper(this);
        callEventHelper.listener = new VideoServiceHolderListener(this);
        callEventHelper.receiver = callEventHelper.new EventReceiver();
        if (callEventHelper.receiver != null) {
            callEventHelper.context.registerReceiver(callEventHelper.receiver, callEventHelper.intentFilter);
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the WindowManager, not a view group, hosts it; addView
        // at the end of onCreate gives it the window params.
        rootView = inflater.inflate(R.layout.pm_activity_voice_video_call, null);

        // Binds the @BindView fields and @OnClick methods to views in rootView; every view access
        // below depends on this running first.
        ButterKnife.bind(this, rootView);

        imageLoader = new ImageLoader(appContext);
        callController = CallManager.getInstance(appContext);

        // Create the engine on first use.
        RtcEngine engine = callController.rtcEngine;
        // The shared engine is created on first use and then reused by every later call window.
        if (engine == null) {
            callController.initRtcEngine();
            engine = callController.rtcEngine;
        }
        rtcEngine = engine;

        norrerexHelper = NorrerexUtils.getInstance();
        // CallManager's callListUpdater now points at this service, so the
        // CallListUpdater/CallListListener methods below are its engine callbacks.
        callController.callListUpdater = this;

        // Makes this service receive onConnected and onDisconnected until onDestroy removes it.
        Norrerex.addConnectionHandler(this);

        callEventTopics = new ConcurrentHashMap<>();

        // Register this service to receive all call events.
        eventSubscription = RxEventBus.getInstance().callEventsSubject.subscribe(new CallActionConsumer(this));

        // Audio route changes while the user is on a call.
        IntentFilter stateFilter = new IntentFilter();
        // Every audio route action joins one filter, registered at the line after the model is
        // read.
        for (String action : audioRouteActions) {
            stateFilter.addAction(action);
        }

        Logcat.d(VideoService.class, "onCreate");
        // Read before the receivers are registered; it is checked only after callStateReceiver is
        // registered.
        VoiceVideoCallModel voiceVideoCallModel = CallInfoStore.getCallModel(appContext);

        // Registered before the validity check, so even when the model is rejected, onDestroy can
        // unregister each receiver before removeView throws on the never-added window.
        registerReceiver(callStateReceiver, stateFilter);

        // A call without a type or channel name cannot be shown or joined, so the service stops;
        // it returns before the window is added.
        if (voiceVideoCallModel == null
                || voiceVideoCallModel.callType == null
                || voiceVideoCallModel.callType.isEmpty()
                || voiceVideoCallModel.channelName == null
                || voiceVideoCallModel.channelName.isEmpty()) {

            stopSelf();
            return;
        }

        // Restores the toggles a previous window of the same call saved, so re-creating the
        // service keeps the user's choices.
        isOutgoingCall = voiceVideoCallModel.isOutgoingCall;
        isSpeakerOn = voiceVideoCallModel.isSpeakerOn;
        isMuted = voiceVideoCallModel.isMicroPhoneMuted;
        isVideoEnabled = voiceVideoCallModel.isVideoEnabled;

        remoteUser = voiceVideoCallModel.user;

        callType = voiceVideoCallModel.callType;

        if (callType == null || callType.isEmpty()) {
            callType = "video";
        }

        // The channel name is the call id used in topic names, the API request and joinChannel.
        callId = voiceVideoCallModel.channelName;

        // Outgoing calls listen for end, received, reject and accept; incoming calls only for end.
        // With callId "abc" the end topic is "calls/abc/end".
        if (voiceVideoCallModel.isOutgoingCall) {

            callEventTopics.put("calls/" + callId + "/end", "call_end");
            callEventTopics.put("calls/" + callId + "/received", "call_received");
            callEventTopics.put("calls/" + callId + "/reject", "call_reject");
            callEventTopics.put("calls/" + callId + "/accept", "call_accept");

            for (Map.Entry<String, String> entry : callEventTopics.entrySet()) {
                Norrerex.getInstance().addSubscriber(entry.getKey());
            }
        } else {

            callEventTopics.put("calls/" + callId + "/end", "call_end");

            for (Map.Entry<String, String> entry : callEventTopics.entrySet()) {
                Norrerex.getInstance().addSubscriber(entry.getKey());
            }
        }

        // Only a call that has not started restores the speaker and rings. isCallToneRinging is
        // persisted, so an incoming call rings once even if the service is created again before it
        // is answered.
        if (!voiceVideoCallModel.isCallStarted) {

            // Restore the saved speaker state for voice calls.
            if (rtcEngine != null && callType.equals("voice")) {
                rtcEngine.setEnableSpeakerphone(isSpeakerOn);
            }

            if (!(isOutgoingCall || voiceVideoCallModel.isCallToneRinging)) {
                voiceVideoCallModel.isCallToneRinging = true;
                callController.playIncomingRingtone(appContext);
                CallInfoStore.saveCallModel(appContext, voiceVideoCallModel);
            }
        }

        // These are the views' own layout params objects, so later addRule and setMargins calls
        // change those views' layout in place.
        localVideoParams = (RelativeLayout.LayoutParams) flLocalVideoView.getLayoutParams();
        userImageParams = (RelativeLayout.LayoutParams) ivUserImage.getLayoutParams();

        // Read again so the status text sees the isCallToneRinging just saved above.
        VoiceVideoCallModel currentVoiceVideoCallModel = CallInfoStore.getCallModel(appContext);


        // Outgoing and ringing shows the ringing text; outgoing and not started shows connecting;
        // anything else shows incoming. Because + binds tighter than ?:, " ..." is appended only
        // to the connecting and incoming texts.
        tvCallStatus.setText(currentVoiceVideoCallModel.isOutgoingCall && currentVoiceVideoCallModel.isRinging ? appContext.getResources().getString(R.string.pm_ringing) : ((currentVoiceVideoCallModel.isOutgoingCall && !currentVoiceVideoCallModel.isCallStarted) ? appContext.getResources().getString(R.string.pm_connecting) : appContext.getResources().getString(R.string.pm_incoming)) + " ...");

        applyButtonColors(ivCancelCall, R.color.pm_call_hangup_color, R.color.pm_white);
        applyButtonColors(ivCallHangUp, R.color.pm_call_hangup_color, R.color.pm_white);
        applyButtonColors(ivCallPickUp, R.color.pm_light_green, R.color.pm_white);

        // Besides colors, this reaches updateVideoButton, which applies isVideoEnabled to the
        // engine and saves it to the stored model.
        refreshCallControls();

        // A URL that is null, empty or the literal text "null", or a remote user who is blocked by
        // the receiver, gets the name-and-color placeholder instead of a loaded image.
        if (remoteUser.getProfileImageUrl() != null && !remoteUser.getProfileImageUrl().isEmpty() && !remoteUser.getProfileImageUrl().equals("null") && !remoteUser.isBlockedByReceiver()) {

            ivUserImage.hideText();
            imageLoader.setUserImage(remoteUser.getProfileImageUrl(), ivUserImage);
        } else {
            ivUserImage.showText(remoteUser.getDisplayName(), remoteUser.getProfileColor());
        }


        tvUserName.setText(remoteUser.getDisplayName().trim());

        updateCallButtons(false, false);
        updateMinimizeButton();

        // Video calls need RECORD_AUDIO, CAMERA and WRITE_EXTERNAL_STORAGE; voice calls need only
        // RECORD_AUDIO. Without them setupCallView is skipped, so the window shows but the engine
        // is not set up and no channel is joined.
        boolean permissionsGranted = callType.equals("video") ? (PermissionsUtils.checkManifestPermission(appContext, Manifest.permission.RECORD_AUDIO) && PermissionsUtils.checkManifestPermission(appContext, Manifest.permission.CAMERA) && PermissionsUtils.checkManifestPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) : PermissionsUtils.checkManifestPermission(appContext, Manifest.permission.RECORD_AUDIO);

        if (permissionsGranted) {

            setupCallView();
        }

        // The helper text, shown only in the small window, is the drag handle that moves the box.
        helperText.setOnTouchListener(new DragTouchListener(this));

        // Focusable in touch mode so the root view can receive key events for the back key
        // listener.
        rootView.setFocusableInTouchMode(true);
        rootView.setOnKeyListener(new BackKeyListener(this));

        // Added last, after the views are bound and set up, which is why onDestroy removes it
        // last.
        windowManager.addView(rootView, windowLayoutParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors onCreate's registration: the listener entry first, then the receiver.
        connectivityReceiver.listeners.remove(this);
        unregisterReceiver(connectivityReceiver);
        // However the window ends, it stops following call and engine events and leaves the
        // channel, so a late event of this call reaches no later window and the next call can join.
        Norrerex.removeConnectionHandler(this);
        callController.callListUpdater = null;
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
        Logcat.d(VideoService.class.getSimpleName(), "onDestroy, Service Destroyed");

        // Stops call events from the bus from reaching this destroyed service.
        if (eventSubscription != null) {
            eventSubscription.dispose();
        }

        // Each unregister throws if its receiver is not registered, which would skip the remaining
        // steps; the exception is only printed.
        try {

            if (callEventHelper.receiver != null) {
                callEventHelper.context.unregisterReceiver(callEventHelper.receiver);
            }
            // Unregister ScreenStateReceiver.
            unregisterReceiver(screenReceiver);
            // Unregister the audio route broadcast receiver.
            unregisterReceiver(callStateReceiver);
            // Last: a window that stopped before its view was added throws here.
            windowManager.removeView(rootView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All setup happens in onCreate, so repeated start requests do nothing more, and the
        // system does not recreate the service after killing its process.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Cancels the call notification with true when the app's task is removed; the service is
        // not stopped here.
        callController.cancelCallNotification(true);
        Logcat.d(VideoService.class.getSimpleName(), "onTaskRemoved, ClearFromRecentService");
    }

    @Override
    public void onConnected() {
        // After a reconnect every topic of this call is subscribed again; an exception stops the
        // remaining subscriptions and is only printed.
        try {
            for (Map.Entry<String, String> entry : callEventTopics.entrySet()) {
                Norrerex.getInstance().addSubscriber(entry.getKey());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDisconnected() {
        ConnectionHandlerSupport.notifyDisconnected(this);
    }

    @OnClick(R2.id.iv_speaker)
    public void onSpeakerOnOffClick() {

        // The flag and button color change even without an engine, but the stored model and the
        // engine are updated only when the engine exists.
        isSpeakerOn = !isSpeakerOn;
        refreshSpeakerButton();

        if (rtcEngine != null) {

            VoiceVideoCallModel voiceVideoCallModel = CallInfoStore.getCallModel(appContext);
            voiceVideoCallModel.isSpeakerOn = isSpeakerOn;
            CallInfoStore.saveCallModel(appContext, voiceVideoCallModel);

            rtcEngine.setEnableSpeakerphone(isSpeakerOn);
        }
    }

    @OnClick(R2.id.iv_mute_un_mute)
    public void onMicroPhoneOnOffClicked() {

        // Unlike the speaker toggle, the mute state is saved to the stored model whether or not
        // the engine exists.
        isMuted = !isMuted;

        VoiceVideoCallModel voiceVideoCallModel = CallInfoStore.getCallModel(appContext);
        voiceVideoCallModel.isMicroPhoneMuted = isMuted;
        CallInfoStore.saveCallModel(appContext, voiceVideoCallModel);

        refreshMuteButton();

        if (rtcEngine != null) {
            rtcEngine.muteLocalAudioStream(isMuted);
        }
    }

    @Override
    public void onRealTimeDataUpdate(String topic, String message) {

        // Any exception here, including a message that is not valid JSON, is printed and the event
        // is dropped.
        try {
            Logcat.d(VideoService.class, "onRealTimeDataUpdate: " + topic);

            VoiceVideoCallModel voiceVideoCallModel = CallInfoStore.getCallModel(appContext);

            // Acts only on topics registered for this call and only while the stored model still
            // has a channel name.
            if (topic != null
                    && callEventTopics.containsKey(topic)
                    && voiceVideoCallModel.channelName != null
                    && !voiceVideoCallModel.channelName.isEmpty()) {

                JSONObject payload = new JSONObject(message);

                Logcat.d(VideoService.class, "onMessageArrived, topic: " + topic + ", voiceVideoCallModel: " + voiceVideoCallModel.toString());

                switch (callEventTopics.get(topic)) {

                    case "call_end":

                        // The external handler gets the channel name and the sender's userId;
                        // optString returns "" when the field is missing.
                        if (NorrerexCall.getInstance().getOnCallEventHandler() != null) {
                            NorrerexCall.getInstance().getOnCallEventHandler().onCallEnd(voiceVideoCallModel.channelName, payload.optString("userId"));
                        }

                        // callEndHandled on the shared CallManager makes the end happen once.
                        // Status "0" is sent for an outgoing call, "1" for an incoming call that
                        // was answered, and "3" for an incoming call never answered. stopSelf only
                        // requests the stop, so the lines after endCall still run.
                        if (!callController.callEndHandled) {

                            endCall(false);

                            sendCallRequest(isOutgoingCall ? "0" : (isCallActive ? "1" : "3"), callController.callDuration);

                            // Reset call time.
                            callController.callDuration = 0;
                            // Marks the end handled so a repeated end message does nothing more.
                            callController.callEndHandled = true;
                        }
                        break;

                    case "call_reject":

                        // The caller shows the rejection toast on the main looper and ends. The
                        // callee ends only when its own user id sent the reject.
                        if (voiceVideoCallModel.isOutgoingCall) {

                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new ShowRejectToastTask(this, payload));
                            endCall(false);
                        } else {

                            if (payload.optString("userId").equals(currentUserId)) {
                                // Receiver on the call rejects the call.
                                endCall(false);
                            }
                        }

                        // Status "2" with zero duration is sent for every reject message,
                        // including one that did not end this window.
                        sendCallRequest("2", 0);
                        break;

                    case "call_received":
                        // Only the caller shows the ringing state, posted to the main looper.
                        if (voiceVideoCallModel.isOutgoingCall) {

                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new RingingStatusTask(this, voiceVideoCallModel));
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the full-screen area from caller info to the remote stream and starts the timer
     * from the stored duration. The view is bound to uid in hidden render mode, which fills the
     * frame and crops, and the surface is tagged with that uid.
     */
    public final void setupRemoteVideo(int uid) {
        Logcat.d(VideoService.class, "setupRemoteVideo");

        translucentBgColor = R.color.pm_black_translucent;

        tvUserName.setVisibility(View.GONE);
        tvCallStatus.setVisibility(View.GONE);
        ivUserImage.setVisibility(View.GONE);
        flRemoteVideoView.setVisibility(View.VISIBLE);

        // Clears any earlier renderer, such as the full-screen local preview setupCallView placed
        // here before the call started.
        flRemoteVideoView.removeAllViews();

        refreshCallControls();

        if (flRemoteVideoView.getChildCount() >= 1) {
            return;
        }

        SurfaceView surfaceView = RtcEngine.CreateRendererView(appContext);

        flRemoteVideoView.addView(surfaceView);
        rtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        surfaceView.setTag(uid);

        startCallDuration(callController.callDuration);
    }

    /**
     * Prepares the engine and the screen for the call's current stage and either joins the channel
     * or waits for pick-up. Voice calls disable the engine's video; video calls enable it, pick an
     * encoder profile and start the local preview.
     */
    public final void setupCallView() {

        VoiceVideoCallModel voiceVideoCallModel = CallInfoStore.getCallModel(appContext);
        Logcat.d(VideoService.class, "setupCallView, voiceVideoCallModel: " + voiceVideoCallModel.toString());

        // Only a call that is not yet ongoing shows the notification and, when outgoing, registers
        // the call with the API. The shared params map is cleared first so values from an earlier
        // request are not sent. Whether it was ongoing is kept first: the notification marks the
        // one stored model ongoing, and the branches below tell a resumed call by it.
        boolean wasOngoingCall = voiceVideoCallModel.isOngoingCall;
        if (!voiceVideoCallModel.isOngoingCall) {
            callController.showCallNotification();

            if (isOutgoingCall) {
                // The shared params map is filled with caller, callee, call id and type and POSTed
                // to baseUrl + "calls" with no callbacks.
                CallApiClient apiClient = callController.requestHelper;
                apiClient.params.clear();
                apiClient.params.put("callerId", Norrerex.getInstance().getCurrentUserId());
                apiClient.params.put("userId", remoteUser.getId());
                apiClient.params.put("id", callId);
                apiClient.params.put("type", callType);
                apiClient.apiService.sendPostRequest(apiClient.baseUrl + "calls", apiClient.params, null, null);
            }
        }

        // The small window is 130dp by 180dp for both call types; video calls also configure the
        // encoder.
        if (callType.equals("video")) {

            smallWindowWidth = appContext.getResources().getDimensionPixelSize(R.dimen.dimen_130dp);
            smallWindowHeight = appContext.getResources().getDimensionPixelSize(R.dimen.dimen_180dp);

            // Enables the engine's video module.
            rtcEngine.enableVideo();

            // The encoded video always stays in portrait.
            VideoEncoderConfiguration.ORIENTATION_MODE orientationMode = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT;

            // When the remote user has a configuration label and positive width and height, those
            // dimensions are used and the label picks frame rate and bitrate. For example, "640 x
            // 480" gives 30 fps at 750 Kbps, and an unknown label gives 30 fps at 1380. Without
            // that data, 960x720 at 30 fps and 1380 is used.
            if (remoteUser.getConfiguration() != null && !remoteUser.getConfiguration().isEmpty() && remoteUser.getVideo_resolution_height() != null && remoteUser.getVideo_resolution_height() > 0 && remoteUser.getVideo_resolution_width() != null && remoteUser.getVideo_resolution_width() > 0) {
                VideoEncoderConfiguration.VideoDimensions videoDimensions = new VideoEncoderConfiguration.VideoDimensions(remoteUser.getVideo_resolution_width(), remoteUser.getVideo_resolution_height());

                VideoEncoderConfiguration videoEncoderConfiguration;

                switch (remoteUser.getConfiguration()) {

                    case "1280 x 720":
                        videoEncoderConfiguration = new VideoEncoderConfiguration(videoDimensions, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30, 1710, orientationMode);
                        break;

                    case "960 x 720":
                        videoEncoderConfiguration = new VideoEncoderConfiguration(videoDimensions, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30, 1380, orientationMode);
                        break;

                    case "840 x 480":
                        videoEncoderConfiguration = new VideoEncoderConfiguration(videoDimensions, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30, 930, orientationMode);
                        break;

                    case "640 x 480":
                        videoEncoderConfiguration = new VideoEncoderConfiguration(videoDimensions, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30, 750, orientationMode);
                        break;

                    case "480 x 480":
                        videoEncoderConfiguration = new VideoEncoderConfiguration(videoDimensions, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30, 600, orientationMode);
                        break;

                    case "640 x 360":
                        videoEncoderConfiguration = new VideoEncoderConfiguration(videoDimensions, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30, 600, orientationMode);
                        break;

                    case "480 x 360":
                        videoEncoderConfiguration = new VideoEncoderConfiguration(videoDimensions, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30, 490, orientationMode);
                        break;

                    case "360 x 360":
                        videoEncoderConfiguration = new VideoEncoderConfiguration(videoDimensions, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30, 400, orientationMode);
                        break;

                    case "424 x 240":
                        videoEncoderConfiguration = new VideoEncoderConfiguration(videoDimensions, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 220, orientationMode);
                        break;

                    case "320 x 240":
                        videoEncoderConfiguration = new VideoEncoderConfiguration(videoDimensions, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 200, orientationMode);
                        break;

                    case "240 x 240":
                        videoEncoderConfiguration = new VideoEncoderConfiguration(videoDimensions, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 140, orientationMode);
                        break;

                    case "320 x 180":
                        videoEncoderConfiguration = new VideoEncoderConfiguration(videoDimensions, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 140, orientationMode);
                        break;

                    case "240 x 180":
                        videoEncoderConfiguration = new VideoEncoderConfiguration(videoDimensions, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 120, orientationMode);
                        break;

                    default:
                        videoEncoderConfiguration = new VideoEncoderConfiguration(videoDimensions, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30, 1380, orientationMode);
                        break;
                }

                rtcEngine.setVideoEncoderConfiguration(videoEncoderConfiguration);

            } else {

                VideoEncoderConfiguration.VideoDimensions videoDimensions = new VideoEncoderConfiguration.VideoDimensions(960, 720);

                VideoEncoderConfiguration videoEncoderConfiguration = new VideoEncoderConfiguration(videoDimensions, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30, 1380, orientationMode);

                rtcEngine.setVideoEncoderConfiguration(videoEncoderConfiguration);
            }

            // A started call hides the caller info and puts the preview in the small local frame;
            // before that, the preview fills the large frame behind the ringing screen.
            if (voiceVideoCallModel.isCallStarted) {
                tvUserName.setVisibility(View.GONE);
                tvCallStatus.setVisibility(View.GONE);
                ivUserImage.setVisibility(View.GONE);
            }
            setupLocalVideo(voiceVideoCallModel.isCallStarted ? flLocalVideoView : flRemoteVideoView);

        } else {

            smallWindowWidth = appContext.getResources().getDimensionPixelSize(R.dimen.dimen_130dp);
            smallWindowHeight = appContext.getResources().getDimensionPixelSize(R.dimen.dimen_180dp);

            // Disables the engine's video module for voice calls.
            rtcEngine.disableVideo();
        }

        // Started: join and resume the timer from the stored duration. Outgoing and ongoing before
        // this run: rejoin without ringing again. New outgoing: ring once, send the invite,
        // restart the timeout and join. Picked-up incoming: join. Otherwise show answer buttons
        // and report the call as received.
        if (voiceVideoCallModel.isCallStarted) {

            updateCallButtons(false, false);
            ivCallPickUp.setVisibility(View.GONE);

            joinChannel();

            startCallDuration(callController.callDuration);
        } else if (isOutgoingCall && wasOngoingCall) {

            updateCallButtons(false, false);
            ivCallPickUp.setVisibility(View.GONE);

            joinChannel();

        } else if (isOutgoingCall) {

            updateCallButtons(false, false);

            // For example, a new outgoing call with isCallToneRinging false plays the tone, saves
            // the flag, sends the invite on a worker thread and restarts the timeout; a re-created
            // window skips all four.
            if (!voiceVideoCallModel.isCallToneRinging) {

                voiceVideoCallModel.isCallToneRinging = true;
                callController.playOutgoingRingtone(appContext);

                CallInfoStore.saveCallModel(appContext, voiceVideoCallModel);

                new Thread(new SendInviteTask(this, voiceVideoCallModel)).start();

                // Restart the call timeout.
                callController.timeoutHandler.removeCallbacks(callController.timeoutTask);
                // Removing first leaves only one pending timeout, counted from this moment.
                callController.timeoutHandler.postDelayed(callController.timeoutTask, callController.ringTimeoutMillis);
            }

            ivCallPickUp.setVisibility(View.GONE);

            // The caller joins the channel at once, while the callee has not yet answered.
            joinChannel();

        } else if (voiceVideoCallModel.isCallPickedUp) {
            joinCallOnPickUp();
        } else {

            updateCallButtons(true, false);
            ivCallPickUp.setVisibility(View.VISIBLE);

            // Runs on its own thread; the incoming screen stays waiting for the pick-up button.
            new Thread(new SendReceivedTask(this, voiceVideoCallModel)).start();
        }
    }

    /**
     * Renders the camera into a new surface in the given frame and starts the preview; existing
     * children of the frame are kept. setZOrderMediaOverlay draws this surface above the remote
     * video surface, and it stays hidden while minimized.
     */
    public final void setupLocalVideo(FrameLayout frameLayout) {
        Logcat.d(VideoService.class, "setupLocalVideo");

        frameLayout.setVisibility(View.VISIBLE);
        localSurfaceView = RtcEngine.CreateRendererView(appContext);
        localSurfaceView.setZOrderMediaOverlay(true);
        frameLayout.addView(localSurfaceView);
        rtcEngine.setupLocalVideo(new VideoCanvas(localSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, localUserId));

        rtcEngine.startPreview();

        if (isMinimized) {
            frameLayout.setVisibility(View.GONE);
            localSurfaceView.setVisibility(View.GONE);
        }
    }

    @OnClick(R2.id.iv_call_cancel)
    public void onCallCancelClicked() {
        // Cancel (voice) and hang up (video or incoming) both end the call and report its status.
        endCall(true);
    }

    @OnClick(R2.id.iv_call_pick_up)
    public void onCallPickClicked() {
        joinCallOnPickUp();
    }

    @OnClick(R2.id.iv_call_hang_up)
    public void onCallHangupClicked() {
        endCall(true);
    }

    @OnClick(R2.id.iv_video_enable_disable)
    public void onVideoEnableDisable() {

        // updateVideoButton applies the new state to the engine, saves it and recolors the button.
        isVideoEnabled = !isVideoEnabled;
        updateVideoButton();
    }

    @OnClick(R2.id.iv_camera_flip)
    public void onCameraFlipClicked() {

        // The camera is switched only while local video is enabled.
        if (rtcEngine != null && isVideoEnabled) {
            rtcEngine.switchCamera();
        }
    }

    @OnClick(R2.id.fl_remote_video_view)
    public void onRemoteVideoScreenClicked() {

        // Only a connected video call toggles its controls; voice and ringing screens ignore taps.
        if (!isCallConnected || !callType.equals("video")) {
            return;
        }

        Logcat.d(VideoService.class, "onRemoteVideoScreenClicked");

        // When controls are visible they are hidden and the local preview moves to the bottom
        // edge; otherwise they come back and the bottom rule is removed with 0.
        if (ivCallHangUp.getVisibility() == View.VISIBLE) {


            callOptionsView.setVisibility(View.GONE);
            ivCallHangUp.setVisibility(View.GONE);
            ivMinimize.setVisibility(View.GONE);
            localVideoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        } else {
            callOptionsView.setVisibility(View.VISIBLE);
            ivCallHangUp.setVisibility(View.VISIBLE);
            updateMinimizeButton();
            localVideoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        }
    }

    @OnClick(R2.id.iv_minimize)
    public void onMinimizeClicked() {
        showSmallWindow();
    }

    /**
     * Marks the call connected, stops ringing and starts the chronometer at offsetMillis. Only an
     * incoming call not yet started sends accept, and isCallStarted is then saved so a later run
     * does not resend it. Example: offset 65000 sets the base 65 s back, so the display starts at
     * 01:05.
     */
    public final void startCallDuration(long offsetMillis) {
        Logcat.d(VideoService.class, "startCallDuration");
        isCallConnected = true;

        callController.stopCallAlerts();

        // A voice call keeps the user's speaker choice; a video call uses the speaker only when
        // headsetState is 0.
        rtcEngine.setEnableSpeakerphone(callType.equals("voice") ? isSpeakerOn : (headsetState == 0));

        VoiceVideoCallModel callModel = CallInfoStore.getCallModel(appContext);

        if (!callModel.isCallStarted && !callModel.isOutgoingCall) {
            new Thread(new SendAcceptTask(this, callModel)).start();
        }

        callModel.isCallStarted = true;
        CallInfoStore.saveCallModel(appContext, callModel);

        tvCallStatus.setOnChronometerTickListener(new CallTimerTickListener(this));
        tvCallStatus.setText("00:00");
        tvCallStatus.setBase(SystemClock.elapsedRealtime() - offsetMillis);
        tvCallStatus.start();

        isOutgoingCall = callModel.isOutgoingCall;
        isCallActive = true;

        // Offset 0 means a fresh call: show the notification, reset the shared duration and start
        // time, and restart CallManager's timer. A resumed call keeps the timer already running.
        if (offsetMillis == 0) {

            callController.showCallNotification();

            // Reset call time.
            callController.callDuration = 0;
            callController.callStartTime = SystemClock.uptimeMillis();
            // Start call timer.
            callController.callHandler.removeCallbacks(callController.callTimerRunnable);
            // Removing first keeps a single timer runnable pending.
            callController.callHandler.postDelayed(callController.callTimerRunnable, 0);
        }
    }

    @Override
    public void onJoinChannelSuccess(String channel, String userId) {
        Logcat.d(VideoService.class, "onJoinChannelSuccess: " + channel + ", userId: " + userId);

        // Only the local user's join turns the speaker off for voice; startCallDuration later sets
        // it from isSpeakerOn.
        if (userId.equals(currentUserId)) {

            // Disable the speaker after the local user joined a voice call channel.
            if (callType.equals("voice")) {
                rtcEngine.setEnableSpeakerphone(false);
            }
        }
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {

    }

    /* Remote user joins the current channel. */
    @Override
    public void onUserJoined(int uid, int elapsed) {
        Logcat.d(VideoService.class, "onUserJoined, isCallConnected: " + isCallConnected);

        // A voice call counts as connected when the remote user joins; a video call waits for
        // onFirstRemoteVideoDecoded instead. Each engine callback posts its view work to the main
        // looper rather than touching views on the calling thread.
        if (!isCallConnected && callType.equals("voice")) {

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new UpdateCallTimerTask(this));
        }
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new SetRemoteViewVisibilityTask(this, uid, muted));
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new RefreshCallStateTask(this));
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        Logcat.d(VideoService.class, "onFirstRemoteVideoDecoded");

        // Runs once per call, before the call is connected, to move the preview and start the
        // video call.
        if (!isCallConnected && callType.equals("video")) {

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new ReattachLocalViewTask(this, uid));
        }
    }

    @Override
    public void onNetworkAvailable() {
    }

    @Override
    public void onNetworkLost() {

        // Acts only when the network is really gone: leave the channel, cancel the notification,
        // clear the stored model and stop. No end status is sent on this path.
        if (!GlobalFunctionsUtil.isNetworkAvailable(appContext)) {

            if (rtcEngine != null) {
                rtcEngine.leaveChannel();
            }

            callController.cancelCallNotification(true);

            CallInfoStore.saveCallModel(appContext, null);
            stopSelf();
        }
    }

    /**
     * Disables the mute, cancel and speaker buttons so taps during shutdown do nothing, leaves the
     * channel, reports the status only when this side ended the call, cancels the notification and
     * stops the service.
     */
    public final void endCall(boolean sendCancelBroadCast) {

        ivMuteUnMute.setClickable(false);
        ivCancelCall.setClickable(false);
        ivSpeaker.setClickable(false);

        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }

        if (sendCancelBroadCast) {
            // The echo of this side's own end finds the stored call cleared, so the call log is
            // told here: outgoing, answered, or declined.
            sendCallRequest(isOutgoingCall ? "0" : (isCallActive ? "1" : "2"), callController.callDuration);
        }
        callController.cancelCallNotification(sendCancelBroadCast);

        stopSelf();
    }

    /**
     * Recolors the controls on black, removes the remote renderer and ends without sending a
     * status.
     */
    public final void resetCallView() {

        translucentBgColor = R.color.pm_black;

        refreshCallControls();

        flRemoteVideoView.removeAllViews();

        endCall(false);
    }

    /**
     * Answers an incoming call: stops ringing, swaps in the in-call buttons and joins the channel.
     */
    public final void joinCallOnPickUp() {
        Logcat.d(VideoService.class, "joinCallOnPickUp");

        callController.stopCallAlerts();
        ivCallPickUp.setVisibility(View.GONE);
        updateCallButtons(false, true);

        joinChannel();
    }

    /**
     * true shows only hang up and pick up. false shows the option row: voice gets speaker and
     * cancel; video gets camera flip, video toggle and hang up. The video branch sets isSpeakerOn
     * without recoloring the button or telling the engine.
     */
    public final void updateCallButtons(boolean showIncomingCallButtons, boolean fromPickButton) {

        VoiceVideoCallModel voiceVideoCallModel = CallInfoStore.getCallModel(appContext);

        if (showIncomingCallButtons) {
            ivCallHangUp.setVisibility(View.VISIBLE);
            ivCallPickUp.setVisibility(View.VISIBLE);
            callOptionsView.setVisibility(View.GONE);
        } else {
            callOptionsView.setVisibility(View.VISIBLE);
            ivCallPickUp.setVisibility(View.GONE);


            if (callType.equals("voice")) {

                ivSpeaker.setVisibility(View.VISIBLE);
                ivCancelCall.setVisibility(View.VISIBLE);
                ivCallHangUp.setVisibility(View.GONE);

                ivCameraFlip.setVisibility(View.GONE);
                ivVideoEnableDisable.setVisibility(View.GONE);
            } else {

                ivCameraFlip.setVisibility(View.VISIBLE);
                ivVideoEnableDisable.setVisibility(View.VISIBLE);
                ivCallHangUp.setVisibility(View.VISIBLE);

                ivSpeaker.setVisibility(View.GONE);
                ivCancelCall.setVisibility(View.GONE);

                isSpeakerOn = true;
            }
        }
    }

    /**
     * Status codes used in this class: "0" outgoing, "1" answered incoming, "2" rejected or
     * declined, "3" incoming ended unanswered. The try covers only starting the thread, not the
     * publisher's own work.
     */
    public final void sendCallRequest(String status, long duration) {

        try {
            new Thread(new CallUpdatePublisher(this, status, duration)).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns from the small box to full screen; nothing happens unless the window is minimized.
     * Answer buttons return only for an incoming call that is not active yet. Any exception is
     * printed, leaving the later steps undone with isMinimized already false.
     */
    public final void showFullWindow() {

        try {
            // Check if the current window size is small or not.
            if (isMinimized) {
                isMinimized = false;

                userImageParams.setMargins(0, appContext.getResources().getDimensionPixelSize(R.dimen.dimen_50dp), 0, 0);

                callPickCancelView.setVisibility(View.VISIBLE);
                callOptionsView.setVisibility(View.VISIBLE);
                flRemoteVideoView.setVisibility(View.VISIBLE);

                updateMinimizeButton();

                updateCallButtons(!(CallInfoStore.getCallModel(appContext).isOutgoingCall || isCallActive), false);

                Logcat.d(VideoService.class, "showFullWindow");

                // Saves the box's current, possibly dragged, position so the next minimize puts it
                // back there.
                windowX = windowLayoutParams.x;
                windowY = windowLayoutParams.y;

                // Unlike onCreate, no FLAG_FULLSCREEN, so the status bar stays visible; without
                // FLAG_NOT_FOCUSABLE the window takes key focus again for the back key.
                windowLayoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        windowType,
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                        PixelFormat.TRANSLUCENT);

                // Update the specified View's layout params.
                windowManager.updateViewLayout(rootView, windowLayoutParams);
                RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                flRemoteVideoView.setLayoutParams(videoParams);

                helperText.setVisibility(View.GONE);

                if (callType.equals("video")) {

                    // The local frame returns only for an active video call; before that the
                    // preview lives in the remote frame.
                    if (isCallActive) {
                        flLocalVideoView.setVisibility(View.VISIBLE);
                    }

                    localSurfaceView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shrinks the window to the smallWindowWidth by smallWindowHeight box at windowX/windowY with
     * all controls hidden and the helper text shown as a drag handle. An exception is printed and
     * skips the remaining steps.
     */
    public final void showSmallWindow() {

        try {
            if (!isMinimized) {
                isMinimized = true;

                Logcat.d(VideoService.class, "showSmallSizeWindow");

                userImageParams.setMargins(0, appContext.getResources().getDimensionPixelSize(R.dimen.dimen_5dp), 0, 0);

                callPickCancelView.setVisibility(View.GONE);
                callOptionsView.setVisibility(View.GONE);
                flLocalVideoView.setVisibility(View.GONE);
                ivMinimize.setVisibility(View.GONE);
                flRemoteVideoView.setVisibility(View.VISIBLE);

                // FLAG_NOT_FOCUSABLE keeps key focus away from the box and also lets touches
                // outside it reach the apps behind it.
                windowLayoutParams = new WindowManager.LayoutParams(
                        smallWindowWidth,
                        smallWindowHeight,
                        windowType,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                        PixelFormat.TRANSLUCENT);

                // Each minimize makes new params, so x/y count from the top left every time.
                windowLayoutParams.gravity = Gravity.START | Gravity.TOP;
                if (isFirstMinimize) {
                    isFirstMinimize = false;
                }

                // On the first minimize this is onCreate's 16 px offset; later it is the last
                // saved or dragged position.
                windowLayoutParams.x = windowX;
                windowLayoutParams.y = windowY;

                windowManager.updateViewLayout(rootView, windowLayoutParams);

                Logcat.d(VideoService.class, "Coordinates are, x: " + windowX + ", y: " + windowY);

                RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(smallWindowWidth, smallWindowHeight);
                flRemoteVideoView.setLayoutParams(videoParams);

                helperText.setVisibility(View.VISIBLE);

                if (callType.equals("video")) {
                    localSurfaceView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void refreshMuteButton() {

        // The on state is white with a black icon, the off state translucent with a white icon;
        // the speaker and video buttons use the same scheme, with video drawn white when disabled.
        if (isMuted) {
            applyButtonColors(ivMuteUnMute, transparentWhiteColor, blackColor);
        } else {
            applyButtonColors(ivMuteUnMute, translucentBgColor, R.color.pm_white);
        }
    }

    public final void refreshSpeakerButton() {

        if (isSpeakerOn) {
            applyButtonColors(ivSpeaker, transparentWhiteColor, blackColor);
        } else {
            applyButtonColors(ivSpeaker, translucentBgColor, R.color.pm_white);
        }
    }

    /**
     * Applies isVideoEnabled to the engine and the stored model as well as recoloring, so
     * refreshCallControls also pushes the state to the engine.
     */
    public final void updateVideoButton() {

        if (rtcEngine != null) {
            rtcEngine.enableLocalVideo(isVideoEnabled);
        }

        VoiceVideoCallModel voiceVideoCallModel = CallInfoStore.getCallModel(appContext);
        voiceVideoCallModel.isVideoEnabled = isVideoEnabled;
        CallInfoStore.saveCallModel(appContext, voiceVideoCallModel);

        if (isVideoEnabled) {
            applyButtonColors(ivVideoEnableDisable, translucentBgColor, R.color.pm_white);
        } else {
            applyButtonColors(ivVideoEnableDisable, transparentWhiteColor, blackColor);
        }
    }

    public final void refreshCallControls() {

        refreshMuteButton();
        refreshSpeakerButton();
        updateVideoButton();

        applyButtonColors(ivCameraFlip, translucentBgColor, R.color.pm_white);
    }

    /**
     * Both color arguments are resource ids. The background must be a GradientDrawable or the cast
     * throws. mutate gives this view its own drawable state, so recoloring one button does not
     * recolor others sharing the resource.
     */
    public final void applyButtonColors(ImageView imageView, int backgroundColor, int drawableFilterColor) {
        GradientDrawable elementBackground = (GradientDrawable) imageView.getBackground();
        elementBackground.mutate();
        // Set background color.
        elementBackground.setColor(ContextCompat.getColor(appContext, backgroundColor));
        // Set border color.
        elementBackground.setStroke(appContext.getResources().getDimensionPixelSize(R.dimen.dimen_0dp), ContextCompat.getColor(appContext, R.color.pm_transparent));
        // SRC_ATOP tints the icon's visible pixels with the given color.
        imageView.setColorFilter(ContextCompat.getColor(appContext, drawableFilterColor), PorterDuff.Mode.SRC_ATOP);
    }

    public final void joinChannel() {

        // Joins with no token, the call id as channel and localUserId as uid; the returned code is
        // not checked, and success arrives in onJoinChannelSuccess.
        rtcEngine.joinChannel(null, callId, "Extra Optional Data", localUserId);
    }

    public final void updateMinimizeButton() {
        // Minimizing is offered only while the messenger screen or the app is active.
        ivMinimize.setVisibility(NorrerexMainActivity.IS_MESSENGER_ACTIVE || norrerexHelper.isAppActive() ? View.VISIBLE : View.GONE);
    }

    /**
     * Receives the screen-on, screen-off and user-present broadcasts registered in onCreate until
     * onDestroy unregisters it.
     */
    public class ScreenStateReceiver extends BroadcastReceiver {

        public ScreenStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && intent.getAction() != null
                    && !intent.getAction().equals(Intent.ACTION_SCREEN_ON)
                    && !intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                intent.getAction().equals(Intent.ACTION_USER_PRESENT);
            }
        }
    }


    // Accessors used by the window's listeners, tasks and receivers, which all take this service.
    public static Context getAppContext(VideoService service) {
        return service.appContext;
    }

    public static NorrerexUtils getApiUtils(VideoService service) {
        return service.norrerexHelper;
    }

    public static CallManager getCallManager(VideoService service) {
        return service.callController;
    }

    public static RtcEngine getRtcEngine(VideoService service) {
        return service.rtcEngine;
    }

    public static String getCallId(VideoService service) {
        return service.callId;
    }

    public static String getCallType(VideoService service) {
        return service.callType;
    }

    public static String getCurrentUserId(VideoService service) {
        return service.currentUserId;
    }

    public static User getRemoteUser(VideoService service) {
        return service.remoteUser;
    }

    public static View getRootView(VideoService service) {
        return service.rootView;
    }

    public static WindowManager getWindowManager(VideoService service) {
        return service.windowManager;
    }

    public static WindowManager.LayoutParams getWindowLayoutParams(VideoService service) {
        return service.windowLayoutParams;
    }

    /**
     * Read by the next showSmallWindow; showFullWindow overwrites it from the current window
     * params.
     */
    public static void setWindowX(VideoService service, int windowX) {
        service.windowX = windowX;
    }

    public static void setWindowY(VideoService service, int windowY) {
        service.windowY = windowY;
    }

    /**
     * Shared with the touch listener, which keeps the time of the last touch-down.
     */
    public static long getTouchDownTime(VideoService service) {
        return service.touchDownTime;
    }

    public static void setTouchDownTime(VideoService service, long touchDownTime) {
        service.touchDownTime = touchDownTime;
    }

    public static BroadcastReceiver getCallStateReceiver(VideoService service) {
        return service.callStateReceiver;
    }

    public static int getHeadsetState(VideoService service) {
        return service.headsetState;
    }

    /**
     * Feeds startCallDuration's speaker choice for video calls.
     */
    public static void setHeadsetState(VideoService service, int headsetState) {
        service.headsetState = headsetState;
    }

    public static boolean isSpeakerOn(VideoService service) {
        return service.isSpeakerOn;
    }

    /**
     * Changes only the flag; the engine, the stored model and the button are left as they are.
     */
    public static void setSpeakerOn(VideoService service, boolean speakerOn) {
        service.isSpeakerOn = speakerOn;
    }

    public static boolean isOutgoingCall(VideoService service) {
        return service.isOutgoingCall;
    }

    public static boolean isCallActive(VideoService service) {
        return service.isCallActive;
    }

    public static void refreshSpeakerButton(VideoService service) {
        service.refreshSpeakerButton();
    }

    /**
     * Ends the call without sending a status.
     */
    public static void resetCallView(VideoService service) {
        service.resetCallView();
    }

    public static void joinCallOnPickUp(VideoService service) {
        service.joinCallOnPickUp();
    }

    public static void endCall(VideoService service, boolean sendCancelBroadCast) {
        service.endCall(sendCancelBroadCast);
    }

    public static void sendCallRequest(VideoService service, String status, long duration) {
        service.sendCallRequest(status, duration);
    }

    public static void showFullWindow(VideoService service) {
        service.showFullWindow();
    }

    public static void showSmallWindow(VideoService service) {
        service.showSmallWindow();
    }

    /**
     * The offset is in milliseconds; 0 starts a fresh call timer.
     */
    public static void startCallDuration(VideoService service, long offsetMillis) {
        service.startCallDuration(offsetMillis);
    }

    public static void setupLocalVideo(VideoService service, FrameLayout frameLayout) {
        service.setupLocalVideo(frameLayout);
    }

    /**
     * Must run where views may be touched, as the engine callbacks above do by posting to the main
     * looper.
     */
    public static void setupRemoteVideo(VideoService service, int uid) {
        service.setupRemoteVideo(uid);
    }
}
