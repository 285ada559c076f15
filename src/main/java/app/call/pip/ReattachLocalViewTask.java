package app.call.pip;

import com.norrerex.callsdk.pip.VideoService;

/**
 * Re-binds the local preview, then the remote video for the given uid.
 */
public class ReattachLocalViewTask implements Runnable
{
    public final VideoService service;
    public final int uid;

    public ReattachLocalViewTask(VideoService service, int uid)
    {
        this.service = service;
        this.uid = uid;
    }

    @Override
    public void run()
    {
        VideoService.setupLocalVideo(service, service.flLocalVideoView);
        VideoService.setupRemoteVideo(service, uid);
    }
}
