/*
 * Value holder that pairs an appKey with a retry count; isOK requires a non-empty appKey.
 */
package com.ju.lib.datareportV2.strategy;

import com.ju.lib.datareportV2.loginfo.IDataCheck;
import com.ju.lib.datareportV2.utils.NullUtils;

public class StrategyRequest implements IDataCheck {

    // 该appKey最多尝试发起请求的次数
    static final Integer MAX_RETRY_TIMES = 6;

    private final String appKey;

    // 该策略尝试的次数
    private int retryTimes;


    public StrategyRequest(String appKey, int retryTimes) {
        this.appKey = appKey;
        this.retryTimes = retryTimes;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getRetryTimes() {
        // Negative counts are made positive and then capped at 6, e.g. -3 gives 3 and 9 gives 6.
        return Math.min(Math.abs(retryTimes), MAX_RETRY_TIMES);
    }

    @Override
    public boolean isOK() {
        return !NullUtils.isEmpty(appKey);
    }
}
