/*
 * Priority levels for upload payloads: the tiers are 10, 20 and 30, and BaseUploadTask orders
 * higher values first.
 */
package com.ju.lib.datareportV2.upload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface IUploadLevel {

    int MAX_LEVEL = 30;
    int MIDDLE_LEVEL = 20;
    int MIN_LEVEL = 10;

    /**
     * 如果值大则优先执行，相同 level 比较 执行的顺序
     */
    @UploadLevel
    int getLevel();

    /**
     * Source-retained marker only, so nothing checks the level values at run time.
     */
    @Target({ElementType.METHOD, ElementType.PARAMETER})
    @Retention(RetentionPolicy.SOURCE)
    @interface UploadLevel {
    }
}
