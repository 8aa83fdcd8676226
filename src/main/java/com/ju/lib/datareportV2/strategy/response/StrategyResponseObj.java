/*
 * Wraps a StrategyResponse together with an app key and an int source value, all set through the
 * nested Builder. isOK needs both a non-empty wrapper app key and ReportUtils.isOK on the inner
 * response. getPolicySeq reads through to the inner response and falls back to 0 when none is set.
 */
package com.ju.lib.datareportV2.strategy.response;

import com.ju.lib.datareportV2.loginfo.IDataCheck;
import com.ju.lib.datareportV2.strategy.request.IAppKey;
import com.ju.lib.datareportV2.utils.NullUtils;
import com.ju.lib.datareportV2.utils.ReportUtils;

/**
 * 策略请求结果
 *
 */
public class StrategyResponseObj implements IDataCheck, IAppKey {

    /**
     * Marked with StrategySrc on its getter and builder parameter; stored as given, with no range
     * check here.
     */
    private final int source;
    private final String appKey;
    private final StrategyResponse strategyResponse;

    private StrategyResponseObj(Builder builder) {
        source = builder.source;
        appKey = builder.appKey;
        strategyResponse = builder.strategyResponse;
    }

    @StrategySrc
    public int getSource() {
        return source;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    public StrategyResponse getStrategyResponse() {
        return strategyResponse;
    }

    public long getPolicySeq() {
        // Returns 0 when no inner response was set, the same value a response with policySeq 0
        // gives.
        return strategyResponse != null ? strategyResponse.getPolicySeq() : 0;
    }

    @Override
    public boolean isOK() {
        // Checks the wrapper's own appKey, which is held apart from any app key inside
        // strategyResponse.
        return !NullUtils.isEmpty(appKey) && ReportUtils.isOK(strategyResponse);
    }

    @Override
    public String toString() {
        return "StrategyResponseObj{" +
                "appKey = " + appKey +
                ",source = " + source +
                ",strategyResponse = " + strategyResponse +
                '}';
    }

    public static final class Builder {

        private int source;
        private String appKey;
        private StrategyResponse strategyResponse;

        public Builder() {
        }

        public Builder source(@StrategySrc int source) {
            this.source = source;
            return this;
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder strategyResponse(StrategyResponse strategyResponse) {
            this.strategyResponse = strategyResponse;
            return this;
        }

        public StrategyResponseObj build() {
            return new StrategyResponseObj(this);
        }
    }
}
