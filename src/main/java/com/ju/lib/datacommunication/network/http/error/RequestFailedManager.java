/*
 * A single shared instance turns a failed request into a RequestFailedBean and hands it to a
 * registered listener. onRequestFailed first sorts the exception into a NetworkErrorEnum code. It
 * overrides that code with LocalNetworkDisConnect when the detector reports no local connection,
 * then adds the ip:port from the trace and, for POST requests, the form or string body content as
 * parameters. The detector and listener are set beforehand through setters, and without a listener
 * the bean is only logged.
 */
package com.ju.lib.datacommunication.network.http.error;

import com.ju.lib.datacommunication.network.http.INetworkConnectDetector;
import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.request.HiFormBody;
import com.ju.lib.datacommunication.network.http.core.request.HiStringBody;
import com.ju.lib.datacommunication.network.http.core.signature.SignatureException;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import javax.net.ssl.SSLException;

public class RequestFailedManager {
    private static final String TAG = "RequestFailedManager";
    /**
     * The field is volatile so the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    static volatile RequestFailedManager sInstance = null;
    private INetworkConnectDetector mNetworkConnectDetector;
    IRequestFailedListener requestFailedListener;

    private RequestFailedManager() {

    }

    /**
     * The first null check skips locking once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating one.
     */
    public static RequestFailedManager getInstance() {
        if (sInstance == null) {
            synchronized (RequestFailedManager.class) {
                if (sInstance == null) {
                    sInstance = new RequestFailedManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * A null detector is rejected, so any detector set earlier stays in use.
     */
    public void setNetworkConnectDetector(INetworkConnectDetector mNetworkConnectDetector) {
        if (mNetworkConnectDetector != null) {
            this.mNetworkConnectDetector = mNetworkConnectDetector;
        }else{
            HttpLog.e(TAG," mNetworkConnectDetector should not be null ");
        }
    }

    public void setRequestFailedListener(IRequestFailedListener callback) {
        this.requestFailedListener = callback;
    }

    public void onRequestFailed(HiRequest request, HiResponse.Trace trace, Exception e, RequestFailedBean requestFailedBean){
        if(request == null){
            HttpLog.e(TAG," onRequestFailed request should not be null ");
            return;
        }
        // A bean passed in by the caller keeps its own code and message; only the network check,
        // address and parameters are applied to it.
        if(requestFailedBean == null) {
            NetworkErrorEnum code = parseCode(e);
            // For UnknownError the message is e.toString(), which includes the exception class
            // name, since the code itself does not say what failed. Other codes use getMessage,
            // and a missing exception gives "Unknown".
            requestFailedBean = new RequestFailedBean(code, request.getUrl()).failMsg(e != null ? (code == NetworkErrorEnum.UnknownError ? e.toString() : e.getMessage()) : "Unknown");
        }
        // This runs after the code is chosen, so a lost local connection overrides any code,
        // including one on a supplied bean. The step is skipped when no detector has been set.
        if (mNetworkConnectDetector != null && !mNetworkConnectDetector.isLocalNetworkConnected()) {
            requestFailedBean.code(NetworkErrorEnum.LocalNetworkDisConnect);
        }

        // parseIp returns null when the trace has no resolved address, and toMap then leaves out
        // parsedIp.
        requestFailedBean.ip(parseIp(trace));
        // Requests that are not POST carry only the parameters parsed from their URL query.
        if(request.getMethod() == HiRequest.Method.POST){
            requestFailedBean.requestParams(parseQuery(request));
        }


        if (requestFailedListener != null) {
            requestFailedListener.onException(requestFailedBean);
        } else {
            HttpLog.w(TAG, " requestFailedListener is null， requestFailedBean: ", requestFailedBean);
        }
        // The address of a following trace hop is only logged here and is not added to the bean.
        if(trace!=null && trace.getNext() !=null){
            HttpLog.i(TAG, " 302 failed msg: ", trace.getNext().getUrl(),", ip: ", parseIp(trace.getNext()));
        }
    }

    public void onRequestFailed(HiRequest request, HiResponse.Trace trace, Exception e) {
       this.onRequestFailed(request,trace,e,null);
    }



    /**
     * Returns null when there is no body or when the body is neither form nor string content;
     * requestParams ignores a null map.
     */
    public  HashMap<String,String> parseQuery(HiRequest request){
        HiRequest.Body body = request.getBody();
        if(body==null){
            return null;
        }
        HashMap<String,String> map=null;
        if (body instanceof HiFormBody){
            map = ((HiFormBody)body).getContent();
        } else if(body instanceof HiStringBody){
            map = ((HiStringBody)body).getContent();
        }
        return map;
    }

    /**
     * The first matching instanceof wins, and subclasses map to their listed parent. Any type not
     * listed falls back to UnknownError.
     */
    private NetworkErrorEnum parseCode(Exception e) {
        if (e == null) {
            return NetworkErrorEnum.UnknownError;
        }
        HttpLog.d(TAG, " parseCode class: ", e.getClass());
        NetworkErrorEnum networkErrorEnum = NetworkErrorEnum.UnknownError;
        if (e instanceof UnknownHostException) {
            networkErrorEnum = NetworkErrorEnum.UnknownHostException;
        } else if (e instanceof ConnectException) {
            networkErrorEnum = NetworkErrorEnum.ConnectException;
        } else if (e instanceof SocketTimeoutException) {
            networkErrorEnum = NetworkErrorEnum.SocketTimeoutException;
        } else if (e instanceof SSLException) {
            networkErrorEnum = NetworkErrorEnum.SSLException;
        }else if (e instanceof SignatureException) {
            networkErrorEnum = NetworkErrorEnum.SignatureException;
        }
        return networkErrorEnum;
    }

    private String parseIp(HiResponse.Trace trace) {
        if (trace != null && trace.getAddress() != null && trace.getAddress().getAddress() != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(trace.getAddress().getAddress().getHostAddress())
                    .append(":")
                    .append(trace.getAddress().getPort());
            return sb.toString();
        }
        return null;
    }

}
