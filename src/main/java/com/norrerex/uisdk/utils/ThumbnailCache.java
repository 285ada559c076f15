package com.norrerex.uisdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Frames of local videos by file path, so a video being sent is not decoded again each time its
 * row is bound. One per process, an eighth of the heap at most.
 */
public class ThumbnailCache {
    public static ThumbnailCache instance;

    public final LruCache<String, Bitmap> cache;

    ThumbnailCache() {
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized ThumbnailCache getInstance(Context context) {
        if (instance == null) {
            instance = new ThumbnailCache();
        }
        return instance;
    }

    public LruCache<String, Bitmap> getCache() {
        return cache;
    }
}
