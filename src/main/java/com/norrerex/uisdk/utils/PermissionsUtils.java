package com.norrerex.uisdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks and requests, one permission at a time as the call screens ask.
 */
public final class PermissionsUtils {

    public static boolean checkManifestPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only an Activity can show the request and receive onRequestPermissionsResult with
     * requestCode; from other contexts nothing is asked.
     */
    public static void requestForManifestPermission(Context context, String permission, int requestCode) {
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
        }
    }
}
