package sdk.api.network.mqtt.support;

import com.norrerex.apisdk.network.mqtt.NorrerexConnectionHandler;

// The default body of NorrerexConnectionHandler.onDisconnected, for the interface and its
// implementers.
public final class ConnectionHandlerSupport {
    public static void notifyDisconnected(NorrerexConnectionHandler handler) {
    }
}
