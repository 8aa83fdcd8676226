/*
 * Holds the tuning values for NetworkUtil: the startup window length, how callbacks are paced, an
 * async delay, the optional startup timeout and an exception handler. The no-argument constructor
 * keeps the field defaults; the Builder constructor copies every builder field and throws
 * JuPlatException if a value is out of range. createCallbackStrategy turns the chosen strategy
 * type into a CallbackStrategy.
 */
package com.ju.lib.utils.network;

import com.ju.lib.utils.base.JuPlatException;
import com.ju.lib.utils.network.strategy.CallbackStrategy;
import com.ju.lib.utils.network.strategy.ICallbackStrategy;

public class NetworkUtilsConfigure {

    public static final long DEFAULT_CALLBACK_ASYNC_DELAY = 2000L;
    // 系统启动完成时间
    public long elapsedRealtime = 45000L;
    // 回调生效策略
    public CallbackStrategyType callbackStrategyType = CallbackStrategyType.TotalDuration;
    // 单次间隔时间
    public long callbackInterval = 500L;
    // callbackTotalDuration后不再回调
    public long callbackTotalDuration = 10000L;
    // 要求async回调时的默认延迟
    public long callbackAsyncDelay = DEFAULT_CALLBACK_ASYNC_DELAY;
    // 是否启动时候超时通知,保证通知一定走，参考： {@link #elapsedRealtime}
    public boolean enableInitTimeoutCallback = false;

    /**
     * Receives failures from NetworkUtil's connectivity query; may be null.
     */
    public IException exception;

    /**
     * Keeps the field defaults and skips validation.
     */
    public NetworkUtilsConfigure() {
    }

    /**
     * Fields are copied before the check, and a rejected builder throws; for example,
     * callbackAsyncDelay 0 fails it.
     */
    public NetworkUtilsConfigure(Builder builder) throws JuPlatException {
        this.elapsedRealtime = builder.elapsedRealtime;
        this.callbackInterval = builder.callbackInterval;
        this.callbackTotalDuration = builder.callbackTotalDuration;
        this.callbackStrategyType = builder.callbackStrategyType;
        this.exception = builder.exception;
        this.callbackAsyncDelay = builder.callbackAsyncDelay;
        this.enableInitTimeoutCallback = builder.enableInitTimeoutCallback;

        if (!isValid()) {
            throw new JuPlatException(0, "param is invalid");
        }
    }

    /**
     * Both branches build CallbackStrategy from a single long: averageDelay for TotalDuration,
     * callbackInterval for any other type.
     */
    public ICallbackStrategy createCallbackStrategy(long averageDelay) {
        // Example: with TotalDuration, createCallbackStrategy(300) yields CallbackStrategy(300);
        // with SingleInterval and the default interval it yields CallbackStrategy(500) and ignores
        // the argument.
        switch (this.callbackStrategyType) {
            case TotalDuration:
                return new CallbackStrategy(averageDelay);
            default:
                return new CallbackStrategy(this.callbackInterval);
        }
    }

    private boolean isValid() {
        // Zero is accepted for the window, interval and total duration, but callbackAsyncDelay
        // must be strictly positive.
        return this.elapsedRealtime >= 0 && this.callbackInterval >= 0 && this.callbackTotalDuration >= 0 && this.callbackAsyncDelay > 0;
    }

    /**
     * Starts from the same defaults as the fields above; each setter returns the builder for
     * chaining, and nothing is checked until the configure constructor runs.
     */
    public static class Builder {
        long elapsedRealtime = 45000L;
        long callbackInterval = 500L;
        long callbackTotalDuration = 10000L;
        CallbackStrategyType callbackStrategyType = CallbackStrategyType.TotalDuration;
        IException exception;
        long callbackAsyncDelay = DEFAULT_CALLBACK_ASYNC_DELAY;
        boolean enableInitTimeoutCallback = false;

        public Builder elapsedRealtime(long value) {
            this.elapsedRealtime = value;
            return this;
        }

        public Builder callbackStrategyType(CallbackStrategyType value) {
            this.callbackStrategyType = value;
            return this;
        }

        public Builder callbackInterval(long value) {
            this.callbackInterval = value;
            return this;
        }

        public Builder callbackTotalDuration(long value) {
            this.callbackTotalDuration = value;
            return this;
        }

        public Builder exception(IException exception) {
            this.exception = exception;
            return this;
        }

        public Builder callbackAsyncDelay(long value) {
            this.callbackAsyncDelay = value;
            return this;
        }

        public Builder enableInitTimeoutCallback(boolean enable) {
            this.enableInitTimeoutCallback = enable;
            return this;
        }
    }

    /**
     * Hook for errors NetworkUtil meets while obtaining ConnectivityManager.
     */
    public interface IException {
        void onException(Exception exception);
    }

    public enum CallbackStrategyType {
        // 总回调时长，周期内保证回调一次
        TotalDuration,
        // 单次间隔
        SingleInterval
    }
}
