/*
 * Singleton registry that routes calls on listener interfaces to every registered listener.
 * register finds each sub-interface of IEventListener that the listener's class implements. For
 * each one it lazily creates an EventListenerHandler and a proxy bound to it, then adds the
 * listener to those handlers. getEventListener returns that proxy, so one interface call reaches
 * every listener. unregister removes the listener and drops any handler left empty. register and
 * unregister are synchronized with each other, while getEventListener reads the concurrent map
 * without locking.
 */
package com.ju.lib.datareportV2.utils.eventcenter;

import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.singleton.SingletonFactory;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 事件中心：按事件监听接口（继承 {@link IEventListener} 的接口）管理监听者。
 * <p>
 * 每个事件监听接口对应一个 {@link EventListenerHandler} 及其动态代理实例，
 * 通过 {@link #getEventListener(Class)} 获取代理后调用接口方法，即可派发给所有已注册的监听者。
 */
public class EventCenter {
    private EventCenter() {
    }

    /**
     * The singleton is built by SingletonFactory through create(), the only shown caller of the
     * private constructor.
     */
    private static final SingletonFactory<EventCenter> singletonFactory = new SingletonFactory<EventCenter>() {
        @Override
        protected EventCenter create() {
            return new EventCenter();
        }
    };

    public static EventCenter getInstance() {
        return singletonFactory.getInstance();
    }

    public static final String TAG = "EventCenter";

    /**
     * key: 代理接口.class
     * val: 代理接口-对应的事件代理 {@link EventListenerHandler}
     * </p>
     *
     * 内部操作需要考虑多线程竞争
     */
    private final Map<Class<? extends IEventListener>, EventListenerHandler> eventToHandlerMap = new ConcurrentHashMap<>();

    public synchronized <T extends IEventListener> void register(T eventListener) {
        // 空指针在 getClass()时也会抛出 NullPointerException
        if (eventListener == null) {
            LogReportUtils.v(TAG, ".register() fail -> eventListener is null!");
            return;
        }

        // The check scans every handler, so an instance already held under any interface (compared
        // by equals) is refused without being added anywhere.
        if (isRegistered(eventListener)) {
            LogReportUtils.v(TAG, ".register() fail -> eventListener is already registered!");
            return;
        }

        Class<? extends IEventListener> eventListenerClass = eventListener.getClass();
        if (eventListenerClass == null) {
            return;
        }

        // 如果上面获取不为 null,那么这里不会 NPE
        Set<Class<? extends IEventListener>> eventListenInterfaces = getEventListenInterfaces(eventListenerClass);
        for (Class<? extends IEventListener> interfaceClass : eventListenInterfaces) {
            LogReportUtils.v(TAG, ".register()", "->", " eventListenerClass=", eventListenerClass, ",interfaceClass=", interfaceClass);

            EventListenerHandler handler = eventToHandlerMap.get(interfaceClass);
            // A handler and its proxy are created once per interface, on the first listener for
            // it. The proxy is stored on the handler before the map put, so getEventListener never
            // sees a handler without a proxy.
            if (handler == null) {
                handler = new EventListenerHandler();
                IEventListener proxy = (IEventListener) Proxy.newProxyInstance(
                        eventListenerClass.getClassLoader(),
                        new Class[]{interfaceClass},
                        handler
                );
                handler.setProxy(proxy);
                eventToHandlerMap.put(interfaceClass, handler);
            }

            handler.add(eventListener);
        }
    }

    private <T extends IEventListener> boolean isRegistered(T eventListener) {
        for (EventListenerHandler handler : eventToHandlerMap.values()) {
            if (handler.isRegistered(eventListener)) {
                return true;
            }
        }

        return false;
    }

    /**
     * key: eventListenerClass
     * val: interfaceClass
     * </p>
     *
     * 内部操作需要考虑多线程竞争
     */
    private final Map<Class<?>, Set<Class<? extends IEventListener>>> classToEventInterfaceMap = new ConcurrentHashMap<>();

    // 注意 getInterfaces() 只会返回当前类实现的接口，其父类实现的接口并不会返回
    private Set<Class<? extends IEventListener>> getEventListenInterfaces(Class<? extends IEventListener> eventListenerClass) {
        if (eventListenerClass == null) {
            return Collections.emptySet();
        }

        // Results are cached per concrete class. The only callers are the two synchronized
        // methods, so this get-then-put does not race between them. A class with no listener
        // interfaces is cached as an empty set too.
        Set<Class<? extends IEventListener>> interfaces = classToEventInterfaceMap.get(eventListenerClass);
        if (interfaces != null) {
            return interfaces;
        }

        interfaces = new HashSet<>();
        collectEventListeners(eventListenerClass, interfaces);

        if (interfaces.isEmpty()) {
            interfaces = Collections.emptySet();
        }

        classToEventInterfaceMap.put(eventListenerClass, interfaces);
        return interfaces;
    }

    private void collectEventListeners(Class<?> clz, Set<Class<? extends IEventListener>> out) {
        if (clz == null) return;

        // 1. 收集当前类接口
        Class<?>[] interfaces = clz.getInterfaces();
        if (interfaces.length > 0) {
            for (Class<?> inf : interfaces) {
                // When a direct interface is IEventListener itself, the type being scanned (clz)
                // is added rather than that interface; any other interface is scanned recursively.
                // Example: class A implements B, and B extends IEventListener. Scanning A recurses
                // into B, whose interface list holds IEventListener, so B is added.
                if (inf == IEventListener.class) {
                    out.add((Class<? extends IEventListener>) clz);
                } else {
                    // 递归父接口
                    collectEventListeners(inf, out);
                }
            }
        }

        // 2. 收集父类
        Class<?> superClass = clz.getSuperclass();
        // Walking up the superclass chain picks up interfaces declared on ancestors; the recursion
        // ends when getSuperclass() returns null above Object.
        collectEventListeners(superClass, out);
    }

    /**
     * 取消注册事件监听，某接口下已无监听者时移除其事件代理
     * <p>
     * register 与 unregister 同步进行，处理器的创建、移除与监听者的增删不会交错。
     */
    public synchronized <T extends IEventListener> void unregister(T eventListener) {
        if (eventListener == null) {
            return;
        }

        //noinspection unchecked
        Class<? extends IEventListener> eventListenerClass = (Class<? extends IEventListener>) eventListener.getClass();

        // 如果上面获取不为 null,那么这里不会 NPE
        Set<Class<? extends IEventListener>> eventListenInterfaces = getEventListenInterfaces(eventListenerClass);
        for (Class<? extends IEventListener> interfaceClass : eventListenInterfaces) {
            LogReportUtils.d(TAG, ".unregister()", "->", "eventListenerClass =", eventListenerClass, " interfaceClass =", interfaceClass);
            EventListenerHandler handler = eventToHandlerMap.get(interfaceClass);
            if (handler != null) {
                handler.remove(eventListener);
                // Once an empty handler is removed, getEventListener falls back to the logging
                // default for that interface until a listener registers again.
                if (handler.isEmpty()) {
                    eventToHandlerMap.remove(interfaceClass);
                }
            }
        }
    }

    // 未注册时返回一个只打印日志的默认代理
    public <T extends IEventListener> T getEventListener(Class<T> interfaceClass) {
        EventListenerHandler handler = eventToHandlerMap.get(interfaceClass);
        // With no handler, a fresh default proxy is built on every call; otherwise the handler's
        // cached proxy is cast to the requested type.
        return handler == null ? DefaultEventListener.create(interfaceClass) : (T) handler.getProxy();
    }
}
