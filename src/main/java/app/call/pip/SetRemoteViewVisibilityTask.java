/*
 * Runnable that sets the remote video view to gone when muted is true and to visible when it is
 * false.
 */
package app.call.pip;

import android.view.SurfaceView;
import android.view.View;

import com.norrerex.callsdk.pip.VideoService;

/**
 * Changes visibility of the remote SurfaceView only when its tag matches this task's uid.
 */
public class SetRemoteViewVisibilityTask implements Runnable
{
    public final VideoService service;
    public final int uid;
    public final boolean muted;

    public SetRemoteViewVisibilityTask(VideoService service, int uid, boolean muted)
    {
        this.service = service;
        this.uid = uid;
        this.muted = muted;
    }

    @Override
    public void run()
    {
        // Only the first child of the remote frame is examined, and it is cast to a SurfaceView.
        SurfaceView remoteSurfaceView = (SurfaceView) service.flRemoteVideoView.getChildAt(0);
        Object remoteSurfaceTag = remoteSurfaceView.getTag();
        // Example: a view tagged 42 with uid 42 and muted true becomes gone, while a tag of 7 or
        // no tag leaves it unchanged.
        if (remoteSurfaceTag != null && ((Integer) remoteSurfaceTag).intValue() == uid)
        {
            remoteSurfaceView.setVisibility(muted ? View.GONE : View.VISIBLE);
        }
    }
}
