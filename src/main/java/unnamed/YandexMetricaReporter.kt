/*
 * Sends driver and car registration events to the YandexMetrica SDK. Each event is built as JSON
 * and passed by reportEvent through reflection, and activate configures the SDK with an API key.
 * Every method catches Exception and returns normally, so a failed call leaves no trace.
 */
package unnamed

import android.app.Application
import android.content.Context
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import org.json.JSONObject

object YandexMetricaReporter {

    fun reportNewDriver(city: Int, phone: String, id: String) {
        try {
            // An empty phone becomes "N/A" instead of being encoded, and that text also serves as
            // the outer key.
            val phoneEncoded = if (phone.isEmpty()) "N/A" else Codecs.KeyCodec.encode(phone)

            val jsonObject = JSONObject()
            jsonObject.put("city", city)
            jsonObject.put("phone", phoneEncoded)
            jsonObject.put("id", id)

            // The fields are nested under the encoded phone: city 5, id "42" and an empty phone
            // give an outer key "N/A" holding city 5, phone "N/A" and id "42".
            val newDriver = JSONObject().put(phoneEncoded, jsonObject).toString()
            reportEvent("New driver", newDriver)
        } catch (e: Exception) {
        }

    }

    fun reportNewCarExistingDriver(city: Int, driver_id: String) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("city", city)
            jsonObject.put("driver_id", driver_id)
            // Same nesting, but keyed by driver_id and with no phone field.
            val newCarExDriver = JSONObject().put(driver_id, jsonObject).toString()
            reportEvent("New car (exist driver)", newCarExDriver)
        } catch (e: Exception) {
        }

    }

    /**
     * Builds the same payload as reportNewDriver; only the event name differs.
     */
    fun reportNewCarNewDriver(city: Int, phone: String, id: String) {
        try {
            val phoneEncoded = if (phone.isEmpty()) "N/A" else Codecs.KeyCodec.encode(phone)

            val jsonObject = JSONObject()
            jsonObject.put("city", city)
            jsonObject.put("phone", phoneEncoded)
            jsonObject.put("id", id)
            val newCarNewDriver = JSONObject().put(phoneEncoded, jsonObject).toString()
            reportEvent("New car (new driver)", newCarNewDriver)
        } catch (e: Exception) {
        }

    }

    /**
     * A failure at any step skips the remaining calls without any signal.
     */
    fun activate(application: Application, api_key: String) {
        try {
            // the SDK is called through reflection
            val builder = YandexMetricaConfig::class.java.getMethod("newConfigBuilder", String::class.java).invoke(null, *arrayOf<Any>(api_key))
            // Each step feeds the next: newConfigBuilder takes the key, build turns the builder
            // into the config, and activate receives that config with the application context.
            val cfgDone = YandexMetricaConfig.Builder::class.java.getMethod("build").invoke(builder)
            YandexMetrica::class.java.getMethod("activate", Context::class.java, YandexMetricaConfig::class.java).invoke(null, *arrayOf<Any?>(application.applicationContext, cfgDone))
            YandexMetrica::class.java.getMethod("enableActivityAutoTracking", Application::class.java).invoke(null, *arrayOf<Any>(application))
        } catch (ignored: Exception) {
        }

    }


    fun reportEvent(event: String, data: String) {
        try {
            // Static call through invoke(null, ...) that sends the event name and the JSON text as
            // two strings.
            YandexMetrica::class.java.getMethod("reportEvent", String::class.java, String::class.java).invoke(null, *arrayOf<Any>(event, data))
            System.currentTimeMillis()
        } catch (e: Exception) {
            System.currentTimeMillis()
        }
    }
}
