/*
 * Wraps language detection and translation behind one listener: identifyLanguage sets sourceLang,
 * callers set targetLang, and translate checks a process-wide LRU cache before asking the
 * translator. The translator is built lazily; the first getTranslator call starts initTranslator
 * and returns null, so that translate call produces no callback. Once the models are found or
 * downloaded, modelsReady is set and onTranslatorReady fires. A new target language, or a detected
 * source language that differs, closes and drops the translator so the next call rebuilds it. The
 * downloading and identifying flags stop overlapping init and detection requests from starting
 * twice.
 */
package unnamed

import android.content.Context
import android.util.Log
import android.util.LruCache

class Translator(private val context: Context, val listener: TranslatorListener)
{
    interface TranslatorListener
    {
        fun onSourceLangDetected(langCode: String)
        fun onSourceLangUndefined()
        fun onTranslated(id: String, text: String)
        fun onTranslateFailed(id: String)
        fun onModelsError()
        fun onDownloadStarted()
        fun onTranslatorReady()
    }

    companion object
    {
        // Shared across instances so the SDK initializer runs at most once per process; it is set
        // before the call, so a failed initialization is not retried.
        var sdkInitialized = false
        // Capacity is one twentieth of the max heap in bytes as measured by sizeOf; e.g. a 256 MB
        // heap gives about 12.8 MB of cached strings. Keys are source texts, so each text keeps
        // only its latest translation.
        private val cache = object : LruCache<String, CacheEntry>((Runtime.getRuntime().maxMemory() / 20).toInt())
        {
            override fun sizeOf(key: String, value: CacheEntry): Int
            {
                return value.byteSize()
            }
        }
    }

    class CacheEntry(val lang: String, val text: String)
    {
        /**
         * Counts the UTF-8 bytes of both strings, e.g. "de" plus "Hallo" gives 7.
         */
        fun byteSize() = lang.toByteArray().size + text.toByteArray().size
    }

    var modelsReady: Boolean = false
        internal set
    var sourceLang: String? = null
    var targetLang: String? = null
        set(value)
        {
            // Only a real change resets state; assigning the same code keeps the open translator.
            if (value != field)
            {
                field = value

                modelsReady = false
                translator?.close()
                translator = null
            }
        }

    private val logTag = "TGFTranslator"
    private var identifier: LanguageDetector? = null
    private var translator: TaskCloseable? = null
    internal var downloading = false
    private var identifying = false

    init
    {
        try
        {
            if (!sdkInitialized)
            {
                sdkInitialized = true
                SdkInitializer.initialize(context)
            }
        }
        catch (e: Exception)
        {}
    }

    /**
     * Returns null while no translator exists, after starting initTranslator, so callers must
     * handle a missing translator on early requests.
     */
    private fun getTranslator() = translator ?: run {
        initTranslator()
        null
    }

    internal fun log(text: String)
    {
        Log.d(logTag, text)
    }

    fun ensureTranslator()
    {
        getTranslator()
    }

    fun translate(id: String, text: String)
    {
        (cache[text])?.let {
            // A cache hit counts only if it was stored for the current target language; otherwise
            // the text is translated again and the entry replaced.
            if (it.lang == targetLang)
            {
                listener.onTranslated(id, it.text)
                return
            }
        }

        log("translate $id")
        // If getTranslator returns null, no request is made and the listener hears nothing for
        // this id.
        getTranslator()?.requestToken(text)?.addOnSuccessListener {
                log("translate $id OK")
                // The result is cached only when targetLang is set.
                targetLang?.let { targetLang -> cache.put(text, CacheEntry(targetLang, it)) }
                listener.onTranslated(id, it)
            }?.addOnFailureListener {
                log("translate $id FAIL")
                listener.onTranslateFailed(id)
            }
    }

    fun identifyLanguage(text: String)
    {
        // Drops calls while a detection is in flight, so each accepted request gets one listener
        // callback.
        if (identifying)
            return

        identifier ?: run {
            identifier = LanguageDetectorProvider.create()
        }

        log("identify lang for $text")

        identifying = true

        identifier?.detect(text)?.addOnSuccessListener { lang ->
            if (lang == "und")
            {
                log("source lang is UNDEFINED")
                identifying = false
                listener.onSourceLangUndefined()
            }
            else
            {
                log("source lang is $lang")
                identifying = false
                // sourceLang has no setter logic, so the translator reset for a new source
                // language is done here by hand.
                if (lang != sourceLang)
                {
                    modelsReady = false
                    translator?.close()
                    translator = null
                }
                sourceLang = lang
                listener.onSourceLangDetected(lang)
            }
        }?.addOnFailureListener { e ->
            log("identify source lang error, ${e.message}")
            identifying = false
            listener.onSourceLangUndefined()
        }
    }

    private fun createTranslator(sourceLang: String, targetLang: String)
    {
        val options = TranslatorConfig.Builder().setSource(sourceLang).setTarget(targetLang).build()
        translator = TranslatorProvider.create(options)
    }

    private fun initTranslator()
    {
        // Skips while a model check or download is running, so a second translator is not created.
        if (downloading)
            return

        // Needs a non-empty source language; a null targetLang makes targetModel null and nothing
        // starts.
        if (hasLanguages() && translator == null)
        {
            // If fromTag yields null for either side, init stays idle and downloading remains
            // false.
            val sourceModel = sourceLang?.let { LanguageCodes.fromTag(it) }
            val targetModel = targetLang?.let { LanguageCodes.fromTag(it) }

            log("init $sourceModel $targetModel")

            if (sourceModel != null && targetModel != null)
            {
                downloading = true

                // Looks up models already on the device; a translator is created either way, and a
                // download starts only when either model of the pair is missing.
                ModelManager.getInstance().getDownloadedModels(LanguageModel::class.java).addOnSuccessListener { models ->
                    var sourceStored = false
                    var targetStored = false
                    for (model in models)
                    {
                        if (model.languageCode() == sourceModel)
                            sourceStored = true

                        if (model.languageCode() == targetModel)
                            targetStored = true
                    }

                    createTranslator(sourceModel, targetModel)

                    if (sourceStored && targetStored)
                    {
                        log("init OK")
                        downloading = false
                        modelsReady = true
                        listener.onTranslatorReady()
                    }
                    else
                    {
                        translator?.let {
                            log("init, download models")

                            listener.onDownloadStarted()

                            // Success of the clearData task goes to ModelsReadyCallback, which
                            // marks models ready; failure clears downloading so a later call can
                            // retry.
                            it.clearData()
                                .addOnSuccessListener(ModelsReadyCallback(this))
                                .addOnFailureListener {
                                    log("init, download models error")

                                    downloading = false
                                    listener.onModelsError()
                                }
                        } ?: log("init, get models error, translator null")
                    }
                }.addOnFailureListener { e ->
                    downloading = false
                    // Lookup failure clears downloading so a later call can retry, but the
                    // listener is not told.
                    log("init, get models error ${e.message}")
                }
            }
        }
    }

    /**
     * Checks only the source language; the target is checked later in initTranslator.
     */
    fun hasLanguages() = (sourceLang?.isNotEmpty() == true)
}
