package com.ju.lib.datareportV2.storage;

/**
 * Data access interface to log files cached on disk
 */
public interface ILogFileInfo {

    /**
     * @return Is it good or not
     */
    boolean isOK();

    /**
     * @return log file path
     */
    String getFilePath();

    /**
     * @return Number of failed uploads
     */
    int getFailedTimes();

    /**
     * @return log file modify time
     */
    long getModifyTime();

    /**
     * @return the AppKey for the log
     */
    String getAppKey();

    /**
     * increment by 1 and then judge whether the upper limit is exceeded (currently 2 times)
     *
     * @return whether the number of failed uploads exceeds the limit
     */
    boolean incrementAndJudgeFailedOverTimes();
}
