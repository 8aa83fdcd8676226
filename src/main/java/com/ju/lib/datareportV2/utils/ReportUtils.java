/*
 * Static helpers for the report pipeline: they check event codes, log-info maps, data-check
 * objects and cipher modes. They also merge a log entry's fields over the common fields into one
 * map, and read the release app keys from the reporter's current config.
 */
package com.ju.lib.datareportV2.utils;

import com.ju.lib.datareportV2.api.IReportConfig;
import com.ju.lib.datareportV2.api.LogReporter;
import com.ju.lib.datareportV2.loginfo.AbsCommonLogInfo;
import com.ju.lib.datareportV2.loginfo.AbsLogInfo;
import com.ju.lib.datareportV2.loginfo.IDataCheck;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

public class ReportUtils {
    /**
     * Throwing here makes even reflective instantiation fail, so the class is only used through
     * its static members.
     */
    private ReportUtils() {
        throw new ExceptionInInitializerError("ReportUtils is a util class,can't and no need to be instantiated!");
    }

    private static final long DEFAULT_DISK_CACHE_TIME = 2678400000L;

    public static final String TAG = "ReportUtils";

    /**
     * 缓存的 UTF-8 编码
     */
    private static Charset charset;

    /**
     * Returns the UTF-8 charset; the first call stores it in the static field and later calls
     * return the stored value.
     */
    public static Charset getCharsetUft8() {
        if (charset != null) return charset;

        charset = StandardCharsets.UTF_8;
        return charset;
    }

    public static final int EVENT_CODE_LENGTH = 6;

    /**
     * 校验 eventCode 是否符合规定
     *
     * @param eventCode 待校验的字段
     * @return true代表 OK，false代表不OK
     */
    public static boolean isEventCodeOK(String eventCode) {
        if (NullUtils.isEmpty(eventCode)) {
            return false;
        }

        // An event code must be exactly six characters before the digit check runs; for example
        // "12345" fails here and never reaches RegexUtils.
        if (EVENT_CODE_LENGTH != eventCode.length()) {
            return false;
        }

        return RegexUtils.isAllNumber(eventCode);
    }

    /**
     * 校验 logInfoMap 必须字段是否符合规定
     *
     * @param logInfoMap 待校验的日志信息
     * @return true代表 OK，false代表不OK
     */
    public static boolean isLogInfoMapOK(Map<String, String> logInfoMap) {
        // A null or empty map is rejected before any lookup; otherwise the app key must be
        // non-empty and the event code must pass isEventCodeOK.
        if (logInfoMap == null || logInfoMap.size() == 0) {
            return false;
        }

        String appKey = logInfoMap.get(AbsLogInfo.APP_KEY);
        String eventCode = logInfoMap.get(AbsLogInfo.EVENT_CODE);

        return !NullUtils.isEmpty(appKey)
                && isEventCodeOK(eventCode);
    }

    public static boolean isOK(IDataCheck dataCheck) {
        return dataCheck != null && dataCheck.isOK();
    }

    public static boolean isNotOK(IDataCheck dataCheck) {
        return !isOK(dataCheck);
    }

    public static Set<String> getReleaseUrlAppKeys() {
        IReportConfig reportConfig = LogReporter.getInstance().getReportConfig();
        // Yields null rather than an empty set when the reporter has no config, so callers must
        // check for null.
        return reportConfig != null ? reportConfig.getReleaseUrlAppKeys() : null;
    }

    /**
     * @param logInfo       一般埋点信息
     * @param commonLogInfo 公共埋点信息
     * @return 合并后的 map，一般埋点信息覆盖公共埋点信息中的同名字段
     */
    public static Map<String, String> getCompleteLogInfoMap(AbsLogInfo logInfo,
                                                            AbsCommonLogInfo commonLogInfo) {
        Map<String, String> logInfoMap = logInfo.convert();
        Map<String, String> commonLogInfoMap = commonLogInfo.convert();

        Map<String, String> resultMap = new HashMap<>(logInfoMap.size() + commonLogInfoMap.size());
        // Common fields go in first and the entry's own fields second, so a key in both keeps the
        // entry's value: common {a=1,b=2} and entry {b=3} give {a=1,b=3}. Swapping the two putAll
        // calls would reverse that precedence.
        resultMap.putAll(commonLogInfoMap);
        resultMap.putAll(logInfoMap);

        return resultMap;
    }

    public static boolean isAesModeOK(int aesMode) {
        // Only ENCRYPT_MODE and DECRYPT_MODE pass; other Cipher modes such as WRAP_MODE are
        // rejected.
        return (aesMode == Cipher.ENCRYPT_MODE || aesMode == Cipher.DECRYPT_MODE);
    }
}
