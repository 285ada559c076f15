/*
 * Runnable that publishes an accept message for the current call over MQTT on
 * calls/<callId>/accept. The local user is sent as requester and the model's user as userId. Any
 * exception, including a model without a user, is printed and nothing is sent.
 */
package app.call.pip;

import app.calls.list.model.VoiceVideoCallModel;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.callsdk.pip.VideoService;

import org.json.JSONObject;

public class SendAcceptTask implements Runnable
{
    public final VideoService service;
    public final VoiceVideoCallModel model;

    public SendAcceptTask(VideoService service, VoiceVideoCallModel model)
    {
        this.service = service;
        this.model = model;
    }

    @Override
    public void run()
    {
        try
        {
            JSONObject data = new JSONObject();
            data.put("requesterId", VideoService.getCurrentUserId(service));
            data.put("userId", model.user.getId());
            data.put("deviceType", "android");
            Norrerex.publishMqttData("calls/" + VideoService.getCallId(service) +
                    "/accept", data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
