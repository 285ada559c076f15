package com.norrerex.uisdk.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps objects as Gson JSON under a key in the app's SharedPreferences, so screens can show the
 * last data at once before the network answers. Writes and async reads share one background
 * thread, so a read queued after a write sees it; callbacks run on the main thread.
 */
public class CacheManager {
    public static final String PREFERENCES_NAME = "norrerex_cache";
    /**
     * One daemon thread for every manager: keeps the order of writes and never holds the process.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "norrerex-cache");
        thread.setDaemon(true);
        return thread;
    });

    public final Context context;
    public final SharedPreferences preferences;
    public final Gson gson = new Gson();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CacheManager(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads on the calling thread; a write still queued by putAsync is not seen.
     */
    public <T> Result<T> get(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        return new Result<>(json == null ? null : gson.fromJson(json, type));
    }

    public <T> void getAsync(String key, Class<T> type, GetCallback<T> callback) {
        EXECUTOR.execute(() -> {
            try {
                Result<T> result = get(key, type);
                mainHandler.post(() -> callback.onSuccess(result));
            } catch (Exception e) {
                mainHandler.post(() -> callback.onFailure(e));
            }
        });
    }

    /**
     * Serializes as type, so a subclass instance is stored with the fields the reader expects. A
     * null object removes the key. The callback, when not null, gets the stored object back.
     */
    public <T> void putAsync(String key, T object, Class<T> type, GetCallback<T> callback) {
        EXECUTOR.execute(() -> {
            try {
                if (object == null) {
                    preferences.edit().remove(key).commit();
                } else {
                    preferences.edit().putString(key, gson.toJson(object, type)).commit();
                }
                if (callback != null) {
                    mainHandler.post(() -> callback.onSuccess(new Result<>(object)));
                }
            } catch (Exception e) {
                if (callback != null) {
                    mainHandler.post(() -> callback.onFailure(e));
                }
            }
        });
    }
}
