/*
 * Drives the group detail presenter over a live SDK connection as user 2. It loads group g-1, then
 * publishes MQTT events on the user's topics to check how the view hears of admin changes, member
 * presence, blocks and conversation updates. The Details view only records what the presenter
 * hands it, so every assertion reads its fields. Publishing is asynchronous: Backend.await runs
 * the main looper until the expected state appears, and later checks rely on earlier events having
 * been handled first. The second test checks that loading an unknown group passes the server's
 * error text through unchanged.
 */
package com.norrerex.uisdk.groups;

import android.content.Context;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.apisdk.model.Conversation;
import com.norrerex.apisdk.model.User;
import com.norrerex.apisdk.network.mqtt.NorrerexConversationEventHandler;
import com.norrerex.uisdk.groups.presenter.GroupDetailPresenter;
import com.norrerex.uisdk.groups.view.GroupDetailView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import support.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * GroupDetailPresenter driven as the README's example drives it, with a view of the test's own.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailPresenterTest {

    /** The README's example view: the group and its member rows; what else it is told is logged. */
    static class Details implements GroupDetailView {
        /**
         * Stays null until showConversation or updateConversation, which is what the first await
         * waits on.
         */
        Conversation conversation;
        final List<User> members = new ArrayList<>();
        /**
         * A Boolean rather than boolean, so null shows the presenter has not yet said whether the
         * current user is an admin.
         */
        Boolean currentUserAdmin;
        String error;
        /**
         * Records the calls whose data the test does not keep, in call order, so a test can check
         * both which calls came and their sequence.
         */
        final List<String> calls = new ArrayList<>();

        public Context getContext() { return RuntimeEnvironment.getApplication(); }
        /**
         * Appends rather than replaces, so a second showConversation would leave duplicate rows.
         */
        public void showConversation(Conversation group, List<User> rows) { conversation = group; members.addAll(rows); }
        public void showConversationError(String message) { error = message; }
        public Conversation getConversation() { return conversation; }
        public List<User> getMembers() { return members; }
        /**
         * Only logs; the changed admin flag is later found on the row itself, so the presenter's
         * change must reach it through the list returned by getMembers.
         */
        public void updateMemberAt(int position, User member) { calls.add("member " + position); }
        public void refreshMembers() { calls.add("refresh"); }
        public void setCurrentUserAdmin(boolean isAdmin) { currentUserAdmin = isAdmin; }
        /**
         * Both replaces the group and logs, so after unsubscribe an unchanged title and an empty
         * log together show that no update arrived.
         */
        public void updateConversation(Conversation group) { conversation = group; calls.add("updated " + group.id); }
    }

    @Test
    public void theDetailShowsAGroupWithItsMembersAndFollowsThem() throws Exception {
        Backend.start("2");
        Details view = new Details();
        GroupDetailPresenter presenter = new GroupDetailPresenter(view);
        presenter.setConversationId("g-1");
        presenter.loadConversation();
        // The load answers on the main looper, so the test waits here rather than asserting at
        // once.
        Backend.await(() -> view.conversation != null);
        // Rows come in the order 1 to 4, so later steps address members by index: user 2 is row 1,
        // user 3 row 2, user 4 row 3.
        assertEquals(Arrays.asList("1", "2", "3", "4"), Arrays.asList(view.members.get(0).getId(),
                view.members.get(1).getId(), view.members.get(2).getId(), view.members.get(3).getId()));
        assertEquals("Ann Walker", view.members.get(0).getDisplayName());
        assertTrue(view.members.get(0).isAdmin());
        // User 2 starts as a non-admin of g-1, so a later TRUE can only come from the event.
        assertEquals(Boolean.FALSE, view.currentUserAdmin);

        // Ben, the current user, becomes an admin; events of other groups are dropped.
        Norrerex.publishMqttData("users/2/conversations", new JSONObject().put("event", "adminAdded")
                .put("conversationId", "g-9").put("userId", "3"));
        Norrerex.publishMqttData("users/2/conversations", new JSONObject().put("event", "adminAdded")
                .put("conversationId", "g-1").put("userId", "2"));
        Backend.await(() -> Boolean.TRUE.equals(view.currentUserAdmin));
        assertTrue(view.members.get(1).isAdmin());
        assertTrue(view.conversation.getMembersListMap().get("2").isAdmin());
        // The g-9 event named user 3; row 2 staying a non-admin shows that event was not applied.
        assertFalse(view.members.get(2).isAdmin());
        // The promotion yields exactly one row update, at index 1, then one refresh, and nothing
        // for the g-9 event.
        assertEquals(Arrays.asList("member 1", "refresh"), view.calls);

        // Presence of the members, and blocks either way.
        Norrerex.publishMqttData("users/3", new JSONObject().put("event", "offline")
                .put("user", new JSONObject().put("id", "3").put("displayName", "Chloe D.").put("isOnline", false)));
        // The offline payload carries a new display name, which is what the wait detects.
        Backend.await(() -> "Chloe D.".equals(view.members.get(2).getDisplayName()));
        Norrerex.publishMqttData("users/2", new JSONObject().put("event", "blocked").put("blockerId", "4").put("blockeeId", "2"));
        // Member 4 blocking the current user sets blockedByReceiver on row 3.
        Backend.await(() -> view.members.get(3).isBlockedByReceiver());
        Norrerex.publishMqttData("users/2", new JSONObject().put("event", "unblocked").put("blockerId", "4").put("blockeeId", "2"));
        Norrerex.publishMqttData("users/2", new JSONObject().put("event", "blocked").put("blockerId", "2").put("blockeeId", "3"));
        // Only the last of these three events is waited on; the checks on row 3 below rely on the
        // unblock having been handled before it.
        Backend.await(() -> view.members.get(2).isBlockedBySender());
        assertFalse(view.members.get(3).isBlockedByReceiver());
        assertFalse(view.members.get(3).isBlockedBySender());
        assertFalse(view.members.get(2).isBlockedByReceiver());
        // Presence keeps what the rows know: the admin flag and the block.
        for (String id : new String[]{"1", "3"}) {
            // These payloads carry only id, name and online state, with no admin or block fields.
            Norrerex.publishMqttData("users/" + id, new JSONObject().put("event", "online")
                    .put("user", new JSONObject().put("id", id).put("displayName", "Member " + id).put("isOnline", true)));
        }
        // Row 0 staying admin and row 2 staying blocked afterwards shows presence updates the
        // existing row rather than replacing it.
        Backend.await(() -> view.members.get(0).isOnline() && view.members.get(2).isOnline());
        assertTrue(view.members.get(0).isAdmin());
        assertTrue(view.members.get(2).isBlockedBySender());

        // Conversation updates of this group only; none after unsubscribe.
        for (String event : new String[]{"updated", "userJoined", "userLeft"}) {
            // Each event type goes first to g-9 and then to g-1, with the event name as the title.
            for (String id : new String[]{"g-9", "g-1"}) {
                Norrerex.publishMqttData("users/2/conversations", new JSONObject().put("event", event)
                        .put("conversation", new JSONObject().put("id", id).put("isGroup", true).put("title", event)));
            }
        }
        // userLeft for g-1 is published last, so its title marks that the whole batch has been
        // handled.
        Backend.await(() -> "userLeft".equals(view.conversation.title));
        view.calls.clear();
        // Calls are cleared first so anything logged after unsubscribing would show up.
        presenter.unsubscribe();
        List<Conversation> seen = new ArrayList<>();
        // A handler of the test's own receives the next event, so the wait below knows the SDK has
        // dispatched it.
        Norrerex.addConversationEventHandler(new NorrerexConversationEventHandler() {
            @Override
            public void onConversationUpdated(Conversation conversation) {
                seen.add(conversation);
            }
        });
        Norrerex.publishMqttData("users/2/conversations", new JSONObject().put("event", "updated")
                .put("conversation", new JSONObject().put("id", "g-1").put("isGroup", true).put("title", "After")));
        Backend.await(() -> !seen.isEmpty());
        // The unsubscribed presenter neither changed the group nor logged any call.
        assertEquals("userLeft", view.conversation.title);
        assertTrue(view.calls.isEmpty());
    }

    @Test
    public void anUnknownGroupShowsTheServerMessage() throws Exception {
        Backend.start("2");
        Details view = new Details();
        GroupDetailPresenter presenter = new GroupDetailPresenter(view);
        presenter.setConversationId("g-9");
        presenter.loadConversation();
        Backend.await(() -> view.error != null);
        // The server's message reaches showConversationError unchanged.
        assertEquals("Unknown conversation: g-9", view.error);
    }
}
