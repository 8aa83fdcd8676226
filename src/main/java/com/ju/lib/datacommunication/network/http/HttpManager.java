/*
 * Holds one process-wide IHttpApi and rebuilds it from an HttpConfig: each build copies the config
 * into an HttpStackConfig, wraps it in HttpStackImpl and HiHttpClient, and publishes a new
 * HttpApiImpl. getHttpApi builds a default instance on first use if setupHttpApi was never called.
 * setupHttpApi stores a copy of the given config and replaces the instance. The other static
 * methods forward to the stored Dns or to HiHttpClient's pause handling.
 */
package com.ju.lib.datacommunication.network.http;

import com.ju.lib.datacommunication.network.http.core.HiHttpClient;
import com.ju.lib.datacommunication.network.http.core.HttpStack;
import com.ju.lib.datacommunication.network.http.error.RequestFailedManager;
import com.ju.lib.datacommunication.network.http.impl.AbsInterceptor;
import com.ju.lib.datacommunication.network.http.impl.HttpStackImpl;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.util.List;

import okhttp3.Interceptor;

public class HttpManager {

    private final static String TAG = "HTTP2.HttpManager";

    /**
     * Volatile so the unlocked first check in getHttpApi sees a fully built instance published by
     * another thread.
     */
    private static volatile IHttpApi HTTP_API;
    /**
     * Copy of the last config passed to setupHttpApi; it stays null when only the lazy default was
     * built, so obtainHttpConfig then returns fresh defaults.
     */
    private static HttpConfig HTTP_CONFIG;

    private static HttpStack.Dns DNS;

    /**
     * 获取默认配置或者在Application初始化的时候设置的默认配置
     * get the default configuration or default configuration that initialized in the Application
     * @return IHttpApi
     */
    public static final IHttpApi getHttpApi(){
        // Double-checked locking: the fast path skips the lock once an instance exists, and the
        // second check stops two threads that both saw null from each building one.
        if(HTTP_API == null){
            synchronized (HttpManager.class){
                if(HTTP_API==null){
                    setup(new HttpConfig());
                }
            }
        }
        return HTTP_API;
    }

    public static final HttpConfig obtainHttpConfig(){
        synchronized (HttpManager.class){
            if(HTTP_CONFIG!=null){
                // Returns a copy, so callers can edit it and pass it back to setupHttpApi without
                // changing the stored config.
                return new HttpConfig(HTTP_CONFIG);
            }
        }
        return new HttpConfig();
    }

    /**
     * 根据给出的默认配置重新设置相关配置 Reset the default configuration according to given configuration
     * @param config config
     * @return IHttpApi
     */
    public static final IHttpApi setupHttpApi(HttpConfig config){

        if(config==null){
            throw new NullPointerException("HttpConfig is null! ");
        }
        if(HttpLog.isHttpStackLogAble()){
            // Prints the caller's stack without throwing, only when stack logging is on, to show
            // where a reconfiguration came from.
            new Exception("setupHttpApi trace").printStackTrace();
        }
        synchronized (HttpManager.class){
            // Stores a copy, so later edits to the caller's object reach neither the stored config
            // nor obtainHttpConfig.
            HTTP_CONFIG = new HttpConfig(config);
            setup(HTTP_CONFIG);
            // Returned inside the lock so the caller gets the instance this call built. Callers
            // that kept an earlier IHttpApi keep using that one.
            return HTTP_API;
        }

    }

    private static void setup(HttpConfig config){
        HttpStack.HttpStackConfig httpStackConfig = new HttpStack.HttpStackConfig();
        httpStackConfig.setConnectTimeOut(config.getConnectTimeOut());
        httpStackConfig.setReadTimeOut(config.getReadTimeOut());
        httpStackConfig.setEnableLog(config.isEnableLog());
        httpStackConfig.setPrintDetailLog(config.isPrintDetailLog());
        // Retry is always on; only the backoff comes from the config.
        httpStackConfig.setEnableRetry(true);
        httpStackConfig.setBackoffRetry(config.getBackoffRetry());
        httpStackConfig.setCustomSettingsDomain(config.getCustomSettingsDomain());

        // Set statically on HiHttpClient, so it is not tied to the client built below.
        HiHttpClient.setPauseRequestConfig(config.getPauseNetworkRequestConfig());

        // A cache size of zero or less leaves the stack without a cache.
        if(config.getCacheSize()>0) {
            httpStackConfig.setCache(config.getCacheDirectory(), config.getCacheSize());
        }

        // Both SSL pieces must be present; if either is null, neither is applied.
        if(config.getX509TrustManager()!=null && config.getSSLSocketFactory()!=null) {
            httpStackConfig.setSSLSocketFactory(config.getSSLSocketFactory());
            httpStackConfig.setX509TrustManager(config.getX509TrustManager());
        }
        if(config.getRequestFailedListener()!=null) {
            RequestFailedManager
                    .getInstance().setRequestFailedListener(config.getRequestFailedListener());
            // The detector reaches RequestFailedManager only together with a listener, but it is
            // passed to the stack below in every case.
            RequestFailedManager.getInstance().setNetworkConnectDetector(config.getNetworkConnectDetector());
        }

        List<AbsInterceptor> customInterceptors = config.getCustomInterceptors();
        if(customInterceptors!=null && !customInterceptors.isEmpty()){
            httpStackConfig.setCustomInterceptors(customInterceptors);
        }

        List<Interceptor> customNetworkInterceptors = config.getCustomNetworkInterceptors();
        if(customNetworkInterceptors!=null && !customNetworkInterceptors.isEmpty()){
            httpStackConfig.setCustomNetworkInterceptors(customNetworkInterceptors);
        }

        httpStackConfig.setNetworkConnectDetector(config.getNetworkConnectDetector());

        HttpStackImpl httpStackImpl = new HttpStackImpl(httpStackConfig);

        HiHttpClient client = new HiHttpClient(httpStackImpl);
        HTTP_API = new HttpApiImpl(client);
    }

    /**
     * 获取目前设置的dns，如果设置了的话，不确定目前是否为初始化完成
     * get the set up of dns, if it was set, you don't know if it is initializing or not
     * @return dns
     */
    public static HttpStack.Dns getDns(){
        synchronized (HttpManager.class){
            return DNS;
        }
    }

    /**
     * 重置deviceid
     * reset the deviceid
     * @param deviceId device id
     */
    public static void resetCustomId(String deviceId){
        // Does nothing while no Dns is set.
        if(DNS!=null){
            DNS.resetCustomId(deviceId);
        }
    }

    /**
     * 清除Dns缓存
     * clear the cache of Dns
     */
    public static void clearDnsCache(){
        if(DNS!=null){
            DNS.clearDnsCache();
        }
    }

    /**
     * 重启暂停的请求
     * resume the paused requests
     */
    public static void resumeRequest(){
        // Resumes requests held back under the pause config given to HiHttpClient in setup.
        HiHttpClient.resumeRequest();
    }
}
