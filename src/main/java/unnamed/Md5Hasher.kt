/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as lowercase hex: md5Hex
 * converts the text to bytes, hashes them with a new MessageDigest, then maps each byte to two hex
 * digits. An unavailable algorithm surfaces as IllegalArgumentException.
 */
package unnamed

import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Md5Hasher {
    private val HEX_LOWER = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')
    private val HEX_UPPER = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F')
    private const val MD5_ALGORITHM = "MD5"

    fun md5Hex(text: String): String {
        val hexChars = encodeHex(md5(toUtf8Bytes(text)))
        return String(hexChars)
    }

    private fun md5(data: ByteArray): ByteArray {
        return getDigest(MD5_ALGORITHM).digest(data)
    }

    private fun encodeHex(data: ByteArray, toLowerCase: Boolean = true): CharArray {
        return toHexChars(data, if (toLowerCase) HEX_LOWER else HEX_UPPER)
    }

    private fun toHexChars(data: ByteArray, toDigits: CharArray): CharArray {
        // Two hex chars per byte, so a 16-byte MD5 digest gives 32 chars.
        val out = CharArray(data.size shl 1)
        var outIndex = 0
        for (byteValue in data) {
            val value = byteValue.toInt()
            // Masking with 0xF0 before the unsigned shift keeps the index in 0..15 even for
            // negative bytes; byte -1 becomes int -1, giving index 15 for both digits, so "ff".
            out[outIndex++] = toDigits[(value and 0xF0) ushr 4]
            out[outIndex++] = toDigits[value and 0x0F]
        }
        return out
    }

    private fun getDigest(algorithm: String): MessageDigest {
        return try {
            MessageDigest.getInstance(algorithm)
        } catch (e: NoSuchAlgorithmException) {
            throw IllegalArgumentException(e)
        }
    }

    private fun toUtf8Bytes(text: String): ByteArray {
        return try {
            text.toByteArray(Charsets.UTF_8)
        } catch (e: UnsupportedEncodingException) {
            text.toByteArray(Charsets.UTF_8)
        }
    }
}
