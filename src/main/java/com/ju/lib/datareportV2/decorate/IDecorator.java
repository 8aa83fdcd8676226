package com.ju.lib.datareportV2.decorate;

/**
 * @description 数据装饰器接口
 */
public interface IDecorator<T> {
    /**
     * The returned value may be a new instance, so callers must use it rather than the argument.
     */
    T decorate(T value);   // 装饰就是把自己的逻辑增加到当前原始数据上, 并返回当前的数据
}
