/*
 * Base of chained, pooled converters: a subclass instance is taken from ReusablePool, given input
 * through setIn, and convert runs beforeConvert, subConvert on the stored input, then
 * afterConvert, which hands the instance back to the pool. An instance must therefore not be used
 * again after convert returns. nextConverter runs this converter and stores its output as the next
 * converter's input, so calls chain from one type to the next.
 */
package com.ju.lib.datareportV2.converter;

import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.reusepool.IReusable;
import com.ju.lib.datareportV2.utils.reusepool.ReusablePool;

public abstract class BaseConverter<IN, OUT> implements IConverter<OUT>, IReusable {

    protected String TAG;


    protected BaseConverter() {
        this.TAG = getClass().getSimpleName();
    }

    /**
     * 返回下个{@link IConverter}对象, 第一个参数表示目标转换成的输入参数.
     * @param nextConverter 下个{@link IConverter}对象.
     * @param <T>           下个{@link IConverter}对象的输入参数类型.
     * @return
     */
    public final <T> BaseConverter<OUT, T> nextConverter(BaseConverter<OUT, T> nextConverter) {
        if (nextConverter == null) {
            throw new IllegalArgumentException("nextConverter is required!");
        }
        // This call converts and recycles the current converter, so only the returned next
        // converter may be used afterwards.
        nextConverter.setIn(this.convert());
        return nextConverter;
    }


    @Override
    public final OUT convert() {
        beforeConvert();
        // The result is held in a local before afterConvert recycles this instance.
        OUT out = subConvert(getIn());
        afterConvert();
        return out;
    }


    /**
     * Only logs: subConvert still runs with null input, so every subclass must handle null itself.
     */
    protected void beforeConvert() {
        if (getIn() == null) {
            LogReportUtils.w(TAG, "input data is null!");
        }
    }


    protected void afterConvert() {
        ReusablePool.recycle(this);
    }


    private IN in;

    public IN getIn() {
        return in;
    }

    protected void setIn(IN o) {
        in = o;
    }

    @Override
    public void reset() {
        in = null;
    }

    @Override
    public final int getCacheSize() {
        // Fixed at 1 for every subclass because the method is final.
        return 1;
    }

    /**
     * 实际的转换方法.
     * @param in 来自{@link #getIn()}.
     * @return
     */
    protected abstract OUT subConvert(IN in);
}
