/*
 * Generic builder contract whose build returns one instance of an AbsLogInfo subtype.
 */
package com.ju.lib.datareportV2.loginfo;

public interface IBuilder<T extends AbsLogInfo> {

    T build();
}
