/*
 * Derives device identifiers from the platform ANDROID_ID: an MD5 hex of it, a decimal hash of its
 * reversal, and a UUID that is stored in settings under "UDID" so later calls return the stored
 * one. The first two are memoised in an in-memory map that both getters share. All three getters
 * are synchronized on this object, so concurrent calls never compute in parallel. getDeviceId just
 * returns udid.
 */
package unnamed

import android.content.Context
import android.provider.Settings
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import ru.seltetia.android.pult.application.PultApp

object DeviceIdProvider {
    /**
     * Values here are never null, because putCached stores "" in place of null; ConcurrentHashMap
     * rejects null values and null keys.
     */
    val valueCache = ConcurrentHashMap<String?, String?>()

    val imei: String?
        @Synchronized get() {
            var imei: String? = getCached("KEY_IMEI")

            // An empty cached value marks an earlier failed attempt, so it is retried rather than
            // returned.
            if (imei != null && imei.isNotEmpty()) {
                return imei
            }

            try {
                val context: Context? = PultApp.getAppContext()

                if (context != null) {
                    val androidIDHash = Settings.Secure.getString(
                        context.contentResolver, Settings.Secure.ANDROID_ID
                    )

                    // md5Hex gives 32 lower-case hex digits of the UTF-8 bytes.
                    imei = Codecs.HashUtil.md5Hex(androidIDHash)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // On failure imei is still null; it is cached as "" and null is returned, so the next
            // call tries again.
            putCached("KEY_IMEI", imei)

            return imei
        }

    val reversedAndroidIdHash: String?
        @Synchronized get() {
            var hash: String? = getCached("KEY_LINE1_NUMBER")

            if (hash != null && hash.isNotEmpty()) {
                return hash
            }

            try {
                val context: Context? = PultApp.getAppContext()

                if (context != null) {
                    val androidIDHash: String =
                        Settings.Secure.getString(
                            context.getContentResolver(),
                            Settings.Secure.ANDROID_ID
                        )
                    // Example: ANDROID_ID "abc" reverses to "cba", whose String.hashCode 98274 is
                    // returned as "98274"; other inputs may give a leading minus sign.
                    hash = androidIDHash.reversed().toString().hashCode().toString()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            putCached("KEY_LINE1_NUMBER", hash)

            return hash
        }

    fun getDeviceId(): String = udid

    val udid: String
        @Synchronized get() {
            // A stored UDID is returned as is, so the value stays the same across calls and
            // restarts.
            var udid: String? = SettingsAccess.getString("UDID", null)
            if (udid != null && udid.isNotEmpty()) {
                return udid
            }

            var androidId: String? = ""

            run {
                try {
                    val serverId = Settings.Secure.getString(
                        PultApp.getAppContext().contentResolver, Settings.Secure.ANDROID_ID
                    )
                    // мы его свяжем с нашим пакетом
                    val instanceISN = serverId + "ru.example.android.pult"

                    // для этого значения ANDROID_ID берём случайный идентификатор
                    if ("9774d56d682e549c" == serverId) {
                        // For this one listed ANDROID_ID value a random UUID is used instead of a
                        // derived one.
                        androidId = UUID.randomUUID().toString()
                    } else {
                        // nameUUIDFromBytes builds a name-based version 3 UUID, so the same
                        // ANDROID_ID plus the fixed suffix always yields the same id.
                        androidId = UUID.nameUUIDFromBytes(instanceISN.toByteArray()).toString()
                    }
                } catch (e: Exception) {
                }
            }

            // If the ANDROID_ID lookup threw, androidId is still "" and a random UUID takes its
            // place.
            val newUdid = androidId?.takeIf { it.isNotEmpty() } ?: UUID.randomUUID().toString()

            SettingsAccess.putString("UDID", newUdid)

            return newUdid
        }

    fun putCached(key: String?, value: String?) {
        valueCache.put(key, value ?: "")
    }

    fun getCached(key: String?): String? {
        return valueCache.get(key)
    }
}
