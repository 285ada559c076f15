package sdk.api.network.mqtt.support;

import com.norrerex.apisdk.network.mqtt.NorrerexConnectionHandler;

// Body of the default NorrerexConnectionHandler.onDisconnected, moved out by a desugaring compiler.
public final class ConnectionHandlerSupport {
    public static void notifyDisconnected(NorrerexConnectionHandler handler) {
    }
}
