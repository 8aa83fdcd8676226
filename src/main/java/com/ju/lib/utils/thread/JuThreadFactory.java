/*
 * A ThreadFactory that names each new JuThread after its pool and a running number.
 */
package com.ju.lib.utils.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the threads of one pool, named after it: "baseLibPool-1", "baseLibPool-2", ...
 */
public class JuThreadFactory implements ThreadFactory {

    private final String mPoolName;
    /**
     * The counter starts at 1, and getAndIncrement is atomic, so threads made at the same time
     * still get distinct numbers.
     */
    private final AtomicInteger mThreadNumber = new AtomicInteger(1);

    public JuThreadFactory(String poolName) {
        mPoolName = poolName;
    }

    public String getPoolName() {
        return mPoolName;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // Threads are returned unstarted, as ThreadFactory requires. The executor that asked for
        // them starts them.
        return new JuThread(runnable, mPoolName + "-" + mThreadNumber.getAndIncrement());
    }
}
