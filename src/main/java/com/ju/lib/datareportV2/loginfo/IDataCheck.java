/*
 * Validity contract that AbsLogInfo and ErrorLogInfo implement to decide whether a record is
 * reported.
 */
package com.ju.lib.datareportV2.loginfo;

public interface IDataCheck {

    boolean isOK();
}
