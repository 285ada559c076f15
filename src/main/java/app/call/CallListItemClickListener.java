package app.call;

import android.content.Intent;

import app.calls.list.model.CallLog;

import com.norrerex.callsdk.CallHistoryActivity;
import com.norrerex.callsdk.CallListFragment;
import com.norrerex.uisdk.interfaces.OnItemClickListener;

public class CallListItemClickListener implements OnItemClickListener {
    public final CallListFragment fragment;

    public CallListItemClickListener(CallListFragment callListFragment) {
        this.fragment = callListFragment;
    }

    @Override
    public void onItemClick(int position) {
        // Positions outside the list (NO_POSITION while a row is removed, or at or past the list
        // end) are ignored. The row is cast to CallLog and sent to the history screen as a
        // Parcelable extra.
        if (position >= 0 && position < CallListFragment.callListOf(this.fragment).size()) {
            CallLog callLog = (CallLog) CallListFragment.callListOf(this.fragment).get(position);
            Intent intent = new Intent(CallListFragment.contextOf(this.fragment), CallHistoryActivity.class);
            intent.putExtra("call_log_model", callLog);
            this.fragment.startActivity(intent);
        }
    }
}
