package unnamed

import android.content.Context
import android.speech.tts.TextToSpeech

/** Reads texts aloud with the device's speech engine, in the app's language. */
object SpeechHelper {
    private var engine: TextToSpeech? = null
    private var ready = false
    private var pending: String? = null

    fun speak(context: Context, text: String) {
        val current = engine
        if (current != null && ready) {
            current.speak(text, TextToSpeech.QUEUE_ADD, null, text.hashCode().toString())
            return
        }
        pending = text
        if (current == null) {
            engine = TextToSpeech(context.applicationContext) { status ->
                ready = status == TextToSpeech.SUCCESS
                val tts = engine
                if (ready && tts != null) {
                    tts.language = LocaleManager.getLocale(context)
                    pending?.let { tts.speak(it, TextToSpeech.QUEUE_ADD, null, it.hashCode().toString()) }
                }
                pending = null
            }
        }
    }

    fun release() {
        engine?.shutdown()
        engine = null
        ready = false
        pending = null
    }
}
