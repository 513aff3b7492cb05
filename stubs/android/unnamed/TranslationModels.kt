package unnamed

/*
 * Stand-in for ML Kit's on-device translation (com.google.mlkit:translate) and bundled language
 * identification (com.google.mlkit:language-id), which no registry here serves; the chat's
 * Translator calls them under these names. Identification is a plain one by script (Cyrillic
 * "ru", Latin "en", else "und"); no translation model can be had, so none is ever downloaded: the
 * model check finds none, and downloading or translating fails, which the chat reports as a failed
 * model download. ML Kit's own initialisation (mlkit common, served) runs for real.
 */

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.common.sdkinternal.MlKitContext

object SdkInitializer {
    fun initialize(context: Context) {
        MlKitContext.initializeIfNeeded(context)
    }
}

/** Identifies the language of a text: a BCP-47 code, or "und" when it can't tell. */
class LanguageDetector {
    fun detect(text: String): Task<String> {
        val letters = text.filter { it.isLetter() }
        val cyrillic = letters.count { Character.UnicodeBlock.of(it) == Character.UnicodeBlock.CYRILLIC }
        val latin = letters.count { it in 'a'..'z' || it in 'A'..'Z' }
        return Tasks.forResult(
            when {
                letters.isEmpty() -> "und"
                cyrillic * 2 > letters.length -> "ru"
                latin * 2 > letters.length -> "en"
                else -> "und"
            }
        )
    }
}

object LanguageDetectorProvider {
    fun create(): LanguageDetector = LanguageDetector()
}

/** A language code as the translator takes it ("de" from "de-AT"), or null for a malformed tag. */
object LanguageCodes {
    fun fromTag(tag: String): String? = tag.substringBefore('-').lowercase().takeIf { it.length == 2 && it.all(Char::isLetter) }
}

/** A downloaded translation model: the language it translates. */
class LanguageModel(private val code: String) {
    fun languageCode(): String = code
}

object ModelManager {
    fun getInstance(): ModelManager = this

    /** No model is ever downloaded here. */
    fun <T> getDownloadedModels(type: Class<T>): Task<Set<T>> = Tasks.forResult(emptySet())
}

class TranslatorConfig private constructor(val source: String, val target: String) {
    class Builder {
        private var source = ""
        private var target = ""
        fun setSource(code: String) = apply { source = code }
        fun setTarget(code: String) = apply { target = code }
        fun build() = TranslatorConfig(source, target)
    }
}

object TranslatorProvider {
    fun create(options: TranslatorConfig): TaskCloseable = object : TaskCloseable {
        private fun unavailable() =
            IllegalStateException("no translation model ${options.source}->${options.target} can be downloaded here")

        override fun requestToken(target: String): Task<String> = Tasks.forException(unavailable())

        override fun clearData(): Task<Void> = Tasks.forException(unavailable())

        override fun close() {}
    }
}
