/*
 * Builds a dynamic-proxy implementation of a given listener interface in which every method call
 * only writes a verbose log line with the method name and returns null. EventCenter hands out one
 * of these when no listener is registered for the interface.
 */
package com.ju.lib.datareportV2.utils.eventcenter;

import com.ju.lib.datareportV2.utils.LogReportUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

class DefaultEventListener implements InvocationHandler {
    private DefaultEventListener() {
    }

    public static final String TAG = "DefaultEventListener";

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        LogReportUtils.v(TAG, method.getName(), "is called...");
        return null;
    }

    /**
     * 通过 {@link Proxy#newProxyInstance} 创建一个只打印日志、不做任何处理的接口实例
     *
     * @param <T>                一个继承了 {@link IEventListener} 的接口
     * @param eventListenerClass 需要代理的接口
     * @return 对接口进行动态代理的实例
     */
    public static <T extends IEventListener> T create(Class<T> eventListenerClass) {
        // A null interface class is rejected here instead of being passed on to
        // Proxy.newProxyInstance.
        if (eventListenerClass == null) {
            throw new IllegalArgumentException("eventListenerClass is required!");
        }

        DefaultEventListener defaultEventListener = new DefaultEventListener();
        T proxyObj = (T) Proxy.newProxyInstance(eventListenerClass.getClassLoader(),
                new Class[]{eventListenerClass}, defaultEventListener);

        return proxyObj;
    }
}
