/*
 * Dialog button handler that closes the dialog, then has the CallActivity request the overlay
 * permission.
 */
package app.call.pip;

import android.content.DialogInterface;

import com.norrerex.callsdk.pip.CallActivity;

public class DismissAndFinishListener implements DialogInterface.OnClickListener
{
    public final CallActivity activity;

    public DismissAndFinishListener(CallActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        CallActivity.requestOverlayPermission(activity);
    }
}
