/*
 * Speaks texts through one lazily created TextToSpeech engine. Texts sent before the engine
 * reports its init status wait in pending, and are spoken in order once it succeeds, after the app
 * locale is set. release shuts the engine down so that the next speak builds a new one.
 */
package unnamed

import android.content.Context
import android.speech.tts.TextToSpeech

/** Reads texts aloud with the device's speech engine, in the app's language. */
object SpeechHelper {
    private var engine: TextToSpeech? = null
    private var ready = false
    private val pending = mutableListOf<String>()

    fun speak(context: Context, text: String) {
        val current = engine
        if (current != null && ready) {
            current.speak(text, TextToSpeech.QUEUE_ADD, null, text.hashCode().toString())
            return
        }
        pending.add(text)
        if (current == null) {
            val appContext = context.applicationContext
            engine = TextToSpeech(appContext) { status ->
                ready = status == TextToSpeech.SUCCESS
                val tts = engine
                if (ready && tts != null) {
                    tts.language = LocaleManager.getLocale(appContext)
                    pending.forEach { tts.speak(it, TextToSpeech.QUEUE_ADD, null, it.hashCode().toString()) }
                }
                // Runs on failure too, so the held texts are dropped when the engine fails to
                // start.
                pending.clear()
            }
        }
    }

    fun release() {
        engine?.shutdown()
        engine = null
        ready = false
        pending.clear()
    }
}
