/*
 * Looks up the common log info for an app key. AppKeyManager answers from its map keyed by final
 * app key.
 */
package com.ju.lib.datareportV2.api;

import com.ju.lib.datareportV2.loginfo.AbsCommonLogInfo;

/**
 * 客户端公共信息接口
 */
public interface ICommonLogInfo {

	AbsCommonLogInfo getCommonLogInfo(String appKey);

}
