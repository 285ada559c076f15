package com.norrerex.apisdk.network.mqtt;

import sdk.mqtt.handler.ChannelizeConnections;

/**
 * MQTT connection state and raw messages on subscribed topics, delivered on the main thread.
 */
public interface NorrerexConnectionHandler {
    void onConnected();

    default void onDisconnected() {
        ChannelizeConnections.onDisconnected(this);
    }

    /**
     * A message on a topic added through Norrerex.addSubscriber; message is the payload as text.
     */
    default void onRealTimeDataUpdate(String topic, String message) {
    }
}
