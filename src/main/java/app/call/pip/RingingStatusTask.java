/*
 * Runnable that marks the given call model as ringing, saves it through CallInfoStore and shows
 * the ringing status text. It sets a TextView, so it has to run on the UI thread.
 */
package app.call.pip;

import app.calls.list.model.VoiceVideoCallModel;
import app.sdk.call.store.CallInfoStore;

import com.norrerex.callsdk.R;
import com.norrerex.callsdk.pip.VideoService;

public class RingingStatusTask implements Runnable
{
    public final VideoService service;
    public final VoiceVideoCallModel model;

    public RingingStatusTask(VideoService service, VoiceVideoCallModel model)
    {
        this.service = service;
        this.model = model;
    }

    @Override
    public void run()
    {
        // The flag is set before saving, so the stored copy records the ringing state.
        model.isRinging = true;
        CallInfoStore.saveCallModel(VideoService.getAppContext(service), model);
        service.tvCallStatus.setText(VideoService.getAppContext(service).getResources()
                .getString(R.string.pm_ringing));
    }
}
