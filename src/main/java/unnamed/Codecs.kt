package unnamed

import android.net.Uri
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.zip.DataFormatException
import java.util.zip.Deflater
import java.util.zip.Inflater

object Codecs {
    fun encryptWithKey(key: String, string: String): String? = AesCipher.encryptString(key, string)

    fun decryptWithKey(key: String, string: String): String? = AesCipher.decryptText(key, string)

    fun decodeText(text: String): String? {
        return StringCodec.decode(text)
    }

    fun encodeText(text: String): String {
        return StringCodec.encode(text)
    }

    /** Payload of a "*=" TCP line: StringCodec text, which Uri.decode then unescapes. */
    fun decode(text: String): String = StringCodec.decode(text) ?: ""

    /**
     * Hashes for keys: MD5 as 32 lower-case hex digits. A Diffie-Hellman secret so becomes a
     * 32-byte AES key (whose first 16 bytes are its IV); codes, dates and cache names are sent or
     * stored as their hash.
     */
    object KeyCodec {
        fun encode(text: String): String = HashUtil.md5Hex(text)

        fun encodeKey(secret: String): String = HashUtil.md5Hex(secret)
    }

    /**
     * Text in a compact form that survives forms and TCP lines: zlib-deflated UTF-8 in URL-safe
     * Base64 without padding or line breaks. decode gives null for anything that is not such text.
     */
    object StringCodec {
        private const val FLAGS = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING

        fun encode(text: String): String = Base64.encodeToString(Compressor.compress(text), FLAGS)

        fun decode(text: String): String? = try {
            Compressor.decompress(Base64.decode(text, FLAGS))
        } catch (e: Exception) {
            null
        }
    }

    object KeyScrambler {
        /**
         * Shuffles encoded in place. It walks from the last byte down and swaps each byte with the
         * one 0 to 9 places ahead. The distance is a digit of the key checksum; for key "ab" the
         * checksum is 195, so the digits are 1, 9 and 5.
         */
        fun scramble(key: String, encoded: ByteArray) {
            val keyChecksum = keyChecksum(key).toString().toCharArray()
            val keySize = keyChecksum.size
            val byteArraySize = encoded.size

            for (i in 0..byteArraySize - 1) {
                val byte1Index = byteArraySize - i - 1
                val byte2Index = byte1Index + ("" + keyChecksum[byte1Index % keySize]).toInt()

                // A swap whose partner falls past the end is skipped, and a digit of 0 leaves the
                // byte in place.
                if (byte2Index < byteArraySize) {
                    // switch places
                    val tmp = encoded[byte1Index]

                    encoded[byte1Index] = encoded[byte2Index]
                    encoded[byte2Index] = tmp
                }
            }
        }

        /**
         * Sum of the key's UTF-16 code units, so "ab" gives 97 + 98 = 195.
         */
        fun keyChecksum(key: String): Long {
            var salt: Long = 0

            for (i in 0 until key.length) {
                salt += key[i].code.toLong()
            }

            return salt
        }
    }

    object ImageCodec {
        /**
         * NO_WRAP omits line breaks, so the output is one line, and decodeBase64 expects the same
         * flag.
         */
        fun encodeBase64(text: String): String =
                Base64.encodeToString(text.toByteArray(), Base64.NO_WRAP)

        fun encodeBytesBase64(data: ByteArray): String {
            return Base64.encodeToString(data, Base64.NO_WRAP)
        }

        fun decodeBase64(text: String): ByteArray =
                Base64.decode(text, Base64.NO_WRAP)
    }

    object Compressor {
        /**
         * Compresses a string with a Deflater.
         *
         * @return The compressed data.
         */
        fun compress(input: String): ByteArray {
            val bytes = input.toByteArray()
            val deflater = Deflater()
            deflater.setInput(bytes)
            val outputStream = ByteArrayOutputStream(bytes.size)
            // finish() must come before the loop. Without it, finished() never turns true and the
            // loop does not end.
            deflater.finish()

            // Output is drained in 1024-byte chunks until the whole stream is written.
            val buffer = ByteArray(1024)
            while (!deflater.finished()) {
                val count = deflater.deflate(buffer)
                outputStream.write(buffer, 0, count)
            }
            deflater.end()

            outputStream.close()

            return outputStream.toByteArray()
        }

        @Throws(IOException::class, DataFormatException::class)
        fun decompress(data: ByteArray): String? {
            val inflater = Inflater()
            inflater.setInput(data)
            val outputStream = ByteArrayOutputStream(data.size)
            val buffer = ByteArray(1024)

            try {
                while (!inflater.finished()) {
                    val count = inflater.inflate(buffer)
                    // Input that ends before the stream does would loop here for ever.
                    if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) throw DataFormatException("truncated")
                    outputStream.write(buffer, 0, count)
                }
            } finally {
                inflater.end()
            }

            outputStream.close()

            return try {
                // Both sides use UTF-8, because String.toByteArray() defaults to UTF-8 in Kotlin.
                // So decompress(compress(s)) returns s.
                outputStream.toString("UTF-8")
            } catch (ignore: UnsupportedEncodingException) {
                null
            }
        }
    }

    object TextCodec {
        fun uriDecode(text: String): String {
            return if (text.isEmpty()) text else Uri.decode(text)
        }



        fun uriEncode(text: String): String {
            return if (text.isEmpty()) "" else Uri.encode(text, "UTF-8")
        }
    }

    object HashUtil {
        /**
         * Used to build output as hex
         */
        val LOWER_HEX_DIGITS: CharArray =
            charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')
        val UPPER_HEX_DIGITS: CharArray =
            charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F')

        const val SHA1_ALGORITHM: String = "SHA-1"
        const val MD5_ALGORITHM: String = "MD5"
        const val SHA256_ALGORITHM: String = "SHA-256"

        fun toHex(data: ByteArray, toLowerCase: Boolean = true): CharArray {
            return encodeHex(data, if (toLowerCase) LOWER_HEX_DIGITS else UPPER_HEX_DIGITS)
        }

        /**
         * Converts an array of bytes into an array of characters representing the
         * hexadecimal values of each byte in order. The returned array will be
         * double the length of the passed array, as it takes two characters to
         * represent any given byte.
         *
         * @param data a byte[] to convert to Hex characters
         * @return A char[] containing hexadecimal characters
         */
        fun encodeHex(data: ByteArray, toDigits: CharArray): CharArray {
            val l = data.size
            val out = CharArray(l shl 1)
            // two characters form the hex value.
            var i = 0
            var j = 0

            while (i < l) {
                // Masking before the shift drops the sign extension of negative bytes, so 0xAB
                // becomes 'a', 'b'.
                out[j++] = toDigits[(0xF0 and data[i].toInt()) ushr 4]
                out[j++] = toDigits[0x0F and data[i].toInt()]
                i++
            }

            return out
        }

        fun getDigest(algorithm: String): MessageDigest {
            try {
                return MessageDigest.getInstance(algorithm)
            } catch (e: NoSuchAlgorithmException) {
                // Rethrown as an unchecked exception, so callers need no NoSuchAlgorithmException
                // handling.
                throw IllegalArgumentException(e)
            }
        }

        fun md5Hex(input: String): String {
            return String(toHex(md5(Utf8Codec.toUtf8Bytes(input))))
        }

        /**
         * Returns the MD5 digest of the data.
         */
        fun md5(data: ByteArray): ByteArray {
            return getDigest(MD5_ALGORITHM).digest(data)
        }
    }

    object Utf8Codec {
        fun toUtf8Bytes(text: String): ByteArray {
            try {
                return text.toByteArray(Charsets.UTF_8)
            } catch (e: UnsupportedEncodingException) {
                // Will not happen...
                return text.toByteArray()
            }
        }
    }
}
