/*
 * Shared contract and constants for strategy requests. Implementers supply getAppKey and isOK, as
 * the default, disk and net requests do. The report and receive tag groups reuse the values 0 and
 * 1, so a tag's meaning depends on which field holds it.
 */
package com.ju.lib.datareportV2.strategy.request;

import com.ju.lib.datareportV2.loginfo.IDataCheck;

/**
 * 功能描述: 回传搜集功能-策略请求发送
 *        Data Collect-Policy request in send
 */

public interface IStrategyRequest extends IAppKey, IDataCheck {
    /**********************************策略请求的回传类型 *****************************************/
    /**
     * 回传的明文JSON
     * Plaintext JSON
     */
    int REPORT_TAG_JSON_PLAIN = 0;
    /**
     * 回传的密文JSON
     * Ciphertext JSON
     */
    int REPORT_TAG_JSON_CIPHER = 1;
    /**********************************策略响应的回传类型 *****************************************/
    /**
     * 接收的密文XML
     * Ciphertext XML
     */
    int RECEIVE_TAG_XML_CIPHER = 0;
    /**
     * 接收的密文JSON
     * Ciphertext JSON
     */
    int RECEIVE_TAG_JSON_CIPHER = 1;
    /**
     * 接收的明文XML
     * Plaintext XML
     */
    int RECEIVE_TAG_XML_PLAIN = 2;
    /***********************************默认策略请求静态参数 ******************************************/
    /**
     * 默认的版本号
     * The default version code
     */
    String DEFAULT_VERSION = "1.0";

    /**
     * Fallback url used by the disk and net request constructors when the builder's url is empty.
     */
    String DEFAULT_STRATEGY_URL = "https://strategy.example/log/get_dotexception_strategy";
}
