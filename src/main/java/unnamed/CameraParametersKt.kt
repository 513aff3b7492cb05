/*
 * Reads a comma-split camera parameter by trying keys in order, so the first key that is set wins;
 * if none is set it returns an empty list.
 */
package unnamed

import android.hardware.Camera

fun Camera.Parameters.findFirstSplitValues(keys: List<String>): List<String> {
    for (key in keys) {
        val values = getSplitValues(key)
        // A parameter set to an empty value still splits into a one-element list, so it ends the
        // search.
        if (values != null) {
            return values
        }
    }
    return emptyList()
}

fun Camera.Parameters.getSplitValues(key: String): List<String>? =
    get(key)?.let { it.split(Regex(",")) }
