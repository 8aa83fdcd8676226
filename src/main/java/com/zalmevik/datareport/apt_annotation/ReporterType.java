/*
 * Report category codes. InnerReporterUtils reflects over them, so any new public static final int
 * becomes a valid type unless it equals DEFAULT.
 */
package com.zalmevik.datareport.apt_annotation;

public final class ReporterType {
    public static final int DEFAULT = -1;
    public static final int EXCEPTION = 0;
    public static final int DEBUG = 1;
    public static final int BUSINESS = 2;
    public static final int HEARTBEAT = 3;

    private ReporterType() {
    }
}
