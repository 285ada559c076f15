package com.norrerex.apisdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class CoreFunctionsUtil {
    public static final Gson GSON = new Gson();

    public static <T> T readJsonResponse(String json, Class<T> responseClass) {
        return GSON.fromJson(json, responseClass);
    }

    /**
     * A manifest meta-data value of the application as text, or null when it is missing. A
     * numeric value such as a user id of 1 is stored as a number, so it is converted.
     */
    public static String getMetaDataValue(Context context, String key) {
        try {
            Context appContext = context.getApplicationContext();
            Bundle metaData = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Now in UTC, in the same ISO-8601 form as the server's createdAt values.
     */
    public static String getCurrentTimeStamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
