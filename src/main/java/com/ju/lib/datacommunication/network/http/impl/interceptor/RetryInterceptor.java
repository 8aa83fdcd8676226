/*
 * Re-sends a request until it gets a successful response or the retry budget taken from the
 * HiRequest tag is used up. Between attempts it sleeps for the delay given by the optional
 * HttpStack.BackoffRetry. A non-successful response and an IOException each count as one failed
 * attempt. Once the budget is spent, the last failed response is returned or the last IOException
 * is thrown.
 */
package com.ju.lib.datacommunication.network.http.impl.interceptor;

import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.HttpStack;
import com.ju.lib.datacommunication.network.http.impl.AbsInterceptor;
import com.ju.lib.datacommunication.network.http.impl.HttpStackImpl;
import com.ju.lib.datacommunication.network.http.impl.InterceptorPriority;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 只要业务侧没有自己抛出异常，那么首先取决于返回状态码，其次才是网络侧的结果
 */
public class RetryInterceptor extends AbsInterceptor {

    private static final String TAG = "HTTP2.RetryInterceptor";

    /**
     * May be null, in which case attempts follow each other with no delay.
     */
    private final HttpStack.BackoffRetry mBackoffRetry;

    public RetryInterceptor(HttpStack.BackoffRetry backoffRetry) {
        mBackoffRetry = backoffRetry;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // With maxRetries of 2 the request is sent at most three times, at retryCount 0, 1 and 2.
        int retryCount = 0;
        Request request = chain.request();
        int maxRetries = getRetryTimes(request);
        while (true) {
            // 直接返回响应时不做退避
            boolean finished = false;
            try {
                Response response = chain.proceed(request);
                // A null response is treated as a failure. It is returned as null only when the
                // retries are exhausted.
                if (response != null && response.isSuccessful()) {
                    finished = true;
                    return response;
                }
                if (retryCount >= maxRetries) { // 重试次数用尽
                    finished = true;
                    return response;
                }
                // 重试前关闭失败的响应，否则 chain.proceed 不能再次发出请求
                if (response != null) {
                    response.close();
                }
            } catch (IOException e) {
                HttpLog.w(TAG, e, "RetryInterceptor: currentTime = ", retryCount, ", url = ", request.url());
                if (retryCount >= maxRetries) { // 重试次数用尽
                    throw e;
                }
            } finally {
                // finished stays false whenever another attempt follows. It also stays false when
                // the final IOException is rethrown, but then retryCount passes maxRetries and the
                // sleep is skipped.
                if (!finished) {
                    retryCount++;
                    // The delay index is the zero-based retry number, so the first retry asks for
                    // backoffTimeMillis(0) and the second for backoffTimeMillis(1).
                    long sleepMills = backoffTimeMillis(retryCount - 1);
                    if (sleepMills > 0 && retryCount <= maxRetries) {
                        try {
                            HttpLog.w(TAG, "RetryInterceptor: currentTime = ", retryCount, ",times:", maxRetries, ", url = ", request.url(), ",backoff=", sleepMills);
                            Thread.sleep(sleepMills);
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag and moves straight to the next attempt
                            // without waiting out the rest of the delay.
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            }
        }
    }

    private long backoffTimeMillis(int retryCount) {
        if (mBackoffRetry == null) return 0L;
        return mBackoffRetry.backoffTimeMillis(retryCount);
    }

    /**
     * Requests without a RequestTag, or with a negative retry value, get 0, which means a single
     * attempt with no retries.
     */
    private int getRetryTimes(Request request) {
        Object tag = request.tag();
        if (tag instanceof HttpStackImpl.RequestTag) {
            HiRequest hiRequest = ((HttpStackImpl.RequestTag) tag).mRequest;
            if (hiRequest.getRetry() >= 0) {
                return hiRequest.getRetry();
            }
        }
        return 0;
    }

    @Override
    protected InterceptorPriority priority() {
        return InterceptorPriority.NORMAL;
    }

}
