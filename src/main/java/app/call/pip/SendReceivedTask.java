/*
 * Runnable that tells the caller over MQTT that an incoming call has reached this device,
 * publishing the model's user and the local user on calls/<callId>/received. Exceptions are
 * printed and skip the rest of the send.
 */
package app.call.pip;

import app.calls.list.model.VoiceVideoCallModel;
import app.sdk.call.store.CallInfoStore;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.apisdk.utils.Logcat;
import com.norrerex.callsdk.pip.VideoService;

import org.json.JSONObject;

public class SendReceivedTask implements Runnable
{
    public final VideoService service;
    public final VoiceVideoCallModel model;

    public SendReceivedTask(VideoService service, VoiceVideoCallModel model)
    {
        this.service = service;
        this.model = model;
    }

    @Override
    public void run()
    {
        // The outgoing check reads the model stored in CallInfoStore, not the model held by this
        // task, so nothing is published for an outgoing call.
        if (!CallInfoStore.getCallModel(VideoService.getAppContext(service)).isOutgoingCall)
        {
            try
            {
                JSONObject data = new JSONObject();
                data.put("userId", model.user.getId());
                data.put("requesterId", VideoService.getCurrentUserId(service));
                data.put("deviceType", "android");
                Norrerex.publishMqttData(
                        "calls/" + VideoService.getCallId(service) + "/received", data);
                Logcat.d(VideoService.class, "setupCallView, voiceVideoCallModel: " +
                        model.toString());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
