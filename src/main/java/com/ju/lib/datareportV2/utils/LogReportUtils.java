/*
 * Reads the library's debug and feature switches from Android system properties through reflection
 * on android.os.SystemProperties, caching each value in a static field the first time it is asked
 * for. All logging goes through print: the v/d/i/w/e wrappers call it, and it writes to logcat
 * only when the debug property is true, joining its varargs into one space-separated line with
 * buildMsg, which recurses through isMsgBuildError, buildArrayMsg and buildMapMsg. writeLog and
 * writeErrorLog build the same message, add a timestamp/pid/thread header with getFinalString and
 * pass it to LogStorageFacade. The throw helpers throw in debug mode and hand the message to e()
 * otherwise.
 */
package com.ju.lib.datareportV2.utils;

import android.util.Log;

import com.ju.lib.datareportV2.converter.MapToJsonStrConverter;
import com.ju.lib.datareportV2.loginfo.AbsCommonLogInfo;
import com.ju.lib.datareportV2.loginfo.AbsLogInfo;
import com.ju.lib.datareportV2.storage.LogStorageFacade;
import com.ju.lib.datareportV2.util.SystemUtils;

import java.io.File;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 *
 * <pre>
 *     desc   : Log打印和异常处理工具类封装
 * </pre>
 */
public class LogReportUtils {
    /**
     * This class's own reflection failures are logged with Log.w under this tag directly, so they
     * carry no TAG_PREFIX and appear even when debug is off.
     */
    public static final String TAG = "LogReportUtils";

    /**
     * print prepends this to every caller tag, so tag "Upload" is logged as "DataReportV2_Upload".
     */
    public static final String TAG_PREFIX = "DataReportV2_";

    public static final String TAG_PREFIX_SEQ_ID = "*** seqId ***";
    public static final String TAG_PREFIX_ILLEGAL_STATE = "*** illegal_state ***";

    /**
     * These values only choose a branch in print's switch; any other int reaches the default
     * branch and nothing is logged.
     */
    public static final int LEVEL_V = 2;
    public static final int LEVEL_D = 3;
    public static final int LEVEL_I = 4;
    public static final int LEVEL_W = 5;
    public static final int LEVEL_E = 7;

    /**
     * Each property key is read once through SystemProperties.getBoolean with default false, so an
     * unset property means the feature is off.
     */
    private static final String SYSTEM_PROPERTY_DEBUG = "persist.vt.dataV2.debug";

    private static final String SYSTEM_PROPERTY_ERROR_LOG = "persist.vt.dataV2.errorLog";

    private static final String SYSTEM_PROPERTY_REPORT_DISABLE = "persist.vt.dataV2.reportDisable";

    private static final String ENABLE_GREEN_CHANNEL = "persist.vt.dataV2.greenChannel";
    private static final String ENABLE_STACK_TRACE = "persist.vt.dataV2.logStackTrace";

    private static final String ENABLE_RELEASE_URL = "persist.vt.dataV2.enableReleaseUrl";

    /**
     * Key of a string property read by getTestReportUrl; its value is kept only if it passes
     * RegexUtils.isUrlValid.
     */
    private static final String TEST_REPORT_URL_KEY = "jhk.plat.d.reurl";

    /**
     * null means "not read yet"; after the first accessor call each cache holds the property
     * value, so later changes to the property are not picked up by this class.
     */
    private static Boolean sIsDebuggable = null;
    private static Boolean sReportDisable = null;
    private static Boolean sIsErrorLogEnable = null;
    private static Boolean sEnableGreenChannel = null;
    private static Boolean sEnableReleaseUrl = null;
    private static Boolean sIsLogStackTraceEnable = null;

    private static String sTestUrl = null;

    private LogReportUtils() {
    }

    /**
     * 通过系统属性key：ENABLE_STACK_TRACE判断是否使能调用栈打印
     * <p>
     * 使能命令：adb shell setprop persist.vt.dataV2.logStackTrace true;
     * <p>
     * 关闭命令：adb shell setprop persist.vt.dataV2.logStackTrace false;
     */
    private static boolean getEnableStackTraceBySystemProperty() {
        // When the class or method can't be looked up or the call throws, the exception is caught
        // and false is returned.
        boolean isEnable = false;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("getBoolean", String.class, boolean.class);
            // The receiver is null because getBoolean is static; the false argument is the value
            // returned when the property is unset.
            isEnable = (boolean) method.invoke(null, ENABLE_STACK_TRACE, false);
        } catch (Exception e) {
            Log.w(TAG, "getEnableStackTraceBySystemProperty() fail -> exception = " + e.getMessage());
        }
        return isEnable;
    }

    /**
     * 通过系统属性key：SYSTEM_PROPERTY_DEBUG判断是否处于debug模式,处于debug模式的打印的日志会有前缀"DataReportV2_"
     * 使能命令：adb shell setprop persist.vt.dataV2.debug true;
     * 关闭命令：adb shell setprop persist.vt.dataV2.debug false;
     */
    private static boolean getDebugBySystemProperty() {
        boolean isDebug = false;

        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("getBoolean", String.class, boolean.class);
            isDebug = (boolean) method.invoke(null, SYSTEM_PROPERTY_DEBUG, false);
        } catch (Exception exception) {
            //Ignore exception
        }

        return isDebug;
    }

    /**
     * 通过系统属性key：SYSTEM_PROPERTY_REPORT_DISABLE判断是否禁用上报
     * 使能命令：adb shell setprop persist.vt.dataV2.reportDisable true;
     * 关闭命令：adb shell setprop persist.vt.dataV2.reportDisable false;
     */
    private static boolean getReportDisableBySystemProperty() {
        boolean isReportDisable = false;

        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("getBoolean", String.class, boolean.class);
            isReportDisable = (boolean) method.invoke(null, SYSTEM_PROPERTY_REPORT_DISABLE, false);
        } catch (Exception exception) {
            //Ignore exception
        }

        return isReportDisable;
    }

    /**
     * Reads ENABLE_RELEASE_URL with the same reflective pattern as the other readers and swallows
     * failures, leaving false.
     */
    private static boolean getEnableReleaseUrlBySystemProperty() {
        boolean isEnable = false;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("getBoolean", String.class, boolean.class);
            isEnable = (boolean) method.invoke(null, ENABLE_RELEASE_URL, false);
        } catch (Exception exception) {
            //Ignore exception
        }
        return isEnable;
    }

    /**
     * 通过系统属性key：SYSTEM_PROPERTY_ERROR_LOG判断是否能写错误日志到文件
     * <p>
     * 使能命令：adb shell setprop persist.vt.dataV2.errorLog true;
     * <p>
     * 关闭命令：adb shell setprop persist.vt.dataV2.errorLog false;
     */
    private static boolean getErrorLogBySystemProperty() {
        boolean isEnableErrorLog = false;

        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("getBoolean", String.class, boolean.class);
            isEnableErrorLog = (boolean) method.invoke(null, SYSTEM_PROPERTY_ERROR_LOG, false);
        } catch (Exception exception) {
            //Ignore exception
        }

        return isEnableErrorLog;
    }

    /**
     * 通过系统属性key：ENABLE_GREEN_CHANNEL判断是否开启绿色通道
     */
    private static boolean getGreenChannelBySystemProperty() {
        boolean openGreenChannel = false;

        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("getBoolean", String.class, boolean.class);
            openGreenChannel = (boolean) method.invoke(null, ENABLE_GREEN_CHANNEL, false);
        } catch (Exception e) {
            Log.w(TAG, "getGreenChannelBySystemProperty() fail -> exception = " + e.getMessage());
        }

        return openGreenChannel;
    }

    /**
     * Builds the test report URL from a string property, returning "" whenever the property is
     * missing, unreadable or not a URL.
     */
    private static String getTestReportUrl() {
        String url = "";
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            url = (String) method.invoke(null, TEST_REPORT_URL_KEY, "");
        } catch (Exception e) {
            //Ignore exception
        }

        if (RegexUtils.isUrlValid(url)) {
            url = url + (url.endsWith("/") ? "" : "/") + "sdkcmp";
        } else {
            // Invalid values are discarded, so callers only ever see a URL with a valid scheme or
            // "".
            url = "";
        }
        return url;
    }

    /**
     * Each public is...() accessor below uses the same lazy pattern: read the property on the
     * first call, then return the cached value.
     */
    public static boolean isLogStackTraceEnable() {
        if (sIsLogStackTraceEnable == null) {
            sIsLogStackTraceEnable = getEnableStackTraceBySystemProperty();
        }

        return sIsLogStackTraceEnable;
    }

    public static boolean isDebuggable() {
        if (sIsDebuggable == null) {
            sIsDebuggable = getDebugBySystemProperty();
        }

        return sIsDebuggable;
    }

    public static boolean isNotDebuggable() {
        return !isDebuggable();
    }

    public static boolean isReportDisable() {
        if (sReportDisable == null) {
            sReportDisable = getReportDisableBySystemProperty();
        }

        return sReportDisable;
    }

    public static boolean isErrorLogEnable() {
        if (sIsErrorLogEnable == null) {
            sIsErrorLogEnable = getErrorLogBySystemProperty();
        }

        return sIsErrorLogEnable;
    }

    public static boolean isGreenChannelEnable() {
        if (sEnableGreenChannel == null) {
            sEnableGreenChannel = getGreenChannelBySystemProperty();
        }

        return sEnableGreenChannel;
    }

    /**
     * Returns a boxed Boolean, but after the first call it is set from a primitive boolean and is
     * never null.
     */
    public static Boolean isReleaseUrlEnable() {
        if (sEnableReleaseUrl == null) {
            sEnableReleaseUrl = getEnableReleaseUrlBySystemProperty();
        }
        return sEnableReleaseUrl;
    }

    public static String getTestUrl() {
        // Because an invalid or missing URL is cached as "" rather than null, the property is read
        // only once even when it holds nothing usable.
        if (sTestUrl == null) {
            sTestUrl = getTestReportUrl();
        }
        return sTestUrl;
    }

    /**
     * Source-retention marker with no elements; it is discarded at compile time and has no effect
     * at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    public @interface LogLevel {
    }

    /**
     * <pre>
     *     desc   : 封装对外Log输出接口实现
     * </pre>
     */
    public static void v(String tag, String str) {
        // The String overloads pass the string as a single vararg, so they follow the same
        // rendering and debug gate as the Object... overloads.
        print(LEVEL_V, tag, str);
    }

    /**
     * Varargs overloads take mixed objects; each one is rendered by buildMsg and joined to the
     * others with single spaces.
     */
    public static void v(String tag, Object... objContains) {
        print(LEVEL_V, tag, objContains);
    }

    public static void d(String tag, String str) {
        print(LEVEL_D, tag, str);
    }

    public static void d(String tag, Object... objContains) {
        print(LEVEL_D, tag, objContains);
    }

    public static void i(String tag, String str) {
        print(LEVEL_I, tag, str);
    }

    public static void i(String tag, Object... objContains) {
        print(LEVEL_I, tag, objContains);
    }

    public static void w(String tag, String str) {
        print(LEVEL_W, tag, str);
    }

    public static void w(String tag, Object... objContains) {
        print(LEVEL_W, tag, objContains);
    }

    public static void e(String tag, String str) {
        print(LEVEL_E, tag, str);
    }

    public static void e(String tag, Object... objContains) {
        print(LEVEL_E, tag, objContains);
    }

    public static String getExceptionMsg(Exception e) {
        // A null exception yields the literal "null"; a non-null exception can still return null
        // if it has no message.
        return e != null ? e.getMessage() : "null";
    }

    /**
     * 使用本方法打印异常信息及抛异常
     */
    public static void throwIllegalArgumentException(String tempTag, String str) {
        // In debug mode the caller fails fast; otherwise the message goes to e(), whose print
        // returns at once when debug is off, so in that case nothing is output.
        if (isDebuggable()) {
            throw new IllegalArgumentException(str);
        } else {
            e(tempTag, str);
        }
    }

    /**
     * 使用本方法打印异常信息及抛异常
     */
    public static void throwIllegalStateException(String tempTag, String str) {
        if (isDebuggable()) {
            throw new IllegalStateException(str);
        } else {
            e(tempTag, str);
        }
    }

    /**
     * 使用本方法打印异常信息
     */
    public static void printException(String tempTag, Throwable t) {
        if (isDebuggable()) {
            // Logs the full stack trace at warn level, and only in debug mode; a null throwable
            // logs an empty string.
            w(tempTag, t != null ? Log.getStackTraceString(t) : "");
        }
    }

    /**
     * 使用本方法写日志到文件
     */
    public static void writeLog(String tempTag, Object... objContain) {
        // Writing to the log file is gated on the debug property, whereas writeErrorLog is gated
        // on the error-log property.
        if (isNotDebuggable()) {
            return;
        }

        if (NullUtils.isObjectArrayEmpty(objContain)) {
            return;
        }

        StringBuilder builderLog = new StringBuilder("");
        buildMsg(objContain, builderLog);
        // getFinalString adds the header and line terminator for the stored copy; logcat gets the
        // bare message from d() below.
        LogStorageFacade.getInstance().writeLog(getFinalString(tempTag, builderLog));

        d(tempTag, builderLog.toString());
    }

    public static void writeErrorLog(String tempTag, Object... objContain) {
        // With error logging on and debug off, the line is still stored, but the following e()
        // call prints nothing because print checks debug.
        if (!isErrorLogEnable()) {
            return;
        }

        if (NullUtils.isObjectArrayEmpty(objContain)) {
            return;
        }

        StringBuilder builderLog = new StringBuilder("");
        buildMsg(objContain, builderLog);
        LogStorageFacade.getInstance().writeErrorLog(getFinalString(tempTag, builderLog));

        e(tempTag, builderLog.toString());
    }

    /**
     * Produces "<time> <pid>-<threadId> <tag>:<message><line separator>", e.g. pid 1234, thread 5,
     * tag "Up", message "ok" gives "<time> 1234-5 Up:ok" followed by SystemUtils.LINE_SEPARATOR.
     */
    private static String getFinalString(String tag, StringBuilder builderLog) {
        String logStr = builderLog.toString();

        // A new SimpleDateFormat is created on each call, so threads never share an instance of
        // that non-thread-safe class.
        String timeString = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS",
                Locale.getDefault())
                .format(System.currentTimeMillis());
        StringBuilder builder = new StringBuilder();
        builder.append(timeString)
                .append(" ")
                .append(android.os.Process.myPid())
                .append("-")
                .append(Thread.currentThread().getId())
                .append(" ")
                .append(NullUtils.isEmpty(tag) ? "" : tag)
                .append(":")
                .append(logStr)
                .append(SystemUtils.LINE_SEPARATOR);
        return builder.toString();
    }

    /**
     * 打印日志
     *
     * @param level     - 打印日志级别
     * @param tempTag   - 日志打印Tag
     * @param objContain - 需要打印的类型
     */
    public static void print(int level, String tempTag, Object... objContain) {
        // Outside debug mode, logging returns here before any message is built, so the objects'
        // rendering is never run.
        if (isNotDebuggable()) {
            return;
        }

        if (NullUtils.isObjectArrayEmpty(objContain)) {
            return;
        }

        StringBuilder builderLog = new StringBuilder("");
        buildMsg(objContain, builderLog);

        String logStr = builderLog.toString();

        // The prefixed tag goes to the matching android.util.Log method for the level.
        switch (level) {
            case LEVEL_V:
                Log.v(TAG_PREFIX + tempTag, logStr);
                break;
            case LEVEL_D:
                Log.d(TAG_PREFIX + tempTag, logStr);
                break;
            case LEVEL_I:
                Log.i(TAG_PREFIX + tempTag, logStr);
                break;
            case LEVEL_W:
                Log.w(TAG_PREFIX + tempTag, logStr);
                break;
            case LEVEL_E:
                Log.e(TAG_PREFIX + tempTag, logStr);
                break;
            default:
                break;
        }
    }

    /**
     * 对打印的日志类型进行过滤,组建打印的日志信息
     */
    private static void buildMsg(Object[] objContain, StringBuilder builderLog) {
        // A space follows each element that rendered something, except the last: ("a", null, "b")
        // gives "a b", while ("a", "b", null) gives "a b " with a trailing space.
        for (int index = 0; index < objContain.length; index++) {
            if (!isMsgBuildError(builderLog, objContain[index])) {
                builderLog.append(index < objContain.length - 1 ? " " : "");
            }
        }
    }

    /**
     * 处理object类型，根据类型处理日志的追加
     */
    private static boolean isMsgBuildError(StringBuilder builderContain, Object obj) {
        // Returning true tells buildMsg that nothing was appended, so no separator is added for
        // null elements.
        if (builderContain == null || obj == null) {
            return true;
        }

        // Arrays are checked first because primitive arrays match none of the later instanceof
        // tests.
        if (obj.getClass().isArray()) {
            buildArrayMsg(obj, builderContain);
        } else if (obj instanceof Collection<?>) {
            Collection<?> collection = (Collection<?>) obj;

            // An empty collection appends nothing; a non-empty one is flattened through buildMsg,
            // so its elements join the same space-separated line without brackets.
            if (NullUtils.isCollectionEmpty(collection)) {
                return true;
            }

            buildMsg(collection.toArray(), builderContain);
        } else if (obj instanceof Map<?, ?>) {
            buildMapMsg((Map<?, ?>) obj, builderContain);
        } else if (obj instanceof AbsLogInfo) {
            AbsLogInfo logInfo = (AbsLogInfo) obj;
            // The log object is rendered by passing its convert() result to MapToJsonStrConverter.
            builderContain.append(MapToJsonStrConverter.create(logInfo.convert()).convert());
        } else if (obj instanceof AbsCommonLogInfo) {
            AbsCommonLogInfo logInfo = (AbsCommonLogInfo) obj;
            builderContain.append(MapToJsonStrConverter.create(logInfo.convert()).convert());
        } else if (obj instanceof File) {
            File file = (File) obj;
            // Files are shown by their absolute path.
            builderContain.append(file.getAbsoluteFile());
        } else if (obj instanceof Exception) {
            Exception e = (Exception) obj;
            // The simple class name is followed directly by the message, and a null message
            // appends "null"; Throwables that are not Exceptions fall through to toString().
            builderContain.append(e.getClass().getSimpleName());
            builderContain.append(e.getMessage());
        } else {
            builderContain.append(obj.toString());
        }

        // Reaching here means something was appended, including the empty output of an empty map,
        // so buildMsg still adds a separator.
        return false;
    }

    /**
     * 追加Map
     */
    private static void buildMapMsg(Map<?, ?> map, StringBuilder builderContain) {
        // Each entry becomes key:value followed by a comma, so entries a=1 and b=2 give "a:1,b:2,"
        // in the map's iteration order.
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            builderContain.append(entry.getKey())
                    .append(":")
                    .append(entry.getValue())
                    .append(",");
        }
    }

    /**
     * 追加数组
     */
    private static void buildArrayMsg(Object arrays, StringBuilder builderContain) {
        // Each primitive array type needs its own cast because Arrays.toString is overloaded per
        // element type, e.g. int[]{1, 2} gives "[1, 2]".
        if (arrays instanceof int[]) {
            int[] array = (int[]) arrays;
            builderContain.append(Arrays.toString(array));
        } else if (arrays instanceof long[]) {
            long[] array = (long[]) arrays;
            builderContain.append(Arrays.toString(array));
        } else if (arrays instanceof float[]) {
            float[] array = (float[]) arrays;
            builderContain.append(Arrays.toString(array));
        } else if (arrays instanceof double[]) {
            double[] array = (double[]) arrays;
            builderContain.append(Arrays.toString(array));
        } else if (arrays instanceof boolean[]) {
            boolean[] array = (boolean[]) arrays;
            builderContain.append(Arrays.toString(array));
        } else if (arrays instanceof char[]) {
            char[] array = (char[]) arrays;
            builderContain.append(Arrays.toString(array));
        } else if (arrays instanceof short[]) {
            short[] array = (short[]) arrays;
            builderContain.append(Arrays.toString(array));
        } else if (arrays instanceof byte[]) {
            byte[] array = (byte[]) arrays;
            builderContain.append(Arrays.toString(array));
        } else if (arrays instanceof Object[]) {
            // Object arrays, nested ones included, are flattened through buildMsg without
            // brackets; an empty array appends nothing.
            Object[] objArray = (Object[]) arrays;

            if (NullUtils.isObjectArrayEmpty(objArray)) {
                return;
            }

            buildMsg(objArray, builderContain);
        }
    }
}
