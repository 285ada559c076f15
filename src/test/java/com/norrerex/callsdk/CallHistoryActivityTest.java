/*
 * Drives the call-history screen under Robolectric. Each test starts Backend signed in as user "1"
 * and builds a CallHistoryActivity. The screen comes either from the intent a tapped call-log row
 * starts, or from a CallLog assembled here from JSON. The tests then check its rows and headers
 * and how it reacts to broker events sent through Norrerex.publishMqttData. Event checks first
 * wait with Backend.await on a visible result, and the fields hold what open() and show() built
 * for the test that follows. Two tests also prove the screen stops reacting once it is finished or
 * destroyed.
 */
package com.norrerex.callsdk;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.callsdk.pip.CallActivity;
import com.norrerex.uisdk.NorrerexMainActivity;
import com.norrerex.uisdk.conversation.ConversationActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import app.calls.list.model.CallLog;
import app.calls.list.model.LastCallInfo;
import support.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The call-history screen opened from a call-log row, against the backend stand-in and the broker.
 */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryActivityTest {

    NorrerexMainActivity main;
    CallListFragment fragment;
    /**
     * Set only by show(), so a test can drive the later lifecycle steps itself, as
     * callsOfOneDayShareOneHeader does with pause, stop and destroy.
     */
    org.robolectric.android.controller.ActivityController<CallHistoryActivity> history;
    CallHistoryActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test starts fresh, signed in as user "1"; the rows, names and events below assume
        // that user.
        Backend.start("1");
    }

    /** The main activity's call log, then a tap on the row of the given position. */
    void open(int position) throws Exception {
        main = Robolectric.buildActivity(NorrerexMainActivity.class).setup().get();
        fragment = (CallListFragment) main.getSupportFragmentManager().getFragments().get(0);
        // Waits for the call list to load; the row at position must then hold exactly one new
        // missed call, which the first test later watches drop to zero.
        Backend.await(() -> fragment.dataLoaded);
        assertEquals(1, ((CallLog) fragment.callList.get(position)).newMissedCount);
        // RecyclerView binds no view holders until it is measured and laid out, so without this
        // findViewHolderForAdapterPosition would return null.
        layout(fragment.mRecyclerView);
        fragment.mRecyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The tap only records the started intent under Robolectric; the screen is then built from
        // that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CallHistoryActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(CallHistoryActivity.class, intent).setup().get();
        // The condition is already true, so this only gives queued work its turn before the caller
        // reads the screen.
        Backend.await(() -> true);
    }

    /**
     * A fixed exact size of 1080 by 1920 gives the list room to bind its first rows; rows outside
     * that area stay unbound.
     */
    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /**
     * Lays the list out again before each lookup, so rows added by events since the last layout
     * get view holders.
     */
    View row(int position) {
        layout(activity.mRecyclerView);
        return activity.mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the row
     * lacks that id.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aTappedRowOpensTheHistoryOfThatUser() throws Exception {
        open(1);
        assertEquals("Ben Carter", activity.tvTitle.getText().toString());
        assertEquals("online", activity.tvSubTitle.getText().toString());
        assertEquals("BC", activity.ivProfile.text);
        assertEquals(5, activity.items.size());
        // Newest first: today's missed call, then yesterday's outgoing one (labels: LastCallInfoTest).
        View missed = row(0);
        // Labels are compared with the model's own dateLabel and timestamp, not fixed strings, so
        // the check holds on any day and in any zone.
        assertEquals(((LastCallInfo) activity.items.get(0)).dateLabel, text(missed, R.id.header_text));
        assertEquals(View.VISIBLE, missed.findViewById(R.id.header_text).getVisibility());
        assertEquals("Missed", text(missed, R.id.user_name));
        assertEquals("Missed", text(missed, R.id.chatMessage));
        assertEquals(((LastCallInfo) activity.items.get(0)).timestamp, text(missed, R.id.conversationTime));
        assertEquals(((LastCallInfo) activity.items.get(1)).dateLabel, text(row(1), R.id.header_text));
        assertEquals("Outgoing", text(row(1), R.id.user_name));
        // An answered call shows a duration in the chat line where a missed one shows its Missed
        // label.
        assertEquals("01:35", text(row(1), R.id.chatMessage));

        // The missed call was marked read, and the call log heard of it.
        CallLog ben = (CallLog) fragment.callList.get(1);
        // The fragment from open() is still alive, so its row for the same user dropping to zero
        // shows that the history screen's read mark reached the call log.
        Backend.await(() -> ben.newMissedCount == 0);

        // A call update with user "2" on the signed-in user's topic adds one row, taking the
        // history from 5 to 6 items, with the newest at index 0.
        Norrerex.publishMqttData("users/1/call/update", new JSONObject().put("callId", "ch-new").put("userId", "2")
                .put("state", "0").put("type", "video").put("createdAt", com.norrerex.apisdk.utils.CoreFunctionsUtil.getCurrentTimeStamp()));
        Backend.await(() -> activity.items.size() == 6);
        assertEquals("ch-new", ((LastCallInfo) activity.items.get(0)).callId);

        // User "2" blocking user "1" hides the call and message buttons and the subtitle; the
        // unblock with the same pair brings the voice button back.
        Norrerex.publishMqttData("users/1", new JSONObject().put("event", "blocked").put("blockerId", "2").put("blockeeId", "1"));
        Backend.await(() -> activity.ivVoiceCall.getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.ivMessage.getVisibility());
        assertEquals(View.GONE, activity.tvSubTitle.getVisibility());
        Norrerex.publishMqttData("users/1", new JSONObject().put("event", "unblocked").put("blockerId", "2").put("blockeeId", "1"));
        Backend.await(() -> activity.ivVoiceCall.getVisibility() == View.VISIBLE);

        // The offline event renames the user, and the subtitle then shows the lastSeen value
        // exactly as sent.
        Norrerex.publishMqttData("users/2", new JSONObject().put("event", "offline").put("user", new JSONObject()
                .put("id", "2").put("displayName", "Ben C.").put("isOnline", false).put("lastSeen", "2026-12-16T07:55:30.000Z")));
        Backend.await(() -> "Ben C.".equals(activity.tvTitle.getText().toString()));
        assertEquals("2026-12-16T07:55:30.000Z", activity.tvSubTitle.getText().toString());

        // The message button starts the conversation from the activity itself, so the activity's
        // shadow holds that intent.
        activity.ivMessage.performClick();
        Intent conversation = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), conversation.getComponent().getClassName());
        // The clicks are debounced until the main looper runs again.
        Backend.await(() -> true);
        activity.ivVoiceCall.performClick();
        // The call screen is started on the application, not the activity, so the application's
        // shadow holds its intent.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());

        // The up arrow leaves and the screen hears no more events.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        // Sent after finishing. The await below watches the still-running call list move this
        // update to its top row, which proves the event was delivered; only then is the history
        // checked to still hold 6 items.
        Norrerex.publishMqttData("users/1/call/update", new JSONObject().put("callId", "ch-after").put("userId", "2")
                .put("state", "1").put("type", "voice").put("createdAt", com.norrerex.apisdk.utils.CoreFunctionsUtil.getCurrentTimeStamp()));
        Backend.await(() -> "1".equals(((CallLog) fragment.callList.get(0)).state) && ((CallLog) fragment.callList.get(0)).user.getId().equals("2"));
        assertEquals(6, activity.items.size());
    }

    /** The history of a row made here: me and Ben, with the given active flags and calls. */
    void show(boolean meActive, boolean benActive, JSONArray calls) throws Exception {
        // The row id, the member order and the nested user follow the recent-call JSON that
        // CallLog parses. meActive and benActive become each member's isActive, and the block test
        // uses meActive false for the case where the signed-in user blocked Ben.
        JSONObject row = new JSONObject().put("id", "rc-1-2").put("calls", calls).put("members", new JSONArray()
                .put(new JSONObject().put("userId", "1").put("isActive", meActive))
                .put(new JSONObject().put("userId", "2").put("isActive", benActive).put("user", new JSONObject()
                        .put("id", "2").put("displayName", "Ben Carter").put("isOnline", true))));
        // Passing the CallLog under "call_log_model" skips the call list entirely, so no call-log
        // subscriptions exist here unless a test adds one by hand.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallHistoryActivity.class)
                .putExtra("call_log_model", new CallLog(row));
        history = Robolectric.buildActivity(CallHistoryActivity.class, intent).setup();
        activity = history.get();
        Backend.await(() -> true);
    }

    /**
     * Puts the call at the given local hour of the given day and writes it in UTC with a Z suffix,
     * so the screen's date grouping lands it on that local day in any zone; hour 14 in a zone at
     * UTC+2 becomes 12:00:00.000Z on the same date.
     */
    static JSONObject call(String id, LocalDate day, int hour) throws Exception {
        String createdAt = day.atTime(hour, 0).atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
        // Each call built here has one recipient, the signed-in user, with state "1" and duration
        // 5.
        return new JSONObject().put("id", id).put("type", "voice").put("createdAt", createdAt)
                .put("recipients", new JSONArray().put(new JSONObject().put("userId", "1").put("state", "1").put("duration", 5)));
    }

    @Test
    public void callsOfOneDayShareOneHeader() throws Exception {
        // Three days back keeps both dates away from today and yesterday, and gives two distinct
        // dates for the headers.
        LocalDate day = LocalDate.now().minusDays(3);
        // Rows run newest first: a at 14:00, b at 09:00 on the same day, then c two days earlier.
        // Rows 0 and 2 therefore carry headers, and row 1 shares row 0's.
        show(true, true, new JSONArray().put(call("a", day, 14)).put(call("b", day, 9)).put(call("c", day.minusDays(2), 9)));
        String label = ((LastCallInfo) activity.items.get(0)).dateLabel;
        assertEquals(label, text(row(0), R.id.header_text));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.header_text).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.header_text).getVisibility());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.header_text).getVisibility());
        assertFalse(label.equals(text(row(2), R.id.header_text)));
        // A later call of that day goes on top and takes the header from the row below it.
        JSONObject later = call("d", day, 18);
        // The payload reuses the built call with callId, state and duration added, so it carries a
        // createdAt of 18:00 on the same day.
        Norrerex.publishMqttData("users/1/call/update", later.put("callId", "d").put("state", "1").put("duration", 5));
        // Four items now: d is row 0 with the header, and a, the former top row, loses its header.
        Backend.await(() -> activity.items.size() == 4);
        assertEquals(label, text(row(0), R.id.header_text));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.header_text).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.header_text).getVisibility());

        // Gone another way than back (rotation, the system), the screen hears no more events.
        history.pause().stop().destroy();
        java.util.List<String> heard = new java.util.ArrayList<>();
        // This handler hears every topic the broker delivers, so a non-empty list shows the event
        // below was already dispatched.
        Norrerex.addConnectionHandler(new com.norrerex.apisdk.network.mqtt.NorrerexConnectionHandler() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onRealTimeDataUpdate(String topic, String message) {
                heard.add(topic);
            }
        });
        Norrerex.publishMqttData("users/1/call/update", call("e", day, 20).put("callId", "e").put("state", "1"));
        Backend.await(() -> !heard.isEmpty());
        // Still four items: the destroyed screen ignored call e.
        assertEquals(4, activity.items.size());
    }

    @Test
    public void noCallsShowTheNoCallHistoryViewAndRetryReloads() throws Exception {
        // An empty calls array leaves no rows, so the error view shows the no-call-history text.
        show(true, true, new JSONArray());
        assertEquals(View.VISIBLE, activity.noCallHistoryErrorView.getVisibility());
        assertEquals("No call history", activity.tvErrorMessage.getText().toString());
        // Retry reads the calls again from the CallLog's callsJson, so changing that field is how
        // a reload with one call is staged here.
        activity.callLog.callsJson = new JSONArray().put(call("a", LocalDate.now().minusDays(3), 9)).toString();
        activity.tvRetry.performClick();
        Backend.await(() -> activity.items.size() == 1);
        assertEquals(View.GONE, activity.noCallHistoryErrorView.getVisibility());
    }

    @Test
    public void blocksEitherWayHideTheButtonsAndTheSubtitle() throws Exception {
        // The call log subscribes its rows' users; here no call log runs.
        Norrerex.getInstance().addSubscriberOnUser("2");
        // Ann blocked Ben.
        show(false, true, new JSONArray().put(call("a", LocalDate.now().minusDays(3), 9)));
        assertEquals(View.GONE, activity.ivVoiceCall.getVisibility());
        assertEquals(View.GONE, activity.ivVideoCall.getVisibility());
        assertEquals(View.GONE, activity.tvSubTitle.getVisibility());
        // The signed-in user's own unblock of Ben (blocker "1", blockee "2") shows the video
        // button again and restores the online subtitle.
        Norrerex.publishMqttData("users/1", new JSONObject().put("event", "unblocked").put("blockerId", "1").put("blockeeId", "2"));
        Backend.await(() -> activity.ivVideoCall.getVisibility() == View.VISIBLE);
        assertEquals("online", activity.tvSubTitle.getText().toString());

        // Another user's block leaves this screen alone.
        Norrerex.publishMqttData("users/1", new JSONObject().put("event", "blocked").put("blockerId", "3").put("blockeeId", "1"));
        // Waiting for this rename gives the earlier block by user "3" time to be handled before
        // the message button is checked.
        Norrerex.publishMqttData("users/2", new JSONObject().put("event", "updated").put("user", new JSONObject()
                .put("id", "2").put("displayName", "Ben C.").put("isOnline", true)));
        Backend.await(() -> "Ben C.".equals(activity.tvTitle.getText().toString()));
        assertEquals(View.VISIBLE, activity.ivMessage.getVisibility());

        // Ben blocks Ann; a later profile update keeps the buttons hidden.
        Norrerex.publishMqttData("users/1", new JSONObject().put("event", "blocked").put("blockerId", "2").put("blockeeId", "1"));
        // An online event would show the subtitle. Waiting for its rename proves it was handled
        // while the block from user "2" still hides the message button and the subtitle.
        Norrerex.publishMqttData("users/2", new JSONObject().put("event", "online").put("user", new JSONObject()
                .put("id", "2").put("displayName", "Ben").put("isOnline", true)));
        Backend.await(() -> "Ben".equals(activity.tvTitle.getText().toString()));
        assertEquals(View.GONE, activity.ivMessage.getVisibility());
        assertEquals(View.GONE, activity.tvSubTitle.getVisibility());
    }
}
