/*
 * Holds one tag's open segment: its level, content and start time.
 */
package com.ju.lib.utils.consum;

import com.ju.lib.utils.consum.TimeConsumingAnalysisHelper.LogType;

/**
 * Function: 探测点信息
 */
class ProbeCheckPoint {

    LogType logType;
    String lastContent;
    Long lastStamp;
}
