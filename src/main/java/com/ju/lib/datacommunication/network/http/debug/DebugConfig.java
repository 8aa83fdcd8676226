/*
 * Holds the rules parsed from the trace rule file and checks one captured request/response trace
 * against them, one check type per call. getDebugTracePreInfo picks the check from the type. The
 * URL, status-code and body checks return an empty string on a match and null otherwise. The
 * parameter check returns text describing missing or case-duplicate parameters, or null when it
 * finds neither. A null result makes the caller skip writing the trace, and a string becomes the
 * prefix of the written entry.
 */
package com.ju.lib.datacommunication.network.http.debug;

import android.text.TextUtils;

import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DebugConfig {
    Map<String, String> respRules;
    List<String> paramRules;
    List<Integer> statusCodeRules;
    List<String> urlRules;
    String reportUrl;
    /**
     * Clamped by the parser to the range 8000 to 8 MiB; response bodies whose declared length is
     * not below it are never captured.
     */
    int maxRespBodyLength;

    String getDebugTracePreInfo(DebugCheckType type, DebugTrace debugTrace) {

        boolean isValid = false;
        switch (type) {
            case Url:
                isValid = isValidUrl(debugTrace.url);
                break;
            case Param:
                return getValidParamsPreInfo(debugTrace.requestParams);
            case RespCode:
                isValid = isValidStatusCode(debugTrace.respCode);
                break;
            case RespBody:
                isValid = isValidBody(debugTrace.respBody);
                break;
        }
        // The empty string means "matched, no extra prefix text", so the caller still writes the
        // trace; null means it is skipped.
        return isValid ? "" : null;
    }

    private boolean isValidUrl(String url) {
        // Exact match on the whole URL string, including any query, not a prefix or pattern.
        return urlRules != null && urlRules.contains(url);
    }

    private boolean isValidStatusCode(int respCode) {
        return statusCodeRules != null && statusCodeRules.contains(respCode);
    }

    private String getValidParamsPreInfo(Map<String, String> parameters) {

        // With no request parameters or no parameter rules there is nothing to report.
        if (parameters == null || paramRules == null) {
            HttpLog.w("DebugHelper", " map is null. ");
            return null;
        }
        StringBuilder preData = new StringBuilder();

        // A ruled parameter counts as missing when it is absent or empty; e.g. rules [a, b] with
        // a="" yields "a, are null; \n".
        for (String param : paramRules) {
            if (TextUtils.isEmpty(parameters.get(param))) {
                preData.append(param).append(",");
            }
        }
        if (!TextUtils.isEmpty(preData.toString())) {
            preData.append(" are null; \n");
        }
        Set<String> tempSet = new HashSet<>();
        boolean hasDuplicate = false;

        // Names are compared lower-cased, so "Token" and "token" in one map flag whichever one the
        // iteration reaches second.
        for (String paramName : parameters.keySet()) {
            if (TextUtils.isEmpty(paramName)) {
                continue;
            }
            if (tempSet.contains(paramName.toLowerCase())) {
                hasDuplicate = true;
                preData.append(paramName).append(",");
            } else {
                tempSet.add(paramName.toLowerCase());
            }
        }
        if (hasDuplicate) {
            preData.append(" are duplicate \n");
        }
        // Null when neither missing nor duplicate parameters were found, which the caller reads as
        // "nothing to write".
        return TextUtils.isEmpty(preData.toString()) ? null : preData.toString();
    }

    private boolean isValidBody(String body) {
        if (body == null || respRules == null) {
            return false;
        }
        HttpLog.i("DebugHelper", " body: " + body);
        // Each rule is matched as a literal substring in three shapes; e.g. key code, value 0
        // matches "code":0, "code":"0 or <code>0</.
        for (Map.Entry<String, String> pair : respRules.entrySet()) {
            String conditionJsonString = "\"" + pair.getKey() + "\":" + pair.getValue();
            String conditionJsonString2 = "\"" + pair.getKey() + "\":\"" + pair.getValue();
            String conditionXmlString = "<" + pair.getKey() + ">" + pair.getValue() + "</";
            if (body.contains(conditionJsonString) ||
                    body.contains(conditionJsonString2) ||
                    body.contains(conditionXmlString)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        String ins = "paramRules: " + paramRules + '\n' +
                "respRules: " + respRules + '\n' +
                "statusCodeRules: " + statusCodeRules + '\n' +
                "urlRules: " + urlRules + '\n' +
                "reportUrl: " + reportUrl + '\n' +
                "maxRespBodyLength: " + maxRespBodyLength + '\n';

        return ins;
    }
}
