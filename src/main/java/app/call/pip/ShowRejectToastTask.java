/*
 * Runnable that shows a short toast naming the remote user after a call is turned down. The text
 * is a busy message when the payload's busy flag is true, and a rejection message otherwise.
 */
package app.call.pip;

import android.widget.Toast;

import com.norrerex.callsdk.pip.VideoService;

import org.json.JSONObject;

public class ShowRejectToastTask implements Runnable
{
    public final VideoService service;
    public final JSONObject payload;

    public ShowRejectToastTask(VideoService service, JSONObject payload)
    {
        this.service = service;
        this.payload = payload;
    }

    @Override
    public void run()
    {
        // optBoolean gives false when busy is missing, so a payload without it shows the rejection
        // text.
        if (payload.optBoolean("busy"))
        {
            Toast.makeText(VideoService.getAppContext(service),
                    VideoService.getRemoteUser(service).getDisplayName() +
                            " is busy on some another call",
                    Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(VideoService.getAppContext(service),
                    VideoService.getRemoteUser(service).getDisplayName() +
                            " has rejected your call",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
