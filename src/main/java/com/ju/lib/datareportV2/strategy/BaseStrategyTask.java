/*
 * Template base for strategy tasks: the final execute runs beforeRunTask, then the subclass's
 * runTask, then afterRunTask, in that order on the calling thread, so subclasses supply only the
 * work and a source id.
 */
package com.ju.lib.datareportV2.strategy;

import com.ju.lib.datareportV2.strategy.request.IStrategyRequest;
import com.ju.lib.datareportV2.utils.LogReportUtils;

abstract class BaseStrategyTask<R extends IStrategyRequest> implements IStrategyTask<R> {

    /**
     * Resolved per instance from the runtime subclass, so a NetStrategyTask logs under the tag
     * NetStrategyTask.
     */
    protected final String TAG = getClass().getSimpleName();

    protected BaseStrategyTask() {
    }

    @Override
    public final void execute(R request) {
        beforeRunTask();
        runTask(request);
        afterRunTask();
    }

    protected abstract void runTask(R request);

    protected abstract int getSource();

    protected void beforeRunTask() {
        LogReportUtils.v(TAG, "beforeRunTask() ->", "thread=", Thread.currentThread());
    }

    private void afterRunTask() {
        LogReportUtils.v(TAG, "afterRunTask() ->", "thread=", Thread.currentThread());
    }
}
