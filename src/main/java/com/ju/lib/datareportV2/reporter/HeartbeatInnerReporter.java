/*
 * Builds the heartbeat reporter's strategy from the shared response. Upload enable, compress,
 * encrypt and net type come from shared settings. Status, address, duration and file size come
 * from getHeaStaus, getHeaAddress, getHeaduration and getHeafileSize.
 */
package com.ju.lib.datareportV2.reporter;

import android.text.TextUtils;

import com.zalmevik.datareport.apt_annotation.InnerReporter;
import com.ju.lib.datareportV2.strategy.response.ReportStrategy;
import com.ju.lib.datareportV2.strategy.response.StrategyResponse;
import com.ju.lib.datareportV2.utils.LogReportUtils;

import java.util.Set;

/**
 * BaseInnerReporter reads this value through getAnnotation as reportType, which the builder below
 * writes into the strategy.
 */
@InnerReporter(type = 3)
public class HeartbeatInnerReporter extends BaseInnerReporter {
    @Override
    protected ReportStrategy extractReportStrategy(final StrategyResponse strategyResponse,
                                                   final Set<String> whiteTags) {
        // A non-empty test URL takes the place of the response's address.
        final String testUrl = LogReportUtils.getTestUrl();
        return new ReportStrategy.Builder()
                .appKey(strategyResponse.getAppKey())
                .reportType(this.getReportType())
                .reportUrl(TextUtils.isEmpty(testUrl)
                           ? strategyResponse.getHeaAddress()
                           : testUrl)
                .uploadEnable(strategyResponse.getUploadEnable())
                .status(strategyResponse.getHeaStaus())
                .duration(strategyResponse.getHeaduration())
                .fileSize(strategyResponse.getHeafileSize())
                .compress(strategyResponse.getCompress())
                .encrypt(strategyResponse.getEncrypt())
                .netType(strategyResponse.getNetType())
                .whiteTags(whiteTags)
                .isStrategyResponseObjOK(strategyResponse.isOK())
                .build();
    }
}
