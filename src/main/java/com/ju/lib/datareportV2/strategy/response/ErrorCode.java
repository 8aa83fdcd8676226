/*
 * Declares an empty marker annotation for methods, parameters and locals; it is kept only in
 * source and limits no values.
 */
package com.ju.lib.datareportV2.strategy.response;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface ErrorCode {
}
