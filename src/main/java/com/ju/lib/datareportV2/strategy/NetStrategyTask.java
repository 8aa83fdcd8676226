/*
 * Fetches one appKey's strategy from the server and reports the outcome to INetStrategyListener
 * through EventCenter. runTask validates the request, then requestNetworkStrategy makes a GET on
 * the caller's thread and waits for its response, parses the body as XML, and lets isIntercepted
 * stop null or failed results before success is announced. Each transport failure, whether an
 * exception, an unsuccessful response or a missing body, is reported as RESPONSE_NET_ERROR, a code
 * that ReportStrategist re-queues for retry.
 */
package com.ju.lib.datareportV2.strategy;

import com.ju.lib.datacommunication.network.http.HttpManager;
import com.ju.lib.datacommunication.network.http.builder.GetBuilder;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datareportV2.strategy.parser.IStrategyParser;
import com.ju.lib.datareportV2.strategy.parser.XmlStrategyParser;
import com.ju.lib.datareportV2.strategy.request.IStrategyRequest;
import com.ju.lib.datareportV2.strategy.request.NetStrategyRequest;
import com.ju.lib.datareportV2.strategy.response.StrategyConstants;
import com.ju.lib.datareportV2.strategy.response.StrategyResponse;
import com.ju.lib.datareportV2.strategy.response.StrategyResponseObj;
import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.ReportUtils;
import com.ju.lib.datareportV2.utils.eventcenter.EventCenter;

/**
 * 从network(网络)读取log-strategy
 *
 */
class NetStrategyTask extends BaseStrategyTask<NetStrategyRequest> {

    public NetStrategyTask() {
    }

    @Override
    protected void runTask(NetStrategyRequest networkStrategyRequest) {
        // An invalid request is reported as REQUEST_ERROR with its appKey, a code ReportStrategist
        // treats as final and does not retry.
        if (!ReportUtils.isOK(networkStrategyRequest)) {
            LogReportUtils.e(TAG, "runTask() fail -> error request = " + networkStrategyRequest);

            EventCenter.getInstance().getEventListener(INetStrategyListener.class)
                    .onNetStrategyFail(networkStrategyRequest.getAppKey(), StrategyConstants.REQUEST_ERROR);
            return;
        }
        requestNetworkStrategy(networkStrategyRequest);
    }

    private void requestNetworkStrategy(NetStrategyRequest networkStrategyRequest) {
        LogReportUtils.writeLog(TAG, "requestNetworkStrategy() start -> request =", networkStrategyRequest);

        String appKey = networkStrategyRequest.getAppKey();

        // The parser is created before the URL so the receiveTag query value comes from the same
        // parser that will read the body.
        IStrategyParser strategyParser = new XmlStrategyParser();
        // policySeq is that of the strategy already held in memory or on disk, or 0 when there is
        // none.
        GetBuilder builder = HttpManager.getHttpApi().get()
                .url(networkStrategyRequest.getUrl())
                .addQueryParams("version", IStrategyRequest.DEFAULT_VERSION)
                .addQueryParams("policySeq", String.valueOf(networkStrategyRequest.getPolicySeq()))
                .addQueryParams("deviceId", networkStrategyRequest.getDeviceId())
                .addQueryParams("appKey", appKey)
                .addQueryParams("reportTag", String.valueOf(IStrategyRequest.REPORT_TAG_JSON_CIPHER))
                .addQueryParams("receiveTag", String.valueOf(strategyParser.getParseType()));
        // Any exception from execute is logged and leaves the response null, so it falls into the
        // same network-error path below.
        HiResponse response = null;
        try {
            response = builder.execute();
        } catch (Exception e) {
            LogReportUtils.writeErrorLog(TAG, "requestNetworkStrategy() fail", "->", "Exception =", e);
        }

        if (response == null) {
            LogReportUtils.writeLog(TAG, "requestNetworkStrategy() fail -> response is null!");

            EventCenter.getInstance().getEventListener(INetStrategyListener.class)
                    .onNetStrategyFail(networkStrategyRequest.getAppKey(), StrategyConstants.RESPONSE_NET_ERROR);
            return;
        }

        if (!response.isSuccessful()) {
            LogReportUtils.writeLog(TAG, "requestNetworkStrategy() fail -> response.isSuccessful() return false!");

            EventCenter.getInstance().getEventListener(INetStrategyListener.class)
                    .onNetStrategyFail(networkStrategyRequest.getAppKey(), StrategyConstants.RESPONSE_NET_ERROR);
            return;
        }

        HiResponse.Body body = response.getBody();
        if (body == null) {
            LogReportUtils.writeLog(TAG, "requestNetworkStrategy() fail -> response.getBody() return null!");

            EventCenter.getInstance().getEventListener(INetStrategyListener.class)
                    .onNetStrategyFail(networkStrategyRequest.getAppKey(), StrategyConstants.RESPONSE_NET_ERROR);
            return;
        }

        // The appKey is passed to the parser with the body stream; a null result or a server-side
        // failure is handled in isIntercepted, which also sends any failure callback.
        StrategyResponse strategyResponse = strategyParser.parse(appKey, body.getInputStream());
        if (isIntercepted(networkStrategyRequest, strategyResponse)) {
            return;
        }

        LogReportUtils.writeLog(TAG, "requestNetworkStrategy() success -> ", "appKey =", appKey);
        // The source tag SRC_NET_WORK is what makes ReportStrategist also write this strategy to
        // disk.
        EventCenter.getInstance().getEventListener(INetStrategyListener.class)
                .onNetStrategySuccess(new StrategyResponseObj.Builder()
                        .source(StrategyConstants.SRC_NET_WORK).appKey(appKey).strategyResponse(strategyResponse).build());
    }

    /**
     * Returns true when the flow must stop here. A null parse result is reported as
     * RESPONSE_NET_ERROR and so gets retried; a result code other than RESULT_FAIL lets the
     * response through; for RESULT_FAIL the server's own error code is forwarded for the listed
     * codes, e.g. POLICY_NOT_CHANGE reaches ReportStrategist, which then moves on to the next
     * appKey without retrying.
     */
    private boolean isIntercepted(NetStrategyRequest request,
                                  StrategyResponse strategyResponse) {
        if (strategyResponse == null) {
            LogReportUtils.writeLog(TAG, "*** illegal_state ***", "isIntercepted()", "->",
                    "strategyResponse is null!");

            EventCenter.getInstance().getEventListener(INetStrategyListener.class)
                    .onNetStrategyFail(request.getAppKey(), StrategyConstants.RESPONSE_NET_ERROR);
            return true;
        }

        // resultCode为1表示服务端返回失败
        if (strategyResponse.getResultCode() != StrategyConstants.RESULT_FAIL) {
            return false;
        }

        String errorCode = strategyResponse.getErrorCode();
        LogReportUtils.w(TAG, "isIntercepted() true -> errorCode =", errorCode,
                ",request.isPreRequestOK()=", request.isPreRequestOK());

        switch (errorCode) {
            case StrategyConstants.APP_KEY_ERROR:
            case StrategyConstants.RESPONSE_NET_ERROR:
            case StrategyConstants.POLICY_NOT_CHANGE:
            case StrategyConstants.DEVICE_ID_ERROR:
            case StrategyConstants.SERVICE_EXCEPTION:
            case StrategyConstants.NO_POLICY:
                EventCenter.getInstance().getEventListener(INetStrategyListener.class)
                        .onNetStrategyFail(request.getAppKey(), errorCode);
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    protected int getSource() {
        return StrategyConstants.SRC_NET_WORK;
    }
}
