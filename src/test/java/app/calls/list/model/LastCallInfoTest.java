/*
 * Builds LastCallInfo from hand-made call JSON and checks the labels a row derives from it: status
 * text, icon and duration by recipient state, and a Today, Yesterday or date label. It also feeds
 * a real-time call message to CallLog.updateFromCall. Each call lists user "2" first with state
 * "0", so the expected values only come out when the entry of the Backend user "1" is the one
 * read.
 */
package app.calls.list.model;

import com.norrerex.callsdk.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import support.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The labels a call-log row shows: status text and icon by state, duration, date label.
 */
@RunWith(RobolectricTestRunner.class)
public class LastCallInfoTest {

    @Before
    public void setUp() throws Exception {
        // Starts Backend for user "1", whose recipient entry the labels must come from.
        Backend.start("1");
    }

    /**
     * UTC ISO-8601 with milliseconds and a Z, pinned to Locale.US and UTC so the string does not
     * depend on the device.
     */
    static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    static LastCallInfo call(String state, long createdAt, long duration) throws Exception {
        return new LastCallInfo(new JSONObject().put("id", "c").put("type", "voice").put("createdAt", iso(createdAt))
                .put("recipients", new org.json.JSONArray()
                        .put(new JSONObject().put("userId", "2").put("state", "0").put("duration", 9))
                        .put(new JSONObject().put("userId", "1").put("state", state).put("duration", duration))));
    }

    @Test
    public void stateGivesTextIconAndDuration() throws Exception {
        long now = System.currentTimeMillis();
        LastCallInfo outgoing = call("0", now, 65000);
        assertEquals("Outgoing", outgoing.statusText);
        assertEquals(R.drawable.pm_ic_outgoing_call, outgoing.statusIconResId);
        // 65000 ms is 65 s, one minute five seconds, hence 01:05.
        assertEquals("01:05", outgoing.durationText);
        LastCallInfo incoming = call("1", now, 3725000);
        assertEquals(R.drawable.pm_ic_incoming_call, incoming.statusIconResId);
        // 3725000 ms is 3725 s, one hour two minutes five seconds, so an hours field appears:
        // 01:02:05.
        assertEquals("01:02:05", incoming.durationText);
        LastCallInfo rejected = call("2", now, 0);
        // For rejected and missed calls durationText holds the status word instead of a time.
        assertEquals("Rejected", rejected.durationText);
        assertEquals(R.drawable.pm_ic_missed_call, rejected.statusIconResId);
        assertEquals("Missed", call("3", now, 0).durationText);
        LastCallInfo unknown = call("9", now, 0);
        // An unknown state gets no text and icon 0, meaning no resource.
        assertNull(unknown.statusText);
        assertEquals(0, unknown.statusIconResId);
    }

    @Test
    public void dateLabelIsTodayYesterdayOrTheDate() throws Exception {
        long now = System.currentTimeMillis();
        assertEquals("Today", call("1", now, 1).dateLabel);
        assertEquals("Yesterday", call("1", now - 86400000L, 1).dateLabel);
        long older = now - 5 * 86400000L;
        // Older dates use day number, short month name and four-digit year in the default locale.
        assertEquals(new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(new Date(older)),
                call("1", older, 1).dateLabel);
    }

    @Test
    public void aRealTimeUpdateMovesTheRowsLastCall() throws Exception {
        // A row built from empty JSON, given a last call from three days ago and a one-call
        // history.
        CallLog row = new CallLog(new JSONObject());
        row.lastCall = call("1", System.currentTimeMillis() - 3 * 86400000L, 10);
        row.callsJson = "[{\"id\":\"old\"}]";
        // The real-time message names the call by callId rather than id.
        row.updateFromCall(new JSONObject().put("callId", "new").put("state", "3").put("type", "video")
                .put("createdAt", iso(System.currentTimeMillis())).put("duration", 0));
        assertEquals("Missed", row.statusText);
        assertEquals("Today", row.dateLabel);
        assertEquals(1, row.newMissedCount);
        // The new call is put first in the history, so its length goes from 1 to 2; the missed
        // count goes from 0 to 1.
        assertEquals("new", new org.json.JSONArray(row.callsJson).getJSONObject(0).getString("id"));
        assertEquals(2, new org.json.JSONArray(row.callsJson).length());
    }
}
