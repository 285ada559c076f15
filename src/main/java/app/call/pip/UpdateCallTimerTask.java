/*
 * Runnable that restarts the call duration display from the CallManager's callDuration, read when
 * the task runs rather than when it is created.
 */
package app.call.pip;

import com.norrerex.callsdk.pip.VideoService;

public class UpdateCallTimerTask implements Runnable
{
    public final VideoService service;

    public UpdateCallTimerTask(VideoService service)
    {
        this.service = service;
    }

    @Override
    public void run()
    {
        VideoService.startCallDuration(service, VideoService.getCallManager(service).callDuration);
    }
}
