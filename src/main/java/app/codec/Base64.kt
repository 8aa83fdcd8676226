/*
 * Encodes a byte array as padded Base64 text using the standard alphabet, unless another table of
 * at least 64 entries is passed. Each full 3-byte group becomes 4 characters in the loop, and a
 * trailing 1 or 2 bytes become a final group padded with '='.
 */
package app.codec

private val STANDARD_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toByteArray()
private val URL_SAFE_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toByteArray()

fun ByteArray.encode(map: ByteArray = STANDARD_ALPHABET): String {
    // Output length rounds up to whole groups: 5 input bytes give (5+2)/3*4 = 8 characters.
    val bytes = ByteArray((size + 2) / 3 * 4)
    val safeSize = size - size % 3

    var si = 0
    var di = 0
    while (si < safeSize) {
        // toUByte keeps values in 0..255, so a byte such as 0xFF cannot give a negative table
        // index; for example "Man" (77, 97, 110) maps to indexes 19, 22, 5, 46, giving "TWFu".
        val b1 = this[si++].toUByte().toInt()
        val b2 = this[si++].toUByte().toInt()
        val b3 = this[si++].toUByte().toInt()

        bytes[di++] = map[b1 shr 2]
        bytes[di++] = map[((b1 and 0b11) shl 4) or (b2 shr 4)]
        bytes[di++] = map[((b2 and 0b1111) shl 2) or (b3 shr 6)]
        bytes[di++] = map[b3 and 0b111111]
    }

    when (size - safeSize) {
        1 -> {
            val b = this[si++].toUByte().toInt()
            bytes[di++] = map[b shr 2]
            bytes[di++] = map[(b and 0b11) shl 4]
            bytes[di++] = '='.code.toByte()
            bytes[di++] = '='.code.toByte()
        }
        2 -> {
            val b1 = this[si++].toUByte().toInt()
            val b2 = this[si].toUByte().toInt()
            bytes[di++] = map[b1 shr 2]
            bytes[di++] = map[((b1 and 0b11) shl 4) or (b2 shr 4)]
            bytes[di++] = map[(b2 and 0b1111) shl 2]
            bytes[di++] = '='.code.toByte()
        }
    }

    return String(bytes)
}
