/*
 * Initialises the Baidu map SDK with the application instance, setting privacy consent before
 * initialize and turning off overlay upgrade.
 */
package com.jalveno.iez2.util

import com.baidu.mapapi.SDKInitializer
import com.baidu.mapapi.map.OverlayUtil
import com.jalveno.iez2.MyApplication

object BaiduUtils {
    fun initBaiduMap() {
        SDKInitializer.setAgreePrivacy(MyApplication.instance, true);
        SDKInitializer.initialize(MyApplication.instance);
        OverlayUtil.setOverlayUpgrade(false) //禁用绘制优先级逻辑
    }
}
