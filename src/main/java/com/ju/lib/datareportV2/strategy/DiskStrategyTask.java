/*
 * Reads a saved strategy from disk for one appKey: a request failing ReportUtils.isOK is reported
 * at once as REQUEST_ERROR to the IDiskStrategyListener, otherwise the read is handed to
 * LogStorageFacade and no result comes back here.
 */
package com.ju.lib.datareportV2.strategy;

import com.ju.lib.datareportV2.storage.LogStorageFacade;
import com.ju.lib.datareportV2.strategy.request.DiskStrategyRequest;
import com.ju.lib.datareportV2.strategy.response.StrategyConstants;
import com.ju.lib.datareportV2.utils.ReportUtils;
import com.ju.lib.datareportV2.utils.eventcenter.EventCenter;

/**
 * 从disk(文件)读取log-strategy
 *
 */
class DiskStrategyTask extends BaseStrategyTask<DiskStrategyRequest> {

    public DiskStrategyTask() {
    }

    @Override
    protected void runTask(DiskStrategyRequest diskStrategyRequest) {

        if (!ReportUtils.isOK(diskStrategyRequest)) {
            // The failure is sent with a null request, so the listener gets no appKey from it.
            EventCenter.getInstance().getEventListener(IDiskStrategyListener.class)
                    .onDiskStrategyFail(null, StrategyConstants.REQUEST_ERROR);
            return;
        }
        LogStorageFacade.getInstance().readStrategy(diskStrategyRequest);
    }

    @Override
    protected int getSource() {
        return StrategyConstants.SRC_DISK;
    }
}
