/*
 * Exercises the call flow end to end under Robolectric. NorrerexCall places or receives a call;
 * the CallActivity built from the intent it starts launches VideoService and finishes; the service
 * then drives the RTC engine and publishes call signalling to the broker. setUp starts Backend as
 * user "1", grants permissions and overlay drawing, starts the main activity so the profile used
 * in invites is cached, and adds a handler that records every delivered topic and message in
 * published. awaitPublished reads that list, CallInfoStore exposes the call state shared across
 * steps, and rowOf reads the server's recent-call rows over HTTP. A second RtcEngine joining the
 * same channel plays the other party.
 */
package com.norrerex.callsdk.pip;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.apisdk.model.User;
import com.norrerex.apisdk.network.mqtt.NorrerexConnectionHandler;
import com.norrerex.callsdk.NorrerexCall;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.call.CallManager;
import app.calls.list.model.VoiceVideoCallModel;
import app.sdk.call.store.CallInfoStore;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import support.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Placing and receiving calls through the call screen into the call window, against the backend
 * stand-in, the broker and the RTC engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CallingTest {

    Application app;
    /**
     * Every topic and message the broker delivers to this client, oldest first; awaitPublished
     * scans it.
     */
    List<String[]> published = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Backend.start("1");
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the call screen starts the window straight away;
        // theCallScreenAsksForOverlayAndPermissions denies camera and microphone again.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        // The device's ringtone, which Robolectric's media player has to know to play it.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(app,
                android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_RINGTONE)),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        // The app's start connects, caches the user's profile for the invite and starts the call SDK.
        Robolectric.buildActivity(com.norrerex.uisdk.NorrerexMainActivity.class).setup();
        // The cached profile supplies the invite's displayName, checked as Ann Walker in the first
        // test.
        Backend.await(() -> com.norrerex.uisdk.utils.NorrerexUtils.getInstance().getCacheManagerInstance()
                .get("logged_in_user_cache1", User.class).getCachedObject() != null);
        Norrerex.addConnectionHandler(new NorrerexConnectionHandler() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onRealTimeDataUpdate(String topic, String message) {
                published.add(new String[]{topic, message});
            }
        });
    }

    /** A tap, then what it posts: the bindings' listeners take one tap a frame. */
    static void click(View view) {
        view.performClick();
        Backend.runMainLooper();
    }

    static User ben() {
        // Only the id and the display name are set; every other field keeps User's defaults.
        User user = new User("2");
        user.setDisplayName("Ben Carter");
        return user;
    }

    JSONObject awaitPublished(String topic) throws Exception {
        // Subscribing makes the broker deliver the topic to this client, where the handler from
        // setUp records it.
        Norrerex.getInstance().addSubscriber(topic);
        Backend.await(() -> published.stream().anyMatch(m -> m[0].equals(topic)));
        // Returns the first matching message, so a topic heard twice yields the older one unless
        // published is cleared first, as anUnansweredCallEndsAfterTheRingTimeout does.
        for (String[] message : published) {
            if (message[0].equals(topic)) return new JSONObject(message[1]);
        }
        return null;
    }

    /** The call screen from the intent the SDK started, and the window it starts. */
    VideoService openCallScreen() throws Exception {
        // The SDK starts the call screen on the application, so the intent is read from the
        // application's shadow.
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), screen.getComponent().getClassName());
        CallActivity activity = Robolectric.buildActivity(CallActivity.class, screen).setup().get();
        Intent window = shadowOf(app).getNextStartedService();
        assertEquals(VideoService.class.getName(), window.getComponent().getClassName());
        // The call screen only hands over to the window service and finishes itself.
        assertTrue(activity.isFinishing());
        // Robolectric does not run started services itself, so the service is built from the
        // captured intent and given onCreate and onStartCommand with flags 0 and start id 1.
        VideoService service = Robolectric.buildService(VideoService.class, window).create().startCommand(0, 1).get();
        Backend.await(() -> true);
        return service;
    }

    @Test
    public void anOutgoingCallRingsAndConnects() throws Exception {
        // These subscriptions let published capture the invite sent to Ben and the signed-in
        // user's own call update.
        Norrerex.getInstance().addSubscriber("users/2/call/invite");
        Norrerex.getInstance().addSubscriber("users/1/call/update");
        NorrerexCall.getInstance().initiateCall("voice", ben());
        VoiceVideoCallModel model = CallInfoStore.getCallModel(app);
        // initiateCall stores an outgoing call model whose channelName serves as the call id in
        // every later check.
        assertTrue(model.isOutgoingCall);
        String channel = model.channelName;
        VideoService service = openCallScreen();
        assertEquals("Ben Carter", service.tvUserName.getText().toString());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        JSONObject invite = awaitPublished("users/2/call/invite");
        assertEquals(channel, invite.optString("callId"));
        assertEquals("Ann Walker", invite.optString("displayName"));
        assertEquals(channel, service.rtcEngine.channel);
        // Waits until the server's rc-1-2 row lists this call as its last call, so the call is
        // recorded before it rings.
        Backend.await(() -> channel.equals(lastCallId("rc-1-2")));

        // The callee's received message turns the status into Ringing.
        Norrerex.publishMqttData("calls/" + channel + "/received", new JSONObject().put("requesterId", "2"));
        Backend.await(() -> service.tvCallStatus.getText().toString().startsWith("Ringing"));

        // The callee's engine joins the channel: the timer starts.
        RtcEngine callee = RtcEngine.create(app, "rtc-stand-in", new IRtcEngineEventHandler() { });
        // Joining the same channel with uid 2 is seen by the window's engine, which marks the call
        // connected and the stored model started.
        callee.joinChannel(null, channel, "", 2);
        Backend.await(() -> service.isCallConnected);
        assertTrue(CallInfoStore.getCallModel(app).isCallStarted);

        click(service.ivCancelCall);
        JSONObject end = awaitPublished("calls/" + channel + "/end");
        // The hang-up goes out on the channel's end topic, with the caller, user "1", as
        // requester.
        assertEquals("1", end.optString("requesterId"));
        Backend.await(() -> shadowOf(service).isStoppedBySelf());
        // The server records user 2's state in that last call as "1" once the call ends.
        Backend.await(() -> "1".equals(stateOf("rc-1-2", "2")));
        assertFalse(CallInfoStore.getCallModel(app).isOngoingCall);
        // The side that hangs up tells its own call log.
        assertEquals("0", awaitPublished("users/1/call/update").optString("state"));
        callee.leaveChannel();
        // The ended window hears no more engine events.
        service.onDestroy();
        // onDestroy is called by hand because the service only stopped itself; afterwards
        // CallManager holds no callListUpdater.
        assertEquals(null, CallManager.getInstance(app).callListUpdater);
    }

    /** The id of the last call of a recent-call row, and a member's state in it, on the server. */
    String lastCallId(String row) throws Exception {
        // Reads the first member's lastCall; these helpers expect that member to be the other
        // party of a two-person row.
        return rowOf(row).getJSONArray("members").getJSONObject(0).getJSONObject("lastCall").getString("id");
    }

    String stateOf(String row, String userId) throws Exception {
        org.json.JSONArray recipients = rowOf(row).getJSONArray("members").getJSONObject(0)
                .getJSONObject("lastCall").getJSONArray("recipients");
        for (int i = 0; i < recipients.length(); i++) {
            if (recipients.getJSONObject(i).getString("userId").equals(userId)) {
                return recipients.getJSONObject(i).getString("state");
            }
        }
        return null;
    }

    JSONObject rowOf(String id) throws Exception {
        // Queries Backend directly for user 1's recent calls, outside the app's own client; the
        // method returns null when no row has the id.
        java.net.URL url = new java.net.URL(Norrerex.getInstance().getApiDefaultUrl() + "recentCalls?userId=1");
        try (java.io.InputStream in = url.openStream()) {
            // InputStream.readAllBytes needs Java 9 or later.
            org.json.JSONArray rows = new org.json.JSONArray(new String(in.readAllBytes(), "UTF-8"));
            for (int i = 0; i < rows.length(); i++) {
                if (rows.getJSONObject(i).getString("id").equals(id)) return rows.getJSONObject(i);
            }
        }
        return null;
    }

    static com.google.firebase.messaging.RemoteMessage push(String... keyValues) {
        android.os.Bundle data = new android.os.Bundle();
        // Arguments come in key and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < keyValues.length; i += 2) data.putString(keyValues[i], keyValues[i + 1]);
        return new com.google.firebase.messaging.RemoteMessage(data);
    }

    @Test
    public void anIncomingCallRingsIsAnsweredAndEndsByPush() throws Exception {
        for (String topic : new String[]{"calls/ch-in/received", "calls/ch-in/accept", "users/1/call/update"}) {
            Norrerex.getInstance().addSubscriber(topic);
        }
        // The caller is already in ch-in, so picking up joins a channel with a peer and connects.
        RtcEngine caller = RtcEngine.create(app, "rtc-stand-in", new IRtcEngineEventHandler() { });
        caller.joinChannel(null, "ch-in", "", 2);
        NorrerexCall.getInstance().handleCallNotifications(push("actionType", "invite", "userId", "2",
                "displayName", "Ben Carter", "profileImageUrl", "", "callId", "ch-in", "type", "voice"));
        VideoService service = openCallScreen();
        // An incoming call shows pick up and hang up and hides cancel.
        assertTrue(service.ivCallPickUp.isShown());
        assertTrue(service.ivCallHangUp.isShown());
        assertFalse(service.ivCancelCall.isShown());
        // When the window opens, the callee reports received with the caller's id, user "2".
        assertEquals("2", awaitPublished("calls/ch-in/received").optString("userId"));

        click(service.ivCallPickUp);
        Backend.await(() -> service.isCallConnected);
        // Accept names the answering side, user "1", as requester.
        assertEquals("1", awaitPublished("calls/ch-in/accept").optString("requesterId"));

        // An end push for the same call id stops the window, and the signed-in user's own call log
        // gets state "1".
        NorrerexCall.getInstance().handleCallNotifications(push("actionType", "end", "callId", "ch-in"));
        Backend.await(() -> shadowOf(service).isStoppedBySelf());
        JSONObject update = awaitPublished("users/1/call/update");
        assertEquals("1", update.optString("state"));
        caller.leaveChannel();
    }

    @Test
    public void aCallIsRefusedWhileBusyOrOffline() throws Exception {
        VoiceVideoCallModel ongoing = new VoiceVideoCallModel(true, "voice", "ch-on", ben());
        // With a stored model marked ongoing, initiateCall refuses with a toast and starts
        // nothing.
        ongoing.isOngoingCall = true;
        CallInfoStore.setCallModel(app, ongoing);
        NorrerexCall.getInstance().initiateCall("voice", ben());
        assertEquals(app.getString(com.norrerex.callsdk.R.string.pm_can_not_place_call), ShadowToast.getTextOfLatestToast());
        CallInfoStore.setCallModel(app, null);

        android.telephony.TelephonyManager phone = (android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // An off-hook phone call refuses a new call too; that refusal is checked by the toast
        // count, now 2.
        shadowOf(phone).setCallState(android.telephony.TelephonyManager.CALL_STATE_OFFHOOK);
        NorrerexCall.getInstance().initiateCall("video", ben());
        assertEquals(2, ShadowToast.shownToastCount());
        shadowOf(phone).setCallState(android.telephony.TelephonyManager.CALL_STATE_IDLE);

        android.net.ConnectivityManager network = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network: the offline toast shows, no screen starts and no channel is
        // stored.
        shadowOf(network).setActiveNetworkInfo(null);
        NorrerexCall.getInstance().initiateCall("voice", ben());
        assertEquals(app.getString(com.norrerex.callsdk.R.string.pm_you_are_offline), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals(null, CallInfoStore.getCallModel(app).channelName);
    }

    @Test
    public void theCallScreenAsksForOverlayAndPermissions() throws Exception {
        // Overlay drawing is refused and camera and microphone are denied, so the screen must ask
        // for each in turn.
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        NorrerexCall.getInstance().initiateCall("video", ben());
        CallActivity activity = Robolectric.buildActivity(CallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Ben Carter", activity.tvUserName.getText().toString());
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The screen's dialog asks for overlay drawing; its positive button opens the overlay
        // settings for a result.
        click(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());

        // Back from the settings with the permission: camera first, then the microphone.
        ShadowSettings.setCanDrawOverlays(true);
        // Returning RESULT_OK with overlay drawing now allowed moves on to runtime permissions,
        // camera before microphone for this video call.
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_OK, null);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // 0 is PackageManager.PERMISSION_GRANTED, so the screen goes on to ask for the microphone.
        activity.onRequestPermissionsResult(23, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A denial ends the call.
        activity.onRequestPermissionsResult(13, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{-1});
        // The -1 above is PERMISSION_DENIED: the screen finishes, the channel is cleared and no
        // window service starts.
        assertTrue(activity.isFinishing());
        assertEquals(null, CallInfoStore.getCallModel(app).channelName);
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void cancellingTheOverlayDialogEndsTheCall() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        NorrerexCall.getInstance().initiateCall("voice", ben());
        CallActivity activity = Robolectric.buildActivity(CallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs what the negative button posted before checking that the screen finishes and the
        // channel is cleared.
        Backend.runMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(null, CallInfoStore.getCallModel(app).channelName);
    }

    @Test
    public void theControlsActOnAConnectedVideoCall() throws Exception {
        NorrerexCall.getInstance().initiateCall("video", ben());
        String channel = CallInfoStore.getCallModel(app).channelName;
        VideoService service = openCallScreen();
        // A video call shows camera flip and hides the speaker button; the voice call in
        // aRejectedCallToastsAndEnds shows the reverse.
        assertEquals(View.VISIBLE, service.ivCameraFlip.getVisibility());
        assertEquals(View.GONE, service.ivSpeaker.getVisibility());
        RtcEngine callee = RtcEngine.create(app, "rtc-stand-in", new IRtcEngineEventHandler() { });
        callee.enableVideo();
        callee.joinChannel(null, channel, "", 2);
        Backend.await(() -> service.isCallConnected);

        // Mute sets both the stored model's flag and the engine's localAudioMuted.
        click(service.ivMuteUnMute);
        assertTrue(CallInfoStore.getCallModel(app).isMicroPhoneMuted);
        assertTrue(service.rtcEngine.localAudioMuted);
        click(service.ivVideoEnableDisable);
        assertFalse(CallInfoStore.getCallModel(app).isVideoEnabled);
        // The second tap turns video back on before the flip.
        click(service.ivVideoEnableDisable);
        // The flip is checked against the current camera, so the test holds whichever camera
        // starts.
        boolean front = service.rtcEngine.frontCamera;
        click(service.ivCameraFlip);
        assertEquals(!front, service.rtcEngine.frontCamera);

        click(service.ivMinimize);
        assertTrue(service.isMinimized);
        // A down and an up at the same point make a tap on the minimised window, which restores
        // full size.
        service.helperText.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        service.helperText.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(service.isMinimized);
        // Back on the full window minimises it again rather than ending the call.
        service.rootView.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(service.isMinimized);
        // Minimised again, the small window still counts its place from the top left.
        assertEquals(android.view.Gravity.START | android.view.Gravity.TOP, service.windowLayoutParams.gravity);

        // A headset plugged in turns the speaker off.
        service.isSpeakerOn = true;
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        Backend.await(() -> !service.isSpeakerOn);

        // The notification's hang up ends and reports the call with its duration.
        app.sendBroadcast(new Intent("com.socialengineaddons.messenger.action_hang_up_call")
                .setClass(app, com.norrerex.callsdk.receiver.VoiceVideoCallActionReceiver.class));
        // The explicit broadcast to VoiceVideoCallActionReceiver stops the window, and the server
        // then holds state "1" for user 2.
        Backend.await(() -> shadowOf(service).isStoppedBySelf());
        Backend.await(() -> "1".equals(stateOf("rc-1-2", "2")));
        callee.leaveChannel();
    }

    @Test
    public void aRejectedCallToastsAndEnds() throws Exception {
        NorrerexCall.getInstance().initiateCall("voice", ben());
        String channel = CallInfoStore.getCallModel(app).channelName;
        VideoService service = openCallScreen();
        assertEquals(View.VISIBLE, service.ivSpeaker.getVisibility());
        assertEquals(View.GONE, service.ivCameraFlip.getVisibility());
        Backend.await(() -> channel.equals(lastCallId("rc-1-2")));
        // A reject with busy true ends the call and shows a toast with the callee's name and the
        // busy message.
        Norrerex.publishMqttData("calls/" + channel + "/reject", new JSONObject().put("userId", "2").put("busy", true));
        Backend.await(() -> shadowOf(service).isStoppedBySelf());
        assertEquals("Ben Carter is busy on some another call", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCallTimerShowsMinutesAndHours() {
        android.widget.Chronometer timer = new android.widget.Chronometer(app);
        // Built with null here; only its text formatting is checked.
        app.call.pip.CallTimerTickListener listener = new app.call.pip.CallTimerTickListener(null);
        // The base lies 125000 ms back, which is 2 minutes 5 seconds, shown as 02:05.
        timer.setBase(android.os.SystemClock.elapsedRealtime() - 125000);
        listener.onChronometerTick(timer);
        assertEquals("02:05", timer.getText().toString());
        // 3725000 ms is 1 hour, 2 minutes and 5 seconds, so an hours field is added: 01:02:05.
        timer.setBase(android.os.SystemClock.elapsedRealtime() - 3725000);
        listener.onChronometerTick(timer);
        assertEquals("01:02:05", timer.getText().toString());
    }

    @Test
    public void notificationActionsReachTheCall() throws Exception {
        NorrerexCall.getInstance().handleCallNotifications(push("actionType", "invite", "userId", "3",
                "displayName", "Chloe Diaz", "profileImageUrl", "", "callId", "ch-note", "type", "voice"));
        Norrerex.getInstance().addSubscriber("calls/ch-note/reject");
        Norrerex.getInstance().addSubscriber("users/1/call/update");
        VideoService service = openCallScreen();
        app.sendBroadcast(new Intent("com.socialengineaddons.messenger.action_decline_call")
                .setClass(app, com.norrerex.callsdk.receiver.VoiceVideoCallActionReceiver.class));
        // Declining from the notification stops the window and clears the stored channel.
        Backend.await(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(null, CallInfoStore.getCallModel(app).channelName);
        // The reject goes out on the caller's channel and carries userId "3".
        assertEquals("3", awaitPublished("calls/ch-note/reject").optString("userId"));
        // Declined, in the call log of the side that declined.
        JSONObject update = awaitPublished("users/1/call/update");
        assertEquals("2", update.optString("state"));
        assertEquals("3", update.optString("userId"));
        // Destroyed by hand before the second invite, because the service only stopped itself.
        service.onDestroy();

        // Answer while the window is minimised: the call joins and the window comes back full size.
        RtcEngine caller = RtcEngine.create(app, "rtc-stand-in", new IRtcEngineEventHandler() { });
        // Chloe joins ch-answer with uid 3 first, so answering connects.
        caller.joinChannel(null, "ch-answer", "", 3);
        NorrerexCall.getInstance().handleCallNotifications(push("actionType", "invite", "userId", "3",
                "displayName", "Chloe Diaz", "profileImageUrl", "", "callId", "ch-answer", "type", "voice"));
        VideoService answered = openCallScreen();
        click(answered.ivMinimize);
        assertTrue(answered.isMinimized);
        app.sendBroadcast(new Intent("com.socialengineaddons.messenger.action_answer_call")
                .setClass(app, com.norrerex.callsdk.receiver.VoiceVideoCallActionReceiver.class));
        // Answering from the notification joins the call and brings the window back to full size.
        Backend.await(() -> answered.isCallConnected);
        assertFalse(answered.isMinimized);
        caller.leaveChannel();
        answered.onDestroy();
    }

    @Test
    public void anUnansweredCallEndsAfterTheRingTimeout() throws Exception {
        NorrerexCall.getInstance().initiateCall("voice", ben());
        String channel = CallInfoStore.getCallModel(app).channelName;
        Norrerex.getInstance().addSubscriber("calls/" + channel + "/end");
        VideoService service = openCallScreen();
        Backend.await(() -> channel.equals(lastCallId("rc-1-2")));
        // A received push for this channel sets the Ringing status and the stored isRinging flag.
        NorrerexCall.getInstance().handleCallNotifications(push("actionType", "received", "callId", channel));
        assertTrue(service.tvCallStatus.getText().toString().startsWith("Ringing"));
        assertTrue(CallInfoStore.getCallModel(app).isRinging);
        // Advancing the main looper 24 seconds leaves the window running, and 2 more seconds stop
        // it, so the ring timeout falls between 24 and 26 seconds.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(24, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(shadowOf(service).isStoppedBySelf());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Backend.await(() -> shadowOf(service).isStoppedBySelf());
        // The callee is told it ended.
        assertEquals("1", awaitPublished("calls/" + channel + "/end").optString("requesterId"));
        service.onDestroy();

        // The next call connects, and a late end of the first one leaves it on.
        NorrerexCall.getInstance().initiateCall("voice", ben());
        // A new call gets its own channel, distinct from the timed-out one.
        String next = CallInfoStore.getCallModel(app).channelName;
        VideoService nextWindow = openCallScreen();
        RtcEngine callee = RtcEngine.create(app, "rtc-stand-in", new IRtcEngineEventHandler() { });
        callee.joinChannel(null, next, "", 2);
        Backend.await(() -> nextWindow.isCallConnected);
        // Cleared so awaitPublished waits for the late end sent next, not the one from the
        // timeout.
        published.clear();
        Norrerex.publishMqttData("calls/" + channel + "/end", new JSONObject().put("requesterId", "2"));
        awaitPublished("calls/" + channel + "/end");
        // Both the stored model and the engine stay on the second channel.
        assertEquals(next, CallInfoStore.getCallModel(app).channelName);
        assertEquals(next, nextWindow.rtcEngine.channel);
        callee.leaveChannel();
        nextWindow.onDestroy();
    }

    @Test
    public void invitesFromSelfOrDuringACallAreIgnored() throws Exception {
        Norrerex.getInstance().addSubscriber("calls/ch-other/reject");
        // An invite whose userId is the signed-in user "1" starts nothing.
        NorrerexCall.getInstance().handleCallNotifications(push("actionType", "invite", "userId", "1",
                "displayName", "Ann Walker", "callId", "ch-self", "type", "voice"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        VoiceVideoCallModel ongoing = new VoiceVideoCallModel(true, "voice", "ch-on", ben());
        ongoing.isOngoingCall = true;
        // While a stored call is ongoing, a pushed invite is dropped and the stored model keeps
        // ch-on.
        CallInfoStore.setCallModel(app, ongoing);
        NorrerexCall.getInstance().handleCallNotifications(push("actionType", "invite", "userId", "3",
                "displayName", "Chloe Diaz", "callId", "ch-other", "type", "voice"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals("ch-on", CallInfoStore.getCallModel(app).channelName);

        // An invite handed straight to the SDK during the call is answered busy.
        User chloe = new User("3");
        // Handed straight to receiveIncomingCall during the ongoing call, the invite gets a reject
        // with busy true on its channel, and the ongoing call is left as it was.
        NorrerexCall.getInstance().receiveIncomingCall(app, "ch-other", "voice", chloe);
        assertTrue(awaitPublished("calls/ch-other/reject").optBoolean("busy"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals("ch-on", CallInfoStore.getCallModel(app).channelName);
    }
}
