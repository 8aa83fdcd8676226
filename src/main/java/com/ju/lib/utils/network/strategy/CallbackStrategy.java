/*
 * Hands out linearly growing delays: with interval 100, successive getDelay calls return 0, 100,
 * 200, and so on.
 */
package com.ju.lib.utils.network.strategy;

/**
 * 固定发送间隔的策略
 *
 */

public class CallbackStrategy implements ICallbackStrategy {
    private long interval;
    private long count = 0;

    public CallbackStrategy(long interval) {
        this.interval = interval;
    }

    @Override
    public long getDelay() {
        return interval * count++;
    }
}
