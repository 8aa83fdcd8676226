/*
 * Reads per-feature debug settings from Android system properties behind one global switch. The
 * static flag is read once at class load from the non-persistent base property, and only when it
 * equals "DEBUG" does a subclass look up its own property, named from the persistent or
 * non-persistent prefix plus the subclass's name; otherwise it gets the default value. The
 * constructor caches that raw string, and getConfigureValue converts it through the subclass on
 * every call, logging the result once per instance.
 */
package com.ju.lib.utils.debug;

import android.os.SystemProperties;

import com.ju.lib.utils.consum.TimeConsumingAnalysisHelper;
import com.ju.lib.utils.log.LogUtil;

public abstract class AbsDebugHelper<T> {

    private static final String NOT_PERSIST_PROPERTY = "jhk.plat.d";

    private static final String PERSIST_PROPERTY = "persist.jhk.d";

    public static final String DEFAULT_VALUE = "default";
    /**
     * 系统属性值为 DEBUG 时表示处于调试状态
     */
    private static boolean sDebug = "DEBUG".equals(SystemProperties.get(NOT_PERSIST_PROPERTY, ""));

    private static boolean sHasPrintDebug;

    private boolean hasPrint = false;
    // 设置属性
    private String systemProperty;

    /**
     * 在继承此类初始化调用
     */
    public AbsDebugHelper() {
        // This calls overridable methods during construction, so subclass implementations must not
        // depend on subclass fields that are not yet initialized.
        systemProperty = getSystemProperty();
    }

    public T getConfigureValue() {
        T value = getConfigureValueImp(systemProperty);
        if (hasPrint == false) {
            TimeConsumingAnalysisHelper.printMessage(getClass().getSimpleName(), systemPropertyName(), " = ",
                    value);
            hasPrint = true;
        }
        return value;
    }

    public static boolean isDebug() {
        // The message is printed only by the first call that sees debug mode on.
        if (sDebug && sHasPrintDebug == false) {
            TimeConsumingAnalysisHelper.printMessage("AbsDebugHelper", "在Debug状态下");
            sHasPrintDebug = true;
        }
        return sDebug;
    }

    /**
     * 默认值
     */
    protected String getDefaultValue() {
        return DEFAULT_VALUE;
    }

    /**
     * 是否持久化
     */
    protected abstract boolean isPersist();

    /**
     * 获取系统属性的名字
     */
    protected String getSystemPropertyName() {
        StringBuffer sb = new StringBuffer();
        // For example, with isPersist true and systemPropertyName "x" the result is
        // "persist.jhk.d.x".
        sb.append(isPersist() ? PERSIST_PROPERTY : NOT_PERSIST_PROPERTY);
        sb.append('.').append(systemPropertyName());
        return sb.toString();
    }

    /**
     * 获取系统属性
     */
    protected String getSystemProperty() {
        // Outside debug mode no property is read, so every subclass gets its default.
        if (sDebug == false) {
            return getDefaultValue();
        } else {
            return SystemProperties.get(getSystemPropertyName(), getDefaultValue());
        }
    }

    /**
     * 系统属性名字
     */
    protected abstract String systemPropertyName();

    /**
     * 获取配置的值
     *
     * @param systemProperty：传入的
     *            System Property，采用最传统方式获取
     * @return 返回值的类型
     */
    protected abstract T getConfigureValueImp(String systemProperty);

    public static final boolean isLogDebug() {
        final boolean isDebugMode = "DEBUG".equals(SystemProperties.get("log.tag.JHK", ""));
        LogUtil.i("AbsDebugHelper", "JHK, isDebugMode=============>", isDebugMode);
        return isDebugMode;
    }
}
