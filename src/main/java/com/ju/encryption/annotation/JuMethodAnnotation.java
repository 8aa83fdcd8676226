/*
 * Marks a method with a required description plus optional parameter and return texts that default
 * to empty; it is kept in class files but not at run time.
 */
package com.ju.encryption.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.CLASS)
public @interface JuMethodAnnotation {
    String parameters() default "";

    String returnDes() default "";

    String description();
}
