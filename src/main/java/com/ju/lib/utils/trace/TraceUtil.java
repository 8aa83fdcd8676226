/*
 * Forwards plain and async trace markers to one ITrace installed by init; until a non-null tracer
 * is installed, every forwarding method returns without doing anything.
 */
package com.ju.lib.utils.trace;

import com.ju.api.trace.ITrace;

public class TraceUtil {
    private static ITrace sTrace;

    public static void init(ITrace trace) {
        // Later init calls are ignored once a tracer exists, even if they pass a different one;
        // the check repeats under the class lock so two racing callers cannot both install one.
        if (sTrace != null) {
            return;
        }
        synchronized (TraceUtil.class) {
            if (trace == null) {
                return;
            }
            if (sTrace != null) {
                return;
            }
            sTrace = trace;
        }
    }

    private static boolean canTrace() {
        return sTrace != null;
    }

    public static void begin(String tag) {
        if (!canTrace()) return;
        sTrace.begin(tag);
    }

    public static void end() {
        if (!canTrace()) return;
        sTrace.end();
    }


    public static void asyncBegin(String name, int cookie) {
        if (!canTrace()) return;
        sTrace.asyncTraceBegin(name, cookie);
    }

    public static void asyncEnd(String name, int cookie) {
        if (!canTrace()) return;
        sTrace.asyncTraceEnd(name, cookie);
    }

}
