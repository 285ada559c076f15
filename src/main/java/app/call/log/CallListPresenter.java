/*
 * Loads and keeps current the list of calls for one recent-call entry owned by the view.
 * loadCallList parses that entry's stored JSON into LastCallInfo items and marks its missed calls
 * as read. The SDK callbacks registered in the constructor then patch the same view: presence and
 * profile changes, block changes, and call_update messages on subscribed topics, which are put at
 * the top of the view's list. The subscriptions map is shared by onConnected, which resubscribes
 * every key, and onRealTimeDataUpdate, which uses the value as the message kind.
 */
package app.call.log;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.apisdk.model.User;
import com.norrerex.apisdk.network.mqtt.NorrerexConnectionHandler;
import com.norrerex.apisdk.network.mqtt.NorrerexUserEventHandler;

import app.calls.api.CallApiClient;
import app.call.view.CallHistoryView;
import app.calls.list.model.LastCallInfo;

import sdk.mqtt.handler.ChannelizeConnections;
import sdk.mqtt.handler.ChannelizeFriendEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Shows the calls of the single recent-call entry from view.getRecentCall(). Constructing it
 * registers it with Norrerex for connection and user events.
 */
public class CallListPresenter implements CallHistoryLoader, NorrerexConnectionHandler, NorrerexUserEventHandler {

    public CallHistoryView view;

    public CallApiClient repository;

    /**
     * Read once from the SDK singleton when the presenter is created, before the constructor body
     * runs.
     */
    public String currentUserId = Norrerex.getInstance().getCurrentUserId();

    /**
     * Maps an MQTT topic to the message kind that picks the case in onRealTimeDataUpdate; being a
     * ConcurrentHashMap, it cannot hold null keys or values, so a stored kind is never null when
     * switched on.
     */
    public Map<String, String> subscriptions;

    public CallListPresenter(CallHistoryView view) {
        this.view = view;

        subscriptions = new ConcurrentHashMap<>();

        repository = new CallApiClient(view.getContext());

        Norrerex.addConnectionHandler(this);
        Norrerex.addUserEventHandler(this);
    }

    /**
     * Undoes both registrations made in the constructor.
     */
    public void unregisterHandlers() {
        Norrerex.removeConnectionHandler(this);
        Norrerex.removeUserEventHandler(this);
    }


    public void onIndexSelected(int positionInList) {

    }

    /**
     * Missed calls are marked read on the server before the list is built, whenever the entry
     * reports any new ones. Example: callsJson "[]" has length 2, parses to an empty array and
     * ends in showNoCalls, as does a null entry or a null or empty string. A parse failure is
     * printed and neither view method is called.
     */
    public void loadCallList() {
        try {
            List<LastCallInfo> callLogs = new ArrayList<>();
            if (view.getRecentCall() != null && view.getRecentCall().callsJson != null
                    && view.getRecentCall().callsJson.length() > 0) {
                JSONArray array = new JSONArray(view.getRecentCall().callsJson);
                if (view.getRecentCall().newMissedCount != 0) {
                    //mark as read missed calls
                    repository.markRecentCallAsRead(view.getRecentCall().id);
                }

                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        // optJSONObject yields null for an element that is not an object, and that
                        // null is passed to LastCallInfo as is.
                        JSONObject object = array.optJSONObject(i);
                        LastCallInfo callLog = new LastCallInfo(object);
                        callLogs.add(callLog);
                    }
                }
            }

            if (callLogs.size() > 0) {
                view.showCalls(callLogs);
            } else {
                view.showNoCalls();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reacts only when the event names the entry's user; a null recent call or user throws inside
     * the try and is only printed.
     */
    public final void updateBlockStatus(boolean block, boolean blockedByUser, String userId) {
        try {
            if (userId.equals(view.getRecentCall().user.getId())) {
                view.updateForUserBlockUnBlock(blockedByUser, block);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected() {
        view.connectionComplete();
        // Every stored topic is subscribed again on each connect, so subscriptions are restored
        // after a reconnect.
        for (Map.Entry<String, String> entry : subscriptions.entrySet()) {
            Norrerex.getInstance().addSubscriber(entry.getKey());
        }
    }

    @Override
    public void onOnline(User user) {
        handleUserUpdate(user);
    }

    @Override
    public void onOffline(User user) {
        handleUserUpdate(user);
    }

    public final void handleUserUpdate(User user) {
        // A view with no recent call, which loadCallList allows, has no user to update.
        if (view.getRecentCall() != null && user.getId().equals(view.getRecentCall().user.getId())) {
            view.updateUser(user);
        }
    }

    @Override
    public void onRealTimeDataUpdate(String topic, String message) {
        try {
            if (subscriptions.containsKey(topic)) {
                // The tokener only decides what kind of value the message holds; an object is then
                // parsed again from the full message.
                Object json = new JSONTokener(message).nextValue();
                JSONObject jsonObject = null;

                if (json instanceof JSONObject) {
                    jsonObject = new JSONObject(message);
                } else if (json instanceof JSONArray) {
                    JSONArray jsonArray = new JSONArray(message);
                }

                String originFrom = subscriptions.get(topic);
                switch (originFrom) {
                    case "call_update":
                        // Inserted at index 0 so the newest call comes first, and only when the
                        // list holds no equal entry, so a repeated message adds no second row.
                        LastCallInfo lastCallInfo = new LastCallInfo(true, jsonObject);
                        if (!view.getCalls().contains(lastCallInfo)) {
                            view.getCalls().add(0, lastCallInfo);
                            view.notifyCallsChanged();
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserBlocked(boolean blockSelf, String userId) {
        updateBlockStatus(true, blockSelf, userId);
    }

    @Override
    public void onUserUnblocked(boolean unblockSelf, String userId) {
        updateBlockStatus(false, unblockSelf, userId);
    }

    @Override
    public void onUserUpdated(User user) {
        handleUserUpdate(user);
    }

    @Override
    public void onFriendAdded(User friend) {
        ChannelizeFriendEvents.onFriendAdded(this, friend);
    }

    @Override
    public void onFriendRemoved(String friendId) {
        ChannelizeFriendEvents.onFriendRemoved(this, friendId);
    }

    @Override
    public void onDisconnected() {
        ChannelizeConnections.onDisconnected(this);
    }

}
