/*
 * Dialog button handler that closes the dialog, then ends the call through the CallActivity with
 * false as the flag.
 */
package app.call.pip;

import android.content.DialogInterface;

import com.norrerex.callsdk.pip.CallActivity;

public class DismissWithFlagListener implements DialogInterface.OnClickListener
{
    public final CallActivity activity;

    public DismissWithFlagListener(CallActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        CallActivity.terminateCallFromActivity(activity, false);
    }
}
