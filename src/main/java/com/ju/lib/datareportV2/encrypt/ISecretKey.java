/*
 * Supplies raw AES key bytes (getSak) and IV bytes (getSav); isOK reports whether both are
 * present.
 */
package com.ju.lib.datareportV2.encrypt;

import com.ju.lib.datareportV2.loginfo.IDataCheck;

public interface ISecretKey extends IDataCheck {

    byte[] getSak();
    byte[] getSav();
}
