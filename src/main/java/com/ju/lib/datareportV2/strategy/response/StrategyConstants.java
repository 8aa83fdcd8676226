/*
 * Holds the int result codes, the int strategy-source codes and the string error codes used by the
 * response classes.
 */
package com.ju.lib.datareportV2.strategy.response;

public final class StrategyConstants {

    /**
     * Private so the class cannot be instantiated; members are reached statically.
     */
    private StrategyConstants() {
    }

    // 返回code
    public static final int RESULT_SUCCESS = 0;
    /**
     * StrategyResponse.isOK tests only for RESULT_SUCCESS, so any non-zero code counts as failure,
     * not only this one.
     */
    public static final int RESULT_FAIL = 1;

    // 策略来源
    public static final int SRC_UNKNOWN = 0;
    public static final int SRC_DISK = 1;
    public static final int SRC_NET_WORK = 2;

    // 错误码
    public static final String REQUEST_ERROR = "203002";//策略接口请求失败
    public static final String APP_KEY_ERROR = "203001";//AppKey错误
    public static final String RESPONSE_DISK_ERROR = "203003";//策略缓存异常
    public static final String RESPONSE_NET_ERROR = "203004";//策略网络返回异常
    public static final String POLICY_NOT_CHANGE = "203008";//该AppKey对应的策略未变更
    public static final String DEVICE_ID_ERROR = "203009";//设备ID错误
    public static final String SERVICE_EXCEPTION = "203010";//策略服务异常
    public static final String NO_POLICY = "203011";//没有该 AppKey 的策略数据
}
