/*
 * Implements PipHelper.Listener without overriding any method and only holds the VideoService.
 */
package app.call.pip;

import com.norrerex.callsdk.pip.VideoService;

public class VideoServiceHolderListener implements PipHelper.Listener
{
    public final VideoService service;

    public VideoServiceHolderListener(VideoService service)
    {
        this.service = service;
    }
}
