/*
 * Drives the contacts tab of the main activity in Robolectric against a seeded backend and the
 * message broker. setUp seeds users, friendships and blocks before each test. Each test then calls
 * start, which builds the activity and waits for the first page or the retry label. row makes the
 * list measure, scroll and lay out so that a view holder exists for a position. event publishes
 * broker messages that the fragment reacts to on its own, so tests wait on user and strip through
 * Backend.await instead of checking at once.
 */
package com.norrerex.uisdk.contacts;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.apisdk.model.User;
import com.norrerex.uisdk.NorrerexMainActivity;
import com.norrerex.uisdk.R;
import com.norrerex.uisdk.conversation.ConversationActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import support.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contacts tab against the backend stand-in and the broker: 120 friends ("Friend 002" to
 * "Friend 121"; 2-5 online; 5 and the stranger 200 blocked by the current user 1).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsListFragmentTest {

    /**
     * Set by start; the search test points it at a blocked-users instance and later back at the
     * tab.
     */
    NorrerexMainActivity activity;
    ContactsListFragment fragment;

    @Before
    public void setUp() throws Exception {
        // The JSON is written with single quotes, which are swapped for double quotes when it is
        // handed to Backend.start.
        StringBuilder users = new StringBuilder("{'id':'1','displayName':'Ann'},{'id':'200','displayName':'Zed Stranger'}");
        StringBuilder friendships = new StringBuilder("['1','2']");
        // For i from 2 to 121 the name is zero-padded to three digits (7 gives "Friend 007") and
        // only 2 to 5 are online. Pair ['1','2'] is already in the builder, so commas are added
        // only from 3 on, giving 120 friendships.
        for (int i = 2; i <= 121; i++) {
            users.append(String.format(",{'id':'%d','displayName':'Friend %03d','isOnline':%b}", i, i, i <= 5));
            friendships.append(i > 2 ? String.format(",['1','%d']", i) : "");
        }
        // User 1 blocks 5, a friend who is online but kept out of the strip, and 200, who is no
        // friend and so appears only in the blocked list.
        Backend.start("1", ("{'users':[" + users + "],'friendships':[" + friendships + "],"
                + "'blocks':[{'blockerId':'1','blockeeId':'5'},{'blockerId':'1','blockeeId':'200'}]}").replace('\'', '"'));
    }

    void start() throws Exception {
        // setup() takes the activity through create, start and resume so the tab's fragment is
        // attached; the loop keeps the last ContactsListFragment it finds.
        activity = Robolectric.buildActivity(NorrerexMainActivity.class).setup().get();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactsListFragment) fragment = (ContactsListFragment) f;
        }
        // Pages hold 50 users, so a count of 50 means the first page arrived; a visible retry
        // label is the other exit, used when the server is stopped.
        Backend.await(() -> fragment.currentDataCount == 50 || fragment.tvRetry.getVisibility() == View.VISIBLE);
    }

    View row(ContactsListFragment fragment, int position) throws Exception {
        Backend.await(() -> true);
        RecyclerView list = fragment.mRecyclerView;
        // Two passes at a fixed 1080 by 640: the first gives the list a size so scrollToPosition
        // can act, and the second lays out around the target. Without the second pass
        // findViewHolderForAdapterPosition can return null. Scrolling near the last loaded row is
        // also what makes the fragment ask for the next page.
        for (int i = 0; i < 2; i++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 640);
            if (i == 0) list.scrollToPosition(position);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    User user(String id) {
        // Matches by equality with a User built from the id alone; gives null when the id is not
        // listed.
        int index = fragment.getUsers().indexOf(new User(id));
        return index < 0 ? null : fragment.getUsers().get(index);
    }

    List<String> strip() {
        List<String> ids = new ArrayList<>();
        for (User u : fragment.onlineUsers) ids.add(u.getId());
        return ids;
    }

    static void event(String topic, String json) throws Exception {
        // Same quote swap as setUp; the topic names the user the event concerns.
        Norrerex.publishMqttData(topic, new JSONObject(json.replace('\'', '"')));
    }

    static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void theTabShowsFriendsUnderTheOnlineStripAndScrollingLoadsThePages() throws Exception {
        start();
        // onlineUsersPosition 0 means the strip section sits at adapter position 0.
        Backend.await(() -> fragment.onlineUsersPosition == 0 && fragment.totalDataCount == 120);
        assertEquals("120 friends", fragment.tvCount.getText().toString());
        assertEquals(View.GONE, fragment.shimmerMainContainer.getVisibility());
        // The strip leads the sections and holds the online friends but the blocked one.
        assertSame(fragment.onlineUsers, fragment.sections.get(0));
        // 2 to 5 are online but 5 is blocked, which leaves 2, 3 and 4 in that order.
        assertEquals(List.of("2", "3", "4"), strip());
        View strip = row(fragment, 0);
        assertEquals(3, ((RecyclerView) strip.findViewById(R.id.online_users_list)).getAdapter().getItemCount());
        // Friends follow the strip: position 1 is Friend 002 and position 4 is Friend 005, the
        // blocked one.
        View ben = row(fragment, 1);
        assertEquals("Friend 002", ((TextView) ben.findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.VISIBLE, shown(ben, R.id.online_icon));
        View blocked = row(fragment, 4);
        assertEquals(View.VISIBLE, shown(blocked, R.id.user_status));
        assertEquals(View.GONE, shown(blocked, R.id.online_icon));

        // Scrolling to row 49, near the end of the first 50, loads the second page.
        row(fragment, 49);
        Backend.await(() -> fragment.currentDataCount == 100);
        // getUsers lines up with adapter positions, with index 0 for the strip, so index 51 is
        // Friend 052.
        assertEquals("Friend 052", fragment.getUsers().get(51).getDisplayName());
        // The last page is short, and after it nothing more is asked for.
        row(fragment, 99);
        Backend.await(() -> fragment.currentDataCount == 120);
        row(fragment, 119);
        // pageNumber counts from 0: pages 0, 1 and 2 hold 50, 50 and 20 users, and reaching row
        // 119 after the short page starts no further load.
        assertEquals(2, fragment.pageNumber);
        assertFalse(fragment.isLoadingData);
        assertEquals("Friend 121", fragment.getUsers().get(120).getDisplayName());
    }

    @Test
    public void liveEventsMoveFriendsInAndOutOfTheStripAndUpdateTheRows() throws Exception {
        start();
        Backend.await(() -> fragment.onlineUsersPosition == 0);
        // Coming online puts the friend at the head of the strip and sets the online flag on the
        // listed user.
        event("users/6", "{'event':'online','user':{'id':'6','displayName':'Friend 006','isOnline':true}}");
        Backend.await(() -> strip().equals(List.of("6", "2", "3", "4")));
        assertTrue(user("6").isOnline());
        event("users/2", "{'event':'offline','user':{'id':'2','displayName':'Friend 002','isOnline':false}}");
        Backend.await(() -> strip().equals(List.of("6", "3", "4")));

        // A block either way leaves the strip; the flag depends on who blocked.
        event("users/1", "{'event':'blocked','blockerId':'1','blockeeId':'3'}");
        // A blockerId of 1 is the current user, so 3 gets blockedBySender; 4 blocking 1 gives 4
        // blockedByReceiver instead.
        event("users/1", "{'event':'blocked','blockerId':'4','blockeeId':'1'}");
        Backend.await(() -> strip().equals(List.of("6")));
        assertTrue(user("3").isBlockedBySender() && !user("3").isBlockedByReceiver());
        assertTrue(user("4").isBlockedByReceiver() && !user("4").isBlockedBySender());
        // Row 2 is Friend 003 and row 3 is Friend 004, both blocked now.
        assertEquals(View.VISIBLE, shown(row(fragment, 2), R.id.user_status));
        assertEquals(View.GONE, shown(row(fragment, 3), R.id.online_icon));

        // The last one leaving takes the strip out of the sections.
        event("users/6", "{'event':'offline','user':{'id':'6','displayName':'Friend 006','isOnline':false}}");
        Backend.await(() -> fragment.onlineUsersPosition == -1);
        assertFalse(fragment.sections.contains(fragment.onlineUsers));
        // With the strip out, sections hold only the 50 loaded users.
        assertEquals(50, fragment.sections.size());

        // An update keeps the block; an unblock clears the flag but does not bring back the strip.
        event("users/4", "{'event':'updated','user':{'id':'4','displayName':'Dana','isOnline':true}}");
        event("users/1", "{'event':'unblocked','blockerId':'1','blockeeId':'3'}");
        // The update for 4 carries no block field, yet the flag set earlier is kept.
        Backend.await(() -> "Dana".equals(user("4").getDisplayName()) && !user("3").isBlockedBySender());
        assertTrue(user("4").isBlockedByReceiver());
        // Refreshed while empty, the strip goes back first, once, and stays marked absent.
        event("users/3", "{'event':'offline','user':{'id':'3','displayName':'Friend 003','isOnline':false}}");
        // Friend 003 was still marked online after leaving the strip through the block; this
        // offline event refreshes the list while the strip is empty.
        Backend.await(() -> !user("3").isOnline());
        assertTrue(strip().isEmpty());
        // lastIndexOf 0 shows the empty strip is back at the front exactly once, since a second
        // copy would give a higher index, while onlineUsersPosition stays -1.
        assertEquals(0, fragment.sections.lastIndexOf(fragment.onlineUsers));
        assertEquals(-1, fragment.onlineUsersPosition);

        event("users/1", "{'event':'friendAdded','user':{'id':'300','displayName':'Newton'}}");
        // The new friend arrives without isOnline, so they join the list but not the strip, and
        // the count goes from 120 to 121.
        Backend.await(() -> user("300") != null);
        assertEquals("121 friends", fragment.tvCount.getText().toString());
        // Online, the new friend joins the strip; removed, they leave it too.
        event("users/300", "{'event':'online','user':{'id':'300','displayName':'Newton','isOnline':true}}");
        Backend.await(() -> strip().equals(List.of("300")));
        event("users/1", "{'event':'friendRemoved','userId':'300'}");
        Backend.await(() -> user("300") == null);
        assertTrue(strip().isEmpty());
        assertEquals("120 friends", fragment.tvCount.getText().toString());
    }

    @Test
    public void searchNarrowsTheListAndTheBlockedListShows() throws Exception {
        start();
        // Matches ignore case: "friend 00" finds Friend 002 to 009, eight users, with the blocked
        // 5 included and still flagged.
        fragment.searchFriends("friend 00");
        Backend.await(() -> fragment.searchUsers.size() == 8);
        assertSame(fragment.friendsSearchAdapter, fragment.mRecyclerView.getAdapter());
        assertTrue(user("5").isBlockedBySender());
        // An empty query switches straight back to the friends adapter.
        fragment.searchFriends("");
        assertSame(fragment.friendsAdapter, fragment.mRecyclerView.getAdapter());

        android.os.Bundle args = new android.os.Bundle();
        args.putBoolean(ContactsListFragment.SHOW_BLOCKED_USERS, true);
        // A second instance with SHOW_BLOCKED_USERS set, added over the content view, lists the
        // users the current user blocked.
        fragment = ContactsListFragment.newInstance(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // User 1 blocked 5 and 200, so both counts are 2.
        Backend.await(() -> fragment.currentDataCount == 2 && fragment.totalDataCount == 2);
        assertEquals("2 blocked users", fragment.tvCount.getText().toString());
        assertEquals("Friend 005", fragment.getUsers().get(0).getDisplayName());
        // Row 1 is Zed Stranger; blocked rows show user_status.
        assertEquals(View.VISIBLE, shown(row(fragment, 1), R.id.user_status));
        // A user blocked elsewhere is fetched and joins the list.
        event("users/1", "{'event':'blocked','blockerId':'1','blockeeId':'7'}");
        // The newly blocked 7 goes to the head of the list, raising the count to 3.
        Backend.await(() -> fragment.currentDataCount == 3);
        assertEquals("Friend 007", fragment.getUsers().get(0).getDisplayName());
        assertEquals("3 blocked users", fragment.tvCount.getText().toString());

        // Taken away by the host, the list no longer follows the events the tab still gets.
        ContactsListFragment removed = fragment;
        // After the removal, the loop finds the tab fragment again so user() reads from the tab.
        activity.getSupportFragmentManager().beginTransaction().remove(removed).commitNow();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactsListFragment) fragment = (ContactsListFragment) f;
        }
        event("users/1", "{'event':'blocked','blockerId':'1','blockeeId':'8'}");
        Backend.await(() -> user("8").isBlockedBySender());
        // Waits half a second so that any late update to the removed fragment would have landed
        // before its list is counted.
        long settled = System.currentTimeMillis() + 500;
        Backend.await(() -> System.currentTimeMillis() > settled);
        assertEquals(3, removed.blockedUsers.size());
    }

    @Test
    public void serverErrorsShowTheRetryAndAFailedPageIsAskedForAgain() throws Exception {
        // Stopping the server before the activity exists makes the first page fail.
        Backend.server.stop();
        start();
        assertEquals(View.VISIBLE, fragment.tvRetry.getVisibility());
        Backend.restart();
        fragment.tvRetry.performClick();
        Backend.await(() -> fragment.currentDataCount == 50 && fragment.onlineUsersPosition == 0);
        assertEquals(View.GONE, fragment.tvRetry.getVisibility());

        Backend.server.stop();
        row(fragment, 49);
        // pageNumber goes up to 1 as the request starts and back to 0 when it fails, so the same
        // page is asked for again.
        assertEquals(1, fragment.pageNumber);
        Backend.await(() -> !fragment.isLoadingData);
        assertEquals(0, fragment.pageNumber);
        Backend.restart();
        // Scrolling to row 0 and then back to row 49 brings the end of the list into view again,
        // which repeats the request.
        row(fragment, 0);
        row(fragment, 49);
        Backend.await(() -> fragment.currentDataCount == 100);
        assertEquals("Friend 052", fragment.getUsers().get(51).getDisplayName());
    }

    @Test
    public void rowTapsReachTheirListeners() throws Exception {
        start();
        ContactAdapter adapter = fragment.friendsAdapter;
        Object[] got = new Object[2];
        // The listeners are adapter fields, replaced here to capture the user and the position
        // they receive.
        adapter.contactProfileClickListener = (name, color, view, user) -> got[0] = user;
        adapter.itemLongClickListener = position -> got[1] = position;
        View ben = row(fragment, 1);
        ben.performClick();
        // A plain tap opens ConversationActivity with the tapped user in the "user" parcelable
        // extra.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", ((User) intent.getParcelableExtra("user")).getId());
        ben.findViewById(R.id.profile_image).performClick();
        assertEquals("2", ((User) got[0]).getId());
        ben.performLongClick();
        // A long click passes the adapter position, 1 for Friend 002.
        assertEquals(1, got[1]);

        // With selection on, the check box and the row select instead of opening a conversation.
        adapter.selectionEnabled = true;
        // notifyDataSetChanged rebinds the rows so that they show the check box.
        adapter.notifyDataSetChanged();
        ben = row(fragment, 1);
        CheckBox box = ben.findViewById(R.id.selectUserCheckBox);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        // The box and the row toggle the same flag, so the second tap clears it, and neither
        // starts a conversation.
        assertTrue(user("2").isContactSelected() && box.isChecked());
        ben.performClick();
        assertFalse(user("2").isContactSelected() || box.isChecked());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A row being removed has no position: its taps do nothing.
        got[0] = null;
        // After removal and notifyItemRemoved the old holder has no adapter position, so taps on
        // its box, row and profile image must leave removed unselected and the listener uncalled.
        User removed = adapter.users.remove(1);
        adapter.notifyItemRemoved(1);
        box.performClick();
        ben.performClick();
        ben.findViewById(R.id.profile_image).performClick();
        assertFalse(removed.isContactSelected());
        assertNull(got[0]);
    }
}
