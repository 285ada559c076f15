/*
 * Starts the main activity under Robolectric, signed in as user "1", and checks the call-log tab
 * it hosts. The checks cover the first load and cached rows, the empty and retry views, the next
 * page on scroll, delete from a long press, and row updates from broker events. start() builds the
 * activity and waits for whichever of the three load outcomes appears, so one helper serves
 * success, server failure and empty data. row() lays the list out around a position so its view
 * holder exists, and log() finds a row by id. The paging test passes its own JSON to
 * Backend.start.
 */
package com.norrerex.callsdk;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.uisdk.NorrerexMainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.calls.list.model.CallLog;
import app.sdk.call.store.CallInfoStore;
import support.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's start and the call-log tab against the backend stand-in and the broker: rows, cache,
 * empty and error views, paging, delete and the live events.
 */
@RunWith(RobolectricTestRunner.class)
public class CallListFragmentTest {

    NorrerexMainActivity activity;
    CallListFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Every test begins signed in as user "1" unless it restarts Backend with another user or
        // its own data.
        Backend.start("1");
    }

    void start() throws Exception {
        activity = Robolectric.buildActivity(NorrerexMainActivity.class).setup().get();
        // The call-log fragment must be the first fragment the activity adds; otherwise the cast
        // fails.
        fragment = (CallListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Any one of three outcomes ends the wait: loaded data, the retry button after a failure,
        // or the empty view.
        Backend.await(() -> fragment.dataLoaded || fragment.tvRetry.getVisibility() == View.VISIBLE
                || fragment.noCallLogErrorView.getVisibility() == View.VISIBLE);
    }

    View row(int position) throws Exception {
        // Lets queued work run first, so rows just added by an event are in the adapter.
        Backend.await(() -> true);
        RecyclerView list = fragment.mRecyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // scrollToPosition takes effect only on the next layout, so the list is laid out again
        // before the lookup; without that second pass, a position beyond the first screen has no
        // holder.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Skips items that are not a CallLog, such as the "retry_request" string the paging footer
     * adds, and returns null when no row has the id.
     */
    CallLog log(String id) {
        for (Object item : fragment.callList) {
            if (item instanceof CallLog && ((CallLog) item).id.equals(id)) return (CallLog) item;
        }
        return null;
    }

    @Test
    public void theStartShowsTheCallLog() throws Exception {
        start();
        assertTrue(NorrerexMainActivity.IS_MESSENGER_ACTIVE);
        // The fixture for user "1" yields three rows: Chloe on top, then Ben.
        assertEquals(3, fragment.callList.size());
        assertEquals(View.GONE, fragment.noCallLogErrorView.getVisibility());
        View chloe = row(0);
        assertEquals("Chloe Diaz", text(chloe, R.id.user_name));
        // The label by the date rules (LastCallInfoTest): today, unless run just after midnight.
        assertEquals(((CallLog) fragment.callList.get(0)).dateLabel, text(chloe, R.id.conversationTime));
        // Chloe's row hides the online dot while Ben's shows it, and Ben's missed call is drawn in
        // colorPrimary.
        assertEquals(View.GONE, chloe.findViewById(R.id.online_icon).getVisibility());
        View ben = row(1);
        assertEquals("Ben Carter", text(ben, R.id.user_name));
        assertEquals("Missed", text(ben, R.id.chatMessage));
        assertEquals(activity.getResources().getColor(R.color.colorPrimary),
                ((TextView) ben.findViewById(R.id.chatMessage)).getCurrentTextColor());
        assertEquals(View.VISIBLE, ben.findViewById(R.id.online_icon).getVisibility());
        // The profile the call window sends with an invite.
        Backend.await(() -> com.norrerex.uisdk.utils.NorrerexUtils.getInstance().getCacheManagerInstance()
                .get("logged_in_user_cache1", com.norrerex.apisdk.model.User.class).getCachedObject() != null);
    }

    @Test
    public void cachedRowsShowFirstAndAServerErrorShowsRetry() throws Exception {
        start();
        Backend.server.stop();
        // With the server stopped, a second start shows the three rows the first start cached and
        // offers retry.
        start();
        assertEquals(3, fragment.callList.size());
        assertEquals(View.VISIBLE, fragment.tvRetry.getVisibility());
        Backend.restart();
        // Once the server is back, retry hides itself and the rows are replaced rather than
        // appended, so the count stays at 3.
        fragment.tvRetry.performClick();
        Backend.await(() -> fragment.tvRetry.getVisibility() == View.GONE);
        assertEquals(3, fragment.callList.size());
    }

    @Test
    public void noCallsShowsTheNoCallLogsView() throws Exception {
        // User "6" has no calls in the fixture, so the empty view shows and the list holds
        // nothing.
        Backend.start("6");
        start();
        assertEquals(View.VISIBLE, fragment.noCallLogErrorView.getVisibility());
        assertEquals(0, fragment.callList.size());
    }

    @Test
    public void theLastRowLoadsTheNextPage() throws Exception {
        // Builds users 2 to 40 and one voice call from Ann with each, i minutes before a day ago.
        // That gives 39 rows, newest first: ch-2 with User 2 on top and ch-40 with User 40 last.
        StringBuilder users = new StringBuilder("{\"id\":\"1\",\"displayName\":\"Ann\"}");
        StringBuilder calls = new StringBuilder();
        for (int i = 2; i <= 40; i++) {
            users.append(",{\"id\":\"").append(i).append("\",\"displayName\":\"User ").append(i).append("\"}");
            calls.append(i > 2 ? "," : "").append("{\"id\":\"ch-").append(i).append("\",\"type\":\"voice\",\"callerId\":\"1\",")
                    .append("\"createdAtDaysAgo\":1,\"createdAtMinutesAgo\":").append(i)
                    .append(",\"recipients\":[{\"userId\":\"1\",\"state\":\"0\",\"duration\":5},{\"userId\":\"")
                    .append(i).append("\",\"state\":\"1\",\"duration\":5}]}");
        }
        Backend.start("1", "{\"users\":[" + users + "],\"calls\":[" + calls + "]}");
        start();
        // The first page holds 30 rows and hasMore is set; the second page should bring the
        // remaining 39 - 30 = 9.
        assertEquals(30, fragment.callList.size());
        assertTrue(fragment.hasMore);

        // With the server down, bringing the last loaded row, 29, into view and scrolling one
        // pixel starts the next-page request, which fails.
        Backend.server.stop();
        row(29);
        fragment.mRecyclerView.scrollBy(0, 1);
        // A failed page load appends the string "retry_request" as the last item; its footer at
        // position 30 shows the retry control.
        Backend.await(() -> "retry_request".equals(fragment.callList.get(fragment.callList.size() - 1)));
        View footer = row(30);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.load_more_retry).getVisibility());

        Backend.restart();
        footer.performClick();
        // Retry swaps the footer for the 9 remaining rows; position 38 is the oldest, User 40, and
        // hasMore turns false.
        Backend.await(() -> fragment.callList.size() == 39 && !fragment.loadingMore);
        assertEquals("User 40", ((CallLog) fragment.callList.get(38)).name);
        assertFalse(fragment.hasMore);
    }

    @Test
    public void longPressDeletesTheRow() throws Exception {
        start();
        // Row 1 is Ben's row rc-1-2; the long press opens an options list whose first item leads
        // to a separate confirmation dialog.
        row(1).performLongClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = options.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm != options && confirm.isShowing());
        ((AlertDialog) confirm).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming removes the row on the server and in the list, and the progress dialog is
        // closed afterwards.
        Backend.await(() -> fragment.callList.size() == 2);
        assertEquals(null, log("rc-1-2"));
        assertFalse(fragment.presenter.progressDialog.isShowing());

        // A row that is being removed has no position: its tap and long press do nothing.
        View chloe = row(0);
        // The dialog shown before the clicks, kept to prove that no new one opens.
        Dialog shown = ShadowDialog.getLatestDialog();
        fragment.callList.remove(0);
        // Removed without a new layout, Chloe's view holder now has no adapter position, so the
        // tap and long press have no row to act on.
        fragment.adapter.notifyItemRemoved(0);
        chloe.performClick();
        chloe.performLongClick();
        assertEquals(null, org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
        assertEquals(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void liveEventsUpdateTheRows() throws Exception {
        start();
        // A new call with Ben moves his row to the top.
        Norrerex.publishMqttData("users/1/call/update", new JSONObject().put("callId", "ch-live").put("userId", "2")
                .put("state", "1").put("type", "video").put("createdAt", com.norrerex.apisdk.utils.CoreFunctionsUtil.getCurrentTimeStamp())
                .put("duration", 42000));
        // Ben's row rc-1-2 must become the first item with the new state; the duration of 42000
        // ms, 42 seconds, is shown as 00:42.
        Backend.await(() -> log("rc-1-2") == fragment.callList.get(0) && "1".equals(log("rc-1-2").state));
        assertEquals("00:42", log("rc-1-2").statusText);

        // The callId here is the row id rc-1-3, and it clears that row's new missed count.
        Norrerex.publishMqttData("users/1/call/markAsRead", new JSONObject().put("callId", "rc-1-3"));
        Backend.await(() -> log("rc-1-3").newMissedCount == 0);

        Norrerex.publishMqttData("users/2", new JSONObject().put("event", "offline")
                .put("user", new JSONObject().put("id", "2").put("displayName", "Ben C.").put("isOnline", false)));
        // The offline event updates the user on the existing row: the online flag is cleared and
        // the name changes.
        Backend.await(() -> !log("rc-1-2").user.isOnline());
        assertEquals("Ben C.", log("rc-1-2").user.getDisplayName());

        // User "3" blocking user "1" marks the rc-1-3 row as blocked by the receiver, on both the
        // row and its user.
        Norrerex.publishMqttData("users/1", new JSONObject().put("event", "blocked").put("blockerId", "3").put("blockeeId", "1"));
        Backend.await(() -> log("rc-1-3").receiverBlocked);
        assertTrue(log("rc-1-3").user.isBlockedByReceiver());
    }

    @Test
    public void showingTheTabMarksUnreadCallsRead() throws Exception {
        start();
        // A missed call while another tab shows is counted.
        fragment.setMenuVisibility(false);
        Norrerex.publishMqttData("users/1/call/update", new JSONObject().put("callId", "ch-missed").put("userId", "2")
                .put("state", "3").put("type", "voice").put("createdAt", com.norrerex.apisdk.utils.CoreFunctionsUtil.getCurrentTimeStamp()));
        Backend.await(() -> CallInfoStore.getUnreadCount(activity) == 1);
        // Showing the tab again clears the stored unread count to 0.
        fragment.setMenuVisibility(true);
        Backend.await(() -> CallInfoStore.getUnreadCount(activity) == 0);
        // After loadRequest, both rows report zero new missed calls.
        fragment.loadRequest(false);
        Backend.await(() -> log("rc-1-2") != null && log("rc-1-2").newMissedCount == 0);
        assertEquals(0, log("rc-1-3").newMissedCount);
    }
}
