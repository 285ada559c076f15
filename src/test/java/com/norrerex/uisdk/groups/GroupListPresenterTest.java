/*
 * Drives the group list presenter against a running backend and broker to check paging, the empty
 * and error states, and how live MQTT events reshape the list. The main runs use user 1 and a seed
 * with 34 extra groups. The Groups view keeps a plain list that follows the presenter's requests:
 * pages are appended, a new group goes to the top, an updated one moves to the top, and calls
 * without data are logged by name. Helpers build the seed, find a group by id and build
 * conversation events. loadFirstPage starts the backend and returns once the first page or a
 * logged call has arrived. The last test checks the time comparator and that conversations are
 * matched by id alone.
 */
package com.norrerex.uisdk.groups;

import android.content.Context;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.apisdk.model.Conversation;
import com.norrerex.apisdk.network.services.ApiService;
import com.norrerex.apisdk.utils.CoreFunctionsUtil;
import com.norrerex.uisdk.groups.presenter.ConversationTimeComparator;
import com.norrerex.uisdk.groups.presenter.GroupListPresenter;
import com.norrerex.uisdk.groups.view.GroupListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import support.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * GroupListPresenter driven as the README's example drives it, with a view of the test's own.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupListPresenterTest {

    /** The README's example view: the groups in a plain list; what else it is told is logged. */
    static class Groups implements GroupListView {
        /**
         * Index 0 is the top of the list.
         */
        final List<Conversation> groups = new ArrayList<>();
        final List<String> calls = new ArrayList<>();

        public Context getContext() { return RuntimeEnvironment.getApplication(); }
        public List<Conversation> getGroups() { return groups; }
        public void showGroups(List<Conversation> page) { groups.addAll(page); }
        public void showNoGroups() { calls.add("empty"); }
        public void showGroupsError(String message) { calls.add("error " + message); }
        public void addMoreGroups(List<Conversation> page) { groups.addAll(page); }
        public void onNoMoreGroups() { calls.add("end"); }
        public void showMoreGroupsError(String message) { calls.add("more error " + message); }
        public void addGroup(Conversation group) { groups.add(0, group); }
        /**
         * Removal goes through Conversation equality, which compares ids, so a fresh object
         * replaces the old entry and lands on top.
         */
        public void updateGroup(Conversation group) { groups.remove(group); groups.add(0, group); }
        /**
         * Replaces in place without moving the group.
         */
        public void updateGroupAt(int position, Conversation group) { groups.set(position, group); }
        public void removeGroup(Conversation group) { groups.remove(group); }
        public void notifyGroupsChanged() { calls.add("changed"); }
        public void onConnectionRestored() { calls.add("connected"); }
    }

    /**
     * JUnit builds a new test instance per test method, so each test starts with an empty view;
     * the second test also swaps it by hand before its second load.
     */
    Groups view = new Groups();

    /** The data file plus 34 groups of Ann's (g-101 oldest ... g-134 newest, all older than g-1). */
    static String seed() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server-data/seed.json"))));
        // For each i from 1 to 34, group g-(100+i) gets members 1 and 2 + i % 5, always between 2
        // and 6; for i = 1 that is users 1 and 3. Its single message, by user 1, uses minute i, so
        // a higher i is newer.
        for (int i = 1; i <= 34; i++) {
            seed.getJSONArray("conversations").put(new JSONObject().put("id", "g-" + (100 + i)).put("isGroup", true)
                    .put("title", "Group " + i).put("memberIds", new JSONArray().put("1").put("" + (2 + i % 5)))
                    .put("messages", new JSONArray().put(new JSONObject().put("id", "gm-" + i).put("ownerId", "1")
                            .put("body", "Hi " + i).put("createdAt", String.format("2026-12-01T10:%02d:00.000Z", i)))));
        }
        return seed.toString();
    }

    Conversation group(String id) {
        // Matches by a new Conversation holding only the id, which relies on equality by id; null
        // when the group is not listed.
        int index = view.groups.indexOf(new Conversation(id));
        return index < 0 ? null : view.groups.get(index);
    }

    /**
     * Every event built here carries the same updatedAt, later than any message time that seed
     * adds.
     */
    static JSONObject event(String event, String id, String title) throws Exception {
        return new JSONObject().put("event", event).put("conversation", new JSONObject().put("id", id)
                .put("isGroup", true).put("title", title).put("updatedAt", "2026-12-20T10:00:00.000Z"));
    }

    GroupListPresenter loadFirstPage(String userId, String seed) throws Exception {
        Backend.start(userId, seed);
        GroupListPresenter presenter = new GroupListPresenter(view);
        presenter.loadGroups();
        // Waits for either outcome: groups shown, or a logged empty or error call.
        Backend.await(() -> !view.groups.isEmpty() || !view.calls.isEmpty());
        return presenter;
    }

    @Test
    public void theListShowsPagesOfGroupsWithTheirMembers() throws Exception {
        GroupListPresenter presenter = loadFirstPage("1", seed());
        // A page holds 30 groups: g-1 first, then g-134 down to g-106, the 29 newest added groups.
        assertEquals(30, view.groups.size());
        Conversation trip = view.groups.get(0);
        assertEquals("g-1", trip.getConversationId());
        assertEquals(4, trip.getMembersListMap().size());
        assertEquals("Ann Walker", trip.getMembersListMap().get("1").getUser().getDisplayName());
        assertTrue(trip.getMembersListMap().get("1").isAdmin());
        assertFalse(trip.getMembersListMap().get("2").isAdmin());
        assertEquals("g-106", view.groups.get(29).getConversationId());

        // Requests the page that starts at the current count; the remaining five, g-105 to g-101,
        // are appended.
        presenter.loadGroupsPage(view.groups.size());
        Backend.await(() -> view.groups.size() == 35);
        assertEquals("g-105", view.groups.get(30).getConversationId());
        // An offset past the last group yields onNoMoreGroups, logged as end.
        presenter.loadGroupsPage(35);
        Backend.await(() -> view.calls.contains("end"));
    }

    @Test
    public void noGroupsShowsTheEmptyStateAndAServerErrorItsMessage() throws Exception {
        // User 5 is in no group of the plain seed, so only the empty state is shown.
        loadFirstPage("5", Files.readString(Paths.get("stubs/server-data/seed.json")));
        assertEquals(Arrays.asList("empty"), view.calls);

        view = new Groups();
        // For user 99 the server answers with an error; the first page reports it through
        // showGroupsError and the next page through showMoreGroupsError, each with the server's
        // text.
        GroupListPresenter presenter = loadFirstPage("99", Files.readString(Paths.get("stubs/server-data/seed.json")));
        presenter.loadGroupsPage(30);
        // The first load already logged one call, so two means the page request has answered as
        // well.
        Backend.await(() -> view.calls.size() == 2);
        assertEquals(Arrays.asList("error Unknown user: 99", "more error Unknown user: 99"), view.calls);
    }

    @Test
    public void liveEventsChangeTheList() throws Exception {
        loadFirstPage("1", seed());
        // Clears what the load logged, so the changed and connected checks below see only new
        // calls.
        view.calls.clear();
        String topic = "users/1/conversations";

        // A message for a listed group updates it; for an unlisted one it is fetched, unless it is
        // a one-to-one chat.
        Norrerex.publishMqttData(topic, new JSONObject().put("event", "messageReceived").put("message", new JSONObject()
                .put("conversationId", "g-110").put("body", "Hello").put("createdAt", "2026-12-20T10:00:00.000Z")));
        Norrerex.publishMqttData(topic, new JSONObject().put("event", "messageReceived")
                .put("message", new JSONObject().put("conversationId", "c-1-2").put("body", "Hi Ann")));
        // g-101 lies beyond the first page, so it is unlisted and gets fetched.
        Norrerex.publishMqttData(topic, new JSONObject().put("event", "messageReceived")
                .put("message", new JSONObject().put("conversationId", "g-101").put("body", "Hi")));
        Backend.await(() -> group("g-101") != null);
        // Waiting for the API executor to go idle ensures no fetch for c-1-2 is still running
        // before its absence is asserted.
        Backend.await(() -> ((ThreadPoolExecutor) ApiService.EXECUTOR).getActiveCount() == 0);
        assertEquals(null, group("c-1-2"));
        // The fetched group arrives with its two members, users 1 and 3.
        assertEquals(2, group("g-101").getMembersListMap().size());
        assertEquals("Hello", group("g-110").lastMessage.body);
        // Its message moved g-110 to the top, then g-101 was added above it, leaving g-110 at
        // index 1.
        assertEquals(1, view.groups.indexOf(group("g-110")));

        // Typing of others shows, the user's own does not.
        Norrerex.publishMqttData(topic, new JSONObject().put("event", "typing").put("conversationId", "g-1")
                .put("userId", "1").put("isTyping", true));
        Norrerex.publishMqttData(topic, new JSONObject().put("event", "typing").put("conversationId", "g-1")
                .put("userId", "2").put("isTyping", true));
        Backend.await(() -> group("g-1").typingUserIds.contains("2"));
        // User 1 is the current user, so only user 2 is listed as typing.
        assertEquals(Arrays.asList("2"), group("g-1").typingUserIds);

        Norrerex.publishMqttData(topic, new JSONObject().put("event", "adminAdded").put("conversationId", "g-110").put("userId", "1"));
        // The promotion sets both the group's admin flag and the member's own entry.
        Backend.await(() -> group("g-110").admin);
        assertTrue(group("g-110").getMembersListMap().get("1").isAdmin());

        Norrerex.publishMqttData(topic, event("updated", "g-120", "Renamed"));
        Norrerex.publishMqttData(topic, event("deleted", "g-125", "Deleted"));
        Norrerex.publishMqttData(topic, event("userJoined", "g-102", "Joined"));
        Norrerex.publishMqttData(topic, event("userLeft", "g-130", "Left"));
        Backend.await(() -> group("g-130") == null);
        // updateGroup moves each updated or joined group to the top. g-102 was moved last, so it
        // leads, with g-120 after it; the deleted and left groups are gone.
        assertEquals(Arrays.asList("g-102", "g-120"), Arrays.asList(view.groups.get(0).id, view.groups.get(1).id));
        assertEquals("Renamed", group("g-120").title);
        assertEquals(null, group("g-125"));

        // Deleted messages replace the group, and the list is sorted again, newest first.
        JSONObject older = event("messagesDeleted", "g-1", "Weekend trip").put("messageIds", new JSONArray().put("m-5"));
        // An updatedAt earlier than every other group's time, so after the resort g-1 must sit
        // last.
        older.getJSONObject("conversation").put("updatedAt", "2026-01-01T00:00:00.000Z");
        Norrerex.publishMqttData(topic, older);
        // The resort is reported through notifyGroupsChanged rather than a per-group call.
        Backend.await(() -> view.calls.contains("changed"));
        assertEquals("g-1", view.groups.get(view.groups.size() - 1).id);
        assertEquals("g-102", view.groups.get(0).id);

        // Calling the SDK's connection listener directly reports a completed connection, which the
        // presenter passes on as onConnectionRestored.
        Norrerex.getInstance().listener.connectComplete(true, "");
        Backend.await(() -> view.calls.contains("connected"));
    }

    @Test
    public void groupsSortNewestFirstAndAreFoundByIdAlone() {
        Conversation older = CoreFunctionsUtil.readJsonResponse("{\"id\":\"a\",\"updatedAt\":\"2026-12-01T10:00:00.000Z\"}", Conversation.class);
        Conversation newer = CoreFunctionsUtil.readJsonResponse("{\"id\":\"b\",\"updatedAt\":\"2026-12-02T10:00:00.000Z\"}", Conversation.class);
        // One without a time goes last.
        Conversation none = new Conversation("c");
        List<Conversation> list = new ArrayList<>(Arrays.asList(none, older, newer));
        // The comparator gets null as its argument; the sort still places newer before older, and
        // the group without a time last.
        Collections.sort(list, new ConversationTimeComparator(null));
        assertEquals(Arrays.asList(newer, older, none), list);
        assertEquals(1796205600000L, newer.getTimeStamp());
        // A Conversation holding only the id finds the entry, so equality ignores every other
        // field.
        assertEquals(1, list.indexOf(new Conversation("a")));
        // A null id matches no entry, not even one whose id is set.
        assertEquals(-1, list.indexOf(new Conversation(null)));
    }
}
