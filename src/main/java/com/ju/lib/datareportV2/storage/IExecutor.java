package com.ju.lib.datareportV2.storage;

/**
 * Log statistical task executor, the execution location can be another thread
 */
public interface IExecutor {
    /**
     * @param storageTask task
     */
    void execute(StorageTask storageTask);
}
