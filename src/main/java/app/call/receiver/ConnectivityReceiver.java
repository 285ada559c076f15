/*
 * Turns each connectivity broadcast into callbacks: the network state is read once through
 * CoreFunctionsUtil, so every registered CallListListener gets the same answer, onNetworkAvailable
 * or onNetworkLost. The copy-on-write list lets a listener be added or removed during a broadcast,
 * while the loop walks the list as it stood when it began.
 */
package app.call.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrerex.apisdk.utils.CoreFunctionsUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.calls.list.callbacks.CallListListener;

/**
 * Tells its listeners of network changes: onNetworkAvailable when the network is back, onNetworkLost when it
 * is gone.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public final List<CallListListener> listeners = new CopyOnWriteArrayList<>();
    public Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = CoreFunctionsUtil.isNetworkAvailable(context);
        for (CallListListener listener : listeners) {
            if (connected) {
                listener.onNetworkAvailable();
            } else {
                listener.onNetworkLost();
            }
        }
    }
}
