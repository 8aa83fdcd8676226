package com.ju.lib.datareportV2.storage;

import com.ju.lib.datareportV2.utils.eventcenter.IEventListener;

/**
 * Log data reading and writing task callback
 * Interface level: module level, cannot provide for users
 */
interface IStorageTaskListener extends IEventListener {
    /**
     * @param taskType task type
     */
    void onTaskFinished(String taskType);
}
