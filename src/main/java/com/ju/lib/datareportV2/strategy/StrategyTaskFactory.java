/*
 * Builds a strategy task by comparing the fully qualified name of the given class with
 * DiskStrategyTask and NetStrategyTask. Any other class, and null, yields a DefaultStrategyTask
 * cast to the caller's type. The class holds only static members and cannot be instantiated.
 */
package com.ju.lib.datareportV2.strategy;

import com.ju.lib.datareportV2.strategy.request.IStrategyRequest;

/**
 * @Description:
 *      策略任务相关对象工厂类
 */
final class StrategyTaskFactory {

    /***********************泛型*******************************************/

    /**
     * 创建策略任务子类对象并返回
     * @param staticClass 策略任务类实参，取值需要为<code>T<code/>或者其子类的静态引用，不能为无泛型约束的类名
     * @param <T> 策略任务子类
     * @return 策略任务子类对象
     */
    public static final <T extends BaseStrategyTask<? extends IStrategyRequest>> T create(Class<T> staticClass) {
        // 传入类的全限定名，为null时取空串
        String strategyRequestClassName = staticClass != null ? staticClass.getName(): "";
        // 注意：以下判断必须用string判断，无法在创建前用T判断
        return strategyRequestClassName.equals(DiskStrategyTask.class.getName()) ? (T)(new DiskStrategyTask()):
                (strategyRequestClassName.equals(NetStrategyTask.class.getName()) ? (T)(new NetStrategyTask()):
                        (T)(new DefaultStrategyTask()));
    }

    /**************************作为工厂类，不能实例化*******************************************/

    private StrategyTaskFactory() {
        // Throwing here stops any instance from being made, including through reflection that
        // bypasses the private modifier.
        throw new ExceptionInInitializerError("StrategyTaskFactory is a util class,can't and no need to be instantiated!");

    }
}
