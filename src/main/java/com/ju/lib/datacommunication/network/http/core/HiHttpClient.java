/*
 * Sends every synchronous request through one process-wide pause gate before handing it to the
 * HttpStack. setPauseRequestConfig and resumeRequest change the shared flag and deadline under
 * sPauseLock and wake any waiters. execute calls waitIfPaused first.
 */
package com.ju.lib.datacommunication.network.http.core;

import android.os.SystemClock;

import com.ju.lib.datacommunication.network.http.HttpConfig;

/**
 * Runs the builders' requests on its HttpStack. While a pause config other than NotPause is set,
 * a request waits until resumeRequest() is called or until maxResumeRequestDuration ms after the
 * config was set, whichever comes first; Pause and PauseWhenStartup are treated alike.
 */
public class HiHttpClient {

    private static final Object sPauseLock = new Object();
    private static boolean sPaused;
    /**
     * The pause fields are static, so a pause covers every client in the process. The deadline
     * uses elapsedRealtime, so wall-clock changes do not move it.
     */
    private static long sResumeTime;

    private final HttpStack mStack;

    public HiHttpClient(HttpStack stack) {
        mStack = stack;
    }

    public static void setPauseRequestConfig(HttpConfig.PauseNetworkRequestConfig config) {
        synchronized (sPauseLock) {
            sPaused = config != null && config.mode != HttpConfig.PauseNetworkRequestConfig.Mode.NotPause;
            // Example: a duration of 5000 set at elapsedRealtime 1000 gives a deadline of 6000. A
            // null config or NotPause clears both the flag and the deadline.
            sResumeTime = sPaused ? SystemClock.elapsedRealtime() + config.maxResumeRequestDuration : 0;
            // notifyAll makes waiting threads check the flag again and measure against the new
            // deadline.
            sPauseLock.notifyAll();
        }
    }

    public static void resumeRequest() {
        synchronized (sPauseLock) {
            sPaused = false;
            sPauseLock.notifyAll();
        }
    }

    public HiResponse execute(HiRequest request) throws HttpException {
        waitIfPaused();
        return mStack.execute(request);
    }

    private static void waitIfPaused() {
        synchronized (sPauseLock) {
            long waitMills;
            // The loop checks again after every wakeup, including spurious ones. A deadline that
            // has already passed, or a duration of zero or less, means no wait.
            while (sPaused && (waitMills = sResumeTime - SystemClock.elapsedRealtime()) > 0) {
                try {
                    sPauseLock.wait(waitMills);
                } catch (InterruptedException e) {
                    // On interrupt, the thread's interrupt flag is restored and the request goes
                    // ahead without waiting for the pause to end.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
