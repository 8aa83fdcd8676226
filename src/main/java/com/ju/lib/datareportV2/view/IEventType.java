package com.ju.lib.datareportV2.view;

/**
 * 事件类型的接口
 *
 */
public interface IEventType {

    /**
     * 获取当前事件类型
     * @return
     */
    int getEventTypeAction();

}
