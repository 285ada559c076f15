package app.call.pip;

import com.norrerex.callsdk.pip.VideoService;

/**
 * Re-binds the local preview, then the remote video for the given value.
 */
public class ReattachLocalViewTask implements Runnable
{
    public final VideoService service;
    public final int value;

    public ReattachLocalViewTask(VideoService service, int value)
    {
        this.service = service;
        this.value = value;
    }

    @Override
    public void run()
    {
        VideoService.setupLocalVideo(service, service.flLocalVideoView);
        VideoService.setupRemoteVideo(service, value);
    }
}
