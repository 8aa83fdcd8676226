/*
 * Reads a field by name through reflection, with access checks turned off, either from an instance
 * (getField) or from the class itself (getStaticField). On any failure the exception is passed to
 * LogReportUtils.writeLog, which only records it in debug mode, and null is returned.
 */
package com.ju.lib.datareportV2.utils;

import java.lang.reflect.Field;

public class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    /**
     * 暴力反射获取属性值
     */
    @SuppressWarnings("unchecked")
    public static <T> T getField(Class<?> clazz, String attrName, Object obj) {
        T objT = null;

        try {
            // getDeclaredField only finds fields declared directly on clazz, not inherited ones,
            // so a superclass field must be looked up on the superclass.
            Field attr = clazz.getDeclaredField(attrName);
            attr.setAccessible(true);
            // The cast to T is unchecked, so a wrong type shows up later as a ClassCastException
            // where the caller uses the value, not here.
            objT = (T) attr.get(obj);
        } catch (Exception e) {
            LogReportUtils.writeLog(TAG, "getField() Exception", "->", e);
        }

        return objT;
    }

    /**
     * 静态暴力反射获取属性值
     */
    @SuppressWarnings("unchecked")
    public static <T> T getStaticField(Class<?> clazz, String attrName) {
        T objT = null;

        try {
            Field attr = clazz.getDeclaredField(attrName);
            attr.setAccessible(true);
            objT = (T) attr.get(null);
        } catch (Exception e) {
            LogReportUtils.writeLog(TAG, "getStaticField() Exception", "->", e);
        }

        return objT;
    }
}
