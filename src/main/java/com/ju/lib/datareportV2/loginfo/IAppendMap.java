/*
 * Contract for supplying extra string entries; AbsLogInfo implements it and merges them in
 * convert.
 */
package com.ju.lib.datareportV2.loginfo;

import java.util.Map;

public interface IAppendMap {

    // 拼接在上层的map中的拓展部分
    Map<String,String> getAppendMap();
}
