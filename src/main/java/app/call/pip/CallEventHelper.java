package app.call.pip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registers the call window for the system dialogs closing (the home key), for its listener.
 */
public class CallEventHelper {

    public final Context context;
    public final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    public PipHelper.Listener listener;
    public EventReceiver receiver;

    public CallEventHelper(Context context) {
        this.context = context;
    }

    public class EventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The listener has no callbacks yet, so there is nothing to hand on.
        }
    }
}
