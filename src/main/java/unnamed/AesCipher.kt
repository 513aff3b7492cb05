/*
 * Encrypts and decrypts with AES in CBC mode, taking both the key and the IV from one string's
 * UTF-8 bytes and carrying ciphertext as Base64 text without line breaks. The string-based
 * wrappers take the IV from the key's first 16 bytes and call encryptAes or decryptAes. They turn
 * every exception into a printed stack trace and a null result, while the two raw methods let the
 * cipher exceptions reach the caller.
 */
package unnamed

import android.util.Base64
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.Arrays
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesCipher {

    fun encryptToBase64(key: String, data: ByteArray): String? {
        try {
            // The IV is the first 16 UTF-8 bytes of the key string and the key is all of its
            // bytes. The key's UTF-8 length must therefore be 16, 24 or 32 for the AES init to
            // accept it; any other length ends in null.
            val iv = Arrays.copyOfRange(key.toByteArray(Charsets.UTF_8), 0, 16)
            val keyBytes = key.toByteArray(Charsets.UTF_8)
            val encAes = encryptAes(iv, keyBytes, data)
            return Base64.encodeToString(encAes, Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Same path as encryptToBase64, except the plaintext is the UTF-8 encoding of a string.
     */
    fun encryptString(key: String, data: String): String? {
        try {
            val iv = Arrays.copyOfRange(key.toByteArray(Charsets.UTF_8), 0, 16)
            val keyBytes = key.toByteArray(Charsets.UTF_8)
            val dataBytes = data.toByteArray(Charsets.UTF_8)
            val encAes = encryptAes(iv, keyBytes, dataBytes)
            return Base64.encodeToString(encAes, Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, NoSuchAlgorithmException::class,
        BadPaddingException::class, IllegalBlockSizeException::class, NoSuchPaddingException::class)
    /**
     * A new Cipher is built on each call, so no cipher state is shared between calls; the IV must
     * be exactly 16 bytes or init throws.
     */
    fun encryptAes(iv: ByteArray, key: ByteArray, data: ByteArray): ByteArray {
        val encKey = IvParameterSpec(iv)
        val secretKey = SecretKeySpec(key, "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, encKey)
        return cipher.doFinal(data)
    }

    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, NoSuchAlgorithmException::class,
        BadPaddingException::class, IllegalBlockSizeException::class, NoSuchPaddingException::class)
    fun decryptAes(iv: ByteArray, key: ByteArray, data: ByteArray): ByteArray {
        val encKey = IvParameterSpec(iv)
        val secretKey = SecretKeySpec(key, "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        cipher.init(Cipher.DECRYPT_MODE, secretKey, encKey)
        return cipher.doFinal(data)
    }
    /**
     * Expects data to be Base64 text as bytes; a decode failure, a wrong key or bad padding all
     * come back as null.
     */
    fun decryptBase64(iv: ByteArray, key: ByteArray, data: ByteArray): String? {
        try {
            val decoded = Base64.decode(data, Base64.NO_WRAP)
            val byteText = decryptAes(iv, key, decoded)
            return String(byteText, Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
    fun decryptText(key: String, data: String): String? {
        try {
            // Kotlin's copyOfRange throws when the key encodes to fewer than 16 bytes, and the
            // catch turns that into null.
            val iv = key.toByteArray(Charsets.UTF_8).copyOfRange(0, 16)
            val keyBytes = key.toByteArray(Charsets.UTF_8)
            val encAes = data.toByteArray(Charsets.UTF_8)
            return decryptBase64(iv, keyBytes, encAes)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
}
