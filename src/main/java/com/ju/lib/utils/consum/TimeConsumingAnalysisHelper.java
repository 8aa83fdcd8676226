/*
 * Logs timing and message lines through android.util.Log, each gated by a LogType compared against
 * one static level set by setLogLevel. Duration methods read the elapsed-realtime clock, log the
 * time since a stamp the caller supplies and return the new stamp, so callers chain calls to time
 * consecutive steps. A pair of static stamps times app startup steps and the startup total. Debug
 * records, kept per tag in a cache, gather step durations between startRecordForDebug and
 * printDurationForDebug, which logs them as one block and drops the record.
 */
package com.ju.lib.utils.consum;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ju.lib.utils.base.JuLruCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 耗时分析工具类
 */
public class TimeConsumingAnalysisHelper {

    private static final String TAG = "TimeConsumingAnalysis";

    /**
     * Per-tag debug records: startRecordForDebug creates them, tagDurationForDebug extends them
     * and printDurationForDebug removes them.
     */
    private static JuLruCache<String, Record> recordJuLruCache = new JuLruCache<>(1024);
    /**
     * Current threshold; with the default One, only level-One lines print.
     */
    private static LogType sLogType = LogType.One;

    public static void setLogLevel(LogType logType) {
        // A DEBUG-loggable tag forces the most detailed level, Four, and ignores the argument;
        // otherwise a null argument leaves the level unchanged. The warning shows the argument,
        // not the level in effect.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            sLogType = LogType.Four;
        } else {
            if (logType != null) {
                sLogType = logType;
            }
        }
        Log.w(TAG, "setLogLevel = " + logType);
    }

    public static LogType getLogType() {
        return sLogType;
    }

    private static boolean isPrint(LogType logType) {
        // Lower codes print at more settings: at level Two, One and Two print while Three and Four
        // are skipped.
        return logType.getLevel() <= sLogType.getLevel();
    }

    public static long createStartStamp() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Stamp of the previous startup step; each printStartupDuration measures from it and moves it
     * forward.
     */
    private static long sStartupStamp;
    /**
     * Startup start, set by startupRecordStart and used for the running and total startup times.
     */
    private static long sStartupStampAll;

    public static void startupRecordStart() {
        sStartupStampAll = sStartupStamp = createStartStamp();
    }

    public static long getStartupStampAll() {
        return sStartupStampAll;
    }

    public static void printStartupDuration(String logTag, Object... objects) {
        // Logs the time since the last step with a prefix giving the ms since startup start, then
        // moves the step stamp on. E.g. start at 1000, previous step at 1200, now 1500: the prefix
        // shows 500ms and the duration is 300ms.
        sStartupStamp = printDuration(LogType.One, logTag, sStartupStamp, createObjects("应用启动已经耗时：" + (SystemClock.elapsedRealtime() - sStartupStampAll) + "ms", objects));
    }

    public static void printStartupAllDuration(String logTag) {
        printDuration(LogType.One, logTag, sStartupStampAll, "应用启动总耗时：");
    }

    public static long printDuration(String logTag, long startStamp, Object... objects) {
        return printDuration(LogType.One, logTag, startStamp, objects);
    }

    public static long printDetailDuration(String logTag, long startStamp, Object... objects) {
        return printDuration(LogType.Two, logTag, startStamp, objects);
    }

    /**
     * Returns the current stamp even when the level is filtered out, so chained timing stays
     * correct whether or not anything is logged.
     */
    public static long printDuration(LogType logType, String logTag, long startStamp, Object... objects) {
        long nextStamp = SystemClock.elapsedRealtime();
        if (!isPrint(logType)){
            return nextStamp;
        }
        log(logType, getDurationContent(logTag, nextStamp - startStamp, objects));
        return nextStamp;
    }

    public static void printMessage(String logTag, Object... objects) {
        printMessage(LogType.One, logTag, objects);
    }

    public static void printDetailMessage(String logTag, Object... objects) {
        printMessage(LogType.Two, logTag, objects);
    }
    public static void printMessage(LogType logType, String logTag, Object... objects) {
        if (!isPrint(logType)) {
            return;
        }
        log(logType, getContent(logTag, objects));
    }

    public static void printMessageForDebug(String logTag, Object... objects) {
        LogType logType = LogType.Four;
        if (!isPrint(logType)) {
            return;
        }
        log(logType, getContent(logTag, objects));
    }

    /**
     * Acts only at level Four and for a non-empty tag. Starting a tag that is already recorded
     * keeps its first stamp. The check is repeated under the cache lock so two threads create one
     * record.
     */
    public static void startRecordForDebug(String logLogTag) {
        if (!isPrint(LogType.Four)) {
            return;
        }
        if (TextUtils.isEmpty(logLogTag)) {
            return;
        }
        Record record = recordJuLruCache.getData(logLogTag);
        if (record == null) {
            synchronized (recordJuLruCache) {
                if (recordJuLruCache.getData(logLogTag) == null) {
                    recordJuLruCache.putData(logLogTag, new Record(SystemClock.elapsedRealtime()));
                }
            }
        }
    }

    /**
     * Each call stores the time since the previous tag call, or since the start, and then moves
     * the start stamp. E.g. a start at 100 and tags at 130 and 180 give entries of 30ms and 50ms.
     */
    public static void tagDurationForDebug(String logLogTag, Object... objects) {
        LogType logType = LogType.Four;
        if (!isPrint(logType)) {
            return;
        }
        Record record = recordJuLruCache.getData(logLogTag);
        if (record == null) {
            log(logType, "tagDurationForDebug(), not process startRecordForDebug" + "(" + logLogTag + ")");
            return;
        }
        synchronized (record) {
            long nextStamp = SystemClock.elapsedRealtime();
            record.add(create((nextStamp - record.startStamp), objects));
            record.updateStartStamp(nextStamp);
        }
    }

    /**
     * Copies the varargs into a list; null varargs give a null list, which the print loop skips.
     */
    private static Record.ConsumeEntity create(long duration, Object... objects) {
        List<Object> list = null;
        if (objects != null) {
            list = new ArrayList<>();
            for (int i = 0; i < objects.length; i++) {
                list.add(objects[i]);
            }
        }
        return new Record.ConsumeEntity(duration, list);
    }

    public static void printDurationForDebug(String logLogTag) {
        LogType logType = LogType.Four;
        if (!isPrint(logType)) {
            return;
        }
        // Removing the record makes a tag's entries print once; later calls report the tag as not
        // started until it is started again.
        Record record = recordJuLruCache.removeData(logLogTag);
        if (record == null) {
            log(logType, "printDurationForDebug(), not process startRecordForDebug" + "(" + logLogTag + ")");
            return;
        }
        StringBuffer stringBuffer = new StringBuffer();
        // Output is the tag line, then one line per entry with its objects separated by spaces and
        // then its duration.
        stringBuffer.append(logLogTag).append(":\n");
        synchronized (record.list) {
            for (Record.ConsumeEntity consumeEntity : record.list) {
                if (consumeEntity.list != null) {
                    for (Object itemObject : consumeEntity.list) {
                        stringBuffer.append(itemObject).append(" ");
                    }
                }
                stringBuffer.append("duration = ").append(consumeEntity.duration).append("ms").append("\n");
            }
        }
        log(logType, stringBuffer.toString());
    }

    private static void log(LogType logType, String content) {
        StringBuffer stringBuffer = new StringBuffer();
        // Puts the level's marker text first, e.g. Two gives "T_C_A_2 : ...".
        stringBuffer.append(logType.toString()).append(" : ").append(content);
        Log.i(TAG, stringBuffer.toString());
    }

    private static String getContent(String logContent, Object... objects) {
        return getContentBuffer(logContent, objects).toString();
    }

    private static String getDurationContent(String logContent, long duration, Object... objects) {
        StringBuffer stringBuffer = getContentBuffer(logContent, objects);
        stringBuffer.append(" duration = ").append(duration).append("ms");
        return stringBuffer.toString();
    }

    private static StringBuffer getContentBuffer(String logContent, Object... objects) {
        StringBuffer stringBuffer = new StringBuffer();
        // The label is always written, so a null label shows as "null, ". E.g. ("load", 1, "x")
        // builds "load, 1, x, " with a trailing separator.
        stringBuffer.append(logContent).append(", ");
        if (objects != null) {
            for (int i = 0; i < objects.length; i++) {
                stringBuffer.append(objects[i]).append(", ");
            }
        }
        return stringBuffer;
    }

    /**
     * Puts first ahead of the varargs: ("a", "b", "c") gives [a, b, c], and null varargs give [a].
     */
    private static Object[] createObjects(Object first, Object... objects) {
        int num = objects == null ? 0 : objects.length;
        Object[] objs = new Object[num + 1];
        objs[0] = first;
        if (objs.length > 1) {
            for (int i = 1; i < objs.length; i++) {
                objs[i] = objects[i - 1];
            }
        }
        return objs;
    }

    public enum LogType {
        One(1, "T_C_A_1"), Two(2, "T_C_A_2"), Three(3, "T_C_A_3"), Four(4, "T_C_A_4");
        int code;
        /**
         * Marker text returned by toString and placed at the start of each log line.
         */
        String msg;

        LogType(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        @Override
        public String toString() {
            return msg;
        }

        public int getLevel() {
            return code;
        }
    }
}
