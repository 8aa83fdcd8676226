/*
 * Logs timing and message lines gated by level, as the first helper does, and copies them to file
 * when a system property is set. It also reports segment starts and ends to an IRunProbe set by
 * init. init can hook the main looper's message logging so that each dispatched message becomes a
 * probe segment. Startup chains static stamps through startup checkpoints. Analysis keeps one open
 * segment per tag in a map and closes it on the next check. DebugAnalysis does the same for the
 * probe and also builds a per-tag Record in a shared cache, which print logs as one block. All
 * share sLogType and sRunProbe, so init and setLogLevel come first.
 */
package com.ju.lib.utils.consum;

import android.os.Looper;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;
import android.util.Printer;

import com.ju.lib.utils.base.IRunProbe;
import com.ju.lib.utils.base.JuLruCache;
import com.ju.lib.utils.debug.AbsDebugHelper;
import com.ju.lib.utils.log.LogUtil;
import com.ju.lib.utils.reflect.ReflectUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Function: 耗时分析工具类
 */
public class TimeConsumingAnalysisHelperV2 {

    private static final String TAG = "TimeConsumingAnalysisV2";

    /**
     * Per-tag records built by DebugAnalysis.tag and removed by DebugAnalysis.print.
     */
    private static JuLruCache<String, Record> sRecordJuLruCache = new JuLruCache<>(1024);
    private static LogType sLogType = LogType.One;
    /**
     * Set by init from the system property.
     */
    private static boolean sIsLogWriteToFile;
    /**
     * Printer that the hook passes each line to before probing.
     */
    private static Printer sOriginPrinter;
    /**
     * Last hook installed by init.
     */
    private static Printer sHookPrinter;
    /**
     * Receives onStart and onEnd from the looper hook, Analysis and DebugAnalysis; when it is
     * null, those calls are skipped.
     */
    private static IRunProbe sRunProbe;

    /**
     * sRunProbe and the file flag are set before the early returns, so a call with isMessageLog
     * false or a null probe still updates both but installs no hook.
     */
    public static void init(IRunProbe runProbe, boolean isMessageLog) {
        sRunProbe = runProbe;
        // Any non-empty value of this property also copies each log line to file through
        // LogUtil.toFile.
        String values = SystemProperties.get("persist.startup.TCA", "");
        sIsLogWriteToFile = !TextUtils.isEmpty(values);
        if (!isMessageLog) {
            return;
        }
        if (runProbe == null) {
            return;
        }
        // Word position, default 4, used to pick fields out of each dispatch line.
        int index = new LooperIndexDebugHelper().getConfigureValue();
        try {
            // Keeps any printer already set on the main looper so it still receives every line. If
            // reflection fails this stays null and only the probe sees the lines. A hook from an
            // earlier init is not kept, as it forwards to sOriginPrinter itself.
            Printer printer = (Printer) ReflectUtil.
                    getFieldObject(Looper.class, "mLogging", Looper.getMainLooper());
            if (printer != sHookPrinter) {
                sOriginPrinter = printer;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each line goes to the kept printer if there is one. Null lines stop there. Dispatch
        // lines then start a probe segment, and finish lines end one with the raw line as content.
        Looper.getMainLooper().setMessageLogging(sHookPrinter = new Printer() {
            private static final String LOOPER_PRINT_START = ">>>>> Dispatching to";
            private static final String LOOPER_PRINT_END = "<<<<< Finished to";

            @Override
            public void println(String x) {
                if (sOriginPrinter != null) {
                    sOriginPrinter.println(x);
                }
                String content = x;
                if (x == null) {
                    return;
                }
                if (x.contains(LOOPER_PRINT_START)) {
                    try {
                        // Splits on single spaces and reads word i and word i+2, where i is the
                        // index. Word i+2 loses its colons and everything from the first '@'. If
                        // that leaves "null", the key is word i, else the cleaned word, each
                        // followed by the last word. E.g. words w0..w7, index 4 and w6 "null:"
                        // give w4 + w7.
                        String[] strings = x.split(" ");
                        String lastIndexString = strings[strings.length - 1];
                        String loopIndexString = strings[index];
                        String targetString = strings[index + 2].replace(":", "").split("@")[0];
                        if (targetString.equals("null")) {
                            content = loopIndexString + lastIndexString;
                        } else {
                            content = targetString + lastIndexString;
                        }

                    } catch (Exception e) {
                        // A short line or a bad index throws above, and the raw line is kept as
                        // content, so onStart still runs.
                        e.printStackTrace();
                    }
                    sRunProbe.onStart(content);
                } else if (x.contains(LOOPER_PRINT_END)) {
                    sRunProbe.onEnd(content);
                }
            }
        });
    }

    public static void setLogLevel(LogType logType) {
        // A DEBUG-loggable tag forces level Four. A null argument keeps the current level, which
        // is what the warning then shows.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            sLogType = LogType.Four;
        } else {
            if (logType != null) {
                sLogType = logType;
            }
        }
        Log.w(TAG, "setLogLevel = " + sLogType);
    }

    public static LogType getLogType() {
        return sLogType;
    }

    /**
     * Returns the current stamp even when filtered out, so Startup can chain its step stamp.
     */
    private static long printDuration(LogType logType, String logTag, long startStamp) {
        long nextStamp = SystemClock.elapsedRealtime();
        if (!isPrint(logType)) {
            return nextStamp;
        }
        log(logType, getDurationContent(logTag, nextStamp - startStamp));
        return nextStamp;
    }

    public static void printMessage(LogType logType, String logTag, Object... objects) {
        // A null type, an empty tag or null varargs log nothing.
        if (logType == null || TextUtils.isEmpty(logTag) || objects == null) {
            return;
        }
        if (!isPrint(logType)) {
            return;
        }
        log(logType, getContent(logTag, objects));
    }

    public static void printMessage(String logTag, Object... objects) {
        printMessage(LogType.One, logTag, objects);
    }

    public static void printDetailMessage(String logTag, Object... objects) {
        printMessage(LogType.Two, logTag, objects);
    }

    private static void log(LogType logType, String content) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(logType.toString()).append(" : ").append(content);
        Log.i(TAG, stringBuffer.toString());
        if (sIsLogWriteToFile) {
            LogUtil.toFile(TAG, stringBuffer.toString());
        }
    }

    private static String getContent(String logContent, Object... objects) {
        return getContentBuffer(logContent, objects).toString();
    }

    private static String getDurationContent(String logContent, long duration, Object... objects) {
        StringBuffer stringBuffer = getContentBuffer(logContent, objects);
        stringBuffer.append(" duration = ").append(duration).append("ms");
        return stringBuffer.toString();
    }

    /**
     * Label then duration with no separator, e.g. "load, a,  duration = 150ms" when the label
     * already ends in a comma.
     */
    private static String getDurationContent(String logContent, long duration) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(logContent).append(" duration = ").append(duration).append("ms");
        return stringBuffer.toString();
    }

    private static StringBuffer getContentBuffer(String logContent, Object... objects) {
        StringBuffer stringBuffer = new StringBuffer();
        // An empty or null label is dropped, so getContent(null, objs) gives just the objects.
        if (!TextUtils.isEmpty(logContent)) {
            stringBuffer.append(logContent).append(", ");
        }
        if (objects != null) {
            for (int i = 0; i < objects.length; i++) {
                stringBuffer.append(objects[i]).append(", ");
            }
        }
        return stringBuffer;
    }

    /**
     * Lower codes print at more settings: at level Two, One and Two print while Three and Four are
     * skipped.
     */
    private static boolean isPrint(LogType logType) {
        return logType.getLevel() <= sLogType.getLevel();
    }

    /**
     * Supplies the word position for the looper hook under the non-persistent name "LoopIndex",
     * with 4 as the default.
     */
    private static class LooperIndexDebugHelper extends AbsDebugHelper<Integer> {

        private static final int DEFAULT_INDEX = 4;

        @Override
        protected String systemPropertyName() {
            return "LoopIndex";
        }

        @Override
        protected boolean isPersist() {
            return false;
        }

        @Override
        protected String getDefaultValue() {
            return String.valueOf(DEFAULT_INDEX);
        }

        @Override
        protected Integer getConfigureValueImp(String value) {
            // An unparseable value prints a stack trace and gives 4.
            int index = DEFAULT_INDEX;
            try {
                index = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return index;
        }
    }

    /**
     * Times app startup through a chain of checkpoints plus three timestamps that only the first
     * call sets; 0 means a timestamp is not saved yet.
     */
    public static class Startup {

        private static long sAppStartTS;
        private static long sAppEndTS;
        private static long sFirstFocusTS;
        private static final LogType STARTUP_TYPE = LogType.One;
        private static long sStartupStamp;
        private static long sStartupStampAll;
        private static String sLastTag;
        private static String sLastMsg;

        public static void saveAppStartTS() {
            // Only the first call sets the stamp; later calls keep it.
            if (sAppStartTS != 0L) {
                return;
            }
            sAppStartTS = SystemClock.elapsedRealtime();
        }

        public static long getAppStartTS() {
            return sAppStartTS;
        }

        public static void saveAppEndTS() {
            if (sAppEndTS != 0L) {
                return;
            }
            sAppEndTS = SystemClock.elapsedRealtime();
        }

        public static long getAppEndTS() {
            return sAppEndTS;
        }

        public static void saveFirstFocusTS() {
            if (sFirstFocusTS != 0L) {
                return;
            }
            sFirstFocusTS = SystemClock.elapsedRealtime();
        }

        public static long getFirstFocusTS() {
            return sFirstFocusTS;
        }

        public static long getStartupStampAll() {
            return sStartupStampAll;
        }

        /**
         * The first call only stores the tag, its message and both stamps. Each later call logs
         * the previous checkpoint with the ms since the first call and the time since the previous
         * checkpoint, then stores the new checkpoint. E.g. check A at 1000 and B at 1300 logs A
         * with 300ms elapsed and a duration of 300ms.
         */
        public static void check(String logTag, Object... objects) {
            if (TextUtils.isEmpty(logTag) || objects == null) {
                return;
            }
            if (sLastTag == null) {
                sLastTag = logTag;
                sLastMsg = getContent(null, objects);
                sStartupStampAll = sStartupStamp = SystemClock.elapsedRealtime();
                return;
            }
            // The stamp printDuration returns becomes the start of the next segment.
            sStartupStamp = printDuration(STARTUP_TYPE, getContent(sLastTag, createObjects("应用启动已经耗时：" + (SystemClock.elapsedRealtime() - sStartupStampAll) + "ms", sLastMsg)), sStartupStamp);
            sLastTag = logTag;
            sLastMsg = getContent(null, objects);
        }

        /**
         * Logs the pending checkpoint and the total since the first check, then clears sLastTag so
         * the next check starts a new chain. E.g. after B at 1300, end at 1500 logs B with 200ms
         * and a total of 500ms.
         */
        public static void end(String logTag) {
            if (TextUtils.isEmpty(logTag)) {
                return;
            }
            // Without an earlier check there is nothing to close.
            if (sLastTag == null) {
                return;
            }
            printDuration(STARTUP_TYPE, getContent(sLastTag, createObjects("应用启动已经耗时：" + (SystemClock.elapsedRealtime() - sStartupStampAll) + "ms", sLastMsg)), sStartupStamp);
            printDuration(STARTUP_TYPE, getContent(logTag, "应用启动总耗时："), sStartupStampAll);
            sLastTag = null;
        }

        /**
         * Puts the first value ahead of the rest; a null rest gives a one-element array.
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
    }

    /**
     * Times consecutive segments per tag: each check closes the tag's open segment and opens the
     * next, and end closes it and forgets the tag.
     */
    public static class Analysis {

        /**
         * Open segment per tag; end removes the entry.
         */
        private static Map<String, ProbeCheckPoint> sMonitorPoints = new ConcurrentHashMap<>();

        public static void check(String logTag, Object... objects) {
            check(LogType.One, logTag, false, objects);
        }

        public static void checkDetail(String logTag, Object... objects) {
            check(LogType.Two, logTag, false, objects);
        }

        public static void end(String logTag) {
            // An empty string as objects passes the null check in check.
            check(LogType.One, logTag, true, "");
        }

        private static void check(LogType logType, String logTag, boolean isEnd, Object... objects) {
            if (TextUtils.isEmpty(logTag) || objects == null) {
                return;
            }
            // E.g. check("load","a") at 100 opens "load, a, ". checkDetail("load","b") at 250 logs
            // that content with 150ms at level One, calls onEnd, then opens "load, b, " at level
            // Two.
            ProbeCheckPoint probeCheckPoint = sMonitorPoints.get(logTag);
            if (isEnd) {
                if (probeCheckPoint == null) {
                    return;
                }
                // Logs at the level the segment was opened with.
                TimeConsumingAnalysisHelperV2.printDuration(probeCheckPoint.logType, probeCheckPoint.lastContent, probeCheckPoint.lastStamp);
                if (sRunProbe != null) {
                    sRunProbe.onEnd(probeCheckPoint.lastContent);
                }
                // Removing the point lets the next check open a fresh segment.
                sMonitorPoints.remove(logTag);
            } else {
                String currentContent = TimeConsumingAnalysisHelperV2.getContent(logTag, objects);
                if (probeCheckPoint == null) {
                    // Checked again under the lock so concurrent first checks create one point and
                    // call onStart once.
                    synchronized (sMonitorPoints) {
                        if (sMonitorPoints.get(logTag) == null) {
                            probeCheckPoint = new ProbeCheckPoint();
                            probeCheckPoint.logType = logType;
                            probeCheckPoint.lastContent = currentContent;
                            probeCheckPoint.lastStamp = SystemClock.elapsedRealtime();
                            sMonitorPoints.put(logTag, probeCheckPoint);
                            if (sRunProbe != null) {
                                sRunProbe.onStart(probeCheckPoint.lastContent);
                            }
                        }
                    }
                } else {
                    TimeConsumingAnalysisHelperV2.printDuration(probeCheckPoint.logType, probeCheckPoint.lastContent, probeCheckPoint.lastStamp);
                    if (sRunProbe != null) {
                        sRunProbe.onEnd(probeCheckPoint.lastContent);
                    }
                    probeCheckPoint.logType = logType;
                    probeCheckPoint.lastContent = currentContent;
                    probeCheckPoint.lastStamp = SystemClock.elapsedRealtime();
                    if (sRunProbe != null) {
                        sRunProbe.onStart(probeCheckPoint.lastContent);
                    }
                }
            }
        }
    }

    /**
     * Per-tag step timing for debugging: probe segments whenever a probe is set, and a Record of
     * step durations only at level Four.
     */
    public static class DebugAnalysis {

        private static final LogType DEBUG_TYPE = LogType.Four;
        private static Map<String, ProbeCheckPoint> sMonitorPoints = new ConcurrentHashMap<>();

        /**
         * The probe part runs at any level; the record part runs only when level Four prints.
         */
        public static void tag(String logTag, Object... objects) {
            if (TextUtils.isEmpty(logTag) || objects == null) {
                return;
            }

            if (sRunProbe != null) {
                ProbeCheckPoint probeCheckPoint = sMonitorPoints.get(logTag);
                String logContent = getContent(logTag, objects);
                if (probeCheckPoint == null) {
                    synchronized (sMonitorPoints) {
                        if (sMonitorPoints.get(logTag) == null) {
                            // Points here carry only content; no stamp or level is kept.
                            probeCheckPoint = new ProbeCheckPoint();
                            probeCheckPoint.lastContent = logContent;
                            sMonitorPoints.put(logTag, probeCheckPoint);
                            sRunProbe.onStart(probeCheckPoint.lastContent);
                        }
                    }
                } else {
                    sRunProbe.onEnd(probeCheckPoint.lastContent);
                    probeCheckPoint.lastContent = logContent;
                    sRunProbe.onStart(probeCheckPoint.lastContent);
                }
            }

            if (!isPrint(DEBUG_TYPE)) {
                return;
            }
            Record record = sRecordJuLruCache.getData(logTag);
            if (record == null) {
                synchronized (sRecordJuLruCache) {
                    if (sRecordJuLruCache.getData(logTag) == null) {
                        // A new record starts with its first entry at duration 0, which the next
                        // tag or print fills in. E.g. tag("x","a") at 100, tag("x","b") at 160 and
                        // print at 200 give a = 60ms and b = 40ms.
                        record = new Record(SystemClock.elapsedRealtime());
                        record.add(create(objects));
                        sRecordJuLruCache.putData(logTag, record);
                    }
                }
            } else {
                long nextStamp = SystemClock.elapsedRealtime();
                // Closing the last entry must read the old start stamp, so it comes before addNext
                // moves that stamp.
                updateLast(record, nextStamp);
                addNext(record, nextStamp, objects);
            }
        }

        public static void print(String logTag) {
            if (TextUtils.isEmpty(logTag)) {
                return;
            }

            if (sRunProbe != null) {
                ProbeCheckPoint probeCheckPoint = sMonitorPoints.get(logTag);
                // With a probe set and no open point, this returns before the record part and
                // leaves the record in the cache.
                if (probeCheckPoint == null) {
                    Log.e(TAG, "point( " + logTag + " ) is null");
                    return;
                }
                sRunProbe.onEnd(probeCheckPoint.lastContent);
                sMonitorPoints.remove(logTag);
            }

            LogType logType = DEBUG_TYPE;
            if (!isPrint(logType)) {
                return;
            }
            Record record = sRecordJuLruCache.removeData(logTag);
            if (record == null) {
                log(logType, "printDurationForDebug(), not process startRecordForDebug" + "(" + logTag + ")");
                return;
            }
            // Closes the final entry at the time of print.
            updateLast(record, SystemClock.elapsedRealtime());
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(logTag).append(":\n");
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

        public static void printMessage(String logLogTag, Object... objects) {
            if (TextUtils.isEmpty(logLogTag) || objects == null) {
                return;
            }
            LogType logType = DEBUG_TYPE;
            if (!isPrint(logType)) {
                return;
            }
            log(logType, getContent(logLogTag, objects));
        }

        /**
         * Duration starts at 0; updateLast sets it later.
         */
        private static Record.ConsumeEntity create(Object... objects) {
            List<Object> list = null;
            if (objects != null) {
                list = new ArrayList<>();
                for (int i = 0; i < objects.length; i++) {
                    list.add(objects[i]);
                }
            }
            return new Record.ConsumeEntity(0, list);
        }

        /**
         * Sets the newest entry's duration to the time since the record's start stamp; an empty
         * list is left alone.
         */
        private static void updateLast(Record record, long nextStamp) {
            if (record == null) {
                return;
            }
            if (record.list == null || record.list.size() == 0) {
                return;
            }
            Record.ConsumeEntity consumeEntity = record.list.get(record.list.size() - 1);
            consumeEntity.duration = nextStamp - record.startStamp;
        }

        /**
         * Appends the new step, then moves the start stamp to when that step began.
         */
        private static void addNext(Record record, long nextStamp, Object... objects) {
            record.add(create(objects));
            record.updateStartStamp(nextStamp);
        }
    }
}
