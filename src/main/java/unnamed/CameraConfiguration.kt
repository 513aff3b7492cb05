/*
 * Holds one selector function per camera parameter, each of which takes the values the device
 * offers and returns the one to use. Defaults come from helper aggregators, and focus and
 * anti-banding chain four selectors through applyFirstNonNull. frameProcessor and
 * sensorSensitivity default to null. The class itself only stores these functions and implements
 * Aggregators.
 */
package unnamed

import kotlin.jvm.JvmStatic

data class CameraConfiguration(
    override val flashMode: (Iterable<FlashMode>) -> FlashMode = maxAggregator(),
    override val focusMode: (Iterable<FocusMode>) -> FocusMode = applyFirstNonNull(
        getFirstSorter(),
        getSecondSorter(),
        getThirdSorter(),
        getFourthSorter()
    ),
    val jpegQuality: (IntRange) -> Int = IntRanges.clampTo(90),
    override val exposureCompensation: (IntRange) -> Int = exposureRangeMapper(0),
    override val frameProcessor: ((Frame) -> Unit)? = null,
    override val previewFpsRange: (Iterable<FpsRange>) -> FpsRange = pickBest(),
    val antiBandingMode: (Iterable<AntiBandingMode>) -> AntiBandingMode = applyFirstNonNull(
        AspectRatioSelectors.first(),
        AspectRatioSelectors.second(),
        AspectRatioSelectors.third(),
        AspectRatioSelectors.fourth()
    ),
    override val sensorSensitivity: ((Iterable<Int>) -> Int)? = null,
    override val pictureResolution: (Iterable<Resolution>) -> Resolution = maxScoreSelector(),
    override val previewResolution: (Iterable<Resolution>) -> Resolution = maxScoreSelector()
) : Aggregators {

    companion object {

        /**
         * JvmStatic lets Java call CameraConfiguration.createDefault() without going through
         * Companion; it returns an instance with every default.
         */
        @JvmStatic
        fun createDefault() = CameraConfiguration()
    }

}
