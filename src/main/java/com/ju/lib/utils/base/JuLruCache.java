/*
 * Wraps android.util.LruCache with get, put and remove under "Data" names. sizeOf is not
 * overridden, so each entry counts as size 1 and maxSize is an entry count.
 */
package com.ju.lib.utils.base;

import android.util.LruCache;

/**
 * LRU cache holding at most maxSize entries; LruCache already synchronizes each call.
 */
public class JuLruCache<K, V> extends LruCache<K, V> {

    public JuLruCache(int maxSize) {
        super(maxSize);
    }

    public V getData(K key) {
        return get(key);
    }

    public V putData(K key, V value) {
        return put(key, value);
    }

    public V removeData(K key) {
        return remove(key);
    }
}
