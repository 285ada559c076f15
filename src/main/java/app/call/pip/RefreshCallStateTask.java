/*
 * Runnable that resets the VideoService's call view whenever it runs, so the reset can be
 * deferred.
 */
package app.call.pip;

import com.norrerex.callsdk.pip.VideoService;

public class RefreshCallStateTask implements Runnable
{
    public final VideoService service;

    public RefreshCallStateTask(VideoService service)
    {
        this.service = service;
    }

    @Override
    public void run()
    {
        VideoService.resetCallView(service);
    }
}
