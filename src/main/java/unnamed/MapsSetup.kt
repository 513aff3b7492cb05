/*
 * Initializes the Google Maps SDK with the given context and swallows any failure it throws.
 */
package unnamed

import android.content.Context
import com.google.android.gms.maps.MapsInitializer

object MapsSetup {
    fun initMaps(context: Context, map_access_token: String) {
        runCatching { MapsInitializer.initialize(context) }
    }
}
