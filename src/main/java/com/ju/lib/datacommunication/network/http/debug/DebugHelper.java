/*
 * When a system property enables it, traces HTTP requests and responses into per-check files on
 * external storage, through one lazily created singleton. init must succeed first: it checks the
 * rule file, creates a per-package directory and posts rule parsing to a background handler
 * thread. buildDebugTrace captures URL, POST parameters, caller stack and callback class before
 * the request is sent, and handleResponse later adds the status code and a copy of the body. Both
 * post their checks to the same worker thread, so checks run after parsing and in order.
 * checkAndSaveDebugTrace appends matching, not-yet-recorded traces to files and, on the
 * status-code check, also posts the trace to an optional report URL.
 */
package com.ju.lib.datacommunication.network.http.debug;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.ju.lib.datacommunication.network.http.HttpManager;
import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.dns.GslbHostName;
import com.ju.lib.datacommunication.network.http.error.NetworkErrorEnum;
import com.ju.lib.datacommunication.network.http.error.RequestFailedBean;
import com.ju.lib.datacommunication.network.http.error.RequestFailedManager;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebugHelper {

    private volatile static DebugHelper instance;
    /**
     * Read lazily from the system property; init and parseConfig set it to false on failure, which
     * turns tracing off for the rest of the process.
     */
    private static Boolean isDebugModel;
    private static String TAG = "DebugHelper";
    /**
     * Non-null only once init gets past its checks; its rule fields are filled later on the worker
     * thread and stay null until then.
     */
    private volatile DebugConfig debugConfig = null;
    /**
     * Ends in the package name (or pid) and a slash; each check type's file lives directly under
     * it.
     */
    private String exDirPath;
    /**
     * One DebugInfo per check type, loaded from that type's file on first use and used to filter
     * traces already written.
     */
    private Map<DebugCheckType, DebugInfo> debugInfoMap = new ConcurrentHashMap<>();
    /**
     * The single worker thread serializes rule parsing, checks and file writes, so these need no
     * further locking among themselves.
     */
    private Handler mWorkHandler;

    private DebugHelper() {
        HandlerThread mWorkThread = new HandlerThread("NetworkDebug", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
    }

    /**
     * Double-checked locking; the volatile field makes a fully constructed instance visible to
     * other threads.
     */
    public static DebugHelper getInstance() {
        if (instance == null) {
            synchronized (DebugHelper.class) {
                if (instance == null) {
                    instance = new DebugHelper();
                }
            }
        }
        return instance;
    }

    public static boolean isDebugModel() {
        if (isDebugModel == null) {
            // Only the exact value "true" enables tracing; the result is cached, so later property
            // changes are ignored.
            isDebugModel = "true".equals(SystemProperties.get("debug.his.ju_http_trace", ""));
        }
        return isDebugModel;
    }

    public synchronized void init(String pkgName) {
        HttpLog.i(TAG, "init pkgName: " + pkgName);
        // The null check on debugConfig makes only the first call that passes the checks do the
        // setup; after a failure isDebugModel is false, so later calls do nothing too.
        if (isDebugModel() && debugConfig == null) {
            //set the dir of debug files
            exDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/network/";

            HttpLog.i(TAG, " debug mode start, init exDirPath: " + exDirPath);
            // the rule file must exist and be readable, otherwise debug mode is turned off
            final File httpTraceRuleJson = new File(exDirPath + "httpTraceRule.json");
            if (!httpTraceRuleJson.exists() || !httpTraceRuleJson.canRead()) {
                HttpLog.e(TAG, "file" + exDirPath + "httpTraceRule.json not exists, pls make sure the file exists" +
                        "and has read permissions for every process!!!");
                isDebugModel = false;
                return;
            }

            if (TextUtils.isEmpty(pkgName)) {
                // Falling back to the pid keeps each process's files in its own directory.
                pkgName = "" + android.os.Process.myPid();
                HttpLog.e(TAG, "ohg, this process has not set pkgName: " + pkgName);
            }
            exDirPath += pkgName + "/";

            File file = new File(exDirPath);
            if (!file.exists()) {
                // mkdir creates only the last level, which works because the parent directory
                // already holds the rule file.
                if (!file.mkdir()) {
                    HttpLog.e(TAG, " mkdir failed, pls delete the dir and retry: " + exDirPath);
                    isDebugModel = false;
                    return;
                }
            }
            // Assigned before posting so callers see a non-null config at once; the rules arrive
            // when the posted parse runs.
            debugConfig = new DebugConfig();
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    parseConfig(httpTraceRuleJson);
                }
            });
        }
    }

    private void parseConfig(File httpTraceRuleJson) {

        String configJsonStr = readFile(httpTraceRuleJson);
        try {
            JSONObject jsonObject = new JSONObject(configJsonStr);
            JSONObject jsonObjectR = jsonObject.optJSONObject("respRules");
            debugConfig.respRules = convertJsonObject(jsonObjectR);
            debugConfig.paramRules = convertJsonArray(jsonObject.optJSONArray("paramRules"));
            debugConfig.urlRules = convertJsonArray(jsonObject.optJSONArray("urlRules"));
            debugConfig.statusCodeRules = convertJsonArray(jsonObject.optJSONArray("statusCodeRules"));
            debugConfig.reportUrl = jsonObject.optString("reportUrl");
            debugConfig.maxRespBodyLength = jsonObject.optInt("maxRespBodyLength");
            // Clamping example: a missing value gives 0 and becomes 8000; 10,000,000 becomes
            // 8,388,608.
            if (debugConfig.maxRespBodyLength > 1024 * 1024 * 8) {
                debugConfig.maxRespBodyLength = 1024 * 1024 * 8;
            } else if (debugConfig.maxRespBodyLength < 8000) {
                debugConfig.maxRespBodyLength = 8000;
            }

            // A report URL not starting with "http" is dropped, which makes reportData skip
            // reporting.
            if (!TextUtils.isEmpty(debugConfig.reportUrl) && !debugConfig.reportUrl.startsWith("http")) {
                HttpLog.e(TAG, "reportUrl not start with http: ", debugConfig.reportUrl);
                debugConfig.reportUrl = null;
            }
            HttpLog.i(TAG, "debugConfig: ", debugConfig);
        } catch (JSONException e) {
            HttpLog.e(TAG, " debugConfig parse error!!! pls check file: ", exDirPath, "httpTraceRule.json");
            e.printStackTrace();
            isDebugModel = false;
        }
    }

    public DebugTrace buildDebugTrace(final HiRequest hiRequest, final Object callBack) {
        final DebugTrace debugTrace = new DebugTrace();
        RequestFailedBean requestFailedBean = new RequestFailedBean(NetworkErrorEnum.UnknownError, hiRequest.getUrl());
        debugTrace.url = requestFailedBean.url();

        try {
            // Returns null for a null URL or a host in the default GSLB host list; handleResponse
            // then does nothing. A malformed URL is only logged and tracing goes on.
            if (debugTrace.url == null || GslbHostName.getDefault().contains(new URL(debugTrace.url).getHost())) {
                return null;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Parameters are parsed from the request only for POST; for other methods they are
        // whatever the bean already holds.
        if (hiRequest.getMethod() == HiRequest.Method.POST) {

            requestFailedBean.requestParams(RequestFailedManager.getInstance().parseQuery(hiRequest));
        }
        debugTrace.requestParams = requestFailedBean.getRequestParams();
        // Captured here on the caller's thread, before posting, so the stack shows who issued the
        // request.
        debugTrace.stackTrace = getStackTrace();
        if (callBack != null) {
            debugTrace.callBackCls = callBack.getClass().getName();
        }

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                checkAndSaveDebugTrace(DebugCheckType.Url, debugTrace);
                checkAndSaveDebugTrace(DebugCheckType.Param, debugTrace);
            }
        });
        return debugTrace;
    }

    public void handleResponse(Response response, final DebugTrace debugTrace) throws IOException {
        if (debugTrace == null) {
            return;
        }
        debugTrace.respCode = response.code();

        ResponseBody body = response.body();
        // Only a positive declared length below the maximum is captured, so bodies of unknown
        // length (-1) are skipped; debugConfig must already be set by init.
        if (body != null && body.contentLength() > 0 && body.contentLength() < debugConfig.maxRespBodyLength) {
            Charset charset = body.contentType() != null ? body.contentType().charset() : Charset.forName("UTF-8");
            BufferedSource bufferedSource = body.source();
            // Buffers the whole body and reads a clone of the buffer, leaving the original bytes
            // unread for the real consumer.
            bufferedSource.request(Long.MAX_VALUE);
            if (charset == null) {
                charset = Charset.forName("UTF-8");
            }
            debugTrace.respBody = bufferedSource.buffer().clone().readString(charset);
        }

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                // RespBody runs before RespCode so the body is set when the status-code check
                // triggers reporting.
                getInstance().checkAndSaveDebugTrace(DebugCheckType.RespBody, debugTrace);
                getInstance().checkAndSaveDebugTrace(DebugCheckType.RespCode, debugTrace);
            }
        });
    }

    private void checkAndSaveDebugTrace(DebugCheckType checkType, DebugTrace debugTrace) {
        String preInfo = debugConfig.getDebugTracePreInfo(checkType, debugTrace);
        HttpLog.i(TAG, " checkAndSaveDebugTrace: ", checkType, ", preInfo: " + preInfo, ", url:", debugTrace.url);
        // Reporting happens for every trace reaching the status-code check, whether or not the
        // code matched a rule.
        if (checkType == DebugCheckType.RespCode) {
            reportData(debugTrace);
        }

        if (preInfo == null) {
            return;
        }
        // On first use of a check type the file is created if needed and its existing text seeds
        // the DebugInfo used for filtering.
        if (!debugInfoMap.containsKey(checkType)) {
            File file = new File(exDirPath + checkType.filePath);
            if (!file.exists()) {
                try {
                    if (!file.createNewFile()) {
                        HttpLog.e(TAG, "cannot create file: " + exDirPath + checkType.filePath);
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            debugInfoMap.put(checkType, new DebugInfo(checkType, readFile(file)));
        }
        String baseInfoDebugTrace = debugInfoMap.get(checkType).getUnDuplicateData(debugTrace);
        if (baseInfoDebugTrace != null) {
            // Each entry is the check's prefix text, the trace text and a separator line, appended
            // to that type's file.
            writeFile(checkType, preInfo + baseInfoDebugTrace + "\n" +
                    "----------------------------------------------------------------------------------------------------------------------------------------------------------------" +
                    "\n\n");
        }
    }

    /**
     * Returns at most 25 frames, skipping the first six; e.g. a 30-frame stack gives frames 6 to
     * 24, and fewer than seven frames give an empty string.
     */
    private String getStackTrace() {
        final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        if (ste == null) {
            return "no stack...";
        }
        final int stackCount = Math.min(ste.length, 25) /* max line==25 */;
        HttpLog.i(TAG, "stackTrace.length: " + ste.length);
        final StringBuffer traceInfo = new StringBuffer();

        for (int i = 6 /* skip the innermost frames */; i < stackCount; i++) {
            StackTraceElement se = ste[i];
            if (traceInfo.length() > 0) {
                traceInfo.append(" <- ");
                traceInfo.append(System.getProperty("line.separator"));
            }
            traceInfo.append(MessageFormat.format("    {0}.{1}() {2}", se.getClassName(), se.getMethodName(), se.getLineNumber()));
        }
        return traceInfo.toString();
    }

    /**
     * Strings are trimmed and blank ones dropped; other values are kept as org.json returns them,
     * so numeric status codes stay Integer and match boxed int lookups.
     */
    private <T> List<T> convertJsonArray(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        List<T> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                if (jsonArray.get(i) instanceof String) {
                    if ("".equals(((String) jsonArray.get(i)).trim())) {
                        continue;
                    }
                    list.add((T) ((String) jsonArray.get(i)).trim());
                } else {
                    list.add((T) jsonArray.get(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Keys and values are trimmed, and values are turned into text by optString, so numbers become
     * their string form.
     */
    private Map<String, String> convertJsonObject(JSONObject jsonObject) {

        if (jsonObject == null) {
            return null;
        }

        Map<String, String> map = new HashMap<>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next().trim();

            map.put(key, jsonObject.optString(key).trim());
        }
        return map;
    }

    /**
     * Lines are joined with no separator, so line breaks are lost; any failure is logged and
     * yields null.
     */
    private String readFile(File file) {
        BufferedReader reader = null;
        String readBufferString = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            StringBuilder stringBuilder = new StringBuilder();
            String in;
            while ((in = reader.readLine()) != null) {
                stringBuilder.append(in);
            }
            readBufferString = stringBuilder.toString();
            return readBufferString;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Opens the file in append mode with UTF-8; errors are only logged, so a failed write loses
     * that entry.
     */
    private void writeFile(DebugCheckType checkType, final String content) {

        OutputStreamWriter writer = null;
        String path = exDirPath + checkType.filePath;
        HttpLog.i(TAG, " writeFile path: " + path, "append: ", content);

        try {
            File file = new File(path);
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            writer.write(content);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null)
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }


    private void reportData(final DebugTrace debugTrace) {
        // Skips when no report URL is set or the trace's own URL is part of it, so the report
        // request itself is not reported again.
        if (TextUtils.isEmpty(debugConfig.reportUrl) || debugConfig.reportUrl.contains(debugTrace.url)) {
            return;
        }

        Map<String, String> reportMap = new HashMap<>();
        reportMap.put("deviceid", debugTrace.requestParams.get("deviceId"));
        reportMap.put("url", debugTrace.url);
        reportMap.put("requestParams", debugTrace.requestParams.toString());
        reportMap.put("responseBody", debugTrace.respBody);
        JSONObject reportObject = new JSONObject(reportMap);
        HttpLog.i(TAG, " start reportData ", reportObject.toString());

        // Sent asynchronously with a null callback, so the outcome of the report is not observed
        // here.
        HttpManager.getHttpApi().postString()
                .contentType("application/json")
                .content(reportObject.toString())
                .url(debugConfig.reportUrl)
                .enqueue(null);
    }
}
