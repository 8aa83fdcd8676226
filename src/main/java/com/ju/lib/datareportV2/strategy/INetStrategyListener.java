/*
 * Result callbacks for a network strategy fetch; on success the appKey travels inside the response
 * object, on failure it is passed beside the error code.
 */
package com.ju.lib.datareportV2.strategy;

import com.ju.lib.datareportV2.strategy.response.StrategyResponseObj;
import com.ju.lib.datareportV2.utils.eventcenter.IEventListener;

/**
 * 从网络(network)读取log-strategy结果监听
 *
 * @see IEventListener
 *
 */
public interface INetStrategyListener extends IEventListener {

    void onNetStrategySuccess(StrategyResponseObj strategyResponseObj);

    void onNetStrategyFail(String appKey, String errorCode);
}
