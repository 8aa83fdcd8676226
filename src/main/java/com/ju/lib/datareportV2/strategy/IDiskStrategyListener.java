/*
 * Result callbacks for a disk strategy read; ReportStrategist implements both and follows either
 * one with a network request.
 */
package com.ju.lib.datareportV2.strategy;

import com.ju.lib.datareportV2.strategy.request.DiskStrategyRequest;
import com.ju.lib.datareportV2.strategy.response.StrategyResponseObj;
import com.ju.lib.datareportV2.utils.eventcenter.IEventListener;

/**
 * 读取本地(disk)log-strategy结果监听
 *
 * @see IEventListener
 *
 */
public interface IDiskStrategyListener extends IEventListener {

    void onDiskStrategySuccess(DiskStrategyRequest diskStrategyRequest, StrategyResponseObj strategyResponseObj);

    /**
     * The request may be null, which is what DiskStrategyTask sends when its request fails
     * validation.
     */
    void onDiskStrategyFail(DiskStrategyRequest diskStrategyRequest, String errorCode);
}
