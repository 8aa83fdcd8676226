/*
 * Hands out one okhttp Cache per absolute directory path and reuses a live instance, so callers
 * passing the same path share it. Entries are held weakly, so a cache that nothing else references
 * can be collected and is then recreated.
 */
package com.ju.lib.datacommunication.network.http.utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cache;

public class CacheUtils {
    // Disk caches keyed by absolute path
    private static Map<String, WeakReference<Cache>> cacheHashMap = new ConcurrentHashMap<>();

    public static Cache initDiskCache(File filePath, long maxSize) {
        HttpLog.i("CacheUtils", " initDiskCache filePath: ", filePath.getAbsolutePath());

        WeakReference<Cache> weakReference = cacheHashMap.get(filePath.getAbsolutePath());
        Cache cache = null;
        if (weakReference != null) {
            cache = weakReference.get();
        }

        // Also covers a collected referent, whose stale entry the new instance replaces; maxSize
        // is ignored when an instance is reused.
        if (cache == null) {
            cache = new Cache(filePath, maxSize);
            cacheHashMap.put(filePath.getAbsolutePath(), new WeakReference<Cache>(cache));
        } else {
            HttpLog.i("CacheUtils", " initDiskCache return cached cache ");
        }

        return cache;
    }
}
