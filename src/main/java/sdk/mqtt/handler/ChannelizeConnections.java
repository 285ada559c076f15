package sdk.mqtt.handler;

import com.norrerex.apisdk.network.mqtt.NorrerexConnectionHandler;

// The default body of NorrerexConnectionHandler.onDisconnected, for the interface and its
// implementers.
public final class ChannelizeConnections {
    public static void onDisconnected(NorrerexConnectionHandler handler) {
    }
}
