package com.ju.lib.datareportV2.api;

import android.app.Application;
import android.content.Context;

import com.ju.lib.datareportV2.loginfo.AbsCommonLogInfo;
import com.ju.lib.datareportV2.loginfo.AbsLogInfo;

/**
 * Entry point of the report module; it also answers AppKey lookups through the two inherited
 * interfaces.
 */
public interface IReportApi extends ICommonLogInfo, IAdapterAppKey {

	/**
	 * 初始化数据上报模块
	 * @param application 此 library 的 Application 对象
	 * @param commonLogInfo 埋点公共参数
	 */
	<T extends AbsCommonLogInfo> void init(Application application, T commonLogInfo);

	/**
	 * 数据点埋点信息
	 * @param logInfo 具体的埋点数据
	 */
	void report(AbsLogInfo logInfo);

	Context getContext();

	/**
	 * 上报由上报模块内部产生的 crash 等信息，勿在外部接入方调用
	 * @param reportInfo 内部异常及 crash 等
	 */
	void reportCrash(AbsLogInfo reportInfo);

	/**
	 * Configuration for storage, upload, handlers and view nodes.
	 */
	IReportConfig getReportConfig();

}
