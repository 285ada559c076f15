/*
 * Broadcast receiver that follows wired and Bluetooth headset changes and reapplies speakerphone
 * routing for the VideoService. Each matching action copies its state extra into the service's
 * headset state. If the stored call model has a non-empty call type, the speaker setting is then
 * recomputed, the speaker button refreshed and the RTC engine told the result. Without such a
 * call, the service's call state receiver is unregistered.
 */
package app.call.pip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.calls.list.model.VoiceVideoCallModel;
import app.sdk.call.store.CallInfoStore;

import com.norrerex.apisdk.utils.Logcat;
import com.norrerex.callsdk.pip.VideoService;

public class CallAudioStateReceiver extends BroadcastReceiver
{
    public final VideoService service;

    public CallAudioStateReceiver(VideoService service)
    {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The three actions are checked independently; each copies its state extra, defaulting to
        // 0, into the headset state.
        if (intent.getAction().equals(VideoService.audioRouteActions[0]))
        {
            VideoService.setHeadsetState(service, intent.getIntExtra("state", 0));
            int state = VideoService.getHeadsetState(service);
            Logcat.d(VideoService.class, "***1***  state: " + state);
        }

        // BLUETOOTH
        if (intent.getAction().equals(VideoService.audioRouteActions[1]))
        {
            VideoService.setHeadsetState(service,
                    intent.getIntExtra("android.bluetooth.headset.extra.STATE", 0));
            int state = VideoService.getHeadsetState(service);
            Logcat.d(VideoService.class, "***2***  state: " + state);
        }

        // BLUETOOTH
        if (intent.getAction().equals(VideoService.audioRouteActions[2]))
        {
            VideoService.setHeadsetState(service,
                    intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0));
            int state = VideoService.getHeadsetState(service);
            Logcat.d(VideoService.class, "***3***  state: " + state);
        }

        // The model is read after the headset state is updated, so the speaker decision below sees
        // the newest state.
        VoiceVideoCallModel callModel =
                CallInfoStore.getCallModel(VideoService.getAppContext(service));

        if (callModel != null && callModel.callType != null &&
                !callModel.callType.isEmpty())
        {
            // States 1 and 2 turn the speaker off.
            if (VideoService.getHeadsetState(service) == 1 ||
                    VideoService.getHeadsetState(service) == 2)
            {
                VideoService.setSpeakerOn(service, false);
            }
            else if (VideoService.getHeadsetState(service) == 0)
            {
                VideoService.setSpeakerOn(service, callModel.callType.equals
                        ("video") || VideoService.isSpeakerOn(service));
            }

            VideoService.refreshSpeakerButton(service);
            // The engine receives the final speaker value, after the button already shows it.
            VideoService.getRtcEngine(service).setEnableSpeakerphone(VideoService.isSpeakerOn(service));
        }
        else
        {
            service.unregisterReceiver(VideoService.getCallStateReceiver(service));
        }
    }
}
