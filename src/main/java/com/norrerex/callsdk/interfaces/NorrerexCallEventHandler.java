package com.norrerex.callsdk.interfaces;

/**
 * The host app's callbacks for call events.
 */
public interface NorrerexCallEventHandler {

    /**
     * The call on this channel was ended by the user with this id.
     */
    void onCallEnd(String channelName, String userId);
}
