/*
 * Fallback strategy task whose runTask only logs and whose source id is 0; it requests nothing and
 * fires no listener.
 */
package com.ju.lib.datareportV2.strategy;

import com.ju.lib.datareportV2.strategy.request.DefaultStrategyRequest;
import com.ju.lib.datareportV2.utils.LogReportUtils;

/**
 * 默认的的request处理task
 */
public class DefaultStrategyTask extends BaseStrategyTask<DefaultStrategyRequest> {


    @Override
    protected void runTask(DefaultStrategyRequest request) {
        LogReportUtils.d(TAG, ".runTask() do nothing...");

    }

    @Override
    protected int getSource() {
        return 0;
    }
}
