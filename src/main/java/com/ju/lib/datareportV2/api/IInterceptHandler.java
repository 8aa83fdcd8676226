package com.ju.lib.datareportV2.api;

import com.ju.lib.datareportV2.loginfo.AbsLogInfo;

/**
 * 截取埋点条目接口
 */
public interface IInterceptHandler {

	/**
	 * 拦截上报数据
	 * @param logInfo 被拦截的数据
	 * @return true - 拦截并消费掉;false - 不拦截，继续上报
	 */
	boolean intercept(AbsLogInfo logInfo);

}
