/*
 * Single-method contract for running one typed strategy request.
 */
package com.ju.lib.datareportV2.strategy;

import com.ju.lib.datareportV2.strategy.request.IStrategyRequest;

/**
 * 日志上报策略请求任务
 *
 */
public interface IStrategyTask<R extends IStrategyRequest> {

    void execute(R request);

}
