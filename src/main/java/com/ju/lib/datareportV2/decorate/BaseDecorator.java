/*
 * Base of every chain stage: decorate first runs the parent stage, if any, then this stage's
 * realDecorate on the parent's result, so a parent always runs before its child. The parent link
 * is the only state kept here.
 */
package com.ju.lib.datareportV2.decorate;

import com.ju.lib.datareportV2.utils.reusepool.IReusable;

/**
 * BaseDecorator
 * @description: 装饰器的基类
 */
abstract class BaseDecorator<T> implements IDecorator<T>, IReusable {
    protected final String TAG = getClass().getSimpleName();
    private IDecorator<T> parentDecorator;

    protected BaseDecorator(){}

    public void setParentDecorator(IDecorator<T> parentDecorator) {
        this.parentDecorator = parentDecorator;
    }

    @Override
    public int getCacheSize() { return 1; }

    // 需要子类各自实现的核心逻辑
    protected abstract T realDecorate(T value);

    // 把当前装饰逻辑放在最后执行，实现类似责任链的调用效果
    @Override
    public final T decorate(T value) {
        // 先调用内层装饰方法
        T result = (parentDecorator != null) ? parentDecorator.decorate(value) : value;

        // 再执行当前逻辑
        return realDecorate(result);
    }

    /**
     * 将内存状态重置回初始状态
     * 子类重写时需调用 super.reset() 方法清除状态
     */
    @Override
    public void reset() {
        // Leaving it set would make a pooled instance call its old parent when it is reused in
        // another chain.
        parentDecorator = null;
    }
}
