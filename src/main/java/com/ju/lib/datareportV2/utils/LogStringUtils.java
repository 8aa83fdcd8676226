/*
 * Converts between strings and numbers, falling back to a caller default on empty or unparsable
 * input and logging parse failures through LogReportUtils. It also maps upload error codes and
 * strategy source codes to fixed labels, and builds "appKey###eventCode###seqId" strings used in
 * debug output. Every seqId helper returns "" unless LogReportUtils.isDebuggable() is true, so
 * that work is skipped when debug is off. getStackTrace returns a truncated call stack as one
 * string.
 */
package com.ju.lib.datareportV2.utils;

import android.util.Log;

import com.ju.lib.datareportV2.api.ReportLogInfo;
import com.ju.lib.datareportV2.loginfo.AbsLogInfo;
import com.ju.lib.datareportV2.strategy.response.StrategyConstants;
import com.ju.lib.datareportV2.upload.IUploadListener;
import com.ju.lib.datareportV2.util.SystemUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class LogStringUtils {
    public static final String TAG = "LogStringUtils";
    /**
     * Upper bound on the number of lines getStackTrace keeps, counting the Throwable header line.
     */
    private static int MAX_STACK_SIZE = 16;

    private LogStringUtils() {
    }

    public static String intToStr(int number) {
        return String.valueOf(number);
    }

    public static String longToStr(long number) {
        return String.valueOf(number);
    }

    public static String floatToStr(double number) {
        return String.valueOf(number);
    }

    public static String doubleToStr(double number) {
        return String.valueOf(number);
    }

    public static String boolToStr(boolean value) {
        // Booleans are encoded as "1" and "0" rather than "true" and "false".
        return value ? "1" : "0";
    }

    public static String getDefaultStr(String string) {
        // Null or empty input becomes the sentinel "-1".
        return NullUtils.isEmpty(string) ? "-1" : string;
    }

    /**
     * 描述:转换上报码成文字格式
     */
    public static String getErrorCodeStr(int errorCode) {
        String reportErrorCode;

        // Each IUploadListener constant maps to one fixed label, and any other code yields
        // "undefined_error_type".
        switch (errorCode) {
            case IUploadListener.NO_STRATEGY:
                reportErrorCode = "no_strategy";
                break;
            case IUploadListener.REPORT_LOG_INFO_ERROR:
                reportErrorCode = "data_error";
                break;
            case IUploadListener.UPLOAD_LOG_INFO_ERROR:
                reportErrorCode = "upload_logInfo_error";
                break;
            case IUploadListener.MAIN_SWITCH_OFF:
                reportErrorCode = "main_switch_off";
                break;
            case IUploadListener.UPLOAD_SWITCH_OFF:
                reportErrorCode = "upload_switch_off";
                break;
            case IUploadListener.WHITE_LIST_FILTER:
                reportErrorCode = "white_list_filter";
                break;
            case IUploadListener.NETWORK_ERROR:
                reportErrorCode = "network_error";
                break;
            case IUploadListener.UPLOAD_OVERLOADED:
                reportErrorCode = "upload_overloaded";
                break;
            case IUploadListener.UPLOAD_OVERTIME:
                reportErrorCode = "upload_over_max_times";
                break;
            case IUploadListener.UPLOAD_OFFLINE:
                reportErrorCode = "upload_offline";
                break;
            default:
                reportErrorCode = "undefined_error_type";
                break;
        }

        return reportErrorCode;
    }

    /**
     * Empty input returns def without logging; text Integer.parseInt rejects, such as "12a", " 5"
     * or the out-of-range "3000000000", is logged at error level (shown only in debug mode) and
     * def is returned.
     */
    public static int strToInt(String string, int def) {
        if (NullUtils.isEmpty(string)) {
            return def;
        }

        int number = def;

        try {
            number = Integer.parseInt(string);
        } catch (NumberFormatException exception) {
            //异常打印
            LogReportUtils.e(TAG, "strToInt() NumberFormatException -> str = " + string);
        }

        return number;
    }

    /**
     * Same rules as strToInt, but def may be null, so this can return null; a parsed value is
     * autoboxed.
     */
    public static Integer strToIntWrapper(String string, Integer def) {
        if (NullUtils.isEmpty(string)) {
            return def;
        }

        Integer number = def;

        try {
            number = Integer.parseInt(string);
        } catch (NumberFormatException exception) {
            //异常打印
            LogReportUtils.e(TAG, "strToIntWrapper() NumberFormatException -> str = " + string);
        }

        return number;
    }

    /**
     * 默认即无配置的情况下返回-1
     */
    public static int strToInt(String string) {
        // Because the default is -1, a configured "-1" can't be told apart from a missing or bad
        // value.
        return strToInt(string, -1);
    }

    public static long strToLong(String string, long def) {
        if (NullUtils.isEmpty(string)) {
            return def;
        }

        long number = def;

        try {
            number = Long.parseLong(string);
        } catch (NumberFormatException exception) {
            //异常打印
            LogReportUtils.e(TAG, "strToLong() NumberFormatException -> str = " + string);
        }

        return number;
    }

    public static Long strToLongWrapper(String string, Long def) {
        if (NullUtils.isEmpty(string)) {
            return def;
        }

        Long number = def;

        try {
            number = Long.parseLong(string);
        } catch (NumberFormatException exception) {
            //异常打印
            LogReportUtils.e(TAG, "strToLongWrapper() NumberFormatException -> str = " + string);
        }

        return number;
    }

    /**
     * 默认即无配置的情况下返回-1
     */
    public static long strToLong(String string) {
        return strToLong(string, -1);
    }

    /**
     * Float.parseFloat trims surrounding whitespace and accepts forms such as "1e3" or "NaN", so
     * it takes inputs the integer parsers reject.
     */
    public static float strToFloat(String string, float def) {
        if (NullUtils.isEmpty(string)) {
            return def;
        }

        float number = def;

        try {
            number = Float.parseFloat(string);
        } catch (NumberFormatException exception) {
            //异常打印
            LogReportUtils.e(TAG, "strToFloat() NumberFormatException -> str = " + string);
        }

        return number;
    }

    public static Float strToFloatWrapper(String string, Float def) {
        if (NullUtils.isEmpty(string)) {
            return def;
        }

        Float number = def;

        try {
            number = Float.parseFloat(string);
        } catch (NumberFormatException exception) {
            //异常打印
            LogReportUtils.e(TAG, "strToFloatWrapper() NumberFormatException -> str = " + string);
        }

        return number;
    }

    /**
     * 默认即无配置的情况下返回-1.0f
     */
    public static float strToFloat(String string) {
        return strToFloat(string, -1.0f);
    }

    public static double strToDouble(String string, double def) {
        if (NullUtils.isEmpty(string)) {
            return def;
        }

        double number = def;

        try {
            number = Double.parseDouble(string);
        } catch (NumberFormatException exception) {
            //异常打印
            LogReportUtils.e(TAG, "strToDouble() NumberFormatException -> str = " + string);
        }

        return number;
    }

    public static Double strToDoubleWrapper(String string, Double def) {
        if (NullUtils.isEmpty(string)) {
            return def;
        }

        Double number = def;

        try {
            number = Double.parseDouble(string);
        } catch (NumberFormatException exception) {
            //异常打印
            LogReportUtils.e(TAG, "strToDoubleWrapper() NumberFormatException -> str = " + string);
        }

        return number;
    }

    /**
     * 默认即无配置的情况下返回-1.0
     */
    public static double strToDouble(String string) {
        // The int literal -1 is widened to -1.0.
        return strToDouble(string, -1);
    }

    public static String getStrategySource(int source) {
        String sourceStr;

        // Only the network and disk source constants have labels; any other value reports
        // "unknown_source_strategy".
        switch (source) {
            case StrategyConstants.SRC_NET_WORK:
                sourceStr = "network_source_strategy";
                break;
            case StrategyConstants.SRC_DISK:
                sourceStr = "disk_source_strategy";
                break;
            default:
                sourceStr = "unknown_source_strategy";
                break;
        }

        return sourceStr;
    }

    /**
     * 描述:组装seqId字符串（多个字段以"###"拼接）
     *
     * @param seqIdArr - 多个seqId数组
     */
    private static String buildSeqIdStr(String... seqIdArr) {
        // A null or empty array gives ""; each null or empty element becomes "null", and the
        // elements are joined with "###", so ("k", "", "7") gives "k###null###7".
        if (NullUtils.isObjectArrayEmpty(seqIdArr)) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder("");

        for (int i = 0; i < seqIdArr.length; i++) {
            String seqId = seqIdArr[i];
            stringBuilder.append(NullUtils.isEmpty(seqId) ? "null" : seqId);
            stringBuilder.append(i < seqIdArr.length - 1 ? "###" : "");
        }

        return stringBuilder.toString();
    }

    /**
     * 描述:获取对象：appKey###eventCode###seqId
     *
     * @param logInfo - 日志对象
     */
    public static String getSeqIdString(AbsLogInfo logInfo) {
        String seqIdString = "";

        // Outside debug mode the result is always "", whatever logInfo is.
        if (LogReportUtils.isNotDebuggable()) {
            return seqIdString;
        }

        if (logInfo == null) {
            // In debug mode a null log object gives "null", so it stays distinguishable from the
            // non-debug "".
            seqIdString = "null";
        } else {
            seqIdString = buildSeqIdStr(logInfo.getAppKey(), logInfo.getEventCode(), logInfo.getSeqIdString());
        }

        return seqIdString;
    }

    /**
     * 描述:获取对象：appKey###eventCode###seqId
     */
    public static String getSeqIdString(Map<String, String> originLogInfoMap) {
        String seqIdString = "";

        if (LogReportUtils.isNotDebuggable()) {
            return seqIdString;
        }

        // A null or empty map gives "null"; a map missing one of the three keys yields "null" in
        // that position through buildSeqIdStr.
        if (NullUtils.isMapEmpty(originLogInfoMap)) {
            seqIdString = "null";
        } else {
            String appKey = originLogInfoMap.get(AbsLogInfo.APP_KEY);
            String eventCode = originLogInfoMap.get(AbsLogInfo.EVENT_CODE);
            String seqId = originLogInfoMap.get(AbsLogInfo.SEQ_ID);
            seqIdString = buildSeqIdStr(appKey, eventCode, seqId);
        }

        return seqIdString;
    }

    public static String getSeqIdString(ReportLogInfo reportLogInfo) {
        String seqIdString = "";

        if (LogReportUtils.isNotDebuggable()) {
            return seqIdString;
        }

        // Unlike the other overloads, a null report info gives "" rather than "null".
        if (reportLogInfo == null) {
            return seqIdString;
        }

        List<Map<String, String>> originLogInfoMaps = reportLogInfo.getLogInfoMaps();
        return getSeqIdListString(originLogInfoMaps);
    }

    /**
     * 描述:获取上报任务中多个seqIdStr拼接后的字符串
     */
    public static String getSeqIdListString(List<Map<String, String>> originLogInfoMaps) {
        if (LogReportUtils.isNotDebuggable()) {
            return "";
        }

        if (NullUtils.isCollectionEmpty(originLogInfoMaps)) {
            return "";
        }

        List<String> seqIdStringList = new ArrayList<>();

        // Null maps are skipped; each other map contributes one seqId string, and Arrays.toString
        // wraps them, e.g. "[k###e###1, k###e###2]".
        for (int i = 0; i < originLogInfoMaps.size(); i++) {
            Map<String, String> logInfoMap = originLogInfoMaps.get(i);

            if (logInfoMap != null) {
                seqIdStringList.add(getSeqIdString(logInfoMap));
            }
        }

        return Arrays.toString(seqIdStringList.toArray());
    }

    /**
     * 描述:获取方法调用栈
     */
    public static String getStackTrace() {
        // A new Throwable records the current call stack; the text's first line is the Throwable
        // header and the next line is this method's own frame.
        Throwable e = new Throwable();
        String stackString = Log.getStackTraceString(e);

        String[] eleArr = stackString.split(SystemUtils.LINE_SEPARATOR);
        // The text is split on SystemUtils.LINE_SEPARATOR, and at most MAX_STACK_SIZE pieces are
        // kept.
        int size = eleArr.length < MAX_STACK_SIZE ? eleArr.length : MAX_STACK_SIZE;

        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < size; i++) {
            // Pieces are concatenated with nothing between them, because splitting removed the
            // separators.
            stringBuilder.append(eleArr[i]);
        }

        return stringBuilder.toString();
    }
}
