package com.ju.lib.datareportV2.utils.reusepool;

/**
 * Reusable pool
 *
 */
public interface IReusable {
    /**
     * Reset the object's field
     */
    void reset();

    /**
     * 对象池中最大能缓存的数量
     * NOTE:如果不想缓存此对象请返回小于等于0的整数
     * @return 最大缓存对象数量
     */
    int getCacheSize();
}
