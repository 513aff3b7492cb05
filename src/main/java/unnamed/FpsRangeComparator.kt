/*
 * Orders CameraFilter ranges by their max value, falling back to min on ties. For example, (15,
 * 30) sorts before (30, 30). The private constructor leaves the shared instance as the only one.
 */
package unnamed

class FpsRangeComparator private constructor() : Comparator<CameraFilter> {
    companion object {
        val instance = FpsRangeComparator()
    }

    override fun compare(fpsRange1: CameraFilter, fpsRange2: CameraFilter) =
        fpsRange1.max().compareTo(fpsRange2.max())
            .takeIf { it != 0}
            ?: fpsRange1.min().compareTo(fpsRange2.min())
}
