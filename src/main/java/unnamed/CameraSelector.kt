/*
 * Picks a camera by letting a caller-supplied selector choose among the distinct lens positions
 * present, and merges a partial configuration update over a saved configuration one field at a
 * time.
 */
package unnamed

internal fun selectCamera(
    availableCameras: List<CameraDevice2>,
    lensPositionSelector: (Iterable<LensPosition>) -> LensPosition?
): CameraDevice2? {
    // The set drops duplicates, so the selector sees each lens position once even when several
    // cameras share it; an empty camera list gives it an empty set.
    val availableLenses = availableCameras.map { it.characteristics.lensPosition }.toSet()
    val requiredLens = lensPositionSelector(availableLenses)
    // When several cameras share the chosen position, the earliest in list order wins; a choice
    // that matches no camera returns null.
    return availableCameras.firstOrNull { it.characteristics.lensPosition == requiredLens }
}

// Values set in the new configuration override the saved ones
internal fun updateConfiguration(
    savedConfiguration: CameraConfiguration,
    newConfiguration: UpdateConfiguration
): CameraConfiguration = CameraConfiguration(
    flashMode = newConfiguration.flashMode ?: savedConfiguration.flashMode,
    focusMode = newConfiguration.focusMode ?: savedConfiguration.focusMode,
    jpegQuality = newConfiguration.jpegQuality ?: savedConfiguration.jpegQuality,
    frameProcessor = newConfiguration.frameProcessor ?: savedConfiguration.frameProcessor,
    previewFpsRange = newConfiguration.previewFpsRange ?: savedConfiguration.previewFpsRange,
    sensorSensitivity = newConfiguration.sensorSensitivity ?: savedConfiguration.sensorSensitivity,
    pictureResolution = newConfiguration.pictureResolution ?: savedConfiguration.pictureResolution,
    previewResolution = newConfiguration.previewResolution ?: savedConfiguration.previewResolution
)
