/*
 * Drives a paged list of recent calls: loadCallLogs requests a page by offset, and LoadMoreHandler
 * hands the result back, subscribing each caller's users/<id> topic before the view shows it. Rows
 * in the view's list are found with indexOf on a probe CallLog built from a call id, a user id or
 * both, then updated in place and redrawn through notifyAdapter for presence, profile, block and
 * real-time call events. The subscriptions map is filled by subscribeUsers and replayed by
 * onConnected, and progressDialog is dismissed by DeleteCallHandler.
 */
package app.call.log;

import android.app.ProgressDialog;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.apisdk.model.User;
import com.norrerex.apisdk.network.mqtt.NorrerexConnectionHandler;
import com.norrerex.apisdk.network.mqtt.NorrerexUserEventHandler;
import com.norrerex.apisdk.network.response.RequestResponse;

import app.calls.api.CallApiClient;
import app.calls.api.MarkAllReadHandler;
import app.calls.list.model.CallLog;
import app.call.view.CallLogView;

import sdk.mqtt.handler.ChannelizeConnections;
import sdk.mqtt.handler.ChannelizeFriendEvents;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

public class CallLogPresenter implements CallLogLoader, NorrerexConnectionHandler, NorrerexUserEventHandler {

    public CallLogView view;

    public CallApiClient repository;

    /**
     * Set outside this class; DeleteCallHandler dismisses it when a delete finishes, whether it
     * succeeded or not.
     */
    public ProgressDialog progressDialog;

    public String currentUserId = Norrerex.getInstance().getCurrentUserId();

    public Map<String, String> subscriptions;

    public CallLogPresenter(CallLogView view) {
        this.view = view;

        subscriptions = new ConcurrentHashMap<>();

        repository = new CallApiClient(view.getContext());

        Norrerex.addConnectionHandler(this);
        Norrerex.addUserEventHandler(this);
    }

    public void unregisterHandlers() {
        Norrerex.removeConnectionHandler(this);
        Norrerex.removeUserEventHandler(this);
    }

    /**
     * The offset goes to the API unchanged, and the page arrives later on LoadMoreHandler.
     */
    public void loadCallLogs(int offset) {
        repository.fetchRecentCalls(offset, new LoadMoreHandler(this));
    }

    /**
     * Each caller gets the topic users/<id> with kind user_id; a repeated user overwrites the same
     * key and is subscribed again. Null or empty input does nothing.
     */
    public final void subscribeUsers(List<CallLog> callLogs) {
        if (callLogs != null && !callLogs.isEmpty()) {
            for (CallLog callLog : callLogs) {
                subscriptions.put("users/" + callLog.user.getId(), "user_id");
                Norrerex.getInstance().addSubscriber("users/" + callLog.user.getId());
            }
        }
    }

    /**
     * The client's params map is shared, so it is cleared first to keep parameters from an earlier
     * request out of this PUT; the reply goes to MarkAllReadHandler.
     */
    public void markCallsAsRead() {
        CallApiClient apiClient = repository;
        apiClient.params.clear();
        apiClient.params.put("userId", Norrerex.getInstance().getCurrentUserId());
        apiClient.apiService.sendPutRequest(apiClient.baseUrl + "recentCalls/multiple/markAsRead", apiClient.params,
                RequestResponse.class, new MarkAllReadHandler(apiClient));
    }

    @Override
    public void onConnected() {
        view.connectionComplete();
        // Every stored users/<id> topic is subscribed again after each connect.
        for (Map.Entry<String, String> entry : subscriptions.entrySet()) {
            Norrerex.getInstance().addSubscriber(entry.getKey());
        }
    }

    @Override
    public void onOnline(User user) {
        updateCallerUser(user);
    }

    @Override
    public void onOffline(User user) {
        updateCallerUser(user);
    }

    public final void updateCallerUser(User user) {
        // Probe with an empty call id; whether it matches a row depends on how CallLog.equals
        // compares ids. Only the first matching row is updated.
        CallLog callLog = new CallLog("", user.getId());
        int index = view.getCallList().indexOf(callLog);
        if (index >= 0) {
            callLog = (CallLog) view.getCallList().get(index);
            callLog.setUser(user);
            view.notifyAdapter(index, callLog);
        }
    }

    @Override
    public void onRealTimeDataUpdate(String topic, String message) {
        try {
            if (subscriptions.containsKey(topic)) {
                Object json = new JSONTokener(message).nextValue();
                JSONObject jsonObject = null;

                // jsonObject stays null for a message that is not an object; the optString calls
                // below then throw, and the catch prints the exception.
                if (json instanceof JSONObject) {
                    jsonObject = new JSONObject(message);
                }

                String originFrom = subscriptions.get(topic);
                switch (originFrom) {
                    case "call_update":
                        // A known row is updated from the message fields; a call not in the list
                        // makes the view reload the whole list.
                        CallLog tempCallLog = new CallLog(jsonObject.optString("callId"), jsonObject.optString("userId"));
                        int position = view.getCallList().indexOf(tempCallLog);
                        if (position >= 0) {
                            CallLog callLog = (CallLog) view.getCallList().get(position);
                            callLog.updateFromCall(jsonObject);
                            view.updateModelInList(callLog);
                        } else {
                            view.refreshCallList();
                        }
                        break;

                    case "call_marked_as_read":
                        // Matched by call id alone; setting newMissedCount to 0 clears the row's
                        // missed count before it is redrawn.
                        CallLog callLog = new CallLog(jsonObject.optString("callId"), null);
                        int index = view.getCallList().indexOf(callLog);
                        if (index >= 0) {
                            callLog = (CallLog) view.getCallList().get(index);
                            callLog.newMissedCount = 0;
                            view.notifyAdapter(index, callLog);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same probe lookup as updateCallerUser; exceptions raised while reading the view's
     * list are printed, not thrown.
     */
    public final void updateBlockStatus(boolean block, boolean blockedByUser, String userId) {
        try {
            CallLog callLog = new CallLog("", userId);
            int index = view.getCallList().indexOf(callLog);
            if (index >= 0) {
                callLog = (CallLog) view.getCallList().get(index);
                callLog.setBlockedState(block, blockedByUser);
                view.notifyAdapter(index, callLog);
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
        updateCallerUser(user);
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
