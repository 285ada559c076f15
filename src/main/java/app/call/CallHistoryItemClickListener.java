/*
 * Item-click callback for the call history list; the constructor stores nothing, and onItemClick
 * takes no action for any position.
 */
package app.call;

import com.norrerex.callsdk.CallHistoryActivity;
import com.norrerex.uisdk.interfaces.OnItemClickListener;

public class CallHistoryItemClickListener implements OnItemClickListener {


    public CallHistoryItemClickListener(CallHistoryActivity activity) {
    }

    @Override
    public void onItemClick(int position) {
    }

}
