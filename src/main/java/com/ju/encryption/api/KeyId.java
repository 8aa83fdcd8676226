/*
 * Names the keys held by the native key library. Each constant carries the int index that getValue
 * passes on. The values run from 0 to 12 in declaration order, so getValue equals ordinal() for
 * every constant.
 */
package com.ju.encryption.api;

/**
 * Identifiers of the keys held by the native key library. Each value is an index into that
 * library's key table, which is not in this tree, so the real values cannot be known: the values
 * below are plain sequential numbers.
 */
public enum KeyId {
    BASELIB_COMMUNICATION_MD5KEY(0),
    BASELIB_COMMUNICATION_GSLB_KEYS(1),
    BASELIB_COMMUNICATION_PUBLICKEYSTRING(2),
    BASELIB_COMMUNICATION_PUBLICKEYSTRING_EDU(3),
    BASELIB_COMMUNICATION_RSA_PUBLICKEYS(4),
    BASELIB_COMMUNICATION_AES_DA_KEY(5),
    BASELIB_COMMUNICATION_AES_DA_VALUE(6),
    BASELIB_COMMUNICATION_AES_IV(7),
    BASELIB_COMMUNICATION_GSLB_IP_FIT(8),
    BASELIB_COMMUNICATION_GSLB_IP_SIT(9),
    BASELIB_COMMUNICATION_GSLB_IP_UT(10),
    BASELIB_DATA_REPORT_POSTER_AK(11),
    BASELIB_DATA_REPORT_POSTER_AV(12);

    private final int value;

    KeyId(int value) {
        this.value = value;
    }

    /**
     * The values are explicit rather than ordinal, so reordering the constants in source leaves
     * the numbers each one reports unchanged.
     */
    public int getValue() {
        return value;
    }
}
