/*
 * Routes network notifications to two kinds of listeners, each split into a high-priority and a
 * low-priority bucket: one-shot observers kept in lists and persistent registrations kept in maps
 * keyed by identity hash. Each notify method first divides the configured total callback duration
 * by the current listener count and builds a callback strategy from that average. It then
 * schedules every high-priority listener and then every low-priority one on the shared schedule
 * pool, with delays taken from that strategy. Listener exceptions are caught and logged.
 * Concurrent collections let registration run on other threads while a notification pass iterates.
 */
package com.ju.lib.utils.network;

import com.ju.lib.utils.base.JuPlatException;
import com.ju.lib.utils.log.LogUtil;
import com.ju.lib.utils.network.strategy.ICallbackStrategy;
import com.ju.lib.utils.thread.ThreadManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 功    能：网络回调管理
 */

class NetworkCallbackManager {
    private static final String TAG = "NetworkCallbackManager";

    /**
     * Error code carried by the JuPlatException thrown when a constructor argument is null.
     */
    private static final int PARAM_INVALID_EXCEPTION_CODE = 1;

    private IStatusJudge mStatusJudge;
    private NetworkUtilsConfigure mConfigure;

    //单主题关联的监听{@link NetworkUtil#observeNetworkConnected}-高优先级回调列表
    private List<NetworkUtil.INetworkListener> mOneCorrespondHighPriorityListeners;
    //单主题关联的监听{@link NetworkUtil#observeNetworkConnected}-低优先级回调列表
    private List<NetworkUtil.INetworkListener> mOneCorrespondLowPriorityListeners;
    //多主题关联的监听-高优先级回调列表
    private Map<Integer, NetworkUtil.INetworkListener> mMultiCorrespondHighPriorityListeners;
    //多主题关联的监听-低优先级回调列表
    private Map<Integer, NetworkUtil.INetworkListener> mMultiCorrespondLowPriorityListeners;

    /**
     * Both arguments are required; statusJudge is checked first, so if both are null the message
     * names statusJudge.
     */
    public NetworkCallbackManager(NetworkUtilsConfigure configure, IStatusJudge statusJudge) throws JuPlatException {
        if (statusJudge == null) {
            throw new JuPlatException(PARAM_INVALID_EXCEPTION_CODE, "statusJudge is null");
        }
        if (configure == null) {
            throw new JuPlatException(PARAM_INVALID_EXCEPTION_CODE, "configure is null");
        }
        mStatusJudge = statusJudge;
        mConfigure = configure;

        // Copy-on-write lists iterate over a snapshot, which lets the notify loop remove each
        // listener inside its own for-each without a ConcurrentModificationException.
        mOneCorrespondHighPriorityListeners = new CopyOnWriteArrayList<>();
        mOneCorrespondLowPriorityListeners = new CopyOnWriteArrayList<>();
        // Concurrent maps let register and unregister run while notifyNetworkChanged is iterating.
        mMultiCorrespondHighPriorityListeners = new ConcurrentHashMap<>();
        mMultiCorrespondLowPriorityListeners = new ConcurrentHashMap<>();
    }

    /**
     * 单主题关联-回调一次后即被移除的监听
     * 注意：走异步任务
     */
    void observeNetworkConnected(NetworkUtil.INetworkListener listener) {
        if (listener == null) {
            LogUtil.w(TAG, "observeNetworkConnected fail, listener is null");
            return;
        }
        // Priority is read once at registration; the listener stays in that bucket even if
        // getPriority later returns something else.
        NetworkUtil.CallbackPriority callbackPriority = listener.getPriority();
        if (callbackPriority == null) {
            LogUtil.w(TAG, "observeNetworkConnected fail, callbackPriority is null");
            return;
        }
        // Lists allow duplicates, so the same listener observed twice before a connection is
        // stored twice and called twice on that pass.
        switch (callbackPriority) {
            case High:
                mOneCorrespondHighPriorityListeners.add(listener);
                break;
            case Low:
                mOneCorrespondLowPriorityListeners.add(listener);
                break;
            default:
                LogUtil.w(TAG, "observeNetworkConnected fail, callbackPriority is invalid");
                break;
        }
    }

    /**
     * 多主题关联-自主管理注册的监听，需要手动取消
     * 注意：走异步任务
     */
    void registerNetworkChanged(NetworkUtil.INetworkListener listener) {
        if (listener == null) {
            LogUtil.w(TAG, "registerNetworkChanged fail, listener is null");
            return;
        }
        NetworkUtil.CallbackPriority callbackPriority = listener.getPriority();
        if (callbackPriority == null) {
            LogUtil.w(TAG, "registerNetworkChanged fail, callbackPriority is null");
            return;
        }

        LogUtil.i(TAG, "registerNetworkChanged , callbackPriority : ", callbackPriority, ", listener: ", listener);
        // The key depends only on object identity, so registering the same instance again
        // overwrites its entry in that map instead of adding a second one.
        int key = getKey(listener);
        switch (callbackPriority) {
            case High:
                mMultiCorrespondHighPriorityListeners.put(key, listener);
                break;
            case Low:
                mMultiCorrespondLowPriorityListeners.put(key, listener);
                break;
            default:
                LogUtil.w(TAG, "registerNetworkChanged fail, callbackPriority is invalid");
                break;
        }
    }

    /**
     * 多主题关联-取消自主管理注册的监听
     */
    void unregisterNetworkChanged(NetworkUtil.INetworkListener listener) {
        if (listener == null) {
            LogUtil.w(TAG, "unregisterNetworkListener fail, listener is null");
            return;
        }

        LogUtil.i(TAG, "unregisterNetworkChanged , listener: ", listener);
        int key = getKey(listener);
        // High is checked first; lookup is by identity key, so the caller must pass the very
        // instance it registered, not merely an equal object.
        if (mMultiCorrespondHighPriorityListeners.containsKey(key)) {
            mMultiCorrespondHighPriorityListeners.remove(key);
        } else if (mMultiCorrespondLowPriorityListeners.containsKey(key)) {
            mMultiCorrespondLowPriorityListeners.remove(key);
        } else {
            LogUtil.w(TAG, "unregisterNetworkListener fail, listener not register");
        }
    }

    /**
     * 单主题-通知观察到网络连通的回调
     * <p/>
     * 注意：将这些任务的执行时机延迟一下，错开执行时间
     */
    void notifyNetworkConnected(NetworkInformation information) {
        if (information == null) {
            LogUtil.w(TAG, "notifyNetworkConnected fail, information is null");
            return;
        }

        // The combined size of both buckets is used only to spread delays; the zero check below
        // also guards the division.
        int taskCount = mOneCorrespondHighPriorityListeners.size() + mOneCorrespondLowPriorityListeners.size();
        if (taskCount == 0) {
            LogUtil.i(TAG, "notifyNetworkConnected , no task");
            return;
        }

        /*
        拆到总任务时间内，取异步回调延迟时间均值作为间隔
         */
        long averageDelay = mConfigure.callbackTotalDuration / taskCount;
        // A new strategy is built per notification, and that one instance serves both passes, with
        // the high-priority listeners asking it for delays before the low-priority ones.
        ICallbackStrategy callbackStrategy = mConfigure.createCallbackStrategy(averageDelay);

        //按优先级由高到低顺序执行
        notifyNetworkConnected(information, mOneCorrespondHighPriorityListeners, callbackStrategy);
        notifyNetworkConnected(information, mOneCorrespondLowPriorityListeners, callbackStrategy);
    }

    private void notifyNetworkConnected(final NetworkInformation information, final List<NetworkUtil.INetworkListener> listeners,
                                        ICallbackStrategy callbackStrategy) {
        for (final NetworkUtil.INetworkListener listener : listeners) {
            // Removal comes before the null check, so a null entry is cleared as well as skipped.
            listeners.remove(listener);
            if (listener == null) {
                continue;
            }
            // The task captures this listener and the information object passed in, and runs after
            // the delay on the schedule pool, not on the calling thread.
            executeAsync(new Runnable() {
                @Override
                public void run() {
                    safeNotify(listener, information);
                }
            }, callbackStrategy.getDelay());
        }

        // Removing each listener as it is scheduled makes these observers one-shot. Each listener
        // present at this pass gets one call, and it must re-register to hear about a later
        // connection; one added during the pass waits for the next.
    }

    /**
     * 多主题-通知观察到网络有更新的回调
     * <p/>
     * 注意：将这些任务的执行时机延迟一下，错开执行时间
     */
    void notifyNetworkChanged(NetworkInformation information) {
        if (information == null) {
            LogUtil.w(TAG, "notifyNetworkChanged fail, information is null");
            return;
        }

        int taskCount = mMultiCorrespondHighPriorityListeners.size() + mMultiCorrespondLowPriorityListeners.size();
        if (taskCount == 0) {
            LogUtil.i(TAG, "notifyNetworkChanged , no task");
            return;
        }

        /*
        拆到总任务时间内，取异步回调延迟时间均值作为间隔
         */
        long averageDelay = mConfigure.callbackTotalDuration / taskCount;
        ICallbackStrategy callbackStrategy = mConfigure.createCallbackStrategy(averageDelay);

        //按优先级由高到低顺序执行
        notifyNetworkChanged(information, mMultiCorrespondHighPriorityListeners, callbackStrategy);
        notifyNetworkChanged(information, mMultiCorrespondLowPriorityListeners, callbackStrategy);
    }

    /**
     * Unlike the one-shot version, entries stay in the map, so a registered listener is called on
     * every change until it is unregistered.
     */
    private void notifyNetworkChanged(final NetworkInformation information, final Map<Integer,
            NetworkUtil.INetworkListener> listeners, ICallbackStrategy callbackStrategy) {
        Iterator<Map.Entry<Integer, NetworkUtil.INetworkListener>> iterator = listeners.entrySet().iterator();
        while (iterator.hasNext()) {
            // Map iteration follows hash layout rather than registration order, so within one
            // priority the delay sequence is not registration order.
            final NetworkUtil.INetworkListener listener = iterator.next().getValue();

            if (listener == null) {
                iterator.remove();
                continue;
            }

            executeAsync(new Runnable() {
                @Override
                public void run() {
                    safeNotify(listener, information);
                }
            }, callbackStrategy.getDelay());
        }
    }

    /**
     * 以监听对象的identityHashCode作为Map中的键
     */
    private int getKey(NetworkUtil.INetworkListener listener) {
        // Two distinct objects that are equal by equals() still get separate keys, because
        // identity is what is hashed.
        return System.identityHashCode(listener);
    }

    /**
     * Catching Exception keeps one failing listener from breaking its scheduled task; Error
     * subclasses are not caught.
     */
    private void safeNotify(NetworkUtil.INetworkListener listener, NetworkInformation information) {
        try {
            listener.onChanged(information);
        } catch (Exception e) {
            LogUtil.e(TAG, "NetworkListener callback error", e);
        }
    }

    /**
     * A null runnable is ignored; the delay is always interpreted as milliseconds.
     */
    private void executeAsync(Runnable runnable, long delay) {
        if (runnable != null) {
            ThreadManager.getSchedulePool().schedule(runnable, delay, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Status queries supplied by the owner; the constructor requires a non-null implementation.
     */
    interface IStatusJudge {
        boolean hasInitialized();
        boolean isNetConnect();
        boolean hasStartupComplete();
    }
}
