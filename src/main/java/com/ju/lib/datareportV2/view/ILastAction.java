/*
 * An event type that also supplies a string map describing the last action.
 */
package com.ju.lib.datareportV2.view;

import java.util.Map;

public interface ILastAction extends IEventType{

    /**
     * 获取最后的动作的map
     * @return map
     */
    Map<String, String> getActionMap();


}
