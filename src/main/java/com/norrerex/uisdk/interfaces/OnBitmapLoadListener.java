package com.norrerex.uisdk.interfaces;

import android.graphics.Bitmap;

/**
 * Receives a bitmap loaded in the background, e.g. the caller's photo for the call notification.
 * A failed load is not reported.
 */
public interface OnBitmapLoadListener {
    void onBitmapLoaded(Bitmap bitmap);
}
