package ru.seltetia.android.pult.crypter

/**
 * Native GOST 28147-89 encryption of strings
 */
object CryptoGost89 {

    /**
     * Loads native-lib on first access to this object, before nativeGostEncrypt can run.
     */
    init {
        System.loadLibrary("native-lib")
    }

    external fun nativeGostEncrypt(text: String, key: String): String
}
