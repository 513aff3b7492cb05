/*
 * Success callback for a Translator model download: clears its downloading flag, marks models
 * ready and notifies the listener.
 */
package unnamed

class ModelsReadyCallback(private val translator: Translator): (Void?) -> Unit
{
    override fun invoke(result: Void?)
    {
        translator.log("init, models ready ")
        translator.downloading = false
        translator.modelsReady = true
        translator.listener.onTranslatorReady()
    }
}
