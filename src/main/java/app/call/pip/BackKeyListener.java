/*
 * Handles key events on a view owned by a VideoService: each event is logged, and releasing the
 * back key switches the service to its small window.
 */
package app.call.pip;

import android.view.KeyEvent;
import android.view.View;

import com.norrerex.apisdk.utils.Logcat;
import com.norrerex.callsdk.pip.VideoService;

public class BackKeyListener implements View.OnKeyListener
{
    public final VideoService service;

    public BackKeyListener(VideoService service)
    {
        this.service = service;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event)
    {
        Logcat.d(VideoService.class, "keyCode:" + keyCode + ",event:" + event);

        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
        {
            VideoService.showSmallWindow(service);
        }
        // Returning true for every key, not only back, marks each event as consumed, including
        // back-key presses that are not releases.
        return true;
    }
}
