/*
 * Keeps one process-wide MQTT connection and routes its messages to registered handlers.
 * initialize builds the singleton and queues connect on a single daemon thread; Paho then calls
 * MqttListener, which subscribes every topic in topics, sends the messages that waited in pending
 * and posts the connected state to the main thread. Each arriving message is posted to the main
 * thread, where dispatchMessage routes it by topic to the connection, user or conversation
 * handlers. The handler lists are static, so they outlive a re-initialize and are emptied only by
 * shutdown. close marks the instance closed, stops the executor and drops the client, and every
 * callback checks closed or instance so a replaced instance stays silent.
 */
package com.norrerex.apisdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norrerex.apisdk.model.Conversation;
import com.norrerex.apisdk.model.Message;
import com.norrerex.apisdk.model.User;
import com.norrerex.apisdk.network.mqtt.NorrerexConnectionHandler;
import com.norrerex.apisdk.network.mqtt.NorrerexConversationEventHandler;
import com.norrerex.apisdk.network.mqtt.NorrerexUserEventHandler;
import com.norrerex.apisdk.utils.CoreFunctionsUtil;
import com.norrerex.apisdk.utils.Logcat;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's entry point: the manifest settings (com.norrerex.API_URL, MQTT_URL, USER_ID; the
 * current user is that setting) and one MQTT connection. Every handler is called on the main
 * thread.
 *
 * MQTT topics:
 * - Any topic given to addSubscriber (e.g. {@code calls/<callId>/end}) is subscribed at QoS 1,
 *   again on every reconnect, and its messages go to NorrerexConnectionHandler.onRealTimeDataUpdate.
 * - {@code users/<id>} carries user events as JSON, to NorrerexUserEventHandler:
 *   {@code {"event":"online"|"offline"|"updated","user":{...}}} -> onOnline / onOffline /
 *   onUserUpdated;
 *   {@code {"event":"blocked"|"unblocked","blockerId":"2","blockeeId":"1"}} -> onUserBlocked /
 *   onUserUnblocked, with true when the current user is the blockee, and the other user's id;
 *   {@code {"event":"friendAdded","user":{...}}} -> onFriendAdded;
 *   {@code {"event":"friendRemoved","userId":"3"}} -> onFriendRemoved.
 * - {@code users/<me>} is subscribed by the SDK itself, so the current user's block and friend
 *   events arrive.
 * - {@code users/<me>/conversations}, also subscribed by the SDK, carries the events of the current
 *   user's conversations, to NorrerexConversationEventHandler:
 *   {@code {"event":"messageReceived","message":{...}}} -> onMessageReceived;
 *   {@code {"event":"typing","conversationId","userId","isTyping"}} -> onTypingStatusUpdated;
 *   {@code {"event":"adminAdded","conversationId","userId"}} -> onConversationAdminAdded, with true
 *   when the new admin is the current user;
 *   {@code {"event":"updated"|"deleted"|"userJoined"|"userLeft","conversation":{...}}} ->
 *   onConversationUpdated / onConversationDeleted / onUserJoined / onUserLeft;
 *   {@code {"event":"messagesDeleted","messageIds":[...],"conversation":{...}}} -> onMessagesDeleted.
 */
public class Norrerex {
    public static final String TAG = "Norrerex";

    /**
     * Set by initialize and cleared by shutdown; callbacks compare against it so events from a
     * replaced instance are dropped.
     */
    static Norrerex instance;
    /**
     * Copy-on-write so a handler can remove itself from inside a callback without disturbing the
     * loop that called it.
     */
    static final CopyOnWriteArrayList<NorrerexConnectionHandler> connectionHandlers = new CopyOnWriteArrayList<>();
    static final CopyOnWriteArrayList<NorrerexUserEventHandler> userEventHandlers = new CopyOnWriteArrayList<>();
    static final CopyOnWriteArrayList<NorrerexConversationEventHandler> conversationEventHandlers = new CopyOnWriteArrayList<>();

    public final Context context;
    /**
     * Any of these may be null when the manifest setting is absent; a null mqttUrl makes connect
     * give up.
     */
    public final String apiUrl, mqttUrl, currentUserId;
    /** Topics to subscribe on every connect. */
    public final Set<String> topics = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /** Messages published while disconnected, as {topic, payload}; sent on connect. */
    public final List<String[]> pending = new ArrayList<>();
    /**
     * Every handler callback is posted here, so handlers run on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so connect and its scheduled retries never overlap; daemon, so it doesn't keep
     * the process alive.
     */
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(Norrerex::newThread);
    public final MqttListener listener = new MqttListener();
    /**
     * Volatile because publishMqttData and subscribe read it from caller threads while connect
     * writes it on the executor.
     */
    public volatile MqttAsyncClient client;
    /**
     * Read without a lock by the listener on Paho's threads, hence volatile.
     */
    public volatile boolean closed;

    Norrerex(Context context, String apiUrl, String mqttUrl, String currentUserId) {
        this.context = context;
        this.apiUrl = apiUrl;
        this.mqttUrl = mqttUrl;
        this.currentUserId = currentUserId;
        // The current user's topics go in before any connect, so the first connectComplete
        // subscribes them.
        topics.add("users/" + currentUserId);
        topics.add("users/" + currentUserId + "/conversations");
    }

    /**
     * Reads the settings and starts connecting in the background. With unchanged settings the
     * existing instance is returned; with changed ones the old connection is closed (handlers
     * stay registered).
     */
    public static synchronized Norrerex initialize(Context context) {
        String apiUrl = CoreFunctionsUtil.getMetaDataValue(context, "com.norrerex.API_URL");
        String mqttUrl = CoreFunctionsUtil.getMetaDataValue(context, "com.norrerex.MQTT_URL");
        String userId = CoreFunctionsUtil.getMetaDataValue(context, "com.norrerex.USER_ID");
        // Objects.equals lets null settings compare equal, so an unchanged but missing setting
        // still reuses the instance.
        if (instance != null) {
            if (Objects.equals(instance.apiUrl, apiUrl) && Objects.equals(instance.mqttUrl, mqttUrl)
                    && Objects.equals(instance.currentUserId, userId)) {
                return instance;
            }
            instance.close();
        }
        // The application context is kept, so the long-lived instance holds no activity.
        instance = new Norrerex(context.getApplicationContext(), apiUrl, mqttUrl, userId);
        // Connecting happens on the executor, so initialize returns before the connection exists.
        instance.executor.execute(instance::connect);
        return instance;
    }

    /**
     * Disconnects and forgets the instance and every registered handler.
     */
    public static void shutdown() {
        Norrerex norrerex;
        // The instance and handlers are cleared under the class lock, but close runs after it, so
        // the lock isn't held while the client disconnects for up to a second.
        synchronized (Norrerex.class) {
            norrerex = instance;
            instance = null;
            connectionHandlers.clear();
            userEventHandlers.clear();
            conversationEventHandlers.clear();
        }
        if (norrerex != null) {
            norrerex.close();
        }
    }

    /**
     * Null until initialize has run.
     */
    public static Norrerex getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    /**
     * The REST base url, ending with "/".
     */
    public String getApiDefaultUrl() {
        return apiUrl;
    }

    public void addSubscriber(String topic) {
        // A topic added while connecting is picked up by connectComplete.
        if (topics.add(topic)) {
            subscribe(topic);
        }
    }

    public void addSubscriberOnUser(List<User> users) {
        // Each user becomes a users/<id> topic; ids already subscribed are skipped by
        // addSubscriber.
        for (User user : users) {
            addSubscriber("users/" + user.getId());
        }
    }

    public void addSubscriberOnUser(String userId) {
        addSubscriber("users/" + userId);
    }

    /**
     * QoS 1. Before initialize the message is dropped; while disconnected it waits for the connect.
     */
    public static void publishMqttData(String topic, JSONObject data) {
        Norrerex norrerex = instance;
        if (norrerex == null) {
            Logcat.e(TAG, "Not initialized, dropped message to " + topic);
            return;
        }
        // Locking pending against connectComplete's drain means a message is either queued before
        // the drain or finds the client already connected, so none is left behind in the queue.
        synchronized (norrerex.pending) {
            MqttAsyncClient client = norrerex.client;
            if (client == null || !client.isConnected()) {
                norrerex.pending.add(new String[]{topic, data.toString()});
                return;
            }
        }
        // Publishing happens outside the lock, so a slow send doesn't block connectComplete.
        norrerex.publish(topic, data.toString());
    }

    public static void addConnectionHandler(NorrerexConnectionHandler handler) {
        // addIfAbsent means registering the same handler twice still gives one call per event.
        connectionHandlers.addIfAbsent(handler);
    }

    public static void removeConnectionHandler(NorrerexConnectionHandler handler) {
        connectionHandlers.remove(handler);
    }

    public static void addUserEventHandler(NorrerexUserEventHandler handler) {
        userEventHandlers.addIfAbsent(handler);
    }

    public static void removeUserEventHandler(NorrerexUserEventHandler handler) {
        userEventHandlers.remove(handler);
    }

    public static void addConversationEventHandler(NorrerexConversationEventHandler handler) {
        conversationEventHandlers.addIfAbsent(handler);
    }

    public static void removeConversationEventHandler(NorrerexConversationEventHandler handler) {
        conversationEventHandlers.remove(handler);
    }

    /**
     * Runs on the executor. Paho reconnects by itself only after a first success, so a failed
     * first connect is retried here.
     */
    synchronized void connect() {
        // connect and close's flag write share this monitor, so a retry that fires after close
        // sees closed and returns.
        if (closed) {
            return;
        }
        if (mqttUrl == null) {
            Logcat.e(TAG, "No com.norrerex.MQTT_URL setting, not connecting");
            return;
        }
        try {
            // The client is built once and reused by retries, so its callback is set only once.
            if (client == null) {
                client = new MqttAsyncClient(mqttUrl, MqttAsyncClient.generateClientId(), new MemoryPersistence());
                client.setCallback(listener);
            }
            MqttConnectOptions options = new MqttConnectOptions();
            options.setAutomaticReconnect(true);
            // A clean session forgets subscriptions on the server, which is why connectComplete
            // subscribes every topic again.
            options.setCleanSession(true);
            // Paho's own reconnect backs off to at most 5000 ms between tries.
            options.setMaxReconnectDelay(5000);
            // Passing listener as the action listener makes a failed attempt reach onFailure and
            // thus retry.
            client.connect(options, null, listener);
        } catch (MqttException e) {
            Logcat.e(TAG, "MQTT connect failed: " + e);
            // An MqttException is retried after 2 seconds; a malformed URL below is not, as it
            // would fail the same way each time.
            retry();
        } catch (IllegalArgumentException e) {
            Logcat.e(TAG, "Invalid com.norrerex.MQTT_URL: " + mqttUrl);
        }
    }

    synchronized void retry() {
        if (!closed) {
            // The closed check shares this monitor with close, which shuts the executor down in
            // the same block, so schedule is never reached on a shut-down executor, where it would
            // throw RejectedExecutionException.
            executor.schedule(this::connect, 2, TimeUnit.SECONDS);
        }
    }

    void close() {
        synchronized (this) {
            closed = true;
            // shutdownNow drops retries still waiting and interrupts a connect in progress.
            executor.shutdownNow();
        }
        // The client is read after the lock is released; the forced disconnect waits no time for
        // work in flight and up to 1000 ms for the disconnect itself.
        MqttAsyncClient mqttClient = client;
        if (mqttClient != null) {
            try {
                mqttClient.disconnectForcibly(0, 1000);
            } catch (MqttException e) {
                // Already disconnected.
            }
            try {
                // close(true) forces the client closed even if Paho still reports it as in use.
                mqttClient.close(true);
            } catch (MqttException e) {
                Logcat.e(TAG, "MQTT close failed: " + e);
            }
        }
    }

    void subscribe(String... topicNames) {
        MqttAsyncClient mqttClient = client;
        // Without a connected client nothing is sent; connectComplete subscribes every stored
        // topic later.
        if (mqttClient == null || !mqttClient.isConnected() || topicNames.length == 0) {
            return;
        }
        int[] qos = new int[topicNames.length];
        // Every topic is subscribed at QoS 1.
        Arrays.fill(qos, 1);
        try {
            mqttClient.subscribe(topicNames, qos);
        } catch (MqttException e) {
            Logcat.e(TAG, "MQTT subscribe failed: " + e);
        }
    }

    void publish(String topic, String payload) {
        try {
            // QoS 1, not retained, payload as UTF-8 bytes.
            client.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (MqttException e) {
            Logcat.e(TAG, "MQTT publish to " + topic + " failed: " + e);
        }
    }

    /**
     * Runs on the main thread; events of a closed instance are dropped.
     */
    void dispatchMessage(String topic, String payload) {
        // Messages posted before a shutdown or re-initialize can still reach the main thread after
        // it; this check drops them.
        if (instance != this) {
            return;
        }
        // Own-user topics are in topics too, so connection handlers also receive users/<me> and
        // users/<me>/conversations payloads raw, besides the parsed events below.
        if (topics.contains(topic)) {
            for (NorrerexConnectionHandler handler : connectionHandlers) {
                handler.onRealTimeDataUpdate(topic, payload);
            }
        }
        // users/ is 6 characters, so the search starts after it: users/42 has no further slash and
        // is a user event, while users/42/conversations has one at index 8 and is not.
        if (topic.startsWith("users/") && topic.indexOf('/', 6) < 0) {
            dispatchUserEvent(payload);
        }
        if (topic.equals("users/" + currentUserId + "/conversations")) {
            dispatchConversationEvent(payload);
        }
    }

    void dispatchUserEvent(String payload) {
        JSONObject data;
        try {
            // A payload that isn't a JSON object is logged and dropped before any handler sees it.
            data = new JSONObject(payload);
        } catch (Exception e) {
            Logcat.e(TAG, "Not a user event: " + payload);
            return;
        }
        // optString gives "" for a missing field, so the switch never gets null and an event with
        // no name falls to default.
        String event = data.optString("event");
        String blockerId = data.optString("blockerId");
        String blockeeId = data.optString("blockeeId");
        // Current user 1, blockerId 2, blockeeId 1 gives byOther true, mine true and otherId 2;
        // current user 1, blocker 1, blockee 3 gives byOther false, mine true and otherId 3; an
        // event between two other users leaves mine false and is skipped.
        boolean byOther = blockeeId.equals(currentUserId);
        boolean mine = byOther || blockerId.equals(currentUserId);
        String otherId = byOther ? blockerId : blockeeId;
        JSONObject userJson = data.optJSONObject("user");
        for (NorrerexUserEventHandler handler : userEventHandlers) {
            // Each handler gets its own copy, as handlers store and change the user.
            User user = userJson == null ? null : CoreFunctionsUtil.readJsonResponse(userJson.toString(), User.class);
            switch (event) {
                // Events that carry a user reach handlers only when the payload had a user object.
                case "online":
                    if (user != null) {
                        handler.onOnline(user);
                    }
                    break;
                case "offline":
                    if (user != null) {
                        handler.onOffline(user);
                    }
                    break;
                case "updated":
                    if (user != null) {
                        handler.onUserUpdated(user);
                    }
                    break;
                case "blocked":
                    if (mine) {
                        handler.onUserBlocked(byOther, otherId);
                    }
                    break;
                case "unblocked":
                    if (mine) {
                        handler.onUserUnblocked(byOther, otherId);
                    }
                    break;
                case "friendAdded":
                    if (user != null) {
                        handler.onFriendAdded(user);
                    }
                    break;
                case "friendRemoved":
                    // A missing userId reaches the handler as "".
                    handler.onFriendRemoved(data.optString("userId"));
                    break;
                default:
                    break;
            }
        }
    }

    void dispatchConversationEvent(String payload) {
        JSONObject data;
        try {
            data = new JSONObject(payload);
        } catch (Exception e) {
            Logcat.e(TAG, "Not a conversation event: " + payload);
            return;
        }
        String event = data.optString("event");
        String conversationId = data.optString("conversationId");
        String userId = data.optString("userId");
        // optJSONObject and optJSONArray give null for a missing or mistyped field; the strings
        // above give "".
        JSONObject conversationJson = data.optJSONObject("conversation");
        JSONObject messageJson = data.optJSONObject("message");
        JSONArray messageIds = data.optJSONArray("messageIds");
        for (NorrerexConversationEventHandler handler : conversationEventHandlers) {
            // Each handler gets its own copies, as handlers store and change them.
            Conversation conversation = conversationJson == null ? null
                    : CoreFunctionsUtil.readJsonResponse(conversationJson.toString(), Conversation.class);
            Message message = messageJson == null ? null : CoreFunctionsUtil.readJsonResponse(messageJson.toString(), Message.class);
            switch (event) {
                case "messageReceived":
                    if (message != null) {
                        handler.onMessageReceived(message);
                    }
                    break;
                case "typing":
                    // A missing isTyping is read as false.
                    handler.onTypingStatusUpdated(conversationId, userId, data.optBoolean("isTyping"));
                    break;
                case "adminAdded":
                    handler.onConversationAdminAdded(conversationId, userId, userId.equals(currentUserId));
                    break;
                case "updated":
                    if (conversation != null) {
                        handler.onConversationUpdated(conversation);
                    }
                    break;
                case "deleted":
                    if (conversation != null) {
                        handler.onConversationDeleted(conversation);
                    }
                    break;
                case "userJoined":
                    if (conversation != null) {
                        handler.onUserJoined(conversation);
                    }
                    break;
                case "userLeft":
                    if (conversation != null) {
                        handler.onUserLeft(conversation);
                    }
                    break;
                case "messagesDeleted":
                    if (conversation != null) {
                        // A missing messageIds array is sent as an empty one, so handlers need not
                        // check for null.
                        handler.onMessagesDeleted(messageIds != null ? messageIds : new JSONArray(), conversation);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    static Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "norrerex-mqtt");
        thread.setDaemon(true);
        return thread;
    }

    /**
     * Paho's callbacks, on Paho's threads; everything for the handlers is posted to the main
     * thread.
     */
    public class MqttListener implements MqttCallbackExtended, IMqttActionListener {
        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            // A connection that completes after close is ignored.
            if (closed) {
                return;
            }
            // The session is clean, so every topic is subscribed again.
            subscribe(topics.toArray(new String[0]));
            List<String[]> messages;
            synchronized (pending) {
                // The queue is copied and emptied under the lock and sent outside it, so
                // publishMqttData isn't held up by the network.
                messages = new ArrayList<>(pending);
                pending.clear();
            }
            for (String[] message : messages) {
                publish(message[0], message[1]);
            }
            // onConnected is posted after subscribing and flushing, so a handler reacting to it
            // finds its topics already requested.
            mainHandler.post(() -> {
                if (instance == Norrerex.this) {
                    for (NorrerexConnectionHandler handler : connectionHandlers) {
                        handler.onConnected();
                    }
                }
            });
        }

        @Override
        public void connectionLost(Throwable cause) {
            // With automatic reconnect on, Paho retries on its own and calls connectComplete again
            // with reconnect true.
            Logcat.e(TAG, "MQTT connection lost: " + cause);
            mainHandler.post(() -> {
                if (instance == Norrerex.this) {
                    for (NorrerexConnectionHandler handler : connectionHandlers) {
                        handler.onDisconnected();
                    }
                }
            });
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            // The payload is decoded on Paho's thread, so only strings cross to the main thread.
            String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
            mainHandler.post(() -> dispatchMessage(topic, payload));
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }

        /**
         * Nothing to do here; connectComplete handles a successful connect.
         */
        @Override
        public void onSuccess(IMqttToken token) {
        }

        @Override
        public void onFailure(IMqttToken token, Throwable exception) {
            // listener is an action listener only for connect, so this is a failed connect,
            // retried after 2 seconds.
            Logcat.e(TAG, "MQTT connect failed: " + exception);
            retry();
        }
    }
}
