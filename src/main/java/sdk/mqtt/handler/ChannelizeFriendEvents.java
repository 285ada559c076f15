package sdk.mqtt.handler;

import com.norrerex.apisdk.model.User;
import com.norrerex.apisdk.network.mqtt.NorrerexUserEventHandler;

// Bodies of the default NorrerexUserEventHandler friend methods, moved out by a desugaring compiler.
public final class ChannelizeFriendEvents {
    public static void onFriendAdded(NorrerexUserEventHandler handler, User user) {
    }

    public static void onFriendRemoved(NorrerexUserEventHandler handler, String userId) {
    }
}
