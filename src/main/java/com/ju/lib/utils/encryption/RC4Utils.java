/*
 * Turns Base64 text back into a string by first Base64-decoding it to bytes and then XOR-ing those
 * bytes with an RC4 keystream. This reverses an RC4-then-Base64 encoding made with the same key.
 * The static block builds the Base64 alphabet and its reverse lookup for the decoder. _init runs
 * the key schedule, and _rc4 generates the keystream and applies it. The result bytes are read
 * with the platform default charset.
 */
package com.ju.lib.utils.encryption;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class RC4Utils {

    private final static String TAG = "RC4Utils";

    /**
     * Base64 编码表，共64个字符
     */
    private static char[] MAP1 = new char[64];
    // 字符到Base64索引的映射，非Base64字符为 -1
    private static byte[] MAP2 = new byte[128];

    static {
        int i = 0;
        for (char c = 'A'; c <= 'Z'; c++) {
            MAP1[i++] = c;
        }
        for (char c = 'a'; c <= 'z'; c++) {
            MAP1[i++] = c;
        }
        for (char c = '0'; c <= '9'; c++) {
            MAP1[i++] = c;
        }
        MAP1[i++] = '+';
        MAP1[i++] = '/';
        // Every non-Base64 ASCII code stays -1 so that decodeOneStep can reject it.
        for (int j = 0; j < MAP2.length; j++) {
            MAP2[j] = -1;
        }
        for (int j = 0; j < 64; j++) {
            MAP2[MAP1[j]] = (byte) j;
        }
    }

    public static String decode(String text){

        // Delegates with the fixed built-in key.
        return decode(text,"RC4_KEY_PLACEHOLDER");
    }

    public static String decode(String text, String key) {
        String dataStr = "";
        try {
            
            // Null or empty input is returned unchanged rather than as the empty result string.
            if (TextUtils.isEmpty(text))
                return text;

            byte[] asciiBytes = _decode(text);
            byte[] resultArray = _rc4(asciiBytes, key);
            // Any exception from decoding is caught below, which leaves the result as the empty
            // string.
            if (resultArray != null && resultArray.length > 0) {
                dataStr = new String(resultArray, Charset.defaultCharset());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataStr;
    }

    private static byte[] _decode(String text) throws IllegalArgumentException {
        return _decode(text.toCharArray());
    }

    private static byte[] _decode(char[] text) throws IllegalArgumentException {
        return _decode(text, 0, text.length);
    }

    private static byte[] _decode(char[] in, int iStart, int iLen) throws IllegalArgumentException {
        if (iLen % 4 != 0) {
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        }
        // Trailing '=' padding is dropped before the output is sized; for example, "QQ==" gives
        // iLen 2 and oLen 1.
        while (iLen > 0 && in[iStart + iLen - 1] == '=') {
            iLen--;
        }
        int oLen = (iLen * 3) / 4;
        byte[] out = new byte[oLen];
        int ip = iStart;
        int iEnd = iStart + iLen;
        int op = 0;
        while (ip < iEnd) {
            int i0 = in[ip++];
            int i1 = in[ip++];
            // Missing characters of the last group are fed as 'A', which maps to 0, and the op <
            // oLen checks keep their extra bytes out of the output.
            int i2 = ip < iEnd ? in[ip++] : 'A';
            int i3 = ip < iEnd ? in[ip++] : 'A';
            // Checked first because MAP2 only has 128 entries.
            if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127)
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            int[] o = decodeOneStep(i0, i1, i2, i3);
            out[op++] = (byte) o[0];
            if (op < oLen)
                out[op++] = (byte) o[1];
            if (op < oLen)
                out[op++] = (byte) o[2];
        }
        return out;
    }

    private static int[] decodeOneStep(int i0, int i1, int i2, int i3) {
        byte b0 = MAP2[i0];
        byte b1 = MAP2[i1];
        byte b2 = MAP2[i2];
        byte b3 = MAP2[i3];
        if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0)
            throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
        // Packs four 6-bit values into three bytes; for example, "TWFu" gives indices 19, 22, 5,
        // 46 and bytes 77, 97, 110.
        int o0 = b0 << 2 | b1 >>> 4;
        int o1 = (b1 & MASK_0X00F) << 4 | b2 >>> 2;
        int o2 = (b2 & MASK_0X003) << 6 | b3;
        return new int[] {
                o0, o1, o2
        };
    }

    static private final int MASK_0X00F = 0x00F;
    static private final int MASK_0X003 = 0x003;

    private static byte[] _init(String key) {

        byte[] k = null;
        try {
            k = key.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        byte[] box = new byte[256];
        for (int i = 0; i < 256; i++) {
            box[i] = (byte) i;
        }
        // An empty or unencodable key yields null instead of a permutation table.
        if (k == null || k.length == 0) {
            return null;
        }

        int j = 0;
        // Key schedule: j advances by the current key byte plus box[i], modulo 256, and the key is
        // cycled through i % k.length; each step swaps box[i] and box[j].
        for (int i = 0; i < 256; i++) {
            j += (k[i % k.length] & 255) + (box[i] & 255);
            j &= 255;
            swap(i, (j), box);
        }
        return box;
    }

    /**
     * 交换元素
     */
    private static void swap(int i, int j, byte[] box) {
        byte tmp = box[i];
        box[i] = box[(j)];
        box[(j)] = tmp;
    }

    private static byte[] _rc4(byte[] in, String key) {
        byte[] box = _init(key);
        byte[] out = new byte[in.length];
        int i = 0, j = 0;
        // i is incremented before use, so the first byte uses box[1]. Because box keeps being
        // permuted, each input byte is XOR-ed with a fresh keystream byte, and running the same
        // key over the output restores the input.
        for (int s = 0; s < in.length; s++) {
            i++;
            i &= 255;
            j += (box[i] & 255);
            j &= 255;
            swap(i, (j), box);
            int position = (box[i] & 255) + (box[(j)] & 255);
            position &= 255;
            out[s] = (byte) (box[position] ^ in[s]);
        }
        return out;
    }
}
