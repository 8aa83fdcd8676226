/*
 * Marker annotation for types with no members, recorded in class files but not visible through
 * runtime reflection.
 */
package com.zalmevik.datareport.apt_annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = {ElementType.TYPE})
@Retention(value = RetentionPolicy.CLASS)
public @interface StrategyTask {
}
