package com.norrerex.apisdk;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Labels for the call list.
 */
public final class Utils {
    /**
     * "mm:ss", or "hh:mm:ss" from one hour on, of a duration in milliseconds (the unit the call
     * timer counts in and the server keeps).
     */
    public static String getCallDuration(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds % 60);
    }

    /**
     * Time of day in the device's 12 or 24 hour setting.
     */
    public static String getTimestamp(long millis, Context context) {
        return DateFormat.getTimeFormat(context).format(new Date(millis));
    }

    /**
     * A date like "12 Dec 2026", for calls before yesterday.
     */
    public static String getRelativeTimeString(long millis) {
        return new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(new Date(millis));
    }
}
