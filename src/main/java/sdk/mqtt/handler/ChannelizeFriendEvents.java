package sdk.mqtt.handler;

import com.norrerex.apisdk.model.User;
import com.norrerex.apisdk.network.mqtt.NorrerexUserEventHandler;

// The default bodies of the NorrerexUserEventHandler friend methods, for the interface and its
// implementers.
public final class ChannelizeFriendEvents {
    public static void onFriendAdded(NorrerexUserEventHandler handler, User user) {
    }

    public static void onFriendRemoved(NorrerexUserEventHandler handler, String userId) {
    }
}
