/*
 * Base for an OkHttp interceptor that rewrites matching request hosts into names derived from a
 * configured license domain and/or an extension part. The constructor parses the configuration
 * string once. intercept then passes requests through unchanged when neither part is set, and
 * otherwise hands them to the subclass's interceptCustomImp, which can use the host checks and
 * createNewHost. The two prefixes are static and shared by every instance. Because extDomain is
 * composed in the constructor, setPrefixExtDomain only affects instances built afterwards, while
 * setPrefixDomain affects every later createNewHost call.
 */
package com.ju.lib.datacommunication.network.http.impl;

import android.text.TextUtils;

import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Response;

public abstract class AbsHostReplaceInterceptor extends AbsInterceptor {
    private static String DES_EXT_DOMAIN_PREFIX = "ext-";
    private static String DES_HOST_PREFIX = "vendor-";
    private static final String SOURCE_HOST_SUFFIX = ".tvvendor.example";
    /**
     * The list holds one host in all-lower and all-upper case only; contains is an exact match, so
     * mixed case is not found.
     */
    private static List<String> sWhitList = new ArrayList<>();

    private static final int MIN_VALID_HOST_LEVEL = 3;
    private String extDomain =null;
    private String licenseDomain =null;


    // licenseDomain is "extDomain;licenseDomain" or just "licenseDomain"; "null" marks a missing part
    public AbsHostReplaceInterceptor(String licenseDomain) {
        if(!TextUtils.isEmpty(licenseDomain)) {
            // Removing a leading ";" makes ";lic.example" behave like "lic.example". With the
            // default prefix, "box;lic.example" gives extDomain "-ext-box" and licenseDomain
            // "lic.example", while "box;" sets only extDomain because split drops the empty second
            // part.
            if(licenseDomain.startsWith(";")){
                licenseDomain =licenseDomain.replaceFirst(";","");
            }
            if (licenseDomain.contains(";")) {
                String[] arry = licenseDomain.split(";");
                if(!"null".equals(arry[0]))
                this.extDomain = "-" + DES_EXT_DOMAIN_PREFIX + arry[0];
                if(arry.length>1 && !"null".equals(arry[1]))
                this.licenseDomain = arry[1];
            } else {
                if(!"null".equals(licenseDomain))
                    this.licenseDomain =licenseDomain;
            }
        }
        // This logs the parameter after a leading ";" has been removed.
        HttpLog.i(getTag(),"HostReplaceInterceptor(), systemSettingsHost = ", licenseDomain);
    }

    public static void setPrefixDomain(String str){
        if( str != null){
            DES_HOST_PREFIX = str;
        }
    }
    public static void setPrefixExtDomain(String str){
        if(str !=null){
             DES_EXT_DOMAIN_PREFIX = str;
        }
    }

    static {
        sWhitList.add("lbgs.tvvendor.example");
        sWhitList.add("lbgs.tvvendor.example".toUpperCase());
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        if (TextUtils.isEmpty(extDomain) && TextUtils.isEmpty(licenseDomain)) {
            return chain.proceed(chain.request());
        }
        return interceptCustomImp(chain);

    }

    protected boolean isWhiteListHost(String host) {
        return sWhitList.contains(host);
    }

    /**
     * The suffix matches only in all-lower or all-upper case.
     */
    protected boolean needChangedHost(String host) {
        return (host.endsWith(SOURCE_HOST_SUFFIX) || host.endsWith(SOURCE_HOST_SUFFIX.toUpperCase()));
    }

    /**
     * Hosts that already start with DES_HOST_PREFIX also count, so a host rewritten with a license
     * domain is still recognized.
     */
    public static boolean isHisenseDomain(String host) {
        return !TextUtils.isEmpty(host) &&  ((host.endsWith(SOURCE_HOST_SUFFIX) || host.endsWith(SOURCE_HOST_SUFFIX.toUpperCase())) || host.startsWith(DES_HOST_PREFIX));
    }

    abstract protected Response interceptCustomImp(Interceptor.Chain chain) throws IOException ;

    // a.b.c.d -> [prefix]a-b[extDomain].licenseDomain, or a-b[extDomain].c.d without licenseDomain
    protected String createNewHost(String oldhost){
        if(oldhost == null) return null;
        // The dot is bracketed because split takes a regex. A host with fewer than three labels,
        // such as "host.lan", comes back unchanged.
        String[] rs = oldhost.split("[.]");
        if (rs.length < MIN_VALID_HOST_LEVEL) return oldhost;
        StringBuffer host = new  StringBuffer();
        if(!TextUtils.isEmpty(licenseDomain)) host.append(DES_HOST_PREFIX);
        host.append(rs[0]);

        // The middle labels are joined by "-". With licenseDomain "lic.example", "api.x.y.z"
        // becomes "vendor-api-x.lic.example". With only extDomain "-ext-box" it becomes
        // "api-x-ext-box.y.z".
        for (int i = 1; i < rs.length - 2; i++) {
            host.append( "-").append(rs[i]);
        }
        if (!TextUtils.isEmpty(extDomain)) {
            host.append(extDomain);
        }
        if (!TextUtils.isEmpty(licenseDomain)) {
            host.append(".").append(licenseDomain);
        } else {
            host.append(".").append(rs[rs.length-2]);
            host.append(".").append(rs[rs.length-1]);
        }
       return host.toString();
    }
    protected abstract String getTag();
}
