/*
 * Runnable that sends a call invite to the remote user over MQTT. The payload holds the call id
 * and type, plus the logged-in user's id, display name and profile image, read from the API cache.
 * It is published on users/<remoteId>/call/invite. Any failure, such as a missing cache entry, is
 * printed and nothing more is sent.
 */
package app.call.pip;

import app.calls.list.model.VoiceVideoCallModel;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.apisdk.model.User;
import com.norrerex.apisdk.utils.Logcat;
import com.norrerex.callsdk.pip.VideoService;

import org.json.JSONObject;

public class SendInviteTask implements Runnable
{
    public final VideoService service;
    public final VoiceVideoCallModel model;

    public SendInviteTask(VideoService service, VoiceVideoCallModel model)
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
            data.put("callId", VideoService.getCallId(service));
            data.put("type", VideoService.getCallType(service));

            // The cache key is the prefix followed by the current user id, so it has to match the
            // key under which the logged-in user was cached.
            User user = VideoService.getApiUtils(service).getCacheManagerInstance()
                    .get("logged_in_user_cache" + VideoService.getCurrentUserId(service),
                            User.class).getCachedObject();

            data.put("userId", user.getId());
            data.put("displayName", user.getDisplayName());
            data.put("profileImageUrl", user.getProfileImageUrl());
            data.put("deviceType", "android");
            Norrerex.publishMqttData("users/" + VideoService.getRemoteUser(service).getId() +
                    "/call/invite", data);
            // Logging is reached only after the publish call returns without throwing.
            Logcat.d(VideoService.class, "setupCallView, voiceVideoCallModel: " +
                    model.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
