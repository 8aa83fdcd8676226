/*
 * Holds the settings for the HTTP layer: timeouts, disk cache, HTTP DNS and app identity, dynamic
 * address, interceptors, TLS objects, request pausing and failure listener. Setters return this so
 * calls can be chained, and the constructors are package-private, so instances are created inside
 * this package. The copy constructor takes a snapshot in which the interceptor lists are
 * independent but every other object is shared by reference. A few setters also write to static
 * state in HiCloudKey and AbsHostReplaceInterceptor, and that state lives outside any HttpConfig
 * instance and is not copied.
 */
package com.ju.lib.datacommunication.network.http;

import android.text.TextUtils;

import com.ju.lib.datacommunication.network.http.core.HttpStack;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.error.IRequestFailedListener;
import com.ju.lib.datacommunication.network.http.impl.AbsHostReplaceInterceptor;
import com.ju.lib.datacommunication.network.http.impl.AbsInterceptor;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;

public class HttpConfig {
	
	private static final String TAG = "HTTP2.CONFIG";
	
	/**
	 * Starts true and setDynamicAddress sets it true again; no method in this class sets it to
	 * false.
	 */
	private boolean mIsJUUIDynamicAddressConfig = true;
	
	private INetworkConnectDetector mNetworkConnectDetector;

	/**
	 * The timeout setters store any value unchanged, including zero or a negative number.
	 */
	private long mReadTimeOut = 5000L;
	private long mConnectTimeOut = 5000L;
	/**
	 * A size of zero or less means there is no cache directory; see setCache.
	 */
	private long mCacheSize = 0L;

	private boolean mHttpDnsFlag = false;
	private String mDeviceId = "";
	private File mCacheDirectory;
	private File mGslbCacheDirectory;

	private HttpStack.BackoffRetry mBackoffRetry;

	private boolean mEnableLog = true;
	private boolean mPrintDetailLog = true;

	private String mAppVersion = "";
	private String mAppVersionCode = "";
	private String mAppVersionName = "";
	private String mAppPackageName = "";
	private String mJuAppVersion = "";

	private File mDynamicAddressDirectory;

	/**
	 * getCustomInterceptors and getCustomNetworkInterceptors return these live lists, so callers
	 * can change them without going through the add methods.
	 */
	private List<AbsInterceptor> mCustomInterceptors = new ArrayList<>();

	private List<Interceptor> mCustomNetworkInterceptors = new ArrayList<>();

	private PauseNetworkRequestConfig mPauseNetworkRequestConfig = null;
	
	private IRequestFailedListener mRequestFailedListener = null;

	private SSLSocketFactory mSSLSocketFactory;
	
	private X509TrustManager mX509TrustManager;
	
	private String mCustomSettingsDomain;

	HttpConfig() {
	}

	/**
	 * Changes to the copied lists do not affect the source config. The PauseNetworkRequestConfig
	 * has public mutable fields, so a change to its mode or duration through either config is seen
	 * by both.
	 */
	HttpConfig(HttpConfig httpConfig) {
		this.mReadTimeOut = httpConfig.mReadTimeOut;
		this.mConnectTimeOut = httpConfig.mConnectTimeOut;
		this.mCacheSize = httpConfig.mCacheSize;
		this.mCacheDirectory = httpConfig.mCacheDirectory;
		this.mHttpDnsFlag = httpConfig.mHttpDnsFlag;
		this.mDeviceId = httpConfig.mDeviceId;
		this.mGslbCacheDirectory = httpConfig.mGslbCacheDirectory;
		this.mBackoffRetry = httpConfig.mBackoffRetry;
		this.mEnableLog = httpConfig.mEnableLog;
		this.mPrintDetailLog = httpConfig.mPrintDetailLog;
		this.mAppVersion = httpConfig.mAppVersion;
		this.mDynamicAddressDirectory = httpConfig.mDynamicAddressDirectory;
		this.mAppPackageName = httpConfig.mAppPackageName;
		this.mAppVersionCode = httpConfig.mAppVersionCode;
		this.mAppVersionName = httpConfig.mAppVersionName;
		this.mJuAppVersion = httpConfig.mJuAppVersion;
		
		this.mCustomInterceptors = new ArrayList<>(httpConfig.mCustomInterceptors);
		this.mCustomNetworkInterceptors = new ArrayList<>(httpConfig.mCustomNetworkInterceptors);
		this.mNetworkConnectDetector = httpConfig.mNetworkConnectDetector;
		this.mIsJUUIDynamicAddressConfig = httpConfig.mIsJUUIDynamicAddressConfig;
		this.mPauseNetworkRequestConfig = httpConfig.mPauseNetworkRequestConfig;
		this.mRequestFailedListener = httpConfig.mRequestFailedListener;
		this.mX509TrustManager = httpConfig.mX509TrustManager;
		this.mSSLSocketFactory = httpConfig.mSSLSocketFactory;
		this.mCustomSettingsDomain = httpConfig.mCustomSettingsDomain;
	}

	/**
	 * Stores nothing in this config: the key and secret go straight to HiCloudKey, so a copied
	 * config does not carry them and the last call wins for every config.
	 */
	public HttpConfig setAppKeyAndSecret(String appKey, String appSecret) {
		HiCloudKey.init(appKey, appSecret);
		return this;
	}

	public boolean isEnableLog() {
		return mEnableLog;
	}

	public HttpConfig setEnableLog(boolean enableLog) {
		mEnableLog = enableLog;
		return this;
	}

	public boolean isPrintDetailLog() {
		return mPrintDetailLog;
	}

	public HttpConfig setPrintDetailLog(boolean printDetailLog) {
		this.mPrintDetailLog = printDetailLog;
		return this;
	}

	public long getReadTimeOut() {
		return mReadTimeOut;
	}

	public HttpConfig setReadTimeOut(long readTimeOut) {
		this.mReadTimeOut = readTimeOut;
		return this;
	}

	public long getCacheSize() {
		return mCacheSize;
	}

	public File getCacheDirectory() {
		return mCacheDirectory;
	}

	/**
	 * For a positive size, the directory must be non-null and either an existing folder or one
	 * that can be created; otherwise IllegalArgumentException is thrown. The cache then uses a
	 * "network_disk_cache" subfolder of it.
	 */
	public HttpConfig setCache(File directory, long cacheSize) {
		if (cacheSize > 0) {
			if (directory == null)
				throw new IllegalArgumentException("Directory is null! ");
			if (directory.exists()) {
				if (!directory.isDirectory())
					throw new IllegalArgumentException("Directory is not a folder! ");
			} else {
				if (!directory.mkdirs())
					throw new IllegalArgumentException("Directory can not create! ");
			}
			String cachePath = directory.getAbsolutePath() + File.separator + "network_disk_cache";
			File cacheFolder = new File(cachePath);
			// If the subfolder cannot be made, for example because a plain file already has that
			// name, the parent directory itself becomes the cache directory.
			if ((!cacheFolder.exists() || !cacheFolder.isDirectory()) && !cacheFolder.mkdirs()) {
				this.mCacheDirectory = directory;
			} else {
				this.mCacheDirectory = cacheFolder;
			}
		} else {
			// Size is stored even when it is zero or negative; only the directory is cleared.
			this.mCacheDirectory = null;
		}
		this.mCacheSize = cacheSize;
		return this;
	}

	public long getConnectTimeOut() {
		return mConnectTimeOut;
	}

	public HttpConfig setConnectTimeOut(long connectTimeOut) {
		this.mConnectTimeOut = connectTimeOut;
		return this;
	}

	public boolean isHttpDnsFlag() {
		return mHttpDnsFlag;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public File getGslbCacheDirectory() {
		return mGslbCacheDirectory;
	}

	/**
	 * With HTTP DNS on, deviceId must be non-empty or IllegalArgumentException is thrown; with it
	 * off, the device id is reset to "". The app identity fields and the GSLB directory are stored
	 * in either case.
	 */
	public HttpConfig setHttpDns(boolean httpDnsFlag, String deviceId, File gslbCacheDirectory, String appVersionCode,
			String appVersionName, String appPackageName, String juAppVersion) {
		if (httpDnsFlag) {
			if(TextUtils.isEmpty(deviceId)){
				throw new IllegalArgumentException("Http dns need a real devicdId! ");
			}
			HttpLog.d(TAG, "deviceId = " + deviceId);
			this.mDeviceId = deviceId;
			
			// The mkdirs result is not checked, so a directory that cannot be created is still
			// stored as given.
			if (null != gslbCacheDirectory) {
				gslbCacheDirectory.mkdirs();
			}
		} else{
			this.mDeviceId = "";
		}
		
		this.mAppPackageName = appPackageName;
		this.mAppVersionCode = appVersionCode;
		this.mAppVersionName = appVersionName;
		this.mJuAppVersion = juAppVersion;
		this.mGslbCacheDirectory = gslbCacheDirectory;
		this.mHttpDnsFlag = httpDnsFlag;
		return this;
	}

	/**
	 * Passes empty strings for the app identity fields, so this overload clears any values that an
	 * earlier call to the long form had set.
	 */
	public HttpConfig setHttpDns(boolean httpDnsFlag, String deviceId, File gslbCacheDirectory) {
		return setHttpDns(httpDnsFlag, deviceId, gslbCacheDirectory, "", "", "", "");
	}

	public HttpConfig setNetworkConnectDetector(
			INetworkConnectDetector networkConnectDetector) {
		this.mNetworkConnectDetector = networkConnectDetector;
		return this;
	}

	/**
	 * The version and directory are stored as given, with no checks for null or emptiness.
	 */
	public HttpConfig setDynamicAddress(String appVersion, File directory) {
		this.mAppVersion = appVersion;
		this.mDynamicAddressDirectory = directory;
		this.mIsJUUIDynamicAddressConfig = true;
		return this;
	}

	public boolean isJUUIDynamicAddressConfig() {
		return mIsJUUIDynamicAddressConfig;
	}

	/**
	 * Null interceptors are ignored; the rest keep their insertion order, and the same one added
	 * twice appears twice.
	 */
	public HttpConfig addCustomInterceptor(AbsInterceptor interceptor) {
		if (null != interceptor) {
			mCustomInterceptors.add(interceptor);
		}
		return this;
	}
	public HttpConfig addCustomNetworkInterceptor(Interceptor interceptor) {
		if (null != interceptor) {
			mCustomNetworkInterceptors.add(interceptor);
		}
		return this;
	}

	public File getmDynamicAddressDirectory() {
		return mDynamicAddressDirectory;
	}

	public String getmAppVersion() {
		return mAppVersion;
	}

	public HttpConfig setBackoffRetry(HttpStack.BackoffRetry backoffRetry) {
		this.mBackoffRetry = backoffRetry;
		return this;
	}

	public HttpStack.BackoffRetry getBackoffRetry() {
		return mBackoffRetry;
	}

	public String getmAppVersionCode() {
		return mAppVersionCode;
	}

	public String getmAppVersionName() {
		return mAppVersionName;
	}

	public String getmAppPackageName() {
		return mAppPackageName;
	}

	public String getmJuAppVersion() {
		return mJuAppVersion;
	}

	public List<AbsInterceptor> getCustomInterceptors() {
		return mCustomInterceptors;
	}

	public List<Interceptor> getCustomNetworkInterceptors() {
		return mCustomNetworkInterceptors;
	}

	public INetworkConnectDetector getNetworkConnectDetector() {
		return mNetworkConnectDetector;
	}

	public PauseNetworkRequestConfig getPauseNetworkRequestConfig() {
		return mPauseNetworkRequestConfig;
	}

	public HttpConfig setPauseNetworkRequestConfig(PauseNetworkRequestConfig pauseNetworkRequestConfig) {
		this.mPauseNetworkRequestConfig = pauseNetworkRequestConfig;
		return this;
	}

	public HttpConfig setRequestFailedListener(IRequestFailedListener requestFailedListener) {
		this.mRequestFailedListener = requestFailedListener;
		return this;
	}

	public IRequestFailedListener getRequestFailedListener() {
		return mRequestFailedListener;
	}

	/**
	 * The socket factory and trust manager are stored as a pair, and a later call replaces both.
	 */
	public HttpConfig sslSocketFactory(SSLSocketFactory sslSocketFactory, X509TrustManager trustManager) {
		this.mSSLSocketFactory = sslSocketFactory;
		this.mX509TrustManager = trustManager;
		return this;
	}

	public SSLSocketFactory getSSLSocketFactory() {
		return mSSLSocketFactory;
	}

	public X509TrustManager getX509TrustManager() {
		return mX509TrustManager;
	}

	public HttpConfig setCustomSettingsDomain(String domain) {
		this.mCustomSettingsDomain = domain;
		return this;
	}

	/**
	 * Only the domain is stored here; the two prefixes are passed to static setters on
	 * AbsHostReplaceInterceptor, so they apply beyond this config and are not carried by the copy
	 * constructor.
	 */
	public HttpConfig setCustomSettingsDomain(String domain, String prefixDomain, String prefixExtDomain) {
		this.mCustomSettingsDomain = domain;
		AbsHostReplaceInterceptor.setPrefixDomain(prefixDomain);
		AbsHostReplaceInterceptor.setPrefixExtDomain(prefixExtDomain);
		return this;
	}

	public String getCustomSettingsDomain() {
		return mCustomSettingsDomain;
	}

	/**
	 * Pairs a pause Mode with maxResumeRequestDuration, the value passed to the constructor as
	 * resumeDuration. Both fields are public and mutable and are shared between a config and its
	 * copies.
	 */
	public static class PauseNetworkRequestConfig{
		public enum Mode{
			NotPause,
			PauseWhenStartup,
			Pause,
		}
		public PauseNetworkRequestConfig(Mode mode, long resumeDuration) {
			this.mode = mode;
			this.maxResumeRequestDuration = resumeDuration;
		}
		public  Mode mode;
		public  long maxResumeRequestDuration;
	}

}
