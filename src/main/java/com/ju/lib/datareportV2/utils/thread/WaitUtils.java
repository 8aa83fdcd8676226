/*
 * Pauses the calling thread for the given number of milliseconds without throwing
 * InterruptedException to the caller.
 */
package com.ju.lib.datareportV2.utils.thread;

/**
 * Sleeps for the loopers that poll; an interrupt only ends the wait early.
 */
public final class WaitUtils {

    private WaitUtils() {
    }

    public static void waitMills(long mills) {
        try {
            Thread.sleep(mills);
        } catch (InterruptedException ignore) {
        }
    }
}
