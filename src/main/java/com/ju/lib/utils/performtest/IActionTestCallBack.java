package com.ju.lib.utils.performtest;

import java.util.Map;

/**
 * The interface of performance test action call back
 *
 */
public interface IActionTestCallBack {
    /**
     * Handles one test action, which is given as a map from names to values.
     */
    Object handle(Map<String, Object> action) ;
}
