/*
 * Holds this library's version name and a user-agent string built from it, exposed through static
 * getters.
 */
package com.ju.lib.datacommunication.network.http;

 public final class Version {

    private static final String VersionName = "1.1";

    /**
     * 依赖库版本号
     * The dependency version
     */
    private static final String UserAgent   = "4.12.0-" + VersionName;

    private Version(){

    }

    public static String userAgent(){
        return UserAgent;
    }

    public static String versionName(){
        return VersionName;
    }

}
