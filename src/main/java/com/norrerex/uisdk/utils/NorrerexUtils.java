package com.norrerex.uisdk.utils;

import android.content.Context;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.uisdk.cache.CacheManager;

/**
 * Process-wide state of the UI SDK: the cache and whether the host app's own screens are in use.
 */
public class NorrerexUtils {
    public static NorrerexUtils instance;

    /**
     * Set by the host app while its own screens are in use; closing a call then returns the user
     * there instead of removing the task. False until the host app sets it.
     */
    public volatile boolean appActive;
    public CacheManager cacheManager;

    public static synchronized NorrerexUtils getInstance() {
        if (instance == null) {
            instance = new NorrerexUtils();
        }
        return instance;
    }

    /**
     * Built on the context of the initialized Norrerex; built anew when Norrerex was initialized
     * again with another context, so a new app never reads the old one's preferences.
     */
    public synchronized CacheManager getCacheManagerInstance() {
        Context context = Norrerex.getInstance().getContext();
        if (cacheManager == null || cacheManager.context != context.getApplicationContext()) {
            cacheManager = new CacheManager(context);
        }
        return cacheManager;
    }

    public boolean isAppActive() {
        return appActive;
    }
}
