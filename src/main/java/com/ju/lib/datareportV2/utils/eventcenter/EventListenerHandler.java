/*
 * Invocation handler behind one listener interface's proxy. It keeps a duplicate-free set of
 * listeners and forwards each proxied call to all of them in insertion order, returning the last
 * listener's result.
 */
package com.ju.lib.datareportV2.utils.eventcenter;

import com.ju.lib.datareportV2.utils.LogReportUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

class EventListenerHandler implements InvocationHandler {
    private static final String TAG = "EventListenerHandler";

    /**
     * Copy-on-write iteration works on a snapshot, so listeners added or removed during a dispatch
     * do not change that dispatch; add fails when an equal listener is already present.
     */
    private final Set<IEventListener> eventListeners = new CopyOnWriteArraySet<>();

    public EventListenerHandler() {
        super();
    }

    <T extends IEventListener> void add(T eventListener) {
        boolean success = eventListeners.add(eventListener);
        LogReportUtils.v(TAG, "add(", eventListener, ") ", success ? "success" : "fail");
    }

    <T extends IEventListener> void remove(T eventListener) {
        if (eventListener == null) return;

        boolean success = eventListeners.remove(eventListener);
        LogReportUtils.d(TAG, "remove(", eventListener, ") ", success ? "success" : "fail");
    }

    private IEventListener proxy;

    public void setProxy(IEventListener proxy) {
        this.proxy = proxy;
    }

    public IEventListener getProxy() {
        return proxy;
    }

    boolean isEmpty() {
        return eventListeners.isEmpty();
    }

    boolean isRegistered(IEventListener eventListener) {
        return eventListeners.contains(eventListener);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        if (eventListeners.isEmpty()) {
            return null;
        }

        // Only the last listener's result is returned: if L1 returns "a" and L2 returns "b", the
        // caller gets "b"; if the last listener throws, the caller gets null.
        Object result = null;
        for (IEventListener eventListener : eventListeners) {
            method.setAccessible(true);

            try {
                result = method.invoke(eventListener, args);
            } catch (Exception e) {
                // When the listener itself throws, Method.invoke wraps that exception, so
                // getCause() logs the listener's own exception.
                LogReportUtils.writeErrorLog(TAG, "invoke(", eventListener, ") Exception -> ", String.valueOf(e.getCause()));
                // 出错后结果置空，继续派发给其余监听者
                result = null;
            }
        }

        return result;
    }
}
