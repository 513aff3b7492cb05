/*
 * Maps each FlashMode constant to a lowercase hyphenated string and parses such strings back. The
 * two functions must be kept in step so that a value survives the round trip.
 */
package unnamed

fun FlashMode.focusModeToString(): String {
    // The when has no else branch, so adding a FlashMode constant stops compilation until a string
    // is added here.
    return when (this) {
        FlashMode.ContinuousPicture -> "continuous-picture"
        FlashMode.ContinuousVideo -> "continuous-video"
        FlashMode.Auto -> "auto"
        FlashMode.Edof -> "edof"
        FlashMode.Fixed -> "fixed"
        FlashMode.Macro -> "macro"
        FlashMode.Infinity -> "infinity"
    }
}

/**
 * Matching is exact and case-sensitive: "Auto" or " auto" yields null, as does any unknown string.
 */
fun String.parseFocusMode(): FlashMode? {
    return when (this) {
        "continuous-picture" -> FlashMode.ContinuousPicture
        "continuous-video" -> FlashMode.ContinuousVideo
        "auto" -> FlashMode.Auto
        "edof" -> FlashMode.Edof
        "fixed" -> FlashMode.Fixed
        "macro" -> FlashMode.Macro
        "infinity" -> FlashMode.Infinity
        else -> null
    }
}
