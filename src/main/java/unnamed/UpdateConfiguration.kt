/*
 * Optional selector functions. Most pick one value from the offered options or range; for example,
 * jpegQuality receives an IntRange and returns a quality. frameProcessor only consumes CameraEvent
 * values. Null means no selector was given. Most properties override Aggregators; jpegQuality and
 * antiBandingMode exist only here.
 */
package unnamed

data class UpdateConfiguration(
    override val flashMode: ((Iterable<FlashMode2>) -> FlashMode2)? = null,
    override val focusMode: ((Iterable<FlashMode>) -> FlashMode)? = null,
    val jpegQuality: ((IntRange) -> Int)? = null,
    override val exposureCompensation: ((IntRange) -> Int)? = null,
    override val frameProcessor: ((CameraEvent) -> Unit)? = null,
    override val previewFpsRange: ((Iterable<CameraFilter>) -> CameraFilter)? = null,
    val antiBandingMode: ((Iterable<AspectRatio>) -> AspectRatio)? = null,
    override val sensorSensitivity: ((Iterable<Int>) -> Int)? = null,



    override val previewResolution: ((Iterable<Resolution>) -> Resolution)? = null,
    override val pictureResolution: ((Iterable<Resolution>) -> Resolution)? = null

) : Aggregators {
    companion object

}
