/*
 * Callback that ReportStrategist fires each time it accepts a strategy object read from disk or
 * fetched from the network.
 */
package com.ju.lib.datareportV2.strategy;

import com.ju.lib.datareportV2.strategy.response.StrategyResponseObj;
import com.ju.lib.datareportV2.utils.eventcenter.IEventListener;

/**
 * 更新strategy监听
 *
 * @see IEventListener
 *
 */
public interface IStrategyObjListener extends IEventListener {

    void onStrategyResponseObjUpdate(StrategyResponseObj strategyResponseObj);
}
