package com.ju.lib.datareportV2.api;

import com.ju.lib.datareportV2.loginfo.AbsLogInfo;

/**
 * 上报埋点数据前的处理接口
 */
public interface IBeforeHandler {

	/**
	 * 处理待上报的数据
	 * @param logInfo 待上报的数据
	 */
	void handle(AbsLogInfo logInfo);

}
