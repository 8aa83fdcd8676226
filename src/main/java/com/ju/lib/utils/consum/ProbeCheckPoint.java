package com.ju.lib.utils.consum;

/**
 * Function: 探测点信息
 */
class ProbeCheckPoint {

    /**
     * One instance per tag. DebugAnalysis sets only lastContent, so logType and lastStamp stay
     * null there.
     */
    LogType logType;
    String lastContent;
    Long lastStamp;
}
