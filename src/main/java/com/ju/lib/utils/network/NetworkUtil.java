/*
 * Tracks whether the device has network connectivity and delivers that state to registered
 * listeners. init() stores the application and configuration, builds a NetworkCallbackManager,
 * registers a NetworkInfoReceiver on a pool thread for power-on, power-off and connectivity
 * broadcasts, and may arm a one-shot startup timer. The receiver calls back through
 * CallBackFromNetworkInfoReceiver to refresh or clear the shared sNetworkInfoCache, record the
 * startup time and forward connected or changed events to the manager. Connectivity queries read
 * the cache first and ask ConnectivityManager only when it is empty. All state is static and
 * shared, and release() clears the references so init() can run again.
 */
package com.ju.lib.utils.network;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.ju.lib.utils.base.JuPlatException;
import com.ju.lib.utils.log.LogUtil;
import com.ju.lib.utils.thread.ThreadManager;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    /**
     * Takes listener registrations and the notifications forwarded from the receiver; null until
     * init() builds it, and null again after release().
     */
    private static NetworkCallbackManager sNetworkCallbackManager;
    // 用来保存上一次的网络状态
    final static AtomicReference<NetworkInformation> sNetworkInfoCache = new AtomicReference<>();
    /**
     * Set by init() and cleared by release(); hasInitialized() requires it together with the
     * receiver and the callback manager.
     */
    static Application sHostApplication;
    static BroadcastReceiver sNetworkReceiver;
    private static NetworkUtilsConfigure sConfigure;
    /**
     * Pending startup-timeout task; at most one is kept, because scheduling a new one first
     * cancels any unfinished previous one.
     */
    private static ScheduledFuture<?> sTimeoutScheduledFuture;
    /**
     * Reference point for the startup window, in SystemClock.elapsedRealtime() milliseconds; 0
     * until the receiver reports a value, so by default the window is measured from device boot.
     * Volatile because the receiver callback writes it while other threads read it.
     */
    private volatile static long sSystemStartupElapsedRealtime = 0L;

    /**
     * Exposes this class's initialization, startup-window and connectivity checks to
     * NetworkCallbackManager.
     */
    private static class StatusJudge implements NetworkCallbackManager.IStatusJudge {

        @Override
        public boolean hasInitialized() {
            return NetworkUtil.hasInitialized();
        }

        @Override
        public boolean hasStartupComplete() {
            return NetworkUtil.hasStartupComplete();
        }

        @Override
        public boolean isNetConnect() {
            return NetworkUtil.isNetConnected();
        }
    }

    /**
     * Bridge through which NetworkInfoReceiver reads and writes this class's cache, startup
     * reference and notifications.
     */
    private static class CallBackFromNetworkInfoReceiver implements NetworkInfoReceiver.ICallback {

        @Override
        public NetworkInformation updateNetworkInfoCache() {
            return NetworkUtil.updateNetworkInfoCache(sHostApplication);
        }

        @Override
        public void clearNetworkInfoCache() {
            // Forces the next isNetConnected() to query ConnectivityManager again.
            sNetworkInfoCache.set(null);
        }

        @Override
        public void notifyNetworkConnected(NetworkInformation information) {
            NetworkUtil.notifyNetworkConnected(information);
        }

        @Override
        public void notifyNetworkChanged(NetworkInformation information) {
            NetworkUtil.notifyNetworkChanged(information);
        }

        @Override
        public void updateSystemStartupElapsedRealtime(long elapsedRealtime) {
            NetworkUtil.sSystemStartupElapsedRealtime = elapsedRealtime;
            LogUtil.i(TAG, "updateSystemStartupElapsedRealtime, elapsedRealtime = ", elapsedRealtime);

            // Recomputes the timeout from the new reference, so a later reference moves the
            // deadline later; a still-pending timer is cancelled when the new one is scheduled.
            timeoutCallbackNetworkStatusOnStartup();
        }
    }

    /**
     * Only the first successful call has effect; a null application is logged and leaves
     * everything unset, and a null configure falls back to the defaults.
     */
    public static void init(final Application hostApplication, NetworkUtilsConfigure configure) {
        // Unsynchronized fast path, repeated under the lock below.
        if (sNetworkReceiver != null) {
            return;
        }

        synchronized (NetworkUtil.class) {
            if (sNetworkReceiver != null) {
                return;
            }

            if (hostApplication == null) {
                LogUtil.e(TAG, "init()", "hostApplication is null");
                return;
            }
            sHostApplication = hostApplication;
            if (configure == null) {
                sConfigure = new NetworkUtilsConfigure();
            } else {
                sConfigure = configure;
            }

            // If construction throws, sNetworkCallbackManager stays null and neither the receiver
            // nor the startup timer is set up, so hasInitialized() never becomes true.
            try {
                sNetworkCallbackManager = new NetworkCallbackManager(sConfigure, new StatusJudge());
            } catch (JuPlatException e) {
                LogUtil.e(TAG, "init()", e);
                return;
            }

            // Registration runs on a pool thread, so sNetworkReceiver, and with it
            // hasInitialized(), stays unset until that task has run; calls made in between return
            // early.
            executeAsync(new Runnable() {
                @Override
                public void run() {
                    final IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(NetworkInfoReceiver.ACTION_STR_POWER_ON);
                    intentFilter.addAction(NetworkInfoReceiver.ACTION_STR_POWER_OFF);
                    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    sNetworkReceiver = new NetworkInfoReceiver(sConfigure, new CallBackFromNetworkInfoReceiver());
                    sHostApplication.registerReceiver(sNetworkReceiver, intentFilter);
                }
            });

            // Arms the startup timer at once, measured from sSystemStartupElapsedRealtime as it
            // stands now.
            timeoutCallbackNetworkStatusOnStartup();
        }
    }

    /**
     * Does nothing unless a receiver is registered; otherwise unregisters it, clears the shared
     * references and cancels a pending startup timer. The cached network state is left as it is.
     */
    public synchronized static void release() {
        if (sNetworkReceiver != null && sHostApplication != null) {
            sHostApplication.unregisterReceiver(sNetworkReceiver);
            sNetworkReceiver = null;
            sHostApplication = null;
            sConfigure = null;
            sNetworkCallbackManager = null;
            if (sTimeoutScheduledFuture != null && !sTimeoutScheduledFuture.isDone()) {
                sTimeoutScheduledFuture.cancel(true);
            }
            sTimeoutScheduledFuture = null;
        }
    }

    /**
     * Delivers the current state at once, on a pool thread, when connected or when the startup
     * window has passed; only while disconnected inside the window is the listener handed to the
     * manager to wait for a later notification.
     */
    public static void observeNetworkConnected(final INetworkListener listener) {
        if (!hasInitialized()) {
            return;
        }

        if (listener == null) {
            LogUtil.w(TAG, "unregisterNetworkListener fail, listener is null");
            return;
        }

        if (isNetConnected()) {
            executeAsync(new Runnable() {
                @Override
                public void run() {
                    safeNotify(listener, new NetworkInformation(true));
                }
            });

            return;
        }

        if (hasStartupComplete()) {
            executeAsync(new Runnable() {
                @Override
                public void run() {
                    // Re-reads the state on the pool thread, so it can report true if connectivity
                    // arrived in between.
                    safeNotify(listener, new NetworkInformation(isNetConnected()));
                }
            });

            return;
        }

        sNetworkCallbackManager.observeNetworkConnected(listener);
    }

    /**
     * 经过初始化时，网络状态变化的通知在广播或者定时器中分发， 可以在子线程操作，不耗时即可
     */
    public static void registerNetworkChanged(final INetworkListener listener) {
        if (!hasInitialized()) {
            return;
        }

        if (listener == null) {
            LogUtil.w(TAG, "unregisterNetworkListener fail, listener is null");
            return;
        }

        sNetworkCallbackManager.registerNetworkChanged(listener);
    }

    public static void unregisterNetworkChanged(final INetworkListener listener) {
        if (!hasInitialized()) {
            return;
        }

        if (listener == null) {
            LogUtil.w(TAG, "unregisterNetworkListener fail, listener is null");
            return;
        }

        sNetworkCallbackManager.unregisterNetworkChanged(listener);
    }

    /**
     * 检测网络是否可用, 返回是否有网络标志
     */
    public static boolean isNetConnected() {
        // Without an application no query is possible, so false is returned.
        if (sHostApplication == null) {
            LogUtil.w(TAG, "NetworkUtil not initialized properly");
            return false;
        }

        NetworkInformation information = sNetworkInfoCache.get();
        if (information != null) {
            return information.isConnected();
        }

        // Cache miss: query the system and store the result for the following calls.
        information = updateNetworkInfoCache(sHostApplication);
        if (information == null) {
            LogUtil.w(TAG, "isNetConnect(), updateNetworkInfoCache fail");
            return false;
        }

        return information.isConnected();
    }

    /**
     * 检测网络是否可用, 返回是否有网络标志
     */
    @Deprecated
    public static boolean isNetConnect(Context context) {
        // Same lookup as isNetConnected() but with a caller-supplied context and no initialization
        // check; a null context gives false unless the cache is already filled.
        NetworkInformation information = sNetworkInfoCache.get();
        if (information != null) {
            return information.isConnected();
        }

        information = updateNetworkInfoCache(context);
        if (information == null) {
            LogUtil.w(TAG, "isNetConnect(context), updateNetworkInfoCache fail");
            return false;
        }

        return information.isConnected();
    }

    /**
     * Returns null and leaves the cache unchanged when the context is null or ConnectivityManager
     * cannot be obtained, reporting the failure to the configured handler. A null active
     * NetworkInfo counts as disconnected and is cached.
     */
    private static NetworkInformation updateNetworkInfoCache(Context context) {
        if (context == null) {
            LogUtil.w(TAG, "updateNetworkInfoCache(), context is null");
            return null;
        }

        ConnectivityManager connectivityManager;
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            LogUtil.w(TAG, "updateNetworkInfoCache(), ", e);
            onException(e);
            return null;
        }

        boolean isNetConnect = false;
        if (connectivityManager == null) {
            LogUtil.w(TAG, "updateNetworkInfoCache(), connectivityManager is null");
            onException(new JuPlatException(0, "connectivityManager is null"));
            return null;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            LogUtil.w(TAG, "updateNetworkInfoCache(), networkInfo from connectivityManager is null");
        } else {
            isNetConnect = networkInfo.isConnected();
        }

        NetworkInformation information = new NetworkInformation(isNetConnect);
        sNetworkInfoCache.set(information);
        LogUtil.i(TAG, "updateNetworkInfoCache(), information = ", information);

        return information;
    }

    /**
     * Forwards only when init() has set a configuration with a handler; otherwise the failure is
     * only logged by the caller.
     */
    private static void onException(Exception e) {
        if (sConfigure != null && sConfigure.exception != null) {
            sConfigure.exception.onException(e);
        }
    }

    @Deprecated
    public static boolean isWifiConnected(Context context) {
        // Queries the Wi-Fi network type directly, bypassing the cache and leaving it unchanged.
        boolean isWifiConnected;
        if (context == null) return false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        isWifiConnected = networkInfo != null && networkInfo.isConnected();
        return isWifiConnected;
    }

    /**
     * Reached from the receiver callback and the startup timer; a null information is dropped with
     * a warning.
     */
    private static void notifyNetworkConnected(NetworkInformation information) {
        if (information == null) {
            LogUtil.w(TAG, "notifyNetworkConnected fail, information is null");
            return;
        }

        LogUtil.i(TAG, "notifyNetworkConnected, information = ", information);
        sNetworkCallbackManager.notifyNetworkConnected(information);
    }

    /* default */ static void notifyNetworkChanged(NetworkInformation information) {
        if (information == null) {
            LogUtil.w(TAG, "notifyNetworkChanged fail, information is null");
            return;
        }

        LogUtil.i(TAG, "notifyNetworkChanged, information = ", information);
        sNetworkCallbackManager.notifyNetworkChanged(information);
    }

    /**
     * Schedules one notifyNetworkConnected carrying the current state at the end of the startup
     * window, but only when the feature is enabled and the window is still open.
     */
    private static void timeoutCallbackNetworkStatusOnStartup() {
        if (!sConfigure.enableInitTimeoutCallback) {
            LogUtil.i(TAG, "disable timeout Callback NetworkStatus On Startup");
            return;
        }

        if (hasStartupComplete()) {
            LogUtil.i(TAG, "startup complete, not timeout Callback NetworkStatus On Startup");
            return;
        }

        // Time left in the window. Example: reference 0, elapsedRealtime 45000 and a clock of
        // 30000 give 0 + 45000 - 30000 = 15000 ms.
        final long delay = sSystemStartupElapsedRealtime + sConfigure.elapsedRealtime - SystemClock.elapsedRealtime();
        // When the clock equals the window end exactly, delay is 0 and nothing is scheduled.
        if (delay <= 0) {
            LogUtil.i(TAG, "delay <= 0, not timeout Callback NetworkStatus On Startup");
            return;
        }

        if (sTimeoutScheduledFuture != null && !sTimeoutScheduledFuture.isDone()) {
            sTimeoutScheduledFuture.cancel(true);
        }
        sTimeoutScheduledFuture = ThreadManager.getSchedulePool().schedule(new Runnable() {
            @Override
            public void run() {
                LogUtil.e(TAG, "timeout Callback NetworkStatus On Startup");
                notifyNetworkConnected(new NetworkInformation(isNetConnected()));
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    private static void executeAsync(final Runnable runnable) {
        if (runnable == null) return;
        ThreadManager.getPool().execute(runnable);
    }

    /**
     * Catches listener exceptions so a failing callback does not escape into the pool task.
     */
    private static void safeNotify(INetworkListener listener, NetworkInformation information) {
        if (listener == null) {
            LogUtil.e(TAG, "safeNotify(), listener is null");
            return;
        }

        try {
            listener.onChanged(information);
        } catch (Exception e) {
            LogUtil.e(TAG, "NetworkListener callback error", e);
        }
    }

    /**
     * The window ends elapsedRealtime ms after the reference; with 45000 and reference 0 it is
     * complete once the clock passes 45000 ms. Before init() or after release() it reports false.
     */
    private static boolean hasStartupComplete() {
        if (sConfigure == null) {
            LogUtil.w(TAG, "hasStartupComplete() fail, sConfigure is null");
            return false;
        }

        return SystemClock.elapsedRealtime() > sConfigure.elapsedRealtime + sSystemStartupElapsedRealtime;
    }

    /**
     * True only once init() has finished, including the asynchronous receiver registration, and
     * until release().
     */
    private static boolean hasInitialized() {
        final boolean hasInitialized = sNetworkReceiver != null && sNetworkCallbackManager != null && sHostApplication != null;
        if (!hasInitialized) {
            LogUtil.w(TAG, "NetworkUtil not initialized properly");
        }
        return hasInitialized;
    }

    public interface INetworkListener {
        void onChanged(NetworkInformation information);

        CallbackPriority getPriority();
    }

    public enum CallbackPriority {
        High, Low
    }
}
