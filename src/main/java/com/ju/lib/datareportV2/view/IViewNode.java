package com.ju.lib.datareportV2.view;

import android.view.View;

import java.util.Map;

/**
 * view相关的接口
 *
 */
public interface IViewNode extends IEventType {

    /**
     * 获取当前节点的view id
     *
     * @return view id
     */
    String getViewId();

    /**
     * 根据一些条件抽象而成的view map
     *
     * @return map
     */
    Map<String, String> getExtendViewMap();

    /**
     * 获取原始的view
     *
     * @return view
     */
    View getView();
}
