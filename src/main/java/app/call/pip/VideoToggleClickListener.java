/*
 * Forwards debounced clicks on the video on/off control to the video service.
 */
package app.call.pip;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.norrerex.callsdk.pip.VideoService;
import com.norrerex.callsdk.pip.VideoService_ViewBinding;

public class VideoToggleClickListener extends DebouncingOnClickListener {
    public final VideoService service;

    public VideoToggleClickListener(VideoService_ViewBinding receiver, VideoService service) {
        this.service = service;
    }

    /**
     * Repeat clicks dropped by the debouncing base class never reach this method.
     */
    @Override
    public void doClick(View view) {
        service.onVideoEnableDisable();
    }
}
