/*
 * Builds a single-use pipeline: addDecorator takes stage instances from ReusablePool in call
 * order, and decorate links them so each stage works on the previous one's output. It then
 * recycles every instance and empties the map, so the line must be refilled before it is used
 * again.
 */
package com.ju.lib.datareportV2.decorate;

import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.reusepool.ReusablePool;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * DecoratorAssemblyLine
 * @description 装饰器 组装流水线实现类
 */
public class DecoratorAssemblyLine<T> implements IDecorator<T> {
    private static final String TAG = "DecoratorAssembly";

    /**
     * Insertion order fixes execution order, and keying by class allows at most one instance of
     * each stage type.
     */
    private final Map<Class<? extends BaseDecorator<T>>, BaseDecorator<T>> baseDecoratorMap = new LinkedHashMap<>();

    public DecoratorAssemblyLine<T> addDecorator(Class<? extends BaseDecorator<T>> decoratorClazz) {
        if (decoratorClazz == null) {
            LogReportUtils.w(TAG, "addDecorator() receive a null decoratorClass!");
            return this;
        }

        BaseDecorator<T> decorator = baseDecoratorMap.get(decoratorClazz);
        if (decorator != null) {
            LogReportUtils.w(TAG, "addDecorator() -> decoratorClass=" + decoratorClazz + " already exist!");
            return this;
        }

        // If the pool yields null, the class is skipped without a warning and the rest of the
        // chain still runs.
        decorator = ReusablePool.obtain(decoratorClazz);
        if (decorator != null) {
            baseDecoratorMap.put(decoratorClazz, decorator);
        }

        return this;
    }

    @Override
    public T decorate(T value) {
        // A null value returns early, so the added stages are neither run nor recycled and stay
        // for the next call.
        if (value == null) {
            return value;
        }

        // 组装内部目标类的 装饰器链
        BaseDecorator<T> realTargetDecorator = assembleDecoratorChain();
        if (realTargetDecorator == null) {
            return value;
        }

        // 通过装饰器链 完成责任链的调用
        T returnValue = realTargetDecorator.decorate(value);

        // 归还实例时，会一并把当前对象的全部状态擦除，因为放回缓存池时，会统一调用 reset()
        recycleDecorators();

        return returnValue;
    }

    // 按传入的顺序把对应的装饰器组装起来
    private BaseDecorator<T> assembleDecoratorChain() {
        if (baseDecoratorMap.size() == 0) {
            return null;
        }

        // 预先指定对象彼此之间的 parentDecorator 关系（类似于 责任链 中它们之间的前后引用），最终执行的顺序是由上而下
        BaseDecorator<T> realTargetDecorator = null; // 最顶层（最外层）的目标类，将作为最终的实现返回
        // For stages added as A, B, C: B's parent becomes A, C's parent becomes B, and C is
        // returned, so C.decorate runs A, then B, then C.
        for (BaseDecorator<T> baseDecorator : baseDecoratorMap.values()) {
            if (realTargetDecorator != null) {
                baseDecorator.setParentDecorator(realTargetDecorator);
            }
            realTargetDecorator = baseDecorator;
        }

        return realTargetDecorator;
    }

    // 把装饰链 归还到复用池,成为 普通实例
    private void recycleDecorators() {
        Iterator<BaseDecorator<T>> decoratorIterator = baseDecoratorMap.values().iterator();
        while (decoratorIterator.hasNext()) {
            BaseDecorator<T> decorator = decoratorIterator.next();
            if (decorator != null) {
                ReusablePool.recycle(decorator);
            }
        }
        baseDecoratorMap.clear();
    }
}
