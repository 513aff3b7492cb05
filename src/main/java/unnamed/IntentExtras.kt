package unnamed

import android.content.Intent

object IntentExtras {
    /** The extra under [key] when it is a [clazz], else null. */
    fun <T> get(intent: Intent, key: String, clazz: Class<T>): T? = intent.extras?.let { BundleValues.get(it, key, clazz) }
}
