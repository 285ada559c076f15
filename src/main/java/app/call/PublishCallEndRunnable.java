/*
 * Sends a call end message over MQTT, naming the current user as requester and the model's user as
 * the other party.
 */
package app.call;

import app.calls.list.model.VoiceVideoCallModel;

import com.norrerex.apisdk.Norrerex;

import org.json.JSONObject;

public class PublishCallEndRunnable implements Runnable {
    public final CallManager callManager;
    public final VoiceVideoCallModel model;

    public PublishCallEndRunnable(CallManager callManager, VoiceVideoCallModel voiceVideoCallModel) {
        this.callManager = callManager;
        this.model = voiceVideoCallModel;
    }

    @Override
    public void run() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("requesterId", CallManager.getNorrerex(callManager).getCurrentUserId());
            jsonObject.put("userId", model.user.getId());
            jsonObject.put("deviceType", "android");
            // The topic is built from the channel name, so a channel abc publishes to
            // calls/abc/end.
            Norrerex.publishMqttData("calls/" + model.channelName + "/end", jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
