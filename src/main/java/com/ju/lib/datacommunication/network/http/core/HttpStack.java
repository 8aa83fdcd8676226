/*
 * The abstract transport that HiHttpClient calls. A subclass runs requests synchronously through
 * execute or asynchronously through enqueue with an ICallback, lists the running requests, and
 * cancels one or all of them. Cancel handles live on the HiRequest itself; bindCancelable and
 * getCancelable reach that package-private field from subclasses in other packages.
 * HttpStackConfig groups the timeouts and the logging, retry, cache, TLS, DNS and interceptor
 * settings that subclasses read through mHttpStackConfig.
 */
package com.ju.lib.datacommunication.network.http.core;

import com.ju.lib.datacommunication.network.http.INetworkConnectDetector;
import com.ju.lib.datacommunication.network.http.impl.AbsInterceptor;

import java.io.File;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;

/**
 * The transport under HiHttpClient: runs a HiRequest and gives back its HiResponse.
 */
public abstract class HttpStack {

    /**
     * Nothing in this class assigns it, so subclasses must handle it being null until it is set.
     */
    protected HttpStackConfig mHttpStackConfig;

    public abstract String getSystemSettingsHost();

    public abstract HiResponse execute(HiRequest request) throws HttpException;

    public abstract void enqueue(HiRequest request, ICallback callback);

    /**
     * A subclass can find the handle bound to the request through getCancelable.
     */
    public abstract void cancel(HiRequest request);

    public abstract List<HiRequest> getRunningRequests();

    public abstract void cancelAll();

    public abstract String printNetworkDetails();

    /**
     * The cancelable is kept on the request itself, so it lives exactly as long as the request.
     */
    protected void bindCancelable(HiRequest request, Cancelable cancelable) {
        request.mCancelable = cancelable;
    }

    protected Cancelable getCancelable(HiRequest request) {
        // Returns null when no handle was bound for this request.
        return request.mCancelable;
    }

    /**
     * Stops one running request. What stopping involves is up to the stack that bound it.
     */
    public interface Cancelable {
        void cancel();
    }

    /**
     * 重试退避: the wait in ms before retry number retryCount (counted from 0).
     */
    public interface BackoffRetry {
        /**
         * Example: an implementation returning 1000 << retryCount waits 1000, 2000 and 4000 ms for
         * retries 0, 1 and 2.
         */
        long backoffTimeMillis(int retryCount);
    }

    public interface Dns {
        /**
         * Returns a HostInfo, whose proxy addresses come after the host's own addresses.
         */
        HostInfo parse(String host);

        void failed(String host, String ip);

        void resetCustomId(String customId);

        void clearDnsCache();
    }

    public static class HttpStackConfig {
        /**
         * Timeouts are plain longs with no unit or range check here. An unset timeout is 0.
         */
        private long mConnectTimeOut;
        private long mReadTimeOut;
        private boolean mEnableLog;
        private boolean mPrintDetailLog;
        /**
         * Enabling retry and choosing a backoff are separate settings. A null BackoffRetry is
         * stored as it is.
         */
        private boolean mEnableRetry;
        private BackoffRetry mBackoffRetry;
        private String mCustomSettingsDomain;
        /**
         * Directory and size can only be set together, through setCache, so they never change
         * separately.
         */
        private File mCacheDirectory;
        private long mCacheSize;
        private SSLSocketFactory mSSLSocketFactory;
        private X509TrustManager mX509TrustManager;
        /** No caller sets these two here: they came from the HTTP-DNS, which is not rebuilt. */
        private HostnameVerifier mHostnameVerifier;
        private Dns mDns;
        /**
         * Both interceptor lists are kept by reference, so later changes the caller makes to a
         * list show up in the config.
         */
        private List<AbsInterceptor> mCustomInterceptors;
        private List<Interceptor> mCustomNetworkInterceptors;
        private INetworkConnectDetector mNetworkConnectDetector;

        public long getConnectTimeOut() {
            return mConnectTimeOut;
        }

        public void setConnectTimeOut(long connectTimeOut) {
            mConnectTimeOut = connectTimeOut;
        }

        public long getReadTimeOut() {
            return mReadTimeOut;
        }

        public void setReadTimeOut(long readTimeOut) {
            mReadTimeOut = readTimeOut;
        }

        public boolean isEnableLog() {
            return mEnableLog;
        }

        public void setEnableLog(boolean enableLog) {
            mEnableLog = enableLog;
        }

        public boolean isPrintDetailLog() {
            return mPrintDetailLog;
        }

        public void setPrintDetailLog(boolean printDetailLog) {
            mPrintDetailLog = printDetailLog;
        }

        public boolean isEnableRetry() {
            return mEnableRetry;
        }

        public void setEnableRetry(boolean enableRetry) {
            mEnableRetry = enableRetry;
        }

        public BackoffRetry getBackoffRetry() {
            return mBackoffRetry;
        }

        public void setBackoffRetry(BackoffRetry backoffRetry) {
            mBackoffRetry = backoffRetry;
        }

        public String getCustomSettingsDomain() {
            return mCustomSettingsDomain;
        }

        public void setCustomSettingsDomain(String customSettingsDomain) {
            mCustomSettingsDomain = customSettingsDomain;
        }

        public File getCacheDirectory() {
            return mCacheDirectory;
        }

        public long getCacheSize() {
            return mCacheSize;
        }

        /**
         * One call replaces both the cache directory and the cache size.
         */
        public void setCache(File directory, long size) {
            mCacheDirectory = directory;
            mCacheSize = size;
        }

        public SSLSocketFactory getSSLSocketFactory() {
            return mSSLSocketFactory;
        }

        public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
            mSSLSocketFactory = sslSocketFactory;
        }

        public X509TrustManager getX509TrustManager() {
            return mX509TrustManager;
        }

        public void setX509TrustManager(X509TrustManager x509TrustManager) {
            mX509TrustManager = x509TrustManager;
        }

        public HostnameVerifier getHostnameVerifier() {
            return mHostnameVerifier;
        }

        public Dns getDns() {
            return mDns;
        }

        public List<AbsInterceptor> getCustomInterceptors() {
            return mCustomInterceptors;
        }

        public void setCustomInterceptors(List<AbsInterceptor> customInterceptors) {
            mCustomInterceptors = customInterceptors;
        }

        public List<Interceptor> getCustomNetworkInterceptors() {
            return mCustomNetworkInterceptors;
        }

        public void setCustomNetworkInterceptors(List<Interceptor> customNetworkInterceptors) {
            mCustomNetworkInterceptors = customNetworkInterceptors;
        }

        public INetworkConnectDetector getNetworkConnectDetector() {
            return mNetworkConnectDetector;
        }

        public void setNetworkConnectDetector(INetworkConnectDetector networkConnectDetector) {
            mNetworkConnectDetector = networkConnectDetector;
        }

        /**
         * Prints only the plain settings. The TLS objects, backoff, DNS, interceptors and detector
         * are left out.
         */
        @Override
        public String toString() {
            return "HttpStackConfig{connectTimeOut=" + mConnectTimeOut
                    + ", readTimeOut=" + mReadTimeOut
                    + ", enableLog=" + mEnableLog
                    + ", printDetailLog=" + mPrintDetailLog
                    + ", enableRetry=" + mEnableRetry
                    + ", customSettingsDomain=" + mCustomSettingsDomain
                    + ", cacheDirectory=" + mCacheDirectory
                    + ", cacheSize=" + mCacheSize + "}";
        }
    }
}
