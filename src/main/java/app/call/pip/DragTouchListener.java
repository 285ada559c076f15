/*
 * Lets the user drag the floating call window and tap it to expand. A press records the window
 * position, the raw touch point and the press time. Each move shifts the window by the finger's
 * offset from that touch point and pushes the new layout to the WindowManager. A release within
 * 200 ms of the press counts as a tap and opens the full window.
 */
package app.call.pip;

import android.view.MotionEvent;
import android.view.View;

import com.norrerex.callsdk.pip.VideoService;

import java.util.Calendar;

public class DragTouchListener implements View.OnTouchListener
{
    public final VideoService service;
    /**
     * Raw screen coordinates of the finger at the press; move offsets are measured from here.
     */
    public float touchX;
    public float touchY;
    /**
     * Window layout position at the press, to which each move offset is added.
     */
    public int startX;
    public int startY;

    public DragTouchListener(VideoService service)
    {
        this.service = service;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                startX = VideoService.getWindowLayoutParams(service).x;
                startY = VideoService.getWindowLayoutParams(service).y;

                touchX = event.getRawX();
                touchY = event.getRawY();

                // keep start timings
                VideoService.setTouchDownTime(service,
                        Calendar.getInstance().getTimeInMillis());

                return true;
            }
            case MotionEvent.ACTION_UP:
            {
                // Wall-clock time from Calendar, the same clock used for the stored press time.
                long pressDuration = Calendar.getInstance().getTimeInMillis() -
                        VideoService.getTouchDownTime(service);

                // Only elapsed time decides a tap, so a quick drag released within 200 ms also
                // expands the window.
                if (pressDuration <= 200)
                {
                    service.helperText.setVisibility(View.GONE);
                    VideoService.showFullWindow(service);
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // Example: window at x=100, finger pressed at raw x=300 and now at 340, so newX =
                // 100 + 40 = 140.
                int newX = startX + (int) (event.getRawX() - touchX);
                int newY = startY + (int) (event.getRawY() - touchY);
                VideoService.getWindowLayoutParams(service).x = newX;
                VideoService.getWindowLayoutParams(service).y = newY;

                // The new position is also stored on the service, beside the layout params.
                VideoService.setWindowX(service, VideoService.getWindowLayoutParams(service).x);
                VideoService.setWindowY(service, VideoService.getWindowLayoutParams(service).y);

                VideoService.getWindowManager(service).updateViewLayout(VideoService.getRootView(service),
                        VideoService.getWindowLayoutParams(service));
                return true;
            }
        }
        // Other actions, such as cancel, are not consumed.
        return false;
    }
}
