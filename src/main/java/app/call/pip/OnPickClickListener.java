/*
 * Butter Knife debouncing click listener that forwards a click to the VideoService's pick-up
 * handler. The view binding argument is not kept.
 */
package app.call.pip;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.norrerex.callsdk.pip.VideoService;
import com.norrerex.callsdk.pip.VideoService_ViewBinding;

public class OnPickClickListener extends DebouncingOnClickListener
{
    public final VideoService service;

    public OnPickClickListener(VideoService_ViewBinding viewBinding, VideoService service)
    {
        this.service = service;
    }

    @Override
    public void doClick(View view)
    {
        service.onCallPickClicked();
    }
}
