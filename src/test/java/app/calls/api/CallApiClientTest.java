/*
 * Exercises CallApiClient against Backend for user "1": fetchRecentCalls turns server rows into
 * CallLog objects and pages by skip until an empty page; markRecentCallAsRead both publishes on
 * the user's markAsRead topic and zeroes the row's missed count; a call posted to the server and
 * then declined with sendCallResponse moves the same row. Every call is asynchronous, so each test
 * blocks with Backend.await until a callback has run or a refetch shows the expected state. A
 * stopped server must reach the callback as a NorrerexError.
 */
package app.calls.api;

import android.os.Parcel;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.apisdk.network.mqtt.NorrerexConnectionHandler;
import com.norrerex.apisdk.network.response.NorrerexError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.calls.list.model.CallLog;
import app.calls.response.CallHistoryResponse;
import support.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The call-log data layer against the backend stand-in and the broker: rows, paging, mark as read,
 * call responses.
 */
@RunWith(RobolectricTestRunner.class)
public class CallApiClientTest {

    CallApiClient client;

    @Before
    public void setUp() throws Exception {
        // Each test starts Backend afresh for user "1", the user whose rows (ids rc-1-…) and topic
        // (users/1/…) the tests read, then builds a new client on the Robolectric application.
        Backend.start("1");
        client = new CallApiClient(RuntimeEnvironment.getApplication());
    }

    /**
     * Makes the callback API blocking: the lambda can only capture effectively final locals, so
     * the error and the done flag live in one-element arrays, and await polls the flag. It asserts
     * no error, so a test that expects a failure must not use it.
     */
    List<CallLog> fetch(int skip) throws Exception {
        List<CallLog> rows = new ArrayList<>();
        NorrerexError[] error = new NorrerexError[1];
        boolean[] done = new boolean[1];
        client.fetchRecentCalls(skip, (CallHistoryResponse response, NorrerexError e) -> {
            // On an error the response is null, so rows are only added when one arrived.
            if (response != null) rows.addAll(response.getCalls());
            error[0] = e;
            done[0] = true;
        });
        Backend.await(() -> done[0]);
        assertNull(error[0]);
        return rows;
    }

    /**
     * A linear search by id; null when the row is absent, which the deleted-log check relies on.
     */
    static CallLog row(List<CallLog> rows, String id) {
        for (CallLog row : rows) if (row.id.equals(id)) return row;
        return null;
    }

    @Test
    public void recentCallsArriveAsCallLogsWithTheirLastCall() throws Exception {
        List<CallLog> rows = fetch(0);
        CallLog ben = row(rows, "rc-1-2");
        assertEquals("rc-1-2", ben.id);
        assertEquals("Ben Carter", ben.name);
        assertEquals("2", ben.user.getId());
        assertEquals("3", ben.state);
        assertEquals("Missed", ben.statusText);
        assertEquals(com.norrerex.callsdk.R.drawable.pm_ic_missed_call, ben.iconResId);
        assertEquals(1, ben.newMissedCount);
        assertTrue(ben.isVoiceCall);
        // callsJson keeps the pair's call history as a JSON array, five calls for this row.
        assertEquals(5, new org.json.JSONArray(ben.callsJson).length());
        // Ann blocked Emma: Ann cannot call her, and Emma is not blocking Ann.
        CallLog emma = row(rows, "rc-1-5");
        assertTrue(emma.senderBlocked);
        assertFalse(emma.receiverBlocked);
        // Ann deleted the log with David.
        assertNull(row(rows, "rc-1-4"));
        // A skip equal to the rows already read returns an empty page, which ends paging.
        assertTrue(fetch(rows.size()).isEmpty());

        // Round trip through a Parcel: setDataPosition(0) rewinds before reading, otherwise
        // createFromParcel would read from the end of the written data.
        Parcel parcel = Parcel.obtain();
        ben.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        CallLog copy = CallLog.CREATOR.createFromParcel(parcel);
        assertEquals(ben, copy);
        assertEquals(ben.callsJson, copy.callsJson);
        assertEquals("Ben Carter", copy.user.getDisplayName());
        // The block flag is carried by the row's user as well as by the CallLog.
        assertTrue(row(rows, "rc-1-5").user.isBlockedBySender());
    }

    @Test
    public void markAsReadClearsTheCountAndPublishesIt() throws Exception {
        String topic = "users/1/call/markAsRead";
        List<String> published = new ArrayList<>();
        // The handler is registered before the subscription, so no delivery on the topic can be
        // missed; messages on other topics are dropped.
        Norrerex.addConnectionHandler(new NorrerexConnectionHandler() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onRealTimeDataUpdate(String t, String message) {
                if (t.equals(topic)) published.add(message);
            }
        });
        Norrerex.getInstance().addSubscriber(topic);
        client.markRecentCallAsRead("rc-1-2");
        Backend.await(() -> !published.isEmpty());
        // The published body is JSON naming the row by callId.
        assertEquals("rc-1-2", new org.json.JSONObject(published.get(0)).getString("callId"));
        // The refetched row's count has gone from 1 to 0.
        assertEquals(0, row(fetch(0), "rc-1-2").newMissedCount);
    }

    @Test
    public void aPostedCallAndItsResponsesReachBothUsers() throws Exception {
        Map<String, Object> call = new HashMap<>();
        call.put("callerId", "2");
        call.put("userId", "1");
        call.put("id", "ch-new");
        call.put("type", "video");
        // Caller "2" calls user "1" straight through apiService with no callbacks; await refetches
        // until the row's last call is ch-new. The unanswered call then shows as missed (state
        // "3"), not voice since its type is video, and raises the missed count from 1 to 2.
        client.apiService.sendPostRequest(client.baseUrl + "calls", call, null, null);
        Backend.await(() -> "ch-new".equals(row(fetch(0), "rc-1-2").lastCall.callId));
        CallLog ben = row(fetch(0), "rc-1-2");
        assertEquals("3", ben.state);
        assertFalse(ben.isVoiceCall);
        assertEquals(2, ben.newMissedCount);

        // Declined: the call shows as rejected and no longer counts as missed.
        client.sendCallResponse("ch-new");
        Backend.await(() -> "2".equals(row(fetch(0), "rc-1-2").state));
        // Moving the call to rejected (state "2") takes it out of the count again, from 2 to 1.
        assertEquals(1, row(fetch(0), "rc-1-2").newMissedCount);
    }

    @Test
    public void aServerErrorReachesTheHandler() throws Exception {
        // With the server stopped the request fails; fetch is not used because it asserts that no
        // error came.
        Backend.server.stop();
        NorrerexError[] error = new NorrerexError[1];
        client.fetchRecentCalls(0, (CallHistoryResponse response, NorrerexError e) -> error[0] = e);
        Backend.await(() -> error[0] != null);
        assertNotNull(error[0].getMessage());
    }
}
