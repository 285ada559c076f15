package app.call.pip;

import android.view.SurfaceView;
import android.view.View;

import com.norrerex.callsdk.pip.VideoService;

/**
 * Changes visibility of the remote SurfaceView only when its tag matches this task's tag.
 */
public class SetRemoteViewVisibilityTask implements Runnable
{
    public final VideoService service;
    public final int tag;
    public final boolean visible;

    public SetRemoteViewVisibilityTask(VideoService service, int tag, boolean visible)
    {
        this.service = service;
        this.tag = tag;
        this.visible = visible;
    }

    @Override
    public void run()
    {
        // Only the first child of the remote container is inspected.
        SurfaceView remoteSurfaceView = (SurfaceView) service.flRemoteVideoView.getChildAt(0);
        Object remoteSurfaceTag = remoteSurfaceView.getTag();
        // A null tag or a different value leaves the view unchanged.
        if (remoteSurfaceTag != null && ((Integer) remoteSurfaceTag).intValue() == tag)
        {
            remoteSurfaceView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }
}
