package com.norrerex.apisdk.utils;

import android.util.Log;

/**
 * android.util.Log with the calling class's simple name as the tag.
 */
public final class Logcat {
    public static void d(Class<?> cls, String message) {
        Log.d(cls.getSimpleName(), message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
