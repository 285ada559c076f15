package app.call.sdk.util;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.norrerex.callsdk.R;

/**
 * Holds the builder of the delete-call confirmation; the call-log tab fills it for each delete.
 */
public class DeleteCallDialogHelper {

    public final Context context;
    public final AlertDialog.Builder builder;

    public DeleteCallDialogHelper(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context, R.style.pm_AlertDialogStyle);
    }
}
