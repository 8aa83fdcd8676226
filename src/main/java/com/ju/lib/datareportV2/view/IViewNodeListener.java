package com.ju.lib.datareportV2.view;

import com.ju.lib.datareportV2.loginfo.AbsLogInfo;
import com.ju.lib.datareportV2.utils.eventcenter.IEventListener;

/**
 * 监听view采集到的log inforeport
 *
 */
public interface IViewNodeListener extends IEventListener {

    /**
     * view 采集完毕调用
     * @param logInfo
     */
    void onViewNodeCollected(AbsLogInfo logInfo);


}
