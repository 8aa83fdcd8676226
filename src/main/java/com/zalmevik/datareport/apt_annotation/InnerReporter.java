/*
 * Runtime-visible type annotation that carries a report type. The default is ReporterType.DEFAULT
 * (-1), which InnerReporterUtils does not count as a valid type. ReportType is a marker for
 * methods and parameters that is kept in source only.
 */
package com.zalmevik.datareport.apt_annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE})
public @interface InnerReporter {

    int type() default ReporterType.DEFAULT;

    @Retention(value = RetentionPolicy.SOURCE)
    @Target(value = {ElementType.METHOD, ElementType.PARAMETER})
    @interface ReportType {
    }
}
