/*
 * Contract for objects that receive an Android Context through attach.
 */
package unnamed

import android.content.Context

interface ContextInitializer {
    fun attach(context: Context)
}
