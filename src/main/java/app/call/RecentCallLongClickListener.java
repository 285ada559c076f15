/*
 * On a long press of a recent call, opens the fragment's option menu for that position with the
 * recent-call option set.
 */
package app.call;

import com.norrerex.callsdk.CallListFragment;
import com.norrerex.uisdk.Constants;
import com.norrerex.uisdk.interfaces.OnLongClickListener;

public class RecentCallLongClickListener implements OnLongClickListener {
    public final CallListFragment fragment;

    public RecentCallLongClickListener(CallListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLongClick(int position) {
        CallListFragment.optionMenuOf(fragment).showOptionMenu(position, Constants.RECENT_CALL_OPTIONS);
    }
}
