/*
 * Builds report records that flatten into a string map for sending. The constructor captures the
 * app key, log stamp, version and request time by calling the abstract getters; subclass overrides
 * run before the subclass's own field initializers, so they must not depend on subclass instance
 * fields. Unless reporting is disabled, the constructor also takes a sequence id from SeqIdManager
 * and an optional stack trace. isOK gates a record before use. convert merges the caller-supplied
 * maps first and then writes the fixed keys over them. Static helpers read typed values from
 * loosely typed maps with fallbacks.
 */
package com.ju.lib.datareportV2.loginfo;

import com.ju.lib.datareportV2.api.LogReporter;
import com.ju.lib.datareportV2.converter.IConverter;
import com.ju.lib.datareportV2.strategy.request.IAppKey;
import com.ju.lib.datareportV2.util.SystemUtils;
import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.LogStringUtils;
import com.ju.lib.datareportV2.utils.NullUtils;
import com.ju.lib.datareportV2.utils.ReportUtils;
import com.ju.lib.datareportV2.view.IEventType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class AbsLogInfo implements IConverter<Map<String, String>>,
        IDataCheck, IAppKey, IEventType, IAppendMap {

    /**
     * Taken from the runtime class, so log lines name the concrete subclass rather than
     * AbsLogInfo.
     */
    private final String TAG = this.getClass().getSimpleName();

    private static final String PROCESS_NAME = "processname";
    private static final String EVENT_TYPE = "eventtype";
    private static final String EVENT_POS = "eventpos";
    private static final String LOG_SDK_VERSION = "logsdkversion";
    private static final String LOG_STACK_TRACE = "logstacktrace";

    public static final String PROCESS_ID = "processid";
    public static final String SEQ_ID = "seqid";

    public final static String REQUEST_TIME = "requesttime";

    public static final String APP_KEY = "appkey";
    public static final String ADDITION = "addition";
    public static final String VERSION = "version";
    public static final String APP_DEV_VERSION = "appdevversion";
    public static final String LOG_STAMP = "logstamp";
    public static final String EVENT_CODE = "eventcode";
    public static final String SPILT_CHAR = "_";

    /**
     * Written to the map for a missing addition and used as the stack trace when none is
     * requested; extractStringValueFromMap treats it as "no real default".
     */
    public static final String DEFAULT_STR = "-1";
    public static final int DEFAULT_INT = -1;
    public static final double DEFAULT_DOUBLE = -1;
    public static final float DEFAULT_FLOAT = -1;
    public static final long DEFAULT_LONG = -1;

    /**
     * Epoch milliseconds at construction, not at send time, so a record queued for a while still
     * reports when it was created.
     */
    private final long requestTime;

    private final int logstamp;

    private final String version;
    /**
     * Captured once in the constructor; convert and isOK use this copy, not a fresh getAppKey
     * call.
     */
    private String appKey;
    protected String addition;

    /**
     * Both stay 0 and "0" when reporting was disabled at construction.
     */
    protected long seqId;
    public String seqIdString;

    /**
     * "-1" when no trace was requested, and an empty string when reporting was disabled.
     */
    private final String stackTrace;

    /**
     * Merged first in convert, so viewNodeMap, appendMap and every fixed key override its entries.
     */
    public Map<String, String> extendedMap;
    public Map<String, String> appendMap;
    protected Map<String, String> viewNodeMap;

    private boolean isOmitted;

    public boolean isOmitted() {
        return isOmitted;
    }

    public void setOmitted(boolean omitted) {
        isOmitted = omitted;
    }

    /**
     * Keeps the given reference and returns this so it can be chained after construction.
     */
    public AbsLogInfo setViewNodeMap(Map<String, String> viewNodeMap) {
        this.viewNodeMap = viewNodeMap;
        return this;
    }

    /**
     * Accumulates entries across calls; on a duplicate key the later value wins, and a null or
     * empty argument is ignored.
     */
    public void appendMap(Map<String, String> appendMap) {

        if (NullUtils.isMapEmpty(appendMap)) {
            return;
        }

        // A null or empty current map is replaced by a fresh HashMap before merging, so the first
        // putAll never writes into a caller's map.
        if (NullUtils.isMapEmpty(this.appendMap)) {
            this.appendMap = new HashMap<>();
        }

        this.appendMap.putAll(appendMap);
    }

    @Override
    public Map<String, String> getAppendMap() {
        // Returns an immutable empty map instead of null so convert can merge it without a null
        // check.
        return NullUtils.isMapEmpty(this.appendMap) ? Collections.<String, String>emptyMap() : this.appendMap;
    }

    public AbsLogInfo() {
        this.appKey = getAppKey();
        this.logstamp = getLogStamp();
        this.version = getVersion();
        this.requestTime = System.currentTimeMillis();

        // When reporting is off, SeqIdManager and stack capture are skipped entirely and fixed
        // placeholders are used.
        if (LogReportUtils.isReportDisable()) {
            LogReportUtils.d(TAG,
                    "AbsLogInfo() not work",
                    "->",
                    "LogReportUtils.isReportDisable() return true!");

            this.seqId = 0;
            this.seqIdString = "0";
            this.stackTrace = "";

            return;
        }

        // Calls getAppKey() again instead of reading this.appKey, so both come from the same
        // override.
        this.seqId = SeqIdManager.getInstance().initSeqId(getAppKey());
        this.seqIdString = SeqIdManager.parseSeqId(this.seqId);
        this.stackTrace = extractStackTrace();
    }

    /**
     * The global stack-trace switch takes priority; otherwise a subclass opts in through
     * isNeedStackTrace. The trace is captured at construction, so it shows where the record was
     * created.
     */
    private String extractStackTrace() {

        if (LogReportUtils.isLogStackTraceEnable()) {
            return LogStringUtils.getStackTrace();
        }

        return isNeedStackTrace() ? LogStringUtils.getStackTrace() : DEFAULT_STR;
    }

    /**
     * Override to return true when a subclass wants stack traces without the global switch.
     */
    protected boolean isNeedStackTrace() {
        return false;
    }

    /**
     * Uses reflection to get the singleton through the static getsInstance and calls its
     * setSeqId(appKey, eventCode, seqIdString). Each of the four checked reflection failures is
     * only logged, never rethrown.
     */
    private void syncSeqIdToV1() {

        try {
            final Class<?> debugHelperClz = Class.forName("com.ju.lib.datareport.ReportDebugHelper");
            final Method getSingleInstance = debugHelperClz.getMethod("getsInstance");
            getSingleInstance.setAccessible(true);
            final Object debugHelperIns = getSingleInstance.invoke(null);

            Method setSeqId = debugHelperClz.getMethod("setSeqId",
                    String.class,   //appKey
                    String.class,   //eventCode
                    String.class);  //seqId

            setSeqId.setAccessible(true);
            setSeqId.invoke(debugHelperIns, getAppKey(), getEventCode(), seqIdString);

            LogReportUtils.writeLog(TAG,
                    "syncSeqIdToV1() success here!",
                    "->",
                    "seqIdString =",
                    seqIdString);

        } catch (ClassNotFoundException e) {
            LogReportUtils.writeLog(TAG,
                    "*** illegal_state ***",
                    "syncSeqIdToV1() fail",
                    "->",
                    "ClassNotFoundException =",
                    e);
        } catch (NoSuchMethodException e) {
            LogReportUtils.writeLog(TAG,
                    "*** illegal_state ***",
                    "syncSeqIdToV1() fail",
                    "->",
                    "NoSuchMethodException =",
                    e);
        } catch (IllegalAccessException e) {
            LogReportUtils.writeLog(TAG,
                    "*** illegal_state ***",
                    "syncSeqIdToV1() fail",
                    "->",
                    "IllegalAccessException =",
                    e);
        } catch (InvocationTargetException e) {
            LogReportUtils.writeLog(TAG,
                    "*** illegal_state ***",
                    "syncSeqIdToV1() fail",
                    "->",
                    "InvocationTargetException =",
                    e);
        }
    }

    /**
     * Mirrors syncSeqIdToV1 but calls unsetSeqId with the same three arguments; failures are
     * logged, not thrown.
     */
    private void removeSeqIdFromV1() {

        try {
            final Class<?> debugHelperClz = Class.forName("com.ju.lib.datareport.ReportDebugHelper");
            final Method getSingleInstance = debugHelperClz.getMethod("getsInstance");
            getSingleInstance.setAccessible(true);

            final Object debugHelperIns = getSingleInstance.invoke(null);

            Method unsetSeqId = debugHelperClz.getMethod("unsetSeqId",
                    String.class, // appKey
                    String.class, // eventCode
                    String.class);// seqId

            unsetSeqId.setAccessible(true);
            unsetSeqId.invoke(debugHelperIns, getAppKey(), getEventCode(), seqIdString);

            LogReportUtils.writeLog(TAG,
                    "removeSeqIdFromV1() success here!",
                    "->",
                    seqIdString);
        } catch (ClassNotFoundException e) {
            LogReportUtils.writeLog(TAG,
                    "*** illegal_state ***",
                    "removeSeqIdFromV1() fail",
                    "->",
                    "ClassNotFoundException =",
                    e);
        } catch (NoSuchMethodException e) {
            LogReportUtils.writeLog(TAG,
                    "*** illegal_state ***",
                    "removeSeqIdFromV1() fail",
                    "->",
                    "NoSuchMethodException =",
                    e);
        } catch (IllegalAccessException e) {
            LogReportUtils.writeLog(TAG,
                    "*** illegal_state ***",
                    "removeSeqIdFromV1() fail",
                    "->",
                    "IllegalAccessException =",
                    e);
        } catch (InvocationTargetException e) {
            LogReportUtils.writeLog(TAG,
                    "*** illegal_state ***",
                    "removeSeqIdFromV1() fail",
                    "->",
                    "InvocationTargetException =",
                    e);
        }
    }

    public final String getAddition() {
        return this.addition;
    }

    public final long getRequestTime() {
        return this.requestTime;
    }

    public long getSeqId() {
        return this.seqId;
    }

    /**
     * Every call first runs removeSeqIdFromV1, so reading the id through this getter has a side
     * effect. convert and toString read the field directly and avoid it.
     */
    public final String getSeqIdString() {

        removeSeqIdFromV1();

        return this.seqIdString;
    }

    public final String getStackTrace() {
        return this.stackTrace;
    }

    /**
     * Must pass ReportUtils.isEventCodeOK; convert splits it after the third character into
     * eventtype and eventpos.
     */
    public abstract String getEventCode();

    protected abstract String getAppDevVersion();

    @Override
    public Map<String, String> convert() {

        Map<String, String> jsonMap = new HashMap<>();

        if (!NullUtils.isMapEmpty(this.extendedMap)) {
            jsonMap.putAll(this.extendedMap);
        }

        if (!NullUtils.isMapEmpty(this.viewNodeMap)) {
            jsonMap.putAll(this.viewNodeMap);
        }

        Map<String, String> appendMap = getAppendMap();
        if (!NullUtils.isMapEmpty(appendMap)) {
            jsonMap.putAll(appendMap);
        }

        // appkey is left out instead of written empty; isOK rejects that case earlier.
        if (!NullUtils.isEmpty(this.appKey)) {
            jsonMap.put(APP_KEY, this.appKey);
        }

        jsonMap.put(ADDITION, NullUtils.isEmpty(this.addition) ? DEFAULT_STR : this.addition);
        // Calls getVersion() fresh, unlike isOK, which checks the value captured at construction.
        String version = getVersion();
        jsonMap.put(VERSION, NullUtils.isEmpty(version) ? "unknownVersion" : version);
        jsonMap.put(LOG_STAMP, LogStringUtils.intToStr(getLogStamp()));
        String appDevVersion = getAppDevVersion();
        jsonMap.put(APP_DEV_VERSION, NullUtils.isEmpty(appDevVersion) ? "unknownAppDevVersion" : appDevVersion);

        String eventCode = getEventCode();


        // Unlike isOK, this path throws directly, so convert should follow a successful isOK.
        if (!ReportUtils.isEventCodeOK(eventCode)) {
            throw new IllegalArgumentException("illegal eventCode ="
                    + (eventCode == null ? "" : eventCode));
        }

        jsonMap.put(EVENT_CODE, eventCode);
        // For example, event code "200100" gives eventtype "200" and eventpos "100".
        jsonMap.put(EVENT_TYPE, eventCode.substring(0, 3));
        jsonMap.put(EVENT_POS, eventCode.substring(3));
        jsonMap.put(REQUEST_TIME, String.valueOf(this.requestTime));

        // A fixed literal sent with every record.
        jsonMap.put(LOG_SDK_VERSION, "2.0_0.1.90.7-1.0.0");

        // 将进程的一些信息加入到其中
        jsonMap.put(PROCESS_NAME, SystemUtils.getCurrentProcessName(LogReporter.getInstance().getContext()));
        // The process name needs the Context held by LogReporter, while the id needs none.
        jsonMap.put(PROCESS_ID, SystemUtils.getCurrentProcessId());

        // Reads the field, not getSeqIdString(), so converting does not trigger the unset call.
        jsonMap.put(SEQ_ID, this.seqIdString);
        jsonMap.put(LOG_STACK_TRACE, this.stackTrace);

        return jsonMap;
    }

    @Override
    public boolean isOK() {
        if (LogReportUtils.isReportDisable()) {
            LogReportUtils.d(TAG, "isOK() return false",
                    "->",
                    "LogReportUtils.isReportDisable() return true!");

            return false;
        }

        String eventCode = getEventCode();

        if (!ReportUtils.isEventCodeOK(eventCode)) {
            LogReportUtils.throwIllegalArgumentException(TAG,
                    "eventCode=" + eventCode + " is illegal!");
            return false;
        }

        // Checks the values captured in the constructor, not fresh getter results.
        if (NullUtils.isEmpty(this.appKey)) {
            LogReportUtils.throwIllegalArgumentException(TAG,
                    "appKey is required!");
            return false;
        }

        if (NullUtils.isEmpty(this.version)) {
            LogReportUtils.throwIllegalArgumentException(TAG,
                    "version is required!");
            return false;
        }

        return true;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append(this.TAG)
                .append("= {")
                .append("appKey = ")
                .append(appKey == null ? "null" : appKey)

                .append(",eventCode = ")
                .append(getEventCode() == null ? "null" : getEventCode())

                .append(",addition = ")
                .append(addition == null ? "null" : addition)

                .append(",requestTime = ")
                .append(this.requestTime)

                .append(",seqId = ")
                .append(this.seqIdString == null ? "null" : this.seqIdString)

                .append(",version = ")
                .append(this.version == null ? "null" : this.version)

                .append('}');

        return sb.toString();
    }

    /**
     * An empty viewNodeMap prints as "null", the same as a null map.
     */
    public String getViewNodeMapInfo() {
        StringBuilder sb = new StringBuilder();

        sb.append("appKey = ")
                .append(appKey == null ? "null" : appKey)

                .append(",eventCode = ")
                .append(getEventCode() == null ? "null" : getEventCode())

                .append(",viewNodeMap = ")
                .append(NullUtils.isMapEmpty(this.viewNodeMap) ? "null" : this.viewNodeMap);

        return sb.toString();
    }

    public abstract int getLogStamp();

    public abstract String getVersion();

    public abstract boolean withViewNodeInfo();

    /**
     * Writes the record to the error log only when reporting is on and ReportUtils.isOK accepts
     * it; it uses a fixed tag because the method is static.
     */
    protected static void collectErrorParamsMsg(ErrorLogInfo errorLogInfo) {

        final String TAG = "AbsLogInfo";

        if (LogReportUtils.isReportDisable()) {

            LogReportUtils.d(TAG, "*** illegal_state ***",
                    "collectErrorParamsMsg() fail",
                    "->",
                    "LogReportUtils.isReportDisable() return true!");

            return;
        }

        if (!ReportUtils.isOK(errorLogInfo)) {
            LogReportUtils.d(TAG, "*** illegal_state ***",
                    "collectErrorParamsMsg() fail -> error errorLogInfo!");
            return;
        }

        LogReportUtils.writeErrorLog(TAG, "collectErrorParamsMsg()", "->", "errorLogInfo =", errorLogInfo);
    }

    /**
     * When reporting is disabled it returns 0, not defaultVar. A null or empty map or key, or an
     * absent key, yields defaultVar; only the absent key is logged as an error. Otherwise the
     * value's toString is parsed, so Integer 5 and String "5" both give 5.
     */
    protected static Integer extractIntValueFromMap(String TAG, Map<?, ?> map, String key, Integer defaultVar) {

        TAG = NullUtils.isEmpty(TAG) ? "AbsLogInfo" : TAG;

        if (LogReportUtils.isReportDisable()) {
            LogReportUtils.d(TAG,
                    "extractIntValueFromMap() fail",
                    "->",
                    "LogReportUtils.isReportDisable() return true!");
            return 0;
        }

        if (NullUtils.isMapEmpty(map)
                || NullUtils.isEmpty(key)) {

            return defaultVar;
        }

        final String logExceptionTag = NullUtils.isEmpty(TAG) ? "AbsLogInfo" : TAG;
        Object valWrapper = map.get(key);


        if (valWrapper == null) {
            LogReportUtils.e(logExceptionTag,
                    "extractIntValueFromMap()",
                    "->",
                    "can not get",
                    key,
                    "in map!");

            return defaultVar;
        }

        final String val = valWrapper.toString();
        return LogStringUtils.strToIntWrapper(val, defaultVar);
    }

    /**
     * Same flow as the int variant, returning 0L when reporting is disabled and parsing through
     * strToLongWrapper.
     */
    protected static Long extractLongValueFromMap(String TAG, Map<?, ?> map, String key, Long defaultVar) {

        TAG = NullUtils.isEmpty(TAG) ? "AbsLogInfo" : TAG;

        if (LogReportUtils.isReportDisable()) {
            LogReportUtils.d(TAG,
                    "extractLongValueFromMap() fail",
                    "->",
                    "LogReportUtils.isReportDisable() return true!");
            return 0L;
        }

        if (NullUtils.isMapEmpty(map)
                || NullUtils.isEmpty(key)) {

            return defaultVar;
        }

        final String logExceptionTag = NullUtils.isEmpty(TAG) ? "AbsLogInfo" : TAG;
        Object valWrapper = map.get(key);


        if (valWrapper == null) {
            LogReportUtils.e(logExceptionTag,
                    "extractLongValueFromMap()",
                    "->",
                    "can not get",
                    key,
                    "from map!");

            return defaultVar;
        }

        final String val = valWrapper.toString();
        return LogStringUtils.strToLongWrapper(val, defaultVar);
    }

    /**
     * Same flow as the int variant, except that an absent key returns defaultVar without logging.
     */
    protected static Float extractFloatValueFromMap(String TAG, Map<?, ?> map, String key, Float defaultVar) {

        TAG = NullUtils.isEmpty(TAG) ? "AbsLogInfo" : TAG;

        if (LogReportUtils.isReportDisable()) {
            LogReportUtils.d(TAG,
                    "extractFloatValueFromMap() fail",
                    "->",
                    "LogReportUtils.isReportDisable() return true!");
            return 0F;
        }

        if (NullUtils.isMapEmpty(map)
                || NullUtils.isEmpty(key)) {

            return defaultVar;
        }

        Object valWrapper = map.get(key);

        if (valWrapper == null) {
            return defaultVar;
        }

        final String val = valWrapper.toString();
        return LogStringUtils.strToFloatWrapper(val, defaultVar);
    }

    /**
     * Same flow as the float variant, returning 0D when reporting is disabled.
     */
    protected static Double extractDoubleValueFromMap(String TAG, Map<?, ?> map, String key, Double defaultVar) {
        TAG = NullUtils.isEmpty(TAG) ? "AbsLogInfo" : TAG;

        if (LogReportUtils.isReportDisable()) {
            LogReportUtils.d(TAG,
                    "extractDoubleValueFromMap() fail",
                    "->",
                    "LogReportUtils.isReportDisable() return true!");
            return 0D;
        }

        if (NullUtils.isMapEmpty(map)
                || NullUtils.isEmpty(key)) {

            return defaultVar;
        }

        Object valWrapper = map.get(key);

        if (valWrapper == null) {
            return defaultVar;
        }

        final String val = valWrapper.toString();
        return LogStringUtils.strToDoubleWrapper(val, defaultVar);
    }

    /**
     * When reporting is disabled it returns "", not defaultVar.
     */
    protected static String extractStringValueFromMap(String TAG, Map<?, ?> map, String key, String defaultVar) {

        TAG = NullUtils.isEmpty(TAG) ? "AbsLogInfo" : TAG;

        if (LogReportUtils.isReportDisable()) {
            LogReportUtils.d(TAG,
                    "extractStringValueFromMap() fail",
                    "->",
                    "LogReportUtils.isReportDisable() return true!");

            return "";
        }

        // A non-empty default other than "-1" wins outright and the map is never read. For
        // example, a default of "abc" is returned even if the map holds the key. The map is
        // consulted only for a null, empty or "-1" default.
        if (!NullUtils.isEmpty(defaultVar)
                && !DEFAULT_STR.equals(defaultVar)) {

            return defaultVar;
        }

        if (NullUtils.isMapEmpty(map)
                || NullUtils.isEmpty(key)) {

            return defaultVar;
        }

        Object valWrapper = map.get(key);

        if (valWrapper == null) {
            return defaultVar;
        }

        // Returns the raw toString with no trimming or parsing.
        return valWrapper.toString();
    }
}
