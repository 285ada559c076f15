/*
 * Replaces a Chronometer's text on each tick with the elapsed time as mm:ss, or as hh:mm:ss once
 * an hour has passed.
 */
package app.call.pip;

import android.os.SystemClock;
import android.widget.Chronometer;

import com.norrerex.callsdk.pip.VideoService;

public class CallTimerTickListener implements Chronometer.OnChronometerTickListener
{
    public CallTimerTickListener(VideoService service) { }

    @Override
    public void onChronometerTick(Chronometer chronometer)
    {
        // Example: 3725000 ms elapsed gives h=1, m=(3725000-3600000)/60000=2 and
        // s=(125000-120000)/1000=5, shown as 01:02:05.
        long time = SystemClock.elapsedRealtime() - chronometer.getBase();
        int h = (int) (time / 3600000);
        int m = (int) (time - h * 3600000) / 60000;
        int s = (int) (time - h * 3600000 - m * 60000) / 1000;
        // Values below 10 get a leading zero; larger values are shown in full.
        String hh = h < 10 ? "0" + h : h + "";
        String mm = m < 10 ? "0" + m : m + "";
        String ss = s < 10 ? "0" + s : s + "";

        if (h == 0)
        {
            chronometer.setText(mm + ":" + ss);
        }
        else
        {
            chronometer.setText(hh + ":" + mm + ":" + ss);
        }
    }
}
