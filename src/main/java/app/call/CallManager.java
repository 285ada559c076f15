/*
 * Coordinates voice and video calls through one lazily created instance that holds the RTC engine,
 * ringtone player, vibrator, wake locks, timers and the call notification. The call state itself
 * is a VoiceVideoCallModel that the call methods read from and write back to CallInfoStore, so
 * they agree through the store rather than through fields. startCall stores a new outgoing model
 * and opens CallActivity; showCallNotification posts notification 9364 and marks the call ongoing;
 * cancelCallNotification reports the outcome to the server, clears the model and stops alerts. The
 * engine listener and helper runnables receive this instance and reach its state through the
 * static accessors at the end.
 */
package app.call;

import app.calls.list.callbacks.CallListUpdater;
import app.calls.list.model.VoiceVideoCallModel;
import app.calls.api.CallApiClient;
import app.call.pip.CallActionEvent;
import app.call.pip.RxEventBus;
import app.sdk.call.store.CallInfoStore;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.apisdk.model.User;
import com.norrerex.apisdk.utils.CoreFunctionsUtil;
import com.norrerex.apisdk.utils.Logcat;
import com.norrerex.callsdk.R;
import com.norrerex.callsdk.pip.CallActivity;
import com.norrerex.callsdk.receiver.VoiceVideoCallActionReceiver;
import com.norrerex.uisdk.utils.ImageLoader;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.UUID;

public class CallManager {

  /**
   * Created once by getInstance and then reused; it keeps the Context from the first call.
   */
  @SuppressLint("StaticFieldLeak")
  private static CallManager instance = null;
  /**
   * Notification vibration for incoming calls: no initial delay, vibrate 250 ms, pause 250 ms,
   * vibrate 250 ms; outgoing calls use {0} instead.
   */
  private static final long vibratePattern[] = {0, 250, 250, 250};
  /**
   * Acquired only when the screen was off as showCallNotification ran, each with ringTimeoutMillis
   * so it lapses after that time even if stopCallAlerts never runs.
   */
  private PowerManager.WakeLock screenWakeLock, partialWakeLock;
  public Context context;
  private Norrerex norrerex;
  private PendingIntent pendingIntent;
  private NotificationCompat.Builder notificationBuilder;
  public CallApiClient requestHelper;
  public CallListUpdater callListUpdater;
  /**
   * agoraAppId comes from manifest metadata in the constructor; callTimeStamp is set when an
   * outgoing call is placed.
   */
  public String agoraAppId, callTimeStamp;
  private Vibrator vibrator;
  /**
   * Assigned by both ringtone methods and released and nulled by stopCallAlerts.
   */
  private MediaPlayer mPlayer;
  public RtcEngine rtcEngine;
  public long callStartTime;
  /**
   * startCall resets it to 0, setCallDuration fills it, and sendCallDurationResponse sends it as
   * the duration field.
   */
  public long callDuration;
  /**
   * Serves as both the delay before timeoutTask runs and the wake lock timeout: 25000 ms is 25
   * seconds.
   */
  public long ringTimeoutMillis = 25000;
  /**
   * Set back to false each time a valid call notification is shown.
   */
  public boolean callEndHandled = false;
  /**
   * Handlers built without a Looper bind to the looper of the thread creating CallManager, so that
   * thread must have one.
   */
  public Handler timeoutHandler = new Handler();
  public Handler callHandler = new Handler();
  private Handler vibrationHandler = new Handler();
  private NotificationManager notificationManager;



  /**
   * These objects are built during field initialisation, before the constructor body assigns
   * context and requestHelper, so those fields are still null while the objects are being
   * constructed.
   */
  private final IRtcEngineEventHandler rtcEventHandler = new RtcEngineEventListener(this);
  public Runnable timeoutTask = new CallTimeoutRunnable(this);
  public Runnable callTimerRunnable = new CallDurationRunnable(this);
  /**
   * startVibration schedules this task 2 seconds after each vibration start.
   */
  private Runnable vibrateTask = new CallStatusCheckRunnable(this);

  /**
   * Builds the API client and reads the app id; the RTC engine is created later, in initRtcEngine.
   */
  public CallManager(Context context) {
    this.context = context;
    requestHelper = new CallApiClient(this.context);
    agoraAppId =
        CoreFunctionsUtil.getMetaDataValue(this.context, "com.norrerex.call.AGORA_APP_ID");
  }

  /**
   * Later calls return the existing instance and ignore their context argument.
   */
  public static CallManager getInstance(Context context) {
    if (instance == null) {
      instance = new CallManager(context);
    }
    return instance;
  }

  /**
   * Looks up the system NotificationManager once and caches it in the field.
   */
  public NotificationManager getNotificationManager() {
    if (notificationManager == null) {
      notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    return notificationManager;
  }

  /**
   * Runs PublishCallRejectRunnable on a new thread so the network work stays off the caller's
   * thread; isBusy is passed through unchanged.
   */
  public void updateCallStatusAsync(String channelName, boolean isBusy, String receiverId) {
    try {
      new Thread(
          new PublishCallRejectRunnable(
              this, receiverId, isBusy, channelName)).start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * norrerex is only assigned here, and cancelCallNotification needs it to end a started
   * incoming call. If create throws, the error is only logged.
   */
  public void initRtcEngine() {
    try {
      rtcEngine = RtcEngine.create(context, agoraAppId, rtcEventHandler);
      norrerex = Norrerex.getInstance();
    } catch (Exception e) {
      e.printStackTrace();
      Logcat.e(
          CallManager.class.getSimpleName(), "NEED TO check rtc sdk init fatal error: " + e);
    }
  }

  /**
   * Refuses with a toast when a call is ongoing, the phone is busy or another call or tone is
   * ringing; otherwise it stores a new outgoing model and opens CallActivity.
   */
  public void startCall(String callType, final User receiver) {

    VoiceVideoCallModel voiceVideoCallModel =
        CallInfoStore.getCallModel(this.context);
    if (voiceVideoCallModel.isOngoingCall) {

      Toast.makeText(
          this.context, this.context.getResources().getString(R.string.pm_can_not_place_call), Toast.LENGTH_SHORT)
          .show();
    } else {

      // Place the outgoing call only when the phone is idle and no other call is ringing
      if (isPhoneIdle() && !voiceVideoCallModel.isRinging && !voiceVideoCallModel.isCallToneRinging) {

        // Without network only an offline message is shown
        if (CoreFunctionsUtil.isNetworkAvailable(this.context)) {

          callDuration = 0;
          // Each call gets its own random channel name, which later serves as the id in the
          // calls/{id}/response requests.
          String channelName = UUID.randomUUID().toString();
          callTimeStamp = CoreFunctionsUtil.getCurrentTimeStamp();
          VoiceVideoCallModel callModel = new VoiceVideoCallModel(true, callType, channelName, receiver);
          // The model is saved before the activity starts, so the store already holds the new call
          // when CallActivity is launched.
          CallInfoStore.setCallModel(this.context, callModel);
          Intent intent = new Intent(this.context, CallActivity.class);
          // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a Context that is
          // not an Activity.
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          this.context.startActivity(intent);
        } else {

          Toast.makeText(
              this.context, this.context.getResources().getString(R.string.pm_you_are_offline),
              Toast.LENGTH_SHORT)
              .show();
        }
      } else {

        Toast.makeText(
            this.context, this.context.getResources().getString(R.string.pm_can_not_place_call),
            Toast.LENGTH_SHORT)
            .show();
      }
    }
  }

  //Ringtones
  public void playOutgoingRingtone(Context context) {
    try {
      // MediaPlayer.create returns null on failure, so the null check before start covers that
      // case as well as a thrown exception.
      mPlayer = MediaPlayer.create(context, R.raw.outgoing_ringtone);
      mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      mPlayer.setLooping(true);
    } catch (Exception e) {
      e.printStackTrace();
    }

    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    if (audioManager != null) {

      // The audio mode is switched to communication with the speaker off even when no player could
      // be created.
      audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
      audioManager.setSpeakerphoneOn(false);
    }

    if (mPlayer != null) {
      mPlayer.start();
    }
  }

  /**
   * Loops the default ringtone on the ring stream; vibration starts only after prepare succeeds,
   * because an exception earlier in the try skips it.
   */
  public void playIncomingRingtone(Context context) {
    try {
      Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
      mPlayer = new MediaPlayer();
      mPlayer.setDataSource(context, ringtoneUri);
      mPlayer.setAudioStreamType(AudioManager.STREAM_RING);
      mPlayer.setLooping(true);
      mPlayer.prepare();

      //Vibration
      startVibration(context);
    } catch (Exception e) {
      e.printStackTrace();
    }

    Logcat.d(CallManager.class, "mPlayer: " + mPlayer);
    if (mPlayer != null) {
      mPlayer.start();
    }
  }

  private void startVibration(Context context) {
    // Dropping any pending check first leaves at most one vibrateTask queued, however often
    // vibration restarts.
    vibrationHandler.removeCallbacks(vibrateTask);

    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    // The vibrator is looked up only when the ringer is not in silent mode.
    if (audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
      vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    if (vibrator != null) {
      // The first element is the initial delay,
      // then the elements alternate between vibrate, sleep, vibrate, sleep...
      long[] pattern = {
          100, 200, 300, 400, 500, 400, 300, 200, 400
      };

      // Repeat index 0 loops the whole pattern until cancel; API 26 and later take a
      // VibrationEffect, older levels the array overload.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0));
      } else {
        vibrator.vibrate(pattern, 0);
      }

      vibrationHandler.postDelayed(vibrateTask, 2000);
    }
  }

  /**
   * Stops the ringtone, turns the engine speakerphone off, cancels vibration and its pending
   * check, and releases any wake lock still held; each step checks for null, so it is harmless
   * when nothing is active.
   */
  public void stopCallAlerts() {

    if (mPlayer != null) {
      mPlayer.stop();
      mPlayer.release();
      // Nulling the player after release lets a repeat call skip this block, and a ringtone method
      // will create a new player.
      mPlayer = null;
    }

    if (rtcEngine != null) {
      rtcEngine.setEnableSpeakerphone(false);
    }

    if (vibrator != null) {
      vibrator.cancel();
      vibrator = null;
      vibrationHandler.removeCallbacks(vibrateTask);
    }

    // isHeld guards release, because releasing a lock that is not held, or whose timeout has
    // already run out, throws.
    if (screenWakeLock != null && screenWakeLock.isHeld()) {
      screenWakeLock.release();
    }
    if (partialWakeLock != null && partialWakeLock.isHeld()) {
      partialWakeLock.release();
    }
  }

  /**
   * Publishes the status as a CallActionEvent on the shared Rx subject only while the stored model
   * shows a call ongoing or ringing; otherwise the status is dropped.
   */
  public void joinOngoingCall(String callStatus) {

    VoiceVideoCallModel voiceVideoCallModel = CallInfoStore.getCallModel(this.context);
    if (voiceVideoCallModel.isOngoingCall
        || voiceVideoCallModel.isCallToneRinging
        || voiceVideoCallModel.isRinging) {

      Logcat.d(CallManager.class, "joinOngoingCall: " + callStatus);
      CallActionEvent data = new CallActionEvent(callStatus);
      RxEventBus.getInstance().callEventsSubject.onNext(data);
    }
  }

  /**
   * Removes notification 9364; with performAction set and a model that has a type and channel, it
   * rejects a not-started incoming call, or publishes the call end and then sends the duration for
   * a started call or a decline for a not-started outgoing one. Any exception is only printed.
   */
  public void cancelCallNotification(boolean performAction) {

    try {
      getNotificationManager().cancel(9364);

      // get voiceVideoCallModel
      VoiceVideoCallModel callModel = CallInfoStore.getCallModel(this.context);

      Logcat.d(
          CallManager.class,
          "cancelCallNotification, performAction: "
              + performAction
              + ", voiceVideoCallModel: "
              + callModel.toString());

      if (performAction) {

        // Without a call type or channel name nothing is reported, but the cleanup below still
        // runs.
        if (callModel.callType != null && callModel.channelName != null) {
          // Incoming call that was neither answered nor placed by this user
          if (!callModel.isCallStarted && !callModel.isOutgoingCall) {

            String receiverId = callModel.user.getId();
            updateCallStatusAsync(callModel.channelName, false, receiverId);
          } else {

            // Ending call
            new Thread(new PublishCallEndRunnable(this, callModel)).start();

            if (callModel.isCallStarted) {

              // Id of the user the response is sent for
              String userId;
              // Example: an outgoing call sends the receiver's id from the model, while an
              // incoming call sends the current user's id from norrerex.
              if (callModel.isOutgoingCall) {
                userId = callModel.user.getId();
              } else {
                userId = norrerex.getCurrentUserId();
              }

              // Updating call status on server
              sendCallDurationResponse(callModel.channelName, userId);
            } else {
              declineCall(callModel.channelName, callModel.user.getId());
            }
          }
        }
      }

      // Only the local copy is changed; the store entry is cleared next, so this copy is never
      // written back.
      callModel.isOngoingCall = false;

      // Clear callModel
      CallInfoStore.setCallModel(this.context, null);

      stopCallAlerts();

      // Clear callModel
      CallInfoStore.setCallModel(this.context, null);
      // Drops a pending callTimerRunnable so it cannot act on the next call.
      callHandler.removeCallbacks(callTimerRunnable);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Posts notification 9364 only for a model with a non-empty channel name and call type. Incoming
   * calls not yet shown get answer and decline actions; other calls get hang-up and a timestamp,
   * with a chronometer once started. The model is then marked ongoing and saved, and the screen is
   * woken if it was off.
   */
  public void showCallNotification() {
    Intent callScreenIntent;

    // get callModel
    VoiceVideoCallModel callModel = CallInfoStore.getCallModel(this.context);

    if (callModel != null && callModel.channelName != null && !callModel.channelName.isEmpty()
        && callModel.callType != null && !callModel.callType.isEmpty()) {
      callScreenIntent = new Intent(this.context, CallActivity.class);

      callEndHandled = false;

      Intent intent = new Intent(this.context, VoiceVideoCallActionReceiver.class);

      // This first PendingIntent has no action; each branch below replaces it with one built after
      // setting an action.
      pendingIntent = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

      User user = callModel.user;
      // Channel id "123" is shared with the API 26+ channel; outgoing calls get default priority
      // and a zero-length vibration, incoming ones high priority and vibratePattern.
      notificationBuilder =
          new NotificationCompat.Builder(this.context, "123")
              .setSmallIcon(R.drawable.pm_ic_voice_call)
              .setContentTitle(user.getDisplayName())
              .setContentText(
                  callModel.isCallStarted
                      ? this.context.getResources().getString(R.string.pm_ongoing_call)
                      : callModel.isOutgoingCall
                          ? this.context.getResources().getString(R.string.pm_ringing)
                          : context.getResources().getString(R.string.pm_incoming) + " ...")
              .setPriority(
                  callModel.isOutgoingCall
                      ? NotificationCompat.PRIORITY_DEFAULT
                      : NotificationCompat.PRIORITY_HIGH)
              .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
              .setVibrate(callModel.isOutgoingCall ? new long[] {0} : vibratePattern)
              .setAutoCancel(false)
              .setOngoing(true)
              .setContentIntent(
                  PendingIntent.getActivity(this.context, 0, callScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT));
      // On API 26 and later the channel importance, low for outgoing and high for incoming,
      // governs how the notification alerts instead of the builder priority.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Channel ID
        notificationBuilder.setChannelId("123");

        // The user-visible name of the channel.
        CharSequence name = user.getDisplayName();

        // Create the channel object with the same channel ID
        NotificationChannel mChannel =
            new NotificationChannel(
                "123",
                name,
                callModel.isOutgoingCall
                    ? NotificationManager.IMPORTANCE_LOW
                    : NotificationManager.IMPORTANCE_HIGH);
        // Configure the notification channel.
        mChannel.enableLights(true);
        mChannel.setLightColor(
            ContextCompat.getColor(this.context, R.color.themeButtonColor));
        // Submit the notification channel object to the notification manager
        getNotificationManager().createNotificationChannel(mChannel);
      }

      // After the first post isOngoingCall is saved as true, so reposting the same incoming call
      // shows hang-up instead of answer and decline.
      if (!callModel.isOngoingCall && !callModel.isCallStarted && !callModel.isOutgoingCall) {

        intent.setAction("com.socialengineaddons.messenger.action_answer_call");
        // The answer, decline and hang-up intents differ only in action, which PendingIntent
        // matching compares, so each gets its own PendingIntent even with request code 0.
        pendingIntent = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.addAction(
            R.drawable.pm_ic_voice_call,
            this.context.getResources().getString(R.string.pm_answer),
            pendingIntent);

        intent.setAction("com.socialengineaddons.messenger.action_decline_call");
        pendingIntent = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.addAction(
            R.drawable.pm_ic_cancel_call,
            this.context.getResources().getString(R.string.pm_decline),
            pendingIntent);
      } else {

        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setUsesChronometer(callModel.isCallStarted);

        intent.setAction("com.socialengineaddons.messenger.action_hang_up_call");
        pendingIntent = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.addAction(
            R.drawable.pm_ic_cancel_call,
            this.context.getResources().getString(R.string.pm_call_hangup),
            pendingIntent);
      }

      // The profile image loads asynchronously; the listener receives this instance, whose builder
      // getNotificationBuilder exposes.
      new ImageLoader(this.context)
          .getBitMapFromUrl(
              user.getProfileImageUrl(),
              new NotificationIconLoadListener(this));

      callModel.isOngoingCall = true;

      // Update callModel
      CallInfoStore.setCallModel(this.context, callModel);

      // The same id 9364 is cancelled in cancelCallNotification, and each post replaces the
      // previous call notification.
      getNotificationManager().notify(9364, notificationBuilder.build());

      // Defaulting to true means that when PowerManager is unavailable no wake lock is requested,
      // so pm is never used while null.
      boolean isScreenOn = true;
      PowerManager pm = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
      if (pm != null) {
        isScreenOn = pm.isScreenOn();
      }
      Logcat.d(CallManager.class, "isScreenOn: " + isScreenOn);
      if (!isScreenOn) {
        // Wake the device for the call alert
        screenWakeLock =
            pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE,
                "norrerex:videoVoiceCallAlertTag");
        partialWakeLock =
            pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "norrerexPartial:videoVoiceCallAlertTag");

        // Both locks lapse after ringTimeoutMillis, 25 s, unless stopCallAlerts releases them
        // sooner.
        screenWakeLock.acquire(ringTimeoutMillis);
        partialWakeLock.acquire(ringTimeoutMillis);
      }
    }
  }

  /**
   * Returns true only when TelephonyManager exists and reports CALL_STATE_IDLE; a missing service
   * counts as not idle, which makes startCall refuse.
   */
  public boolean isPhoneIdle() {
    TelephonyManager telephonyManager =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    boolean isPhoneIdle = false;
    if (telephonyManager != null) {

      if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
        isPhoneIdle = true;
      }
    }

    return isPhoneIdle;
  }

  /**
   * Removing first restarts the countdown: two calls leave one timeoutTask, due 25 s after the
   * later call.
   */
  public void startTimeout() {
    timeoutHandler.removeCallbacks(timeoutTask);
    timeoutHandler.postDelayed(timeoutTask, ringTimeoutMillis);
  }

  /**
   * Clears the stored model and the pending duration timer without touching alerts, the
   * notification or the server.
   */
  public void clearCallData() {

    // Clear callModel
    CallInfoStore.setCallModel(this.context, null);
    callHandler.removeCallbacks(callTimerRunnable);
  }

  /**
   * PUTs duration, userId and type 1 to baseUrl + "calls/{callId}/response", for example
   * calls/abc/response for channel abc; the shared params map is cleared first so fields from a
   * previous request are not sent.
   */
  private void sendCallDurationResponse(String callId, String userId) {
    requestHelper.params.clear();
    requestHelper.params.put("duration", callDuration);
    requestHelper.params.put("userId", userId);
    requestHelper.params.put("type", "1");
    requestHelper.apiService.sendPutRequest(
        requestHelper.baseUrl + "calls/" + callId + "/response", requestHelper.params, null, null);
  }

  /**
   * Uses the same endpoint as the duration response with type 3 and no duration; clearing params
   * drops any duration left from an earlier request.
   */
  public void declineCall(String callId, String userId) {
    requestHelper.params.clear();
    requestHelper.params.put("userId", userId);
    requestHelper.params.put("type", "3");
    requestHelper.apiService.sendPutRequest(
        requestHelper.baseUrl + "calls/" + callId + "/response", requestHelper.params, null, null);
  }

  public boolean isCallEndHandled() {
    return callEndHandled;
  }

  // Accessors used by the engine listener and the runnables, which all take this instance.
  public static Context getContext(CallManager manager) {
    return manager.context;
  }

  /**
   * Ignores the manager argument and the norrerex field, returning Norrerex.getInstance()
   * directly.
   */
  public static Norrerex getNorrerex(CallManager manager) {
    return Norrerex.getInstance();
  }

  public static CallListUpdater getCallListUpdater(CallManager manager) {
    return manager.callListUpdater;
  }

  public static CallApiClient getRequestHelper(CallManager manager) {
    return manager.requestHelper;
  }

  public static NotificationCompat.Builder getNotificationBuilder(CallManager manager) {
    return manager.notificationBuilder;
  }

  /**
   * Goes through the lazy getter, so callers share the cached service.
   */
  public static NotificationManager getNotificationManager(CallManager manager) {
    return manager.getNotificationManager();
  }

  public static Handler getTimeoutHandler(CallManager manager) {
    return manager.timeoutHandler;
  }

  public static Runnable getTimeoutTask(CallManager manager) {
    return manager.timeoutTask;
  }

  public static Handler getCallHandler(CallManager manager) {
    return manager.callHandler;
  }

  public static long getCallStartTime(CallManager manager) {
    return manager.callStartTime;
  }

  /**
   * Apart from startCall's reset to 0, this is the only place shown where callDuration is written.
   */
  public static void setCallDuration(CallManager manager, long callDuration) {
    manager.callDuration = callDuration;
  }

  public static Vibrator getVibrator(CallManager manager) {
    return manager.vibrator;
  }

  /**
   * Lets helper runnables restart vibration; startVibration drops the pending check first, so
   * restarts never stack tasks.
   */
  public static void startVibrationFor(CallManager manager, Context context) {
    manager.startVibration(context);
  }
}
