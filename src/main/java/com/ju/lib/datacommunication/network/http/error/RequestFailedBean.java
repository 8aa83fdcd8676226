/*
 * Records one failed HTTP request for error reporting. The constructor splits the URL into its
 * base address and its query pairs. Chained setters then add the error code, sub-code, message,
 * resolved address and extra parameters, and toMap flattens the result into string pairs. Query
 * pairs from the URL and any added later through requestParams build up in one map that is created
 * with the object.
 */
package com.ju.lib.datacommunication.network.http.error;

import android.text.TextUtils;

import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.util.HashMap;

public class RequestFailedBean {
    private String url;
    private String ip;
    private NetworkErrorEnum code;
    private String subCode;
    private String failMsg;
    private HashMap<String,String> requestParams =new HashMap<>();


    public RequestFailedBean(NetworkErrorEnum code, String url) {
        if (TextUtils.isEmpty(url) || code == null ){
            HttpLog.e("RequestFailedBean", " url or code cannot be null ");
        }else {
            if(url.contains("?")){
                // The "?" is escaped because split takes a regex. Only arry[1] is parsed, so
                // anything after a second "?" is dropped.
                String[] arry = url.split("\\?");
                this.url = arry[0];
                if(arry.length>1){
                    parseUrlQuery(arry[1]);
                }
            }else{
                this.url = url;
            }
        }
        this.code = code;
    }

    public String url() {
        return url;
    }


    public RequestFailedBean code(NetworkErrorEnum code) {
        this.code = code;
        return this;
    }

    public RequestFailedBean failMsg(String failMsg) {
        this.failMsg = failMsg;
        return this;
    }

    public RequestFailedBean subCode(String subCode) {
        this.subCode = subCode;
        return this;
    }

    public RequestFailedBean ip(String ip) {
        this.ip = ip;
        return this;
    }

    public boolean isLocalNetworkDisConnect(){
        return code == NetworkErrorEnum.LocalNetworkDisConnect;
    }

    public RequestFailedBean requestParams(HashMap<String, String> requestParams) {
        if(HttpLog.isHttpStackLogAble()) {
            HttpLog.i("RequestFailedBean", " requestParams: ",requestParams);
        }

        // putAll overwrites keys already parsed from the URL with the values in the given map, and
        // a null map is ignored.
        if(requestParams!=null)
            this.requestParams.putAll(requestParams);
        return this;
    }

    /**
     * Returns the internal map itself, so a caller's changes show up in later toString output.
     */
    public HashMap<String, String> getRequestParams(){
        return this.requestParams;
    }

    public HashMap<String, String> toMap() {
        HashMap<String, String> reportMap = new HashMap<>();
        // The code is reported as the enum ordinal, so reordering the NetworkErrorEnum constants
        // changes the reported numbers.
        reportMap.put("code", String.valueOf(code.ordinal()));
        reportMap.put("url", url);
        if (!TextUtils.isEmpty(subCode)) {
            reportMap.put("subCode", subCode);
        }

        if (!TextUtils.isEmpty(failMsg)) {
            // The cut is written back into the field, so toString afterwards also shows the
            // message shortened to 100 characters.
            if (failMsg.length() > 100) {
                failMsg = failMsg.substring(0, 100);
            }
            reportMap.put("failMsg", failMsg);
        }

        if (!TextUtils.isEmpty(ip)) {
            reportMap.put("parsedIp", ip);
        }
        return reportMap;
    }

    private  void parseUrlQuery(String query){
        if(TextUtils.isEmpty(query)){
            return;
        }
        String[] arry =  query.split("&");
        for (String s:arry){
            // "t=a=b" splits into three parts and "k=" into one, because the trailing empty string
            // is dropped, so both are skipped. "=v" is skipped for its empty key.
            String[] entry =  s.split("=");
            if(entry.length ==2 && !TextUtils.isEmpty(entry[0])){
                requestParams.put(entry[0],entry[1]);
            }
        }
        if(HttpLog.isHttpStackLogAble()) {
            HttpLog.i("RequestFailedBean", " parseUrlQuery: ",requestParams);
        }
    }


    @Override
    public String toString() {
        StringBuilder buffer =new StringBuilder();
        buffer.append("RequestFailedBean{");
        buffer.append("url=").append(url);
        buffer.append(", ip=").append(ip);
        buffer.append(", code=").append(code);
        buffer.append(", subCode=").append(subCode);
        buffer.append(", failMsg=").append(failMsg);
        // The parameters are included only while HTTP stack logging is enabled.
        if(HttpLog.isHttpStackLogAble()) {
            buffer.append(", requestParams=").append(requestParams);
        }
        buffer.append("}");
        return buffer.toString();
    }
}
