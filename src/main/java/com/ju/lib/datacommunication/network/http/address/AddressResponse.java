/*
 * Models the address-list reply (result code, timestamp, domain version, and AddressInfo entries
 * each pairing an address type with its addresses) and converts it between JSON, XML and this
 * object. parseJsonToObject and parseToString are the JSON read and write pair. parseXmlToObject
 * reads the same shape from XML with a pull parser. The JSON reader returns null for a non-zero
 * result code or an empty service list, while the XML reader returns whatever it collected.
 */
package com.ju.lib.datacommunication.network.http.address;

import android.text.TextUtils;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 地址列表响应解析类
 * the parse class for the address list response
 *
 */
public class AddressResponse {

    /**
     * Element names matched by the XML parser; the JSON code uses the same names as string
     * literals.
     */
    private static final String sResponseTag = "response";
    private static final String sResultCode = "resultCode";
    private static final String sTimeStampRet = "timeStampRet";
    private static final String sDomainVersion = "domainVersion";
    private static final String sAppServiceList = "appServiceList";
    private static final String sAddressInfo = "addressInfo";
    private static final String sAddressType = "addressType";
    private static final String sAddressList = "addressList";
    private static final String sAddress = "address";
    private static final String TAG = "AddressResponse";

    public int resultCode ;
    public long timeStampRet ;
    public String domainVersion ;
    /**
     * Starts empty rather than null, so a response that never got a service list can still be
     * iterated; the parsers replace it with their own list.
     */
    public List<AddressInfo> appServiceList = new CopyOnWriteArrayList<AddressInfo>();

    public AddressResponse(){

    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("{");
        stringBuffer.append("resultCode").append(":").append(resultCode).append(";");
        stringBuffer.append("timeStampRet").append(":").append(timeStampRet).append(";");
        stringBuffer.append("domainVersion").append(":").append(domainVersion).append(";");
        stringBuffer.append("appServiceList").append(":");
        for(AddressInfo info : appServiceList) {
            // Each entry gets its own label, e.g. two entries print as
            // appServiceList:addressInfo:...;addressInfo:...;
            stringBuffer.append("addressInfo").append(":").append(info.toString()).append(";");
        }
        stringBuffer.append("}");
        return stringBuffer.toString();
    }

    public static AddressResponse parseJsonToObject(String msg) throws Exception{
        // Null or empty input yields null rather than throwing.
        if(msg==null || "".equals(msg)){
            return null;
        }

        JSONObject json = new JSONObject(msg);
        // optInt returns 0 when the key is missing, so a reply without resultCode counts as
        // success; any other code yields null.
        int retCode = json.optInt("resultCode");
        if(retCode!=0)
            return null;
        AddressResponse response = new AddressResponse();
        response.resultCode = retCode;
        response.domainVersion = json.optString("domainVersion");
        // Unlike the opt calls, getLong throws a JSONException when timeStampRet is missing or not
        // numeric, and that reaches the caller through throws Exception.
        response.timeStampRet = json.getLong("timeStampRet");

        JSONArray appServiceList = json.optJSONArray("appServiceList");

        // A reply with no services also yields null.
        if(appServiceList==null || appServiceList.length() == 0){
            return null;
        }

        List<AddressInfo> appService = new CopyOnWriteArrayList<AddressInfo>();
        for(int i = 0 ; i < appServiceList.length(); ++i){
            AddressInfo info = new AddressInfo();
            JSONObject appServiceInfo = appServiceList.getJSONObject(i);
            // optString gives an empty string when addressType is absent.
            info.addresstype = appServiceInfo.optString("addressType");
            JSONArray addressList= appServiceInfo.optJSONArray("addressList");
            List<String> list = new ArrayList<String>();
            // A missing addressList leaves the entry with an empty list, never null.
            if(addressList!=null){
                for(int j =0; j < addressList.length();++j){
                    JSONObject addressInfo = addressList.optJSONObject(j);
                    if(addressInfo!=null){
                        list.add(addressInfo.optString("address"));
                    }else{
                        list.add("");//placeholder for a missing address entry
                    }
                }
            }
            info.addressList = list;
            appService.add(info);
        }
        response.appServiceList = appService;
        return response;
    }

    public static String parseToString(AddressResponse response) throws Exception{
        if(response == null){
            return null;
        }
        // Writes the same keys parseJsonToObject reads, so output with resultCode 0 and at least
        // one service can be parsed back.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("resultCode", response.resultCode);
        jsonObject.put("domainVersion", response.domainVersion);
        jsonObject.put("timeStampRet", response.timeStampRet);
        JSONArray appServiceList = new JSONArray();
        if(response!=null && response.appServiceList!=null) {
            for (AddressInfo addressInfo : response.appServiceList) {
                JSONObject appServiceInfo = new JSONObject();
                appServiceInfo.put("addressType", addressInfo.addresstype);
                JSONArray addressJsonArray = new JSONArray();
                // An entry with a null list is written with an empty addressList array.
                if (addressInfo.addressList != null) {
                    for (String address : addressInfo.addressList) {
                        JSONObject addressJsonObj = new JSONObject();
                        addressJsonObj.put("address", address);
                        addressJsonArray.put(addressJsonObj);
                    }
                }
                appServiceInfo.put("addressList", addressJsonArray);
                appServiceList.put(appServiceInfo);
            }
        }
        jsonObject.put("appServiceList", appServiceList);
        return jsonObject.toString();
    }


    public static AddressResponse parseXmlToObject(String xmlStr) {
        if(TextUtils.isEmpty(xmlStr))
            return null;

        // Fields absent from the XML keep their defaults: 0, 0, null and the initial empty service
        // list.
        AddressResponse response = new AddressResponse();
        InputStream xmlInputStream = null;
        try {
            // UTF-8 is a charset every Java platform must support, so this catch is not reached in
            // practice.
            xmlInputStream = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(xmlInputStream, "UTF-8");
            int eventType = parser.getEventType();
            // Builder state: appService, info and list are created at their start tags and handed
            // to their parent at the matching end tags, so the nesting must be appServiceList,
            // then addressInfo, then addressList, then address.
            List<AddressInfo> appService = null;
            AddressInfo info = null;
            List<String> list = null;
            String tag = "";
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        if (tag.equalsIgnoreCase(sResponseTag))
                        {

                        }
                        else if (tag.equalsIgnoreCase(sResultCode))
                        {
                            // nextText reads the element's text and leaves the parser on its end
                            // tag, so the loop's next call moves past that end tag without
                            // dispatching it.
                            String tip = parser.nextText();
                            if(tip!=null && !tip.equals("")){
                                // A non-numeric code throws NumberFormatException, caught below,
                                // and the whole parse then returns null.
                                response.resultCode = Integer.valueOf(tip);
                            }
                        }
                        else if (tag.equalsIgnoreCase(sTimeStampRet))
                        {
                            String tip = parser.nextText();
                            // Non-digit timestamps are skipped rather than failing the parse; e.g.
                            // "-5" leaves timeStampRet at 0.
                            if (!TextUtils.isEmpty(tip) && TextUtils.isDigitsOnly(tip)) {
                                response.timeStampRet = Long.valueOf(tip);
                            }
                        }
                        else if (tag.equals(sDomainVersion))
                        {
                            String tip = parser.nextText();
                            if(tip!=null && !tip.equals("")){
                                response.domainVersion = tip;
                            }
                        }
                        else if (tag.equals(sAppServiceList))
                        {
                            appService = new ArrayList<AddressInfo>();
                        }
                        else if (tag.equals(sAddressInfo))
                        {
                            info = new AddressInfo();
                        }
                        else if (tag.equals(sAddressType))
                        {
                            String tip = parser.nextText();
                            // A type that appears outside an open addressInfo is dropped.
                            if( tip!=null && !tip.equals("") && info!=null){
                                info.addresstype = tip;
                            }
                        }
                        else if (tag.equals(sAddressList))
                        {
                            list = new ArrayList<String>();
                        }
                        else if (tag.equals(sAddress))
                        {
                            String tip = parser.nextText();
                            // Empty address elements are dropped here, whereas the JSON reader
                            // keeps an empty placeholder.
                            if(tip!=null && !tip.equals("") && list!=null){
                                list.add(tip);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag = parser.getName();
                        // Assigning at addressList's end means a second addressList inside the
                        // same addressInfo replaces the first.
                        if (tag.equals(sAddressList) && info != null)
                        {
                            info.addressList = list;
                            list = null;
                        }
                        else if (tag.equalsIgnoreCase(sAddressInfo) && appService != null)
                        {
                            appService.add(info);
                            info = null;
                        }
                        else if (tag.equalsIgnoreCase(sAppServiceList))
                        {
                            // Replaces the initial empty CopyOnWriteArrayList with the collected
                            // ArrayList.
                            response.appServiceList = appService;
                            appService = null;
                        }
                        break;
                }
                eventType = parser.next();
            }
        }
        catch(Exception  e)
        {
            // Any parse error, including malformed XML, discards partial results and returns null.
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (xmlInputStream != null) {
                try {
                    xmlInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                xmlInputStream = null;
            }
        }
        return response;
    }
}
