/*
 * Builds a JSON record of the service's current call, with the given state and duration, and
 * publishes it to the current user's call-update MQTT topic; as a Runnable it can be handed to a
 * thread or handler.
 */
package app.call.pip;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.callsdk.pip.VideoService;

import org.json.JSONObject;

public class CallUpdatePublisher implements Runnable {
    public final VideoService service;

    public final String state;
    public final long duration;

    public CallUpdatePublisher(VideoService service, String state, long duration) {
        this.service = service;
        this.state = state;
        this.duration = duration;

    }

    @Override
    public void run() {
        try {
            JSONObject callJson = new JSONObject();
            callJson.put("callId", VideoService.getCallId(service));
            callJson.put("createdAt", VideoService.getCallManager(service).callTimeStamp);
            callJson.put("type", VideoService.getCallType(service));
            callJson.put("state", state);
            callJson.put("duration", duration);
            // userId holds the remote party, not the current user.
            callJson.put("userId", VideoService.getRemoteUser(service).getId());
            // For current user u1 this is users/u1/call/update.
            String updatePath = "users/" + VideoService.getCurrentUserId(service) + "/call/update";
            Norrerex.publishMqttData(updatePath, callJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
