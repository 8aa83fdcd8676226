/*
 * Declares an empty public class with no fields or methods.
 */
package com.ju.lib.datareportV2.loginfo;

public class StickyAbsLogInfo {
}
