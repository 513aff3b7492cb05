/*
 * Converts FlashMode2 values to strings and back, using the same five strings both ways.
 */
package unnamed

/**
 * Converts [FlashMode2] into string.
 */
internal fun flashModeToString(flashMode: FlashMode2): String =
    when (flashMode) {
        // There is no else branch, so a new FlashMode2 value needs a case here and in the parser,
        // which would otherwise return null for it.
        FlashMode2.On -> "on"
        FlashMode2.Off -> "off"
        FlashMode2.Auto -> "auto"
        FlashMode2.Torch -> "torch"
        FlashMode2.RedEye -> "red-eye"
    }

/**
 * Converts string into [FlashMode2].
 */
internal fun flashModeFromString(flashMode: String): FlashMode2? =
    when (flashMode) {
        "on" -> FlashMode2.On
        "off" -> FlashMode2.Off
        "auto" -> FlashMode2.Auto
        "torch" -> FlashMode2.Torch
        "red-eye" -> FlashMode2.RedEye
        else -> null
    }
