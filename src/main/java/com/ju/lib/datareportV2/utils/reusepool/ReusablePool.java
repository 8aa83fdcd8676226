/*
 * Keeps per-class lists of IReusable objects so callers can take one with obtain and hand it back
 * with recycle instead of allocating a new one. Both methods lock the shared static map. Lists are
 * keyed by each object's exact runtime class, so an object recycled as a subclass comes back only
 * from obtain for that subclass. Objects are reset as they enter a list, and obtain builds a new
 * one through the no-argument constructor when its list is empty.
 */
package com.ju.lib.datareportV2.utils.reusepool;

import com.ju.lib.datareportV2.utils.LogReportUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reusable pool
 *
 */
public class ReusablePool {

    /**
     * Throwing here means the class is used only through its static methods.
     */
    private ReusablePool() {
        throw new ExceptionInInitializerError("ReusablePool is a util class,can't and no need to be instantiated!");
    }

    public static final int MAX_SIZE = 10;
    private static final String TAG = "ReusablePool";
    private static final Map<Class<? extends IReusable>, List<IReusable>> sPool =
            new HashMap<Class<? extends IReusable>, List<IReusable>>();

    /**
     * 获取一个可重用的对象，如果池中没有,新建，注意:T必须要有默认的构造函数
     * @param reuseObjClass 需要复用的对象的类
     * @param <T> 对象泛型
     * @return 可重用的对象
     */
    @SuppressWarnings("unchecked")
    public static <T extends IReusable> T obtain(Class<T> reuseObjClass) {
        if (reuseObjClass == null) {
            return null;
        }

        IReusable obj = null;

        synchronized (sPool) {
            if (sPool.size() != 0) {
                List<IReusable> objs = sPool.get(reuseObjClass);

                if (objs != null && objs.size() > 0) {
                    // Takes the entry at the front of the list; it was already reset when it was
                    // recycled.
                    obj = objs.remove(0);

                    if (obj != null) {
                        return (T) obj;
                    }
                }
            }
        }

        // 池中没有可用对象时直接new
        obj = (IReusable)createObject(reuseObjClass);

        // createObject returns null when reflection fails for any reason, such as a missing
        // no-argument constructor or an exception thrown inside it.
        if (obj == null) {
            throw new IllegalStateException("reuseObjClass = " + reuseObjClass + " must have default constructor!");
        }

        return (T)obj;
    }

    /**
     * 重置掉并缓存对象，NOTE:不会重复缓存同一对象
     * @param reusableObj
     * @param <T>
     */
    public static <T extends IReusable> void recycle(T reusableObj) {
        if (reusableObj == null) {
            return;
        }

        synchronized (sPool) {
            List<IReusable> objs = sPool.get(reusableObj.getClass());
            int cacheSize = reusableObj.getCacheSize();

            if (objs == null) { // 队列池中没有这个类型的缓存时
                int initialCapacity = cacheSize;
                // A cacheSize of 0 or less, or 10 and up, gives capacity 10; this only presizes
                // the list, so cacheSize 20 still lets it grow to 20 entries.
                if (initialCapacity <= 0 || initialCapacity >= MAX_SIZE) { // 缓存大小非法时，使用默认的缓存队列大小
                    initialCapacity = MAX_SIZE;
                }

                objs = new ArrayList<IReusable>(initialCapacity);
                sPool.put(reusableObj.getClass(), objs);
            }
            // 如果对象已经存在(再次回收)，不需要Reset
            if (objs.size() < cacheSize && !objs.contains(reusableObj)) {
                // An object is reset only when it is accepted; a full list, a cacheSize of 0 or
                // less, or an equal object already held leaves it untouched.
                reusableObj.reset();
                objs.add(reusableObj);
            }
        }
    }

    /**
     * 根据类产生一个新的对象.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T extends IReusable> T createObject(final Class<T> entityClass) {
        IReusable entity = null;
        try {
            Constructor<T> c = (Constructor<T>)entityClass.getDeclaredConstructor();
            // setAccessible allows a private no-argument constructor as well.
            c.setAccessible(true);
            entity = (IReusable)c.newInstance();
        } catch (Exception e) {
            LogReportUtils.e(TAG, "new Instance exception " + e);
        }
        return (T)entity;
    }
}
