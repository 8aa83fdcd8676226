/*
 * Coordinates strategy fetches per appKey, one at a time, on a single-thread scheduled executor.
 * requestStrategy starts a fetch when the isRequesting flag is free, or else queues the appKey; a
 * fetch reads disk first when no strategy is in memory, and the disk callbacks then issue a
 * network request for the appKey named in the disk request, while a key already in memory goes
 * straight to the network. Network callbacks end a fetch through requestNextStrategy, which frees
 * the flag and starts the next queued key, delayed ten seconds per recorded retry.
 */
package com.ju.lib.datareportV2.strategy;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ju.lib.datareportV2.api.LogReporter;
import com.ju.lib.datareportV2.loginfo.AbsCommonLogInfo;
import com.ju.lib.datareportV2.storage.LogStorageFacade;
import com.ju.lib.datareportV2.strategy.request.DiskStrategyRequest;
import com.ju.lib.datareportV2.strategy.request.NetStrategyRequest;
import com.ju.lib.datareportV2.strategy.response.StrategyConstants;
import com.ju.lib.datareportV2.strategy.response.StrategyResponse;
import com.ju.lib.datareportV2.strategy.response.StrategyResponseObj;
import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.NullUtils;
import com.ju.lib.datareportV2.utils.ReportUtils;
import com.ju.lib.datareportV2.utils.eventcenter.EventCenter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 上报策略调用的实例
 *
 */
public class ReportStrategist implements INetStrategyListener, IDiskStrategyListener {

    private static final String TAG = "ReportStrategist";

    /**
     * Cap on the stored retry count; at ten retries a queued key waits 10 × 10 = 100 seconds
     * before it starts.
     */
    private static final int MAX_RETRY_TIMES = 10;
    public static final long MIN_DELAY_TIME_IN_MILLS = 5000L;
    /**
     * Upper bound for getInitDelayTimeInMills: 60 s normally, but equal to the 5 s minimum in a
     * debuggable build.
     */
    public static final long MAX_DELAY_TIME_IN_MILLS = LogReportUtils.isDebuggable() ?
            MIN_DELAY_TIME_IN_MILLS : 60000L;

    /**
     * Manifest meta-data key read by getInitDelayTimeInMills as an int number of milliseconds.
     */
    static final String LOG_DELAY_TIME_IN_MILLS = "log_delay_time_in_mills";

    /**
     * Single thread on which request starts, delayed retries and strategy-cache updates run one
     * after another, never overlapping.
     */
    private final ScheduledExecutorService executorService;

    // 需要重新申请的请求队列
    private final Queue<String> pendingRequests;

    // 已存在strategy的appKey集合
    private Map<String, StrategyResponse> strategyResponseMap;

    // appKey - 尝试的次数
    private Map<String, Integer> appKeyToRetryTimes;

    /**
     * Set by compareAndSet when a request starts; cleared in requestNextStrategy.
     */
    private final AtomicBoolean isRequesting = new AtomicBoolean(false);

    /**
     * Registers itself with EventCenter so the disk and network task callbacks reach this
     * instance.
     */
    public ReportStrategist() {
        EventCenter.getInstance().register(this);

        appKeyToRetryTimes = new HashMap<>();
        strategyResponseMap = new HashMap<>();
        pendingRequests = new LinkedList<>();
        executorService = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * An empty appKey is ignored; otherwise the key is handled on the executor, where
     * compareAndSet lets exactly one fetch run and parks any other key in pendingRequests until
     * requestNextStrategy frees the flag. The same appKey can be queued more than once.
     */
    public void requestStrategy(final String appKey) {

        if (NullUtils.isEmpty(appKey)) {
            LogReportUtils.w(TAG, "requestStrategy() fail -> empty appKey!");
            return;
        }

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // 同一时间只处理一个请求，其余放入等待队列
                if (isRequesting.compareAndSet(false, true)) {
                    LogReportUtils.d(TAG, "requestStrategy()", "->", "appKey =", appKey);
                    runStrategyTask(appKey);
                } else {
                    // This lock pairs with the one in requestNextStrategy, which is reached from
                    // listener callbacks as well as from executor tasks.
                    synchronized (ReportStrategist.this) {
                        LogReportUtils.d(TAG, "requestStrategy()", "->",
                                "pendingRequests.offer()", "->", "appKey =", appKey);
                        pendingRequests.offer(appKey);
                    }
                }
            }
        });
    }

    /**
     * Same start-or-queue step as requestStrategy, but scheduled after a delay in seconds; a
     * negative delay is flipped, so -20 waits 20 s.
     */
    private void requestStrategy(final String appKey, int delayedSeconds) {

        if (NullUtils.isEmpty(appKey)) {
            LogReportUtils.d(TAG, "requestStrategy()", "->", "empty appKey!");
            return;
        }

        delayedSeconds = delayedSeconds < 0 ? Math.abs(delayedSeconds) : delayedSeconds;

        executorService.schedule(new Runnable() {
            @Override
            public void run() {
                if (isRequesting.compareAndSet(false, true)) {
                    runStrategyTask(appKey);
                } else {
                    synchronized (ReportStrategist.this) {
                        pendingRequests.offer(appKey);
                    }
                }
            }
        }, delayedSeconds, TimeUnit.SECONDS);
    }

    /**
     * Ends the current fetch: clearing isRequesting first lets the next start take the flag, then
     * the head of pendingRequests, not necessarily the key that just failed, is submitted again. A
     * key with no recorded retries restarts at once; one with 3 retries waits 3 × 10 = 30 s. With
     * an empty queue the flag simply stays free.
     */
    private void requestNextStrategy() {
        isRequesting.set(false);

        String nextAppKey;
        synchronized (this) {
            nextAppKey = pendingRequests.poll();
            if (NullUtils.isEmpty(nextAppKey)) {
                LogReportUtils.d(TAG, "requestNextStrategy() end -> no pending appKey!");
                return;
            }
        }
        Integer retryTimes = appKeyToRetryTimes.get(nextAppKey);
        LogReportUtils.d(TAG, "requestNextStrategy()", "->", "nextAppKey =", nextAppKey, "retryTimes =", retryTimes);

        if (retryTimes == null || retryTimes == 0) {
            // 无间隔
            requestStrategy(nextAppKey);
        } else {
            // 间隔10*retryTimes秒再尝试
            requestStrategy(nextAppKey, retryTimes * 10);
        }
    }

    /**
     * Runs on the executor while holding isRequesting; each path has to reach a callback or
     * requestNextStrategy, since only requestNextStrategy clears the flag.
     */
    private void runStrategyTask(String appKey) {

        // Without commonLogInfo for the appKey nothing is requested and no listener is called;
        // the next queued appKey goes on.
        AbsCommonLogInfo commonLogInfo = LogReporter.getInstance().getCommonLogInfo(appKey);

        if (commonLogInfo == null) {
            LogReportUtils.d(TAG, "runStrategyTask() fail", "->",
                    "can not found commonLogInfo bound to ", appKey);
            requestNextStrategy();
            return;
        }

        // Entries are stored by tasks that handleStrategyRequestSuccess posts to this same
        // executor, so any such task queued before this one has already stored its strategy.
        StrategyResponse strategyResponse = strategyResponseMap.get(appKey);

        LogReportUtils.d(TAG, "runStrategyTask()", "->", "appKey =", appKey,
                ",memory strategyResponse =", strategyResponse);

        if (strategyResponse == null) {
            // 1.内存中没有对应的strategy，尝试从disk读取strategy
            requestDiskStrategy(appKey, commonLogInfo);

        } else {
            // 2. 直接请求网络
            requestNetworkStrategy(appKey, commonLogInfo, strategyResponse.getPolicySeq());
        }
    }

    private void requestDiskStrategy(String appKey, AbsCommonLogInfo absCommonLogInfo) {

        StrategyTaskFactory.create(DiskStrategyTask.class)
                .execute(new DiskStrategyRequest.Builder()
                        .appKey(appKey)
                        .appVersionCode(absCommonLogInfo.getAppVersionCode())
                        .deviceId(absCommonLogInfo.getDeviceId())
                        .build());
    }

    /**
     * A null log info, possible because afterDiskRequest looks it up again, becomes a
     * REQUEST_ERROR failure so the queue still advances.
     */
    private void requestNetworkStrategy(String appKey, AbsCommonLogInfo absCommonLogInfo, long policySeq) {
        if (absCommonLogInfo == null) {
            LogReportUtils.d(TAG, "requestNetworkStrategy() fail", "->", "null absCommonLogInfo!");
            onNetStrategyFail(appKey, StrategyConstants.REQUEST_ERROR);
            return;
        }
        LogReportUtils.d(TAG, "requestNetworkStrategy()", "->", "appKey =", appKey, ",policySeq =",
                policySeq, ",strategyUrl = ", absCommonLogInfo.getReportStrategyUrl());
        // 发送网络请求模块
        StrategyTaskFactory.create(NetStrategyTask.class)
                .execute(new NetStrategyRequest.Builder()
                        .appKey(appKey)
                        .policySeq(policySeq)
                        .url(absCommonLogInfo.getReportStrategyUrl())
                        .deviceId(absCommonLogInfo.getDeviceId())
                        .appVersionCode(absCommonLogInfo.getAppVersionCode())
                        .isPreRequestOK(true)
                        .build());
    }

    /**
     * 获取上报的延后时间，该时间在应用的AndroidManifest.xml的meta-data中配置。
     * 单位：毫秒(ms)
     *
     * @return 延后的时间，如果没有配置，则默认时间为 {@link ReportStrategist#MAX_DELAY_TIME_IN_MILLS}，
     * 且不超过该值
     */
    public long getInitDelayTimeInMills() {
        Context context = LogReporter.getInstance().getContext();
        long delayTimeInMills = MAX_DELAY_TIME_IN_MILLS;
        if (context == null) {
            return delayTimeInMills;
        }

        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return delayTimeInMills;
        }

        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                // Bundle.getInt gives 0 when the key is absent, and the return line maps 0 to the
                // maximum.
                delayTimeInMills = appInfo.metaData.getInt(LOG_DELAY_TIME_IN_MILLS);
            }

        } catch (Exception e) {
            LogReportUtils.printException(TAG, e);
            // Zero marks the failed lookup so the return line substitutes the maximum.
            delayTimeInMills = 0;
        }

        // e.g. a configured 30000 stays 30000 and 90000 becomes 60000 in a release build; a
        // debuggable build caps every value at 5000.
        return delayTimeInMills == 0 ? MAX_DELAY_TIME_IN_MILLS : Math.min(delayTimeInMills, MAX_DELAY_TIME_IN_MILLS);
    }

    /**
     * Counts one more retry for the appKey and appends it to pendingRequests. The count stops at
     * MAX_RETRY_TIMES, so a key that never obtained a strategy keeps being queued at the 100 s
     * spacing, while a key that already has a strategy is dropped once its count has reached the
     * cap. Nothing in this class resets the count, so a key's retry delays only grow.
     */
    private void addToPendingRequest(String appKey) {
        if (NullUtils.isEmpty(appKey)) {
            return;
        }

        Integer retryTimes = appKeyToRetryTimes.get(appKey);
        if (retryTimes == null) {
            retryTimes = 0;
        }

        // 达到最大的尝试次数MAX_RETRY_TIMES且该appKey已经获取过strategy，放弃该appKey
        if (retryTimes >= MAX_RETRY_TIMES && strategyResponseMap.get(appKey) != null) {
            LogReportUtils.d(TAG, "addToPendingRequest()", "->",
                    "try too many times,abandon this appKey =", appKey);
            return;
        }

        // e.g. a first failure stores 1, so when that key next reaches the head of the queue it
        // waits 10 s; the eleventh failure still stores 10.
        retryTimes = Math.min(retryTimes + 1, MAX_RETRY_TIMES);
        appKeyToRetryTimes.put(appKey, retryTimes);
        pendingRequests.add(appKey);
    }

    /**
     * Rejects an object that fails ReportUtils.isOK and returns false; otherwise posts the update
     * to the executor and returns true at once, before the cache is written. Running the update on
     * the executor keeps strategyResponseMap writes on the thread that reads the map in
     * runStrategyTask.
     */
    private boolean handleStrategyRequestSuccess(final StrategyResponseObj strategyResponseObj) {

        if (!ReportUtils.isOK(strategyResponseObj)) {
            LogReportUtils.d(TAG, "handleStrategyRequestSuccess() fail -> strategyResponseObj error!");

            return false;
        }
        LogReportUtils.d(TAG, "handleStrategyRequestSuccess()", "->",
                "strategyResponseObj.getSource() =", strategyResponseObj.getSource(),
                "strategyResponseObj.getAppKey() =", strategyResponseObj.getAppKey());

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // 通知策略发生了变化
                EventCenter.getInstance().getEventListener(IStrategyObjListener.class)
                        .onStrategyResponseObjUpdate(strategyResponseObj);

                String appKey = strategyResponseObj.getAppKey();
                StrategyResponse strategyResponse = strategyResponseObj.getStrategyResponse();
                strategyResponseMap.put(appKey, strategyResponse);
                // 放进等待上传中
                LogStorageFacade.getInstance().addReadyAppKey(appKey);

                LogStorageFacade.getInstance().updateCacheTime(appKey, strategyResponse.getSerduration());

                // Only network strategies are persisted, so a strategy that was just read from
                // disk is not written back.
                if (StrategyConstants.SRC_NET_WORK == strategyResponseObj.getSource()) {
                    // 网络获取的strategy写进disk
                    LogStorageFacade.getInstance().writeStrategy(strategyResponseObj);
                }
            }
        });

        return true;
    }

    /**
     * Bridges the disk step to the network step: the disk strategy's policySeq is sent, or 0 when
     * disk had none, and the common log info is looked up again by appKey. A null request ends the
     * step here.
     */
    private void afterDiskRequest(DiskStrategyRequest request, StrategyResponseObj strategyResponseObj) {

        if (request == null) {
            LogReportUtils.d(TAG, "afterDiskRequest() fail", "->", "null diskStrategyRequest!");
            return;
        }
        String appKey = request.getAppKey();
        requestNetworkStrategy(appKey, LogReporter.getInstance().getCommonLogInfo(appKey),
                strategyResponseObj != null ? strategyResponseObj.getPolicySeq() : 0);
    }

    /**
     * 从disk(文件)读取log-strategy结果回调
     * 从disk成功读取strategy之后会立即进行一次网络请求对disk读取的strategy进行更新
     */
    @Override
    public void onDiskStrategySuccess(DiskStrategyRequest diskStrategyRequest, StrategyResponseObj strategyObj) {
        LogReportUtils.d(TAG, "onDiskStrategySuccess() strategyResponseObj =", strategyObj);
        handleStrategyRequestSuccess(strategyObj);
        // The network request goes out right away, while the cache update posted just above may
        // still be waiting on the executor.
        afterDiskRequest(diskStrategyRequest, strategyObj);
    }

    @Override
    public void onDiskStrategyFail(DiskStrategyRequest diskStrategyRequest, String errorCode) {
        LogReportUtils.d(TAG, "onDiskStrategyFail()", "->", ",appKey =",
                diskStrategyRequest != null ? diskStrategyRequest.getAppKey() : "null", ",errorCode =", errorCode);
        afterDiskRequest(diskStrategyRequest, null);
    }

    /**
     * 从网络(network)读取log-strategy结果回调
     */
    @Override
    public void onNetStrategySuccess(StrategyResponseObj strategyResponseObj) {
        LogReportUtils.d(TAG, "onNetStrategySuccess() strategyResponseObj =", strategyResponseObj);

        handleStrategyRequestSuccess(strategyResponseObj);
        // A success records no retry; the next queued appKey starts.
        requestNextStrategy();
    }

    @Override
    public void onNetStrategyFail(String appKey, String errorCode) {

        if (NullUtils.isEmpty(appKey)) {
            LogReportUtils.d(TAG, "onNetStrategyFail()", "->", "empty appKey!");
            return;
        }

        LogReportUtils.d(TAG, "onNetStrategyFail() appKey =", appKey, ",errorCode =", errorCode);

        // Codes are mapped to categories so that only three of them, NO_POLICY, RESPONSE_NET_ERROR
        // and SERVICE_EXCEPTION, are retried; e.g. RESPONSE_NET_ERROR maps to 1, is re-queued with
        // one more retry and comes back after the keys ahead of it. An unknown code maps to -1
        // and, like the other codes, only advances the queue.
        int errorCategory;
        switch (errorCode) {
            case StrategyConstants.NO_POLICY:
                errorCategory = 0;
                break;

            case StrategyConstants.RESPONSE_NET_ERROR:
                errorCategory = 1;
                break;

            case StrategyConstants.SERVICE_EXCEPTION:
                errorCategory = 2;
                break;

            case StrategyConstants.POLICY_NOT_CHANGE:
                errorCategory = 3;
                break;

            case StrategyConstants.RESPONSE_DISK_ERROR:
                errorCategory = 4;
                break;

            case StrategyConstants.APP_KEY_ERROR:
                errorCategory = 5;
                break;

            case StrategyConstants.REQUEST_ERROR:
                errorCategory = 6;
                break;

            case StrategyConstants.DEVICE_ID_ERROR:
                errorCategory = 7;
                break;
            default:
                errorCategory = -1;
                break;
        }

        switch (errorCategory) {
            case 0:
            case 1:
            case 2:
                // 将请求放到pending队列末尾，并增加尝试次数
                addToPendingRequest(appKey);
                requestNextStrategy();
                break;

            // The strategy held in memory is left as it is.
            case 3:
                // 不再尝试，继续处理下一个请求
                requestNextStrategy();
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            default:
                // 不再尝试，继续处理下一个请求
                requestNextStrategy();
                break;
        }
    }
}
