package com.ju.lib.datareportV2.view;

import android.app.Activity;
import android.view.View;

import com.ju.lib.datareportV2.loginfo.AbsLogInfo;

/**
 * view 观察的接口
 *
 */
public interface IViewNodeHandler {

    /**
     * 添加view node 任务
     * @param logInfo
     * @return
     */
    boolean addViewNodeTask(AbsLogInfo logInfo);

    /**
     * 根据view 获取 page 节点对象
     * @param v
     * @return
     */
    IViewNode getPageNodeByView(View v);


    /**
     * window focus 有变化时候，调用
     * @param hasFocus
     */
    void onActivityWindowFocusChanged(boolean hasFocus, Activity activity);

}
