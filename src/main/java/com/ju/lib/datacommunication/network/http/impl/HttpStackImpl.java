/*
 * Adapts the library's HiRequest and HiResponse model onto a single OkHttp client. The constructor
 * builds that client from an HttpStackConfig: resolver, disk cache, timeouts, TLS and two
 * interceptor chains. It can start from another stack's client, keeping that builder's settings
 * but dropping its interceptors. execute and enqueue turn each HiRequest into an OkHttp Request
 * tagged with a RequestTag, bind a cancel handle, and pass the OkHttp Response through
 * parseResponse, which times it, verifies a signed body, reports failures to RequestFailedManager
 * and wraps the result back into a HiResponse. The timing counters are shared between dispatcher
 * threads and printNetworkDetails and are guarded by the instance lock.
 */
package com.ju.lib.datacommunication.network.http.impl;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ju.lib.datacommunication.network.http.INetworkConnectDetector;
import com.ju.lib.datacommunication.network.http.core.HiHttpHeaders;
import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.HostInfo;
import com.ju.lib.datacommunication.network.http.core.HttpException;
import com.ju.lib.datacommunication.network.http.core.HttpStack;
import com.ju.lib.datacommunication.network.http.core.ICallback;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.core.signature.ISignature;
import com.ju.lib.datacommunication.network.http.core.signature.SignatureException;
import com.ju.lib.datacommunication.network.http.error.NetworkErrorEnum;
import com.ju.lib.datacommunication.network.http.error.RequestFailedBean;
import com.ju.lib.datacommunication.network.http.error.RequestFailedManager;
import com.ju.lib.datacommunication.network.http.impl.interceptor.AbNormalInterceptor;
import com.ju.lib.datacommunication.network.http.impl.interceptor.ConnectionFailedInterceptor;
import com.ju.lib.datacommunication.network.http.impl.interceptor.ContentLengthInterceptor;
import com.ju.lib.datacommunication.network.http.impl.interceptor.HostReplaceInterceptor;
import com.ju.lib.datacommunication.network.http.impl.interceptor.RetryInterceptor;
import com.ju.lib.datacommunication.network.http.impl.networkinterceptor.HeadHostReplaceInterceptor;
import com.ju.lib.datacommunication.network.http.impl.networkinterceptor.LogInterceptor;
import com.ju.lib.datacommunication.network.http.impl.networkinterceptor.RedirectHostReplaceInterceptor;
import com.ju.lib.datacommunication.network.http.impl.networkinterceptor.TraceInterceptor;
import com.ju.lib.datacommunication.network.http.utils.CacheUtils;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;
import com.ju.lib.datacommunication.network.http.utils.ReflectUtil;
import com.ju.lib.datacommunication.network.http.utils.SignatureUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;

/**
 * Every request from every caller of this stack goes through the one mClient, so its dispatcher,
 * connection pool and cache are shared.
 */
public class HttpStackImpl extends HttpStack {

    private static final String TAG = "HTTP2.Stack";
    /**
     * Read once when the class loads; when Build.TYPE equals "httpDebug", parseResponseImpl skips
     * signature verification and returns the body unchanged.
     */
    private static final boolean IS_USERDEBUG = "httpDebug".equals(Build.TYPE);
    /**
     * Built once in the constructor; getRunningRequests and cancelAll read its dispatcher, and a
     * later stack may copy its settings through newBuilder.
     */
    private final OkHttpClient mClient;
    /**
     * Null unless the configured domain passes isValidHostDomain; when set, it adds a
     * HostReplaceInterceptor and a RedirectHostReplaceInterceptor.
     */
    private final String mSystemSettingsHostDomain;
    private final INetworkConnectDetector mNetworkConnectDetector;

    /**
     * When non-null it serves two roles: the client's resolver, through change(Dns), and the input
     * to ConnectionFailedInterceptor.
     */
    private final Dns mDns;

    /**
     * requestTotalTime and requestCount grow in statsTimeConsuming and are reset in
     * printNetworkDetails; both methods are synchronized on this instance.
     */
    private long requestTotalTime = 0;
    private int requestCount = 0;

    /**
     * Header name checked and filled in by change(HiRequest, RequestTag).
     */
    private final String AppKey = "appKey";

    public HttpStackImpl(HttpStackConfig config) {
        this(config, null);
    }

    /**
     * With a non-null httpStack, the new client inherits that stack's builder settings, such as a
     * timeout or TLS setup that config leaves unset, and gets a fresh set of interceptors.
     */
    public HttpStackImpl(HttpStackConfig config, HttpStackImpl httpStack) {
        HttpLog.d(TAG, config);
        this.mHttpStackConfig = config;

        OkHttpClient.Builder clientBuilder;

        if (httpStack == null) {
            clientBuilder = new OkHttpClient.Builder();
        } else {
            clientBuilder = httpStack.mClient.newBuilder();
            // Both lists are cleared because setInterceptor and setNetworkInterceptor add every
            // interceptor again; without this, the inherited chain would run twice.
            clientBuilder.interceptors().clear();
            clientBuilder.networkInterceptors().clear();
        }

        // The domain is assigned before setInterceptor and setNetworkInterceptor run, because both
        // of them read it.
        if (isValidHostDomain(config.getCustomSettingsDomain())) {
            mSystemSettingsHostDomain = config.getCustomSettingsDomain();
        } else {
            mSystemSettingsHostDomain = null;
        }
        mNetworkConnectDetector = config.getNetworkConnectDetector();
        mDns = config.getDns();

        if (mDns != null) {
            // The custom resolver is wrapped into OkHttp's interface; with no custom resolver the
            // system resolver is set explicitly, so one inherited from httpStack is replaced.
            clientBuilder.dns(change(mDns));
        } else {
            clientBuilder.dns(okhttp3.Dns.SYSTEM);
        }

        // A cache needs both a directory and a positive size; otherwise it is set to null, which
        // also drops any cache inherited from httpStack.
        if (config.getCacheDirectory() != null && config.getCacheSize() > 0) {

            Cache cache = CacheUtils.initDiskCache(config.getCacheDirectory(), config.getCacheSize());
            clientBuilder.cache(cache);

        } else {

            clientBuilder.cache(null);
        }

        // A zero or negative timeout leaves the builder's current value, which is either OkHttp's
        // default or the one inherited from httpStack.
        if (config.getConnectTimeOut() > 0) {
            clientBuilder.connectTimeout(config.getConnectTimeOut(), TimeUnit.MILLISECONDS);
        }
        if (config.getReadTimeOut() > 0) {
            clientBuilder.readTimeout(config.getReadTimeOut(), TimeUnit.MILLISECONDS);
        }

        // The socket factory and trust manager are set only as a pair; if either is missing, the
        // builder keeps its current TLS settings.
        if (config.getSSLSocketFactory() != null && config.getX509TrustManager() != null) {
            clientBuilder.sslSocketFactory(config.getSSLSocketFactory(), config.getX509TrustManager());
        }

        if (config.getHostnameVerifier() != null) {
            clientBuilder.hostnameVerifier(config.getHostnameVerifier());
        }

        setInterceptor(config, clientBuilder);

        setNetworkInterceptor(config, clientBuilder);

        mClient = clientBuilder.build();
    }

    /**
     * Collects the application-level interceptors, which run once per call and around any retries.
     */
    private void setInterceptor(HttpStackConfig config, OkHttpClient.Builder clientBuilder) {
        List<AbsInterceptor> interceptors = new ArrayList<>();

        if (mSystemSettingsHostDomain != null) {
            HttpLog.i(TAG, "setInterceptor(), has set host domain");
            interceptors.add(new HostReplaceInterceptor(mSystemSettingsHostDomain));
        } else {
            HttpLog.i(TAG, "setInterceptor(), has not set valid host domain");
        }

        interceptors.add(new AbNormalInterceptor());

        interceptors.add(new ContentLengthInterceptor());

        if (config.isEnableRetry()) {
            interceptors.add(new RetryInterceptor(config.getBackoffRetry()));
        }

        if (mDns != null) {
            interceptors.add(new ConnectionFailedInterceptor(mDns));
        }
        List<AbsInterceptor> absInterceptors = config.getCustomInterceptors();
        if (absInterceptors != null && !absInterceptors.isEmpty()) {
            interceptors.addAll(absInterceptors);
        }

        // Sorted in ascending order of priority(). Collections.sort is stable, so equal priorities
        // keep insertion order: host replace, abnormal, content length, retry, connection failed,
        // then the custom ones.
        Collections.sort(interceptors, new Comparator<AbsInterceptor>() {
            @Override
            public int compare(AbsInterceptor o1, AbsInterceptor o2) {
                return o1.priority().compareTo(o2.priority());
            }
        });

        // The builder's list is either new or was cleared in the constructor, so after this call
        // it holds only these interceptors.
        clientBuilder.interceptors().addAll(interceptors);
        HttpLog.i(TAG, " interceptors: " + clientBuilder.interceptors());
    }

    /**
     * Network interceptors are not sorted and run in the order they are added. The log
     * interceptor, when enabled, is outermost, and custom ones are innermost, closest to the
     * socket.
     */
    private void setNetworkInterceptor(HttpStackConfig config, OkHttpClient.Builder clientBuilder) {

        if (config.isEnableLog()) {
            clientBuilder.addNetworkInterceptor(new LogInterceptor());
        }

        clientBuilder.addNetworkInterceptor(new HeadHostReplaceInterceptor());

        clientBuilder.addNetworkInterceptor(new TraceInterceptor());

        if (mSystemSettingsHostDomain != null) {
            HttpLog.i(TAG, "setNetworkInterceptor(), has set host domain");
            clientBuilder.addNetworkInterceptor(new RedirectHostReplaceInterceptor(mSystemSettingsHostDomain));
        } else {
            HttpLog.i(TAG, "setNetworkInterceptor(), has not set valid host domain");
        }

        List<Interceptor> interceptors = config.getCustomNetworkInterceptors();

        if (interceptors != null && !interceptors.isEmpty()) {
            for (Interceptor interceptor : interceptors) {
                HttpLog.i(TAG, "networkInterceptor: ", interceptor);
                clientBuilder.addNetworkInterceptor(interceptor);
            }
        }
    }

    /**
     * Rejects null, empty and any text containing one of the listed characters. For example,
     * "a.b.c" passes, but "a.b.c:8080" fails on ':', so a port or scheme can't be part of the
     * domain.
     */
    private boolean isValidHostDomain(String domain) {
        String[] illegalChars = new String[]{"~", "!", "@", "#", "$", "%", "^", "&", "*", "(", ")", "?", "|", "/", ":", ",", "=", "+", "{", "}", "[", "]"};
        if (TextUtils.isEmpty(domain)) {
            return false;
        }
        for (int i = 0; i < illegalChars.length; i++) {
            if (domain.contains(illegalChars[i])) {
                // Domain Illegal!!!
                return false;
            }
        }
        return true;
    }

    @Override
    public String getSystemSettingsHost() {
        return mSystemSettingsHostDomain;
    }

    public OkHttpClient getOkHttpClient() {
        return mClient;
    }

    @Override
    public HiResponse execute(final HiRequest request) throws HttpException {

        String url = request.getUrl();
        // Rejects an empty URL, or one that starts with "null" or "NULL", such as one built by
        // concatenating a null base string.
        if (TextUtils.isEmpty(url) || url.startsWith("null") || url.startsWith("NULL")) {
            throw new HttpException(-1, "url is invalid");
        }

        // The tag rides on the OkHttp request, so change(Response, HiRequest) can recover the
        // trace and addList can map calls back to their HiRequest.
        RequestTag tag = new RequestTag(request);

        Request req = change(request, tag);

        // Detail logging prints the full URL. Otherwise only the scheme, host and path are logged,
        // so the query and port are left out.
        if (mHttpStackConfig.isPrintDetailLog() || HttpLog.isHttpStackLogAble()) {
            HttpLog.i(TAG, " execute: ", request.getId(), ", ", url);
        } else {
            URL newUrl = req.url().url();
            HttpLog.i(TAG, " execute: ", request.getId(), ", ",
                    newUrl.getProtocol(), "://", newUrl.getHost(), newUrl.getPath());
        }

        try {
            Call call = mClient.newCall(req);
            // Bound before the blocking execute, so cancel(request) from another thread can abort
            // it.
            bindCancelable(request, new CancelableImpl(call));

            Response response;
            try {
                response = call.execute();
            } catch (IOException e) {
                // Reported here and then rethrown; the outer catch wraps it as code 1001. An
                // IOException from parseResponse also ends up in the outer catch, after
                // parseResponse has already reported it.
                RequestFailedManager.getInstance().onRequestFailed(request, tag.mTrace, e);
                throw e;
            }
            return parseResponse(request, response, tag);
        } catch (IOException e) {
            // Runs before wrapping, so the wrapped cause may already carry the not-connected
            // marker.
            checkLocalNetworkConnect(e);
            HttpException httpException = new HttpException(1001, "Connect error! ", e);
            httpException.setTrace(tag.mTrace);
            throw httpException;
        } catch (SignatureException e) {
            // Signature failures become code 1003, while connection and read errors become 1001.
            throw new HttpException(1003, "Verify signature error! ", e);
        }
    }

    @Override
    public void enqueue(final HiRequest request, final ICallback callback) {

        final RequestTag requestTag = new RequestTag(request);

        Request req = change(request, requestTag);

        if (mHttpStackConfig.isPrintDetailLog() || HttpLog.isHttpStackLogAble()) {
            HttpLog.i(TAG, "enqueue: ", request.getId(), ", ", request.getUrl());
        } else {
            URL newUrl = req.url().url();
            HttpLog.i(TAG, " enqueue: ", request.getId(), ", ",
                    newUrl.getProtocol(), "://", newUrl.getHost(), newUrl.getPath());
        }
        Call call = mClient.newCall(req);
        bindCancelable(request, new CancelableImpl(call));

        // With no callback, the response is only timed and logged; its body is closed so the
        // connection can be reused, and failures are only reported.
        if (callback == null) {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    HttpLog.w(TAG, e, "failure: ", call.request().url());
                    RequestFailedManager.getInstance().onRequestFailed(request, requestTag.mTrace, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Measured from request.getStartTime(), the same start point that
                    // parseResponseImpl uses.
                    long duration = SystemClock.elapsedRealtime() - request.getStartTime();
                    HttpLog.i(TAG, "response: ", request.getId(), ", ", response.code(), ", duration: ", duration);
                    statsTimeConsuming(duration);

                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            });
        } else {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    HttpLog.w(TAG, e, "failure: ", call.request().url());
                    // The marker is appended before the callback sees the exception, and the
                    // failure is reported afterwards.
                    checkLocalNetworkConnect(e);
                    callback.failure(request, requestTag.mTrace, e);
                    RequestFailedManager.getInstance().onRequestFailed(request, requestTag.mTrace, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // Both parsing and callback.response run on the dispatcher thread.
                        callback.response(parseResponse(request, response, requestTag));
                    } catch (HttpException httpException) {
                        HttpLog.w(TAG, httpException, "Async http error! ");
                        // An HttpException with code 1002 raised in this block is reported as a
                        // DeserializeException; other codes are only logged.
                        if (httpException.getCode() == 1002) {
                            RequestFailedManager.getInstance().onRequestFailed(
                                    request, requestTag.mTrace, null,
                                    new RequestFailedBean(NetworkErrorEnum.DeserializeException, request.getUrl())
                                            .failMsg(httpException.getMessage()));
                        }
                    } catch (SignatureException e) {
                        // Wrapped as code 1003, as in execute; any other exception reaches the
                        // callback unchanged.
                        callback.failure(request, requestTag.mTrace, new HttpException(1003,
                                "Verify signature error! ", e));
                    } catch (Exception e) {
                        callback.failure(request, requestTag.mTrace, e);
                    }
                }
            });
        }
    }

    /**
     * Reports any exception from parsing and then rethrows it. Precise rethrow keeps the narrow
     * throws clause, because the body only throws IOException and SignatureException.
     */
    private HiResponse parseResponse(HiRequest request, Response response, RequestTag tag)
            throws IOException, SignatureException {
        try {
            return parseResponseImpl(request, response, tag);
        } catch (Exception e) {
            RequestFailedManager.getInstance().onRequestFailed(request, tag.mTrace, e);
            throw e;
        }
    }

    private HiResponse parseResponseImpl(HiRequest request, Response response, RequestTag tag)
            throws IOException, SignatureException {
        ISignature signature = request.getSignature();
        // Every response is counted in the stats, whatever its status.
        long requestDuration = SystemClock.elapsedRealtime() - request.getStartTime();
        statsTimeConsuming(requestDuration);
        HttpLog.i(TAG, "response: ", request.getId(), ", ",
                response.code(), ", duration: ", requestDuration);
        // Only 2xx responses go through signature checks. A non-2xx response is reported as
        // UnhappyResponse, with the HTTP code as subCode, but is still returned as a HiResponse
        // and not thrown.
        if (response.isSuccessful()) {
            if (signature != null && !IS_USERDEBUG) {
                // string() reads the whole body and closes it, which is why the response is
                // rebuilt with a new body further down.
                String body = response.body().string();
                String signer = response.header("X-Sign-For");
                String signMethod = response.header("X-Sign-Method");
                if (HttpLog.isHttpStackLogAble()) {
                    // Only when logging is on: warns when the request asked for RSA2048 signing
                    // and the response's X-Sign-Method is not RSA2048.
                    if (SignatureUtil.isRSA2048(response.request().header("X-Sign-Method"))
                            && !SignatureUtil.isRSA2048(signMethod)) {
                        HttpLog.w(TAG, " require 2048 sign, but returns 512, url is: " + request.getUrl());
                    }
                }
                // With an X-Sign-For header, the three-argument check uses it as the signer;
                // without one, the two-argument form is used.
                String verifyResult = TextUtils.isEmpty(signer)
                        ? signature.verifySigner(body, signMethod)
                        : signature.verifySigner(body, signer, signMethod);

                // A null or empty result counts as a failed verification.
                if (TextUtils.isEmpty(verifyResult)) {
                    throw new SignatureException(verifyResult);
                }

                MediaType mediaType = response.body().contentType();
                // The caller gets the verifier's returned text as the body, with the original
                // content type, and not the raw bytes.
                response = response.newBuilder().body(ResponseBody.create(mediaType, verifyResult)).build();
            }
        } else {
            RequestFailedManager.getInstance().onRequestFailed(request, tag.mTrace, null,
                    new RequestFailedBean(NetworkErrorEnum.UnhappyResponse, request.getUrl())
                            .subCode(String.valueOf(response.code()))
                            .failMsg(response.message()));
        }
        return change(response, request);
    }

    /**
     * Stops counting after 300 responses until printNetworkDetails resets the counters. It is
     * synchronized because the caller's thread and dispatcher threads both call it.
     */
    private synchronized void statsTimeConsuming(long duration) {
        // Only the first 300 requests are counted
        if (requestCount < 300) {
            requestCount++;
            requestTotalTime += duration;
        }
    }

    /**
     * Only when the detector reports no local network, it appends a marker to the exception's own
     * message by writing Throwable's detailMessage field through reflection. For example,
     * "timeout" becomes "timeout ;; LOCAL_NETWORK_NOT_CONNECTED", and a null message becomes "null
     * ;; …". If the write fails, this is only logged and the message stays unchanged.
     */
    private void checkLocalNetworkConnect(IOException e) {
        if (e == null) {
            return;
        }
        if (mNetworkConnectDetector == null) {
            return;
        }
        if (mNetworkConnectDetector.isLocalNetworkConnected()) {
            return;
        }
        String msg = e.getMessage();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(msg).append(" ;; LOCAL_NETWORK_NOT_CONNECTED");
        try {
            ReflectUtil.setField(Throwable.class, e, "detailMessage", stringBuffer.toString());
        } catch (Exception ex) {
            HttpLog.e(TAG, ex.getMessage());
        }
    }

    @Override
    public void cancel(HiRequest request) {
        if (HttpLog.isHttpStackLogAble()) {
            HttpLog.i(TAG, "cancel: ", request.getId(), ", ", request.getUrl());
        }
        // Uses the handle that execute or enqueue bound for this request.
        getCancelable(request).cancel();
    }

    @Override
    public List<HiRequest> getRunningRequests() {
        List<HiRequest> runningRequests = new ArrayList<>();
        addList(runningRequests, mClient.dispatcher().queuedCalls());
        addList(runningRequests, mClient.dispatcher().runningCalls());
        return runningRequests;
    }

    private void addList(List<HiRequest> requests, List<Call> calls) {
        if (calls == null || calls.isEmpty()) {
            return;
        }
        for (Call call : calls) {
            Object obj = call.request().tag();
            // Calls made on this client without a RequestTag, for example through getOkHttpClient,
            // are skipped.
            if (obj instanceof RequestTag) {
                requests.add(((RequestTag) obj).mRequest);
            }
        }
    }

    @Override
    public void cancelAll() {
        HttpLog.d(TAG, "cancelAll");
        // Clients derived with newBuilder share their dispatcher, so this also cancels calls made
        // by a stack built from this one, or by the one this stack was built from.
        mClient.dispatcher().cancelAll();
    }

    @Override
    public synchronized String printNetworkDetails() {
        StringBuilder buffer = new StringBuilder(" requestTotalTime: ");
        buffer.append(requestTotalTime)
                .append(" requestCount: ")
                .append(requestCount)
                .append(" average time consumed:");
        // Integer division; for example, a total of 1000 ms over 3 requests gives 333. A zero
        // count gives 0 and avoids dividing by zero.
        long average = requestCount == 0 ? 0 : requestTotalTime / requestCount;
        String str = buffer.append(average).toString();
        HttpLog.i(TAG, str);

        // The counters are reset after each report, so each report covers the time since the last
        // one.
        requestTotalTime = 0;
        requestCount = 0;
        return str;
    }

    /**
     * Headers are copied in order with addHeader, so repeated names are kept.
     */
    private Request change(HiRequest request, RequestTag tag) {
        Request.Builder builder = new Request.Builder().url(request.getUrl()).tag(tag);
        HiHttpHeaders headers = request.getHeaders();

        for (int i = 0; i < headers.size(); i++) {
            builder.addHeader(headers.getName(i), headers.getValue(i));
        }

        // Only when the request has no appKey header: the value from HiCloudKey is added if one is
        // set; otherwise, a request with an X-Sign-For header gets X-Sign-Method "MD5-RSA2048".
        if (TextUtils.isEmpty(headers.get(AppKey))) {
            if (!TextUtils.isEmpty(HiCloudKey.getAppKey())) {
                builder.addHeader(AppKey, HiCloudKey.getAppKey());
            } else if (!TextUtils.isEmpty(headers.get("X-Sign-For"))) {
                builder.addHeader("X-Sign-Method", "MD5-RSA2048");
            }
        }
        switch (request.getMethod()) {
            case GET:
                builder.get();
                break;
            case POST:
                builder.post(change(request.getBody()));
                break;
            case HEAD:
                builder.head();
                break;
            case PUT:
                builder.put(change(request.getBody()));
                break;
            case DELETE:
                builder.delete(change(request.getBody()));
                break;
            case PATCH:
                builder.patch(change(request.getBody()));
                break;
            default:
                // Neither execute nor enqueue catches this, so it reaches the caller as is.
                throw new IllegalArgumentException("METHOD = " + request.getMethod());
        }

        return builder.build();
    }

    /**
     * A null HostInfo or an empty address list becomes UnknownHostException, which OkHttp treats
     * as a failed lookup. Proxy addresses are appended after the primary ones, and OkHttp tries
     * them in that order.
     */
    private okhttp3.Dns change(final Dns dns) {
        return new okhttp3.Dns() {
            @Override
            public List<InetAddress> lookup(String s) throws UnknownHostException {
                HostInfo hostInfo = dns.parse(s);
                if (hostInfo == null) {
                    throw new UnknownHostException(s);
                }
                List<InetAddress> inetAddresseslist = hostInfo.getInetAddress();
                if (inetAddresseslist == null || inetAddresseslist.isEmpty()) {
                    throw new UnknownHostException(s);
                }
                List<InetAddress> proxyinetAddresseslist = hostInfo.getProxyInetAddress();
                if (proxyinetAddresseslist != null && !proxyinetAddresseslist.isEmpty()) {
                    // Appends into the list returned by getInetAddress itself.
                    inetAddresseslist.addAll(proxyinetAddresseslist);
                }
                HttpLog.d(TAG, "inetAddresseslist=", inetAddresseslist);
                return inetAddresseslist;
            }
        };
    }

    private RequestBody change(HiRequest.Body body) {
        if (body == null) return null;
        return new OkHttpRequestBody(body);
    }

    /**
     * Copies the status, message and headers in order, plus the trace from the tag. The body is
     * wrapped without being read.
     */
    private HiResponse change(Response response, HiRequest request) {
        HiResponse.Builder builder = new HiResponse.Builder();
        builder.request(request).code(response.code()).message(response.message());

        Headers headers = response.headers();
        for (int i = 0, s = headers.size(); i < s; i++) {
            builder.addHeader(headers.name(i), headers.value(i));
        }
        Object tag = response.request().tag();
        if (tag instanceof RequestTag) {
            builder.trace(((RequestTag) tag).mTrace);
        }
        if (response.body() != null) {
            builder.body(change(response.body()));
        }

        return builder.build();
    }

    private HiResponse.Body change(ResponseBody body) {
        if (body == null) return null;
        return new HiResponseBody(body);
    }

    /**
     * Holds the OkHttp Call so cancel() can reach it later, from any thread.
     */
    private static class CancelableImpl implements HttpStack.Cancelable {

        private final Call mCall;

        CancelableImpl(Call call) {
            this.mCall = call;
        }

        @Override
        public void cancel() {
            mCall.cancel();
        }
    }

    /**
     * Streams a HiRequest.Body into OkHttp without buffering it first.
     */
    private static final class OkHttpRequestBody extends RequestBody {
        private HiRequest.Body mBody;

        public OkHttpRequestBody(HiRequest.Body body) {
            this.mBody = body;
        }

        @Override
        public MediaType contentType() {
            String contentType = mBody.contentType();
            // With no content type, OkHttp sends the body without a Content-Type header.
            if (contentType == null) return null;
            return MediaType.parse(contentType);
        }

        @Override
        public long contentLength() throws IOException {
            return mBody.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // The body writes straight into OkHttp's buffered sink through its OutputStream view.
            mBody.writeTo(sink.outputStream());
        }
    }

    /**
     * Read errors are mapped to code 1001, the same code execute uses for connection errors.
     */
    private static final class HiResponseBody extends HiResponse.Body {
        private ResponseBody mBody;

        public HiResponseBody(ResponseBody body) {
            this.mBody = body;
        }

        @Override
        public String string() throws HttpException {
            try {
                // string() and bytes() each read the body to the end and close it, so only one of
                // them can be used, once.
                return mBody.string();
            } catch (IOException e) {
                throw new HttpException(1001, "Connect error! ", e);
            }
        }

        @Override
        public InputStream getInputStream() {
            // The stream is not closed here; the reader must close it to release the connection.
            return mBody.byteStream();
        }

        @Override
        public long contentLength() {
            // Returns -1 when the length is not known.
            return mBody.contentLength();
        }

        @Override
        public byte[] bytes() throws HttpException {
            try {
                return mBody.bytes();
            } catch (IOException e) {
                throw new HttpException(1001, "Connect error! ", e);
            }
        }
    }

    /**
     * mRequest links an OkHttp call back to its HiRequest, and mTrace is copied onto the
     * HiResponse and passed to failure reports.
     */
    public final static class RequestTag {
        public final HiRequest mRequest;
        public HiResponse.Trace mTrace;

        RequestTag(HiRequest request) {
            this.mRequest = request;
        }

    }
}
