/*
 * Converts between AspectRatio values and their text labels; parse returns null for any unmatched
 * or differently cased label, and toLabel reverses parse.
 */
package unnamed

fun String.parse(): AspectRatio? {
    return when (this) {
        "off" -> AspectRatio.Off
        "50hz" -> AspectRatio.Hz50
        "60hz" -> AspectRatio.Hz60
        "auto" -> AspectRatio.Auto
        else -> null
    }
}

fun AspectRatio.toLabel(): String {
    return when (this) {
        AspectRatio.Off -> "off"
        AspectRatio.Hz50 -> "50hz"
        AspectRatio.Hz60 -> "60hz"
        AspectRatio.Auto -> "auto"
    }
}
