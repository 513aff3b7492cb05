/*
 * Builds CameraSettings by asking each selector in the configuration to pick from what the
 * capabilities support, and stops at the first bad pick. Preview size is resolved first because
 * the image-size selector is built from it, and image size is picked last. Every pick from a
 * supported set goes through the same two checks: a null result raises
 * ConfigurationSelectorException, and a value outside the set raises
 * UnsupportedParameterException. The two integer settings are checked against ranges instead, and
 * compression quality is optional.
 */
package unnamed

fun createSettings(cameraCapabilities: CameraCapabilities, cameraConfiguration: CameraConfiguration): CameraSettings {
    val supportedParameters = cameraCapabilities.getSupportedPreviewSizes()
    val previewSize = cameraConfiguration.getPreviewSize().invoke(supportedParameters)
        ?: throw ConfigurationSelectorException(PreviewSize::class.java, supportedParameters)

    if (!supportedParameters.contains(previewSize)) {
        throw UnsupportedParameterException(previewSize, PreviewSize::class.java, supportedParameters)
    }

    // Built here because it needs the chosen preview size; it is not invoked until the supported
    // image sizes are read below.
    val imageSizeSelector = createFilter(previewSize, cameraConfiguration.getBestImageSize())

    val supportedParameters2 = cameraCapabilities.getSupportedAggregations()
    val aggregation = cameraConfiguration.getAggregation().invoke(supportedParameters2)
        ?: throw ConfigurationSelectorException(Aggregation::class.java, supportedParameters2)

    if (!supportedParameters2.contains(aggregation)) {
        throw UnsupportedParameterException(aggregation, Aggregation::class.java, supportedParameters2)
    }

    val supportedParameters3 = cameraCapabilities.getSupportedFlashModes()
    val flashMode = cameraConfiguration.getFlashMode().invoke(supportedParameters3)
        ?: throw ConfigurationSelectorException(FlashMode::class.java, supportedParameters3)

    if (!supportedParameters3.contains(flashMode)) {
        throw UnsupportedParameterException(flashMode, FlashMode::class.java, supportedParameters3)
    }

    // Both values are picked from an inclusive range; with a range of 0..100, a resolved 120
    // throws UnsupportedParameterException.
    val sensorSensitivity = resolveInt(cameraConfiguration.getSensorSensitivity(), cameraCapabilities.getSensorSensitivityRange())
    val exposureLevel = resolveInt(cameraConfiguration.getExposureLevel(), cameraCapabilities.getExposureLevelRange())

    val supportedParameters4 = cameraCapabilities.getSupportedCameraFilters()
    val cameraFilter = cameraConfiguration.getCameraFilter().invoke(supportedParameters4)
        ?: throw ConfigurationSelectorException(CameraFilter::class.java, supportedParameters4)

    if (!supportedParameters4.contains(cameraFilter)) {
        throw UnsupportedParameterException(cameraFilter, CameraFilter::class.java, supportedParameters4)
    }

    val supportedParameters5 = cameraCapabilities.getSupportedAspectRatios()
    val aspectRatio = cameraConfiguration.getAspectRatio().invoke(supportedParameters5)
        ?: throw ConfigurationSelectorException(AspectRatio::class.java, supportedParameters5)

    if (!supportedParameters5.contains(aspectRatio)) {
        throw UnsupportedParameterException(aspectRatio, AspectRatio::class.java, supportedParameters5)
    }

    val supportedParameters6 = cameraCapabilities.getSupportedImageSizes()
    val imageSize = imageSizeSelector.invoke(supportedParameters6)
        ?: throw ConfigurationSelectorException(PreviewSize::class.java, supportedParameters6)

    if (!supportedParameters6.contains(imageSize)) {
        throw UnsupportedParameterException(imageSize, PreviewSize::class.java, supportedParameters6)
    }

    // Compression quality is the one value not checked against its supported set: it is null when
    // no selector is configured, otherwise whatever that selector returns.
    return CameraSettings(
        aggregation,
        flashMode,
        sensorSensitivity,
        exposureLevel,
        cameraFilter,
        aspectRatio,
        selectOrNull(cameraConfiguration.getCompressionQuality(), cameraCapabilities.getSupportedCompressionQualities()),
        previewSize,
        imageSize
    )
}

/**
 * A null from the resolver throws ConfigurationSelectorException, and a value outside the range
 * throws UnsupportedParameterException.
 */
private fun resolveInt(resolver: (IntRange) -> Int?, supportedParameters: IntRange): Int {
    val result = resolver(supportedParameters) ?: throw ConfigurationSelectorException("Jpeg quality", supportedParameters)
    if (!supportedParameters.contains(result)) {
        throw UnsupportedParameterException(result, Int::class.javaObjectType, supportedParameters)
    }
    return result
}

// Prefers sizes with the same aspect ratio that are not larger than the given size, else falls back to the original selector
private fun createFilter(aspectRatioFilter: PreviewSize, backupFilter: (Iterable<PreviewSize>) -> PreviewSize?): (Iterable<PreviewSize>) -> PreviewSize? {
    // backupFilter is used both inside the aspect-ratio selection and as the fallback. With a
    // preview area of 921,600, a candidate of area 2,073,600 fails the area test, while one of
    // exactly 921,600 passes.
    return AggregatorFactory.applyFirstNonNull(
        AggregatorFactory.selectFiltered((ConvertFunction.byAspectRatio(aspectRatioFilter.aspectRatio, backupFilter))) { it.area <= aspectRatioFilter.area },
        backupFilter
    )
}

/**
 * Returns null without reading the supported set when no selector is configured.
 */
private fun <T> selectOrNull(selector: ((Collection<T>) -> T?)?, supportedParameters: Set<T>): T? {
    return selector?.invoke(supportedParameters)
}
