package com.norrerex.apisdk.network.mqtt;

import com.norrerex.apisdk.model.User;

import sdk.mqtt.handler.ChannelizeFriendEvents;

/**
 * User events from the {@code users/<id>} topics, delivered on the main thread.
 */
public interface NorrerexUserEventHandler {
    void onOnline(User user);

    void onOffline(User user);

    void onUserUpdated(User user);

    /**
     * blockedByOther is true when the other user blocked the current user; userId is the other
     * user.
     */
    void onUserBlocked(boolean blockedByOther, String userId);

    void onUserUnblocked(boolean unblockedByOther, String userId);

    default void onFriendAdded(User user) {
        ChannelizeFriendEvents.onFriendAdded(this, user);
    }

    default void onFriendRemoved(String userId) {
        ChannelizeFriendEvents.onFriendRemoved(this, userId);
    }
}
