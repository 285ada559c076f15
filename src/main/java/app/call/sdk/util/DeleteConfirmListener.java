package app.call.sdk.util;

import android.content.DialogInterface;

/**
 * The confirmation's positive button: hands the tap to the listener that deletes the call log.
 */
public class DeleteConfirmListener implements DialogInterface.OnClickListener {

    public final DeleteCallDialogHelper dialogHelper;
    public final DialogInterface.OnClickListener deleteListener;

    public DeleteConfirmListener(DeleteCallDialogHelper dialogHelper, DialogInterface.OnClickListener deleteListener) {
        this.dialogHelper = dialogHelper;
        this.deleteListener = deleteListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        deleteListener.onClick(dialog, which);
    }
}
