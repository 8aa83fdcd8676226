/*
 * Static helpers that test strings, string varargs, collections, maps and object arrays for
 * emptiness. Each "Not" or "None" variant is simply the negation of its pair.
 */
package com.ju.lib.datareportV2.utils;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe emptiness checks: null counts as empty.
 */
public final class NullUtils {

    private NullUtils() {
    }

    public static boolean isEmpty(CharSequence str) {
        // Only the length is checked, never the content, so " " is not empty.
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * True when any of the strings is empty, and for no strings at all.
     */
    public static boolean isAnyEmpty(CharSequence... strs) {
        // A null or zero-length varargs array returns true here, which makes isNoneEmpty() with no
        // arguments false.
        if (isObjectArrayEmpty(strs)) {
            return true;
        }
        // The loop stops at the first empty entry. For ("a", "", null) it returns true at the
        // second.
        for (CharSequence str : strs) {
            if (isEmpty(str)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNoneEmpty(CharSequence... strs) {
        return !isAnyEmpty(strs);
    }

    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isCollectionNotEmpty(Collection<?> collection) {
        return !isCollectionEmpty(collection);
    }

    public static boolean isMapEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isObjectArrayEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
