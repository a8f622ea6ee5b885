/*
 * Keeps one process-wide instance from getInstance, whose LruCache holds at most 256 URL-to-string
 * entries. Each instance method is synchronized on that instance, so initialize's version check
 * and eviction cannot interleave with reads or puts. put, contains and getStringOrNull work
 * whether or not initialize was called; isInitialized only reports whether a version has been
 * recorded.
 */
package com.melronex.bend;

import android.content.Context;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * In-memory cache of GET responses, keyed by request URL. The app version keys the cache:
 * initializing it for another version drops what the previous version stored.
 */
public class BendLruCache {

    public enum CachePolicy {
        CacheOnly,
        CacheThenNetwork,
        NetworkOnly
    }

    /**
     * LruCache's default sizeOf counts each entry as 1, so this caps entries, not bytes; a 257th
     * distinct URL drops the least recently used one.
     */
    private static final int MAX_ENTRIES = 256;

    private static BendLruCache sInstance;

    private final LruCache<String, String> mCache = new LruCache<>(MAX_ENTRIES);
    private String mAppVersion;

    public static synchronized BendLruCache getInstance() {
        if (sInstance == null)
            sInstance = new BendLruCache();
        return sInstance;
    }

    public synchronized void initialize(@NonNull Context context, @NonNull String appVersion) {
        // The first call (mAppVersion still null) only records the version; a repeat with the same
        // version keeps every entry.
        if (mAppVersion != null && !mAppVersion.equals(appVersion))
            mCache.evictAll();
        mAppVersion = appVersion;
    }

    public synchronized boolean isInitialized() {
        return mAppVersion != null;
    }

    public synchronized boolean contains(@NonNull String url) {
        return mCache.get(url) != null;
    }

    @Nullable
    public synchronized String getStringOrNull(@NonNull String url) {
        return mCache.get(url);
    }

    public synchronized void put(@NonNull String url, @NonNull String json) {
        mCache.put(url, json);
    }
}
