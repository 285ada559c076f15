package com.norrerex.uisdk.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.norrerex.uisdk.R;
import com.norrerex.uisdk.interfaces.OnOptionClickListener;

/**
 * A list dialog of actions for one row; the chosen action goes back with the row's position so the
 * screen needs no state of its own while the dialog is open.
 */
public class OptionMenuUtils {
    public final Context context;
    public OnOptionClickListener onOptionClickListener;
    public String title;

    public OptionMenuUtils(Context context) {
        this.context = context;
    }

    public void setOnOptionClickListener(OnOptionClickListener onOptionClickListener) {
        this.onOptionClickListener = onOptionClickListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Shows one item per action key, e.g. Constants.RECENT_CALL_OPTIONS.
     */
    public void showOptionMenu(int position, String[] actions) {
        String[] labels = new String[actions.length];
        for (int i = 0; i < actions.length; i++) {
            // Keys are stable; the shown text is the localized label, or the key when it has none.
            labels[i] = "delete".equals(actions[i]) ? context.getString(R.string.pm_delete) : actions[i];
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(labels, (dialog, which) -> {
                    if (onOptionClickListener != null) {
                        onOptionClickListener.onOptionClick(position, actions[which]);
                    }
                })
                .show();
    }
}
