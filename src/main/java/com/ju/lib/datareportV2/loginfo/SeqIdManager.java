/*
 * Hands out per-appKey sequence ids that pack a 40-bit start count above a 23-bit increment count.
 * The first request for an appKey reads the last start count from a SharedPreferences file named
 * after the current process plus "-seqid", stores that value plus one, and seeds an in-memory
 * AtomicLong at the new start count with increment zero. initSeqId then only increments that
 * counter. The appKey-to-counter map is guarded by synchronizing on the map itself. The
 * constructor registers with EventCenter, and each onStrPowerOn moves every counter that has been
 * used to the next start count on a background thread and persists it.
 */
package com.ju.lib.datareportV2.loginfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ju.lib.datareportV2.api.LogReporter;
import com.ju.lib.datareportV2.str.IStrEventListener;
import com.ju.lib.datareportV2.util.SystemUtils;
import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.NullUtils;
import com.ju.lib.datareportV2.utils.eventcenter.EventCenter;
import com.ju.lib.datareportV2.utils.singleton.SingletonFactory;
import com.ju.lib.utils.thread.JuThread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/// description 按 appKey 管理 SeqId，每个进程独立存储
public class SeqIdManager implements IStrEventListener {
    /**
     * Read once at class load. When true, checkIfNewStartCount also compares the stored start
     * count with the in-memory one and logs an error if they differ.
     */
    public static final   boolean DEBUG = LogReportUtils.isDebuggable();

    /// description SeqId的 incrementCount（低23位）的最大值
    public static final long    MAX_INCREMENT_COUNT = 8388607L;

    /// description SeqId的 incrementCount（低23位）标识的计数范围（23bit，8,388,608 - 1）
    public static final int     INCREMENT_COUNT_BITS = 23;

    /// description SeqId的 startCount（高40位）的最大值
    public static final long    MAX_START_COUNT = 0xFF_FFFF_FFFFL;

    /// description SeqId的 startCount（高40位）标识的计数范围（40bit，1,099,511,627,776 - 1）
    public static final int     START_COUNT_BITS = 40;

    /**
     * Renders a seqId as startCount_incrementCount. For example, (5 << 23) + 3 = 41943043 gives
     * "5_3". Zero or negative input gives "-1_-1".
     */
    public static String parseSeqId(final long seqId) {
        return seqId > 0
                ? parseStartCount(seqId) + "_" + parseIncrementCount(seqId)
                : "-1_-1";
    }
    /**
     * Moves to the next start count and resets the increment. For example, 41943043 (5_3) becomes
     * makeNewSeqId(6, 0) = 50331648. Zero or negative input returns -1.
     */
    public static long remakeSeqId(final long seqId) {
        return seqId > 0
               ? makeNewSeqId(parseStartCount(seqId) + 1, 0)
               : -1;
    }

    private static final String     TAG = "SeqIdManager";
    /**
     * Appended to the process name to build the preferences file name, so each process keeps its
     * own start counts.
     */
    private static final String     SP_SUFFIX = "-seqid";
    /**
     * Single-instance holder: getInstance delegates to it, and create is the only place the
     * private constructor is called.
     */
    private static final SingletonFactory<SeqIdManager> sFactory = new SingletonFactory<SeqIdManager>() {
        @Override protected SeqIdManager create() {
            return new SeqIdManager();
        }
    };
    /**
     * Maps each appKey to its live counter. Every read and write of this map happens inside
     * synchronized (mSeqIdMap).
     */
    private final Map<String, AtomicLong>   mSeqIdMap;
    /**
     * Cached on the first successful lookup, so the context passed first decides which process
     * file is used from then on.
     */
    private SharedPreferences               mSp;
    private SharedPreferences.Editor        mSpEditor;

    /// 获取 SeqId 管理器单例
    public static SeqIdManager getInstance() {
        return sFactory.getInstance();
    }

    private SeqIdManager() {
        mSeqIdMap = new HashMap<>();
        mSp = null;
        mSpEditor = null;

        // Registering here is what lets onStrPowerOn reach this instance.
        EventCenter.getInstance().register(this);
    }

    /**
     * Creates counters for the given appKeys ahead of use without incrementing them. A null or
     * empty array does nothing, and a null context falls back to LogReporter's context inside
     * getInitSeqId.
     */
    public void preloadSeqId(final Context context, final String... appKeys) {
        if (NullUtils.isObjectArrayEmpty(appKeys)) {
            return;
        }

        for (final String appKey : appKeys) {
            final AtomicLong seqId = getInitSeqId(context, appKey);
            LogReportUtils.d(TAG, "preloadSeqId()", "->", "appKey:", appKey, ", seqId:",
                    seqId != null ? seqId.get() : "null");
        }
    }

    /**
     * Returns the cached counter, or creates one under the map lock. An empty appKey or no usable
     * context yields null. A null from creation is not cached, so the next call tries again.
     */
    private AtomicLong getInitSeqId(final Context context, final String appKey) {
        if (NullUtils.isEmpty(appKey)) {
            return null;
        }

        final Context finalContext = (context == null)
                ? LogReporter.getInstance().getContext()
                : context;
        if (finalContext == null) {
            return null;
        }

        // Holding the lock across get, create and put keeps two threads from both bumping the
        // stored start count for the same new appKey.
        synchronized (mSeqIdMap) {
            AtomicLong seqId = mSeqIdMap.get(appKey);
            if (seqId == null) {
                seqId = makeSeqIdAtomicLocked(finalContext, appKey);
                if (seqId != null) {
                    mSeqIdMap.put(appKey, seqId);
                    LogReportUtils.d(TAG, "getInitSeqId() success", "->", ",appKey=", appKey);
                }
                else {
                    LogReportUtils.w(TAG, "getInitSeqId() fail", "->", ",appKey=", appKey);
                }
            }
            return seqId;
        }
    }

    /// 递增并返回 appKey 对应的 SeqId
    public long initSeqId(final String appKey) {
        // Returns -1 for an empty appKey or when no counter can be made. Otherwise the counter is
        // incremented atomically, so the first id after a fresh start count of 1 is 8388608 + 1 =
        // 8388609.
        if (TextUtils.isEmpty(appKey)) {
            return -1;
        }

        final AtomicLong seqId = getInitSeqId(LogReporter.getInstance().getContext(), appKey);
        if (seqId == null) {
            return -1;
        }

        final long newValue = seqId.incrementAndGet();
        LogReportUtils.i(TAG, appKey, " initSeqId:", newValue);
        return newValue;
    }

    /**
     * Acts only when the counter sits at increment zero, that is right after a new start count,
     * and then writes that start count back under the appKey.
     */
    private void checkIfNewStartCount(Context context, String appKey, AtomicLong seqId) {
        if (parseIncrementCount(seqId.get()) == 0) {
            final long startCount = parseStartCount(seqId.get());
            if (DEBUG) {
                final SharedPreferences sp = getProcessSp(context);
                if (sp != null) {
                    final long oldCount = sp.getLong(appKey, -1);
                    if (startCount != oldCount) {
                        LogReportUtils.e(TAG, appKey, " checkIfNewStartCount error, oldCount: ",
                                oldCount, ", but newCount: ", startCount, " (", seqId.get(), ")");
                    }
                }
            }

            final SharedPreferences.Editor editor = getProcessSpEditor(context);
            if (editor != null) {
                editor.putLong(appKey, startCount).apply();
            }
        }
    }

    /**
     * The caller must hold the mSeqIdMap lock. Reads the stored start count (a missing entry
     * counts as 0), writes it back plus one with apply, and returns that start count with
     * increment zero. Stored 4 gives 5 and 5 << 23 = 41943040; missing gives 1 and 8388608.
     */
    private AtomicLong makeSeqIdAtomicLocked(Context context, String appKey) {
        context = context != null
                ? context
                : LogReporter.getInstance().getContext();
        if (context == null) {
            return null;
        }

        final SharedPreferences sp = getProcessSp(context);
        if (sp == null) {
            // Without preferences the counter starts at 0, so ids from it carry start count 0 and
            // nothing is persisted.
            return new AtomicLong(0);
        }

        long currentCount = sp.getLong(appKey, -1);
        currentCount = currentCount != -1 ? currentCount : 0;
        final SharedPreferences.Editor editor = getProcessSpEditor(context);
        if (editor == null) {
            return new AtomicLong(0);
        }
        // apply writes asynchronously. The in-memory map, not the file, supplies later ids in this
        // process.
        final SharedPreferences.Editor newEditor = editor.putLong(appKey, ++currentCount);
        if (newEditor != null) {
            newEditor.apply();
        }

        return new AtomicLong(makeNewSeqId(currentCount, 0));
    }

    private SharedPreferences.Editor getProcessSpEditor(final Context context) {
        final SharedPreferences sp = getProcessSp(context);
        if (sp == null) {
            return null;
        }
        // One editor is created and then reused for every write.
        return mSpEditor != null
                ? mSpEditor
                : (mSpEditor = sp.edit());
    }

    /**
     * The file name comes from SystemUtils.getCurrentProcessName, so each process reads and writes
     * its own copy of the start counts.
     */
    private SharedPreferences getProcessSp(final Context context) {
        if (mSp != null) {
            return mSp;
        }

        if (context == null) {
            return null;
        }

        return mSp = context.getSharedPreferences(
                SystemUtils.getCurrentProcessName(context) + SP_SUFFIX,
                Context.MODE_PRIVATE);
    }

    // -------------------------------------- 强开监听 --------------------------------------
    @Override
    public void onStrPowerOn(String action) {
        // The refresh runs on a new JuThread named with TAG, so the caller does not wait for the
        // map lock or the preference writes. The action argument is not used.
        new JuThread(new Runnable() {
            @Override
            public void run() {
                refreshAllSeqId();
            }
        }, TAG).start();
    }

    /**
     * For each appKey whose increment count is non-zero, swaps in a new counter at the next start
     * count with increment zero and persists that start count. Counters already at increment zero
     * are skipped because they still sit on an unused start count. Example: 41943043 (5_3) becomes
     * 50331648 (6_0), and 6 is stored.
     */
    private void refreshAllSeqId() {
        LogReportUtils.i(TAG, "refreshAllSeqId");

        synchronized (mSeqIdMap) {
            AtomicLong seqId;
            long oldValue, newValue;
            for (Map.Entry<String, AtomicLong> entry: mSeqIdMap.entrySet()) {
                seqId = entry.getValue();
                if (parseIncrementCount(oldValue = seqId.get()) != 0) {
                    newValue = remakeSeqId(oldValue);
                    entry.setValue(new AtomicLong(newValue));
                    // Stored so the next process start goes on past this startCount.
                    final SharedPreferences.Editor editor = getProcessSpEditor(LogReporter.getInstance().getContext());
                    if (editor != null) {
                        editor.putLong(entry.getKey(), parseStartCount(newValue)).apply();
                    }
                }
                else {
                    LogReportUtils.d(TAG,
                            "refreshAllSeqId, appKey: ", entry.getKey(),
                            ", oldSeqId: ", oldValue, " (", parseSeqId(oldValue), ") -> "
                                    + "incrementCount = 0, skip !");
                }
            }
        }
    }

    /**
     * Shifts startCount left by 23 bits and adds incrementCount. For example, (2, 7) gives
     * 16777216 + 7 = 16777223. incrementCount must stay within 0..MAX_INCREMENT_COUNT or it spills
     * into the start bits.
     */
    public static long makeNewSeqId(final long startCount, final int incrementCount) {
        return (startCount << INCREMENT_COUNT_BITS) + incrementCount;
    }
    /**
     * Keeps the low 23 bits: 16777223 & 8388607 = 7.
     */
    public static long parseIncrementCount(final long seqId) {
        return seqId & ((1L << INCREMENT_COUNT_BITS) - 1);
    }
    /**
     * Drops the low 23 bits and keeps the next 40: 16777223 >> 23 = 2.
     */
    public static long parseStartCount(final long seqId) {
        return (seqId >> INCREMENT_COUNT_BITS) & ((1L << START_COUNT_BITS) - 1);
    }
}
