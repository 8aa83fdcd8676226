package com.ju.lib.datareportV2.api;

import com.ju.lib.datareportV2.reporter.IReporterFactory;
import com.ju.lib.datareportV2.storage.ILogInfoDiskAccessor;
import com.ju.lib.datareportV2.upload.IOfflineLogProcessor;
import com.ju.lib.datareportV2.view.IViewNodeConfig;
import com.ju.lib.datareportV2.view.IViewNodeHandler;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 上报配置接口
 */
public interface IReportConfig {

	/**
	 * 更新会走线上上报地址的 AppKey
	 * @param releaseUrlAppKeys 走线上上报地址的 AppKey
	 */
	void updateReleaseUrlAppKeys(Set<String> releaseUrlAppKeys);

	/**
	 * 获取会走线上上报地址的 AppKey
	 * @return 走线上上报地址的 AppKey
	 */
	Set<String> getReleaseUrlAppKeys();

	/**
	 * 获取策略延迟时间
	 * @return 延迟时间，单位毫秒
	 */
	long getStrategyDelayTimeInMills();

	/**
	 * 获取日志磁盘访问器
	 * @return 日志磁盘访问器
	 */
	ILogInfoDiskAccessor getLogInfoDiskAccessor();

	/**
	 * Deprecated; new code should not rely on this set of events.
	 */
	@Deprecated
	Set<String> getLogStackTraceEvents();

	/**
	 * Handlers given each log item to process before it is reported.
	 */
	List<IBeforeHandler> getBeforeHandlers();

	/**
	 * A single handler that may consume a log item; returning true stops that item from being
	 * reported.
	 */
	IInterceptHandler getInterceptHandler();

	/**
	 * 获取离线日志处理器
	 * @return 离线日志处理器
	 */
	IOfflineLogProcessor getOfflineLogProcessor();

	/**
	 * 获取日志处理器工厂类
	 * @return 日志处理器工厂类
	 */
	IReporterFactory getReporterFactory();

	/**
	 * 获取虚拟场景到真实场景的映射 Map
	 * @return 虚拟场景 -> 真实场景的映射 map
	 */
	Map<String, String> getOriginSceneMap();

	long getDiskCacheTime();

	/**
	 * 获取视图节点配置
	 * @return 视图节点配置
	 */
	IViewNodeConfig getViewNodeConfig();

	/**
	 * 获取视图节点处理器
	 * @return 视图节点处理器
	 */
	IViewNodeHandler getViewNodeHandler();
}
