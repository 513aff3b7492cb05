/*
 * Saves one downloaded sound to the file path from SoundRepository.getSoundFile as an OkHttp
 * callback. On success it records the item's version under a per-file setting key. Failures are
 * only logged.
 */
package unnamed

import android.content.Context

import java.io.FileOutputStream
import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import unnamed.LocaleManager.Language
import unnamed.SoundRepository.NamedSound

class SoundDownloadCallback(
    val context: Context,
    val item: NamedSound,
    val lang: Language,
    val url: String
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        logDebug(SoundRepository.tag, "load ${item.fileName} ERR $url")
    }

    override fun onResponse(call: Call, response: Response) {
        // The response is always closed by use. ok is true only for a successful status with a
        // non-null body whose bytes were fully written. body.bytes() reads the whole body into
        // memory first.
        val ok = response.use { if (response.isSuccessful) response.body?.let { body ->
            try {
                val file = SoundRepository.getSoundFile(context, item, lang)
                val fos = FileOutputStream(file)
                fos.use { it.write(body.bytes()) }
                true
            } catch (e: Exception) {
                logDebug(SoundRepository.tag, "load ${item.fileName} ERR ${e.message}")
                false
            }
        } ?: false else false }
        if (ok) {
            // isSoundCached reads this same key. A stored value equal to item.version lets later
            // version-checking syncs skip the file.
            AppSettings.putInt("TEMP_SOUND_VERSION_INT${item.fileName}", item.version)
        }
        logDebug(SoundRepository.tag, "load ${item.fileName} ${if (ok) "OK" else "ERR $url"}")
    }
}
