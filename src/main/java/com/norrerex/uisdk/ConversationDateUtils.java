package com.norrerex.uisdk;

import android.content.Context;
import android.text.format.DateUtils;

import com.norrerex.apisdk.Utils;

/**
 * Date and time labels of the conversation rows, in the call list's forms.
 */
public final class ConversationDateUtils {

    /**
     * The date header: "Today", "Yesterday" or a date like "12 Dec 2026".
     */
    public static String formatDate(Context context, long millis) {
        if (DateUtils.isToday(millis)) {
            return context.getString(R.string.pm_today);
        }
        if (DateUtils.isToday(millis + DateUtils.DAY_IN_MILLIS)) {
            return context.getString(R.string.pm_yesterday);
        }
        return Utils.getRelativeTimeString(millis);
    }

    /**
     * Time of day in the device's 12 or 24 hour setting.
     */
    public static String formatTime(long millis, Context context) {
        return Utils.getTimestamp(millis, context);
    }

    /**
     * "mm:ss" of an audio position or length in milliseconds.
     */
    public static String formatDuration(long millis) {
        return Utils.getCallDuration(millis);
    }
}
