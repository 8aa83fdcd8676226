/*
 * Receives connectivity, panel-on and prepare-shutdown broadcasts and turns them into cache
 * updates and delayed listener notifications through an ICallback. A connectivity change refreshes
 * the cache at once, cancels any pending notification task, and schedules a new one. Bursts of
 * broadcasts therefore produce one notification after the last of them. The scheduled task reports
 * the first connection only once, guarded by a static flag that the shutdown broadcast resets, and
 * reports the change on every run.
 */
package com.ju.lib.utils.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ju.lib.utils.log.LogUtil;
import com.ju.lib.utils.thread.ThreadManager;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

class NetworkInfoReceiver extends BroadcastReceiver {

    final static String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    final static String ACTION_STR_POWER_ON = "android.intent.action.ACTION_PANEL_ON";
    final static String ACTION_STR_POWER_OFF = "android.intent.action.ACTION_PREPARE_SHUTDOWN";

    private static final String TAG = "NetworkUtil-NetworkInfoReceiver";

    //是否已回调过网络连通的标记，关机时恢复为false
    final static AtomicBoolean sHasCallbackConnected = new AtomicBoolean(false);

    private NetworkUtilsConfigure mConfigure;
    private ICallback mCallback;

    /**
     * Most recent scheduled notification; only handleConnectivityChange replaces it, and its next
     * call cancels it.
     */
    ScheduledFuture<?> mScheduledFuture;

    public NetworkInfoReceiver(NetworkUtilsConfigure configure, ICallback callback) {
        mConfigure = configure;
        mCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i(TAG, "onReceive(), intent：", intent.getAction());

        // The null check must come before the switch, because switching on a null String throws
        // NullPointerException.
        if (intent.getAction() == null) {
            LogUtil.w(TAG, "onReceive(), intent.getAction() is null");
            return;
        }

        switch (intent.getAction()) {
            case CONNECTIVITY_CHANGE:
                handleConnectivityChange();
                break;
            case ACTION_STR_POWER_ON:
                //记录系统开机启动时间点
                mCallback.updateSystemStartupElapsedRealtime(SystemClock.elapsedRealtime());
                break;
            case ACTION_STR_POWER_OFF:
                //在关机提示关机的时候，清空缓存并且将sHasCallbackConnected 恢复为false
                mCallback.clearNetworkInfoCache();
                // The logged result is true only if a connection had been reported since the last
                // reset; otherwise the flag was already false.
                LogUtil.i(TAG, "onReceive(), ACTION_STR_POWER_OFF, update HasCallbackConnected to false = ",
                        sHasCallbackConnected.compareAndSet(true, false));
                break;
            default:
                break;
        }
    }

    void handleConnectivityChange() {
        // The cache is refreshed on each broadcast, even when the notification for it is later
        // cancelled.
        NetworkInformation information = mCallback.updateNetworkInfoCache();
        if (information == null) {
            LogUtil.w(TAG, "sNetworkReceiver: update NetworkInfo Cache fail");
            return;
        }

        //之前的任务尚未执行完则取消
        if (mScheduledFuture != null && !mScheduledFuture.isDone()) {
            mScheduledFuture.cancel(true);
        }

        //为了合并短暂时间的多个广播，使用异步任务延迟发送广播
        long delay = mConfigure.callbackAsyncDelay > 0 ? mConfigure.callbackAsyncDelay : NetworkUtilsConfigure.DEFAULT_CALLBACK_ASYNC_DELAY;
        mScheduledFuture = ThreadManager.getSchedulePool().schedule(new NetworkInfoChangedTask(information, mCallback),
                delay, TimeUnit.MILLISECONDS);
    }

    /**
     * A static nested class, so the task holds no reference to the receiver, only the information
     * captured when its broadcast arrived and the callback.
     */
    static class NetworkInfoChangedTask implements Runnable {

        private NetworkInformation information;
        private ICallback callback;

        public NetworkInfoChangedTask(NetworkInformation information, ICallback callback) {
            this.information = information;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                boolean isConnected = information.isConnected();
                // Short-circuit evaluation means the flag is only attempted when connected, so a
                // disconnected event never consumes it; only the first connected task to win
                // compareAndSet notifies, until shutdown resets the flag.
                boolean needNotifyFirstConnect = isConnected && sHasCallbackConnected.compareAndSet(false, true);
                LogUtil.i(TAG, "NetworkInfoReceiver.NetworkInfoChangedTask.run(), isConnected = ", isConnected, ", needNotifyFirstConnect = ", needNotifyFirstConnect);
                /*
                到达了可以回调非初始化网络状态的时刻:
                情形1-获取一次后需要自主释放的状态监听
                 */
                if (needNotifyFirstConnect) {
                    // The one-shot observers are notified before the persistent listeners for the
                    // same information.
                    callback.notifyNetworkConnected(information);
                }
                /*
                到达了可以回调非初始化网络状态的时刻:
                情形2-周期性关注的状态监听
                 */
                callback.notifyNetworkChanged(information);
            } catch (Exception e) {
                // A single catch covers both calls, so an exception from notifyNetworkConnected
                // also skips notifyNetworkChanged for this run.
                LogUtil.e(TAG, "NetworkInfoReceiver.NetworkInfoChangedTask.run: ", e);
            }
        }
    }

    /**
     * Implemented by the owner; the receiver only decides when each method is called.
     */
    interface ICallback {

        NetworkInformation updateNetworkInfoCache();

        void updateSystemStartupElapsedRealtime(long elapsedRealtime);

        void clearNetworkInfoCache();

        /**
         *  单主题-通知观察到网络连通的回调
         */
        void notifyNetworkConnected(NetworkInformation information);

        /**
         *  多主题-通知观察到网络有更新的回调
         */
        void notifyNetworkChanged(NetworkInformation information);

    }
}
