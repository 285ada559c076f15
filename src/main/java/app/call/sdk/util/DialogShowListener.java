/*
 * Colours the delete confirmation's buttons once it is on screen, resolving
 * R.color.themeButtonColor through the helper's context.
 */
package app.call.sdk.util;

import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.norrerex.callsdk.R;

/**
 * Colours the confirmation's buttons once it shows, when they exist.
 */
public class DialogShowListener implements DialogInterface.OnShowListener {

    public final DeleteCallDialogHelper dialogHelper;
    public final AlertDialog dialog;

    public DialogShowListener(DeleteCallDialogHelper dialogHelper, AlertDialog dialog) {
        this.dialogHelper = dialogHelper;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The colouring runs in onShow because an AlertDialog creates its buttons only when it is
        // shown; getButton gives null for a button the builder was never given.
        int color = ContextCompat.getColor(dialogHelper.context, R.color.themeButtonColor);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
    }
}
