/*
 * Stores one strategy per appKey as JSON at logRoot/appKey/strategy.json using Gson. Both read and
 * write run as StorageTasks on the IExecutor given at construction, so they queue behind any other
 * task for the same appKey. Writes make sure the file exists on the caller's thread before queuing
 * the serialisation. Reads parse the file on the worker thread and report through EventCenter to
 * IDiskStrategyListener: on success with a new StrategyResponseObj marked as coming from disk, and
 * otherwise as a disk error.
 */
package com.ju.lib.datareportV2.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ju.lib.datareportV2.strategy.IDiskStrategyListener;
import com.ju.lib.datareportV2.strategy.request.DiskStrategyRequest;
import com.ju.lib.datareportV2.strategy.response.StrategyConstants;
import com.ju.lib.datareportV2.strategy.response.StrategyResponse;
import com.ju.lib.datareportV2.strategy.response.StrategyResponseObj;
import com.ju.lib.datareportV2.utils.FileUtils;
import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.NullUtils;
import com.ju.lib.datareportV2.utils.ReportUtils;
import com.ju.lib.datareportV2.utils.eventcenter.EventCenter;
import com.ju.lib.datareportV2.utils.reusepool.ReusablePool;

import java.io.File;

class StrategyDiskAccessor implements IDiskStore<StrategyResponseObj, DiskStrategyRequest> {

    static final String TAG = StrategyDiskAccessor.class.getSimpleName();

    private static final String STRATEGY_FILE = "strategy.json";

    /** 策略文件读写所在线程 */
    private final IExecutor executor;

    public StrategyDiskAccessor(IExecutor executor) {
        this.executor = executor;
    }

    @Override
    public void write(final StrategyResponseObj strategyResponseObj) {
        if (executor == null) {
            LogReportUtils.writeLog(TAG, "*** illegal_state ***", "write() strategy fail", "->", "null executor!");
            return;
        }

        if (!ReportUtils.isOK(strategyResponseObj)) {
            LogReportUtils.writeLog(TAG, "*** illegal_state ***", "write() strategy fail", "->", "invalid strategyResponseObj!");
            return;
        }

        // Captured as finals before queuing because the anonymous callback runs later on a worker
        // thread.
        final StrategyResponse strategyResponse = strategyResponseObj.getStrategyResponse();
        final String appKey = strategyResponseObj.getAppKey();
        // The file and its folders are created here, on the calling thread. If the file still does
        // not exist afterwards, the write is abandoned and no task is queued.
        final File strategyFile = getStrategyFile(appKey);
        if (!FileUtils.isFileExist(strategyFile)) {
            LogReportUtils.writeLog(TAG, "write() strategy fail -> strategyFile created fail!");
            return;
        }

        executor.execute(ReusablePool.obtain(StorageTask.class)
                .setTaskType(StorageTask.TYPE_WRITE_STRATEGY)
                .setAppKey(appKey)
                .setTaskCallback(new ITaskCallback() {
                    @Override
                    public void run() {
                        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                        String jsonStr = gson.toJson(strategyResponse);
                        FileUtils.writeStringToFile(jsonStr, strategyFile, false);
                    }
                }));
    }

    /**
     * Used by both read and write. It resolves the per-appKey path under the log root and asks
     * FileUtils.createNewFile for the file, so reading a strategy can also create an empty file.
     */
    private File getStrategyFile(String appKey) {
        File logInfoRootDir = LogStorageFacade.getInstance().getLogInfoRootDir();
        File strategyFileRoot = new File(logInfoRootDir, appKey);
        LogReportUtils.writeLog(TAG, "getStrategyFile()", "->", "strategyFileDir =", strategyFileRoot);

        File strategyFile = new File(strategyFileRoot, STRATEGY_FILE);
        return FileUtils.createNewFile(strategyFile);
    }

    @Override
    public void read(final DiskStrategyRequest diskStrategyRequest) {
        // An invalid request is only logged; no listener is notified in this case.
        if (!ReportUtils.isOK(diskStrategyRequest)) {
            LogReportUtils.writeLog(TAG, "read() strategy fail -> error diskStrategyRequest!");
            return;
        }

        final String appKey = diskStrategyRequest.getAppKey();

        executor.execute(ReusablePool.obtain(StorageTask.class)
                .setTaskType(StorageTask.TYPE_READ_STRATEGY)
                .setAppKey(appKey)
                .setTaskCallback(new ITaskCallback() {
                    @Override
                    public void run() {
                        String jsonStr = FileUtils.readString(getStrategyFile(appKey));
                        // Empty content, such as from a freshly created file, is reported to
                        // listeners as a failure with a null response.
                        if (NullUtils.isEmpty(jsonStr)) {
                            LogReportUtils.writeLog(TAG, "*** illegal_state ***", "read() strategy fail", "->", "empty jsonStr!");
                            notifyToDiskStrategyListeners(diskStrategyRequest, null);
                            return;
                        }

                        StrategyResponse strategyResponse = null;
                        // A parse exception is logged and leaves strategyResponse null, which
                        // notifyToDiskStrategyListeners turns into a failure callback.
                        try{
                            strategyResponse = new Gson().fromJson(jsonStr, StrategyResponse.class);
                        }
                        catch (Exception e) {
                            LogReportUtils.writeErrorLog(TAG, "read() strategy fail", "->", "Gson.fromJson() exception =", e);
                        }

                        notifyToDiskStrategyListeners(diskStrategyRequest, strategyResponse);
                    }
                }));
    }

    private void notifyToDiskStrategyListeners(DiskStrategyRequest request, StrategyResponse response) {
        // ReportUtils.isOK decides between the two callbacks. Failures carry RESPONSE_DISK_ERROR;
        // successes are wrapped with SRC_DISK as the source and the request's appKey.
        if (!ReportUtils.isOK(response)) {
            EventCenter.getInstance().getEventListener(IDiskStrategyListener.class)
                    .onDiskStrategyFail(request, StrategyConstants.RESPONSE_DISK_ERROR);
        }
        else {
            EventCenter.getInstance().getEventListener(IDiskStrategyListener.class)
                    .onDiskStrategySuccess(request, new StrategyResponseObj.Builder()
                            .source(StrategyConstants.SRC_DISK)
                            .appKey(request.getAppKey())
                            .strategyResponse(response)
                            .build());
        }
    }
}
