package com.ju.lib.utils.network.strategy;

/**
 * 请求回调策略
 *
 */

public interface ICallbackStrategy {

    /**
     * 获取每次回调延时的时间
     * @return
     */
    long getDelay();

}
