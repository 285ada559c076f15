package sdk.mqtt.handler;

import com.norrerex.apisdk.network.mqtt.NorrerexConnectionHandler;

// Body of the default NorrerexConnectionHandler.onDisconnected, moved out by a desugaring compiler.
public final class ChannelizeConnections {
    public static void onDisconnected(NorrerexConnectionHandler handler) {
    }
}
