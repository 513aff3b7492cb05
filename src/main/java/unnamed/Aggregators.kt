/*
 * Supplies function values: most fold an Iterable or an IntRange into one value of the element
 * type, and one consumes camera events.
 */
package unnamed

interface Aggregators {

    fun integerAggregator(): (Iterable<Int>) -> Int

    fun resolutionAggregator(): (Iterable<Resolution>) -> Resolution

    fun rangeAggregator(): (IntRange) -> Int

    fun cameraFilterAggregator(): (Iterable<CameraFilter>) -> CameraFilter

    fun resolutionAggregator2(): (Iterable<Resolution>) -> Resolution

    fun flashModeAggregator(): (Iterable<FlashMode>) -> FlashMode

    fun cameraEventHandler(): (CameraEvent) -> Unit

    fun flashModeAggregator2(): (Iterable<FlashMode2>) -> FlashMode2
}
