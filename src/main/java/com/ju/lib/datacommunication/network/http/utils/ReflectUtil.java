/*
 * Writes a field by reflection with access checks turned off.
 */
package com.ju.lib.datacommunication.network.http.utils;

import java.lang.reflect.Field;

public class ReflectUtil {

    private ReflectUtil() {
    }

    /**
     * Sets the field declared by clazz on target (null for a static field), private ones too.
     */
    public static void setField(Class<?> clazz, Object target, String fieldName, Object value) throws Exception {
        // getDeclaredField sees only fields declared on clazz itself, not inherited ones. An
        // unknown name throws NoSuchFieldException.
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(target, value);
    }
}
