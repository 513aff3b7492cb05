/*
 * Immutable width and height with value equality, a ratio guarded against zero sides, and a
 * rotation that swaps the sides.
 */
package unnamed

class Resolution(
    @JvmField val width: Int,
    @JvmField val height: Int
) : Dimensions {
    /**
     * 1920x1080 gives about 1.778; 0x1080 or 1920x0 gives NaN instead of 0 or infinity.
     */
    fun getAspectRatio(): Float = when {
        width == 0 -> Float.NaN
        height == 0 -> Float.NaN
        else -> width.toFloat() / height.toFloat()
    }

    fun rotate(): Resolution {
        return Resolution(height, width)
    }

    val area get() = width * height

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else {
            other is Resolution && (width == other.width && height == other.height)
        }
    }

    override fun hashCode(): Int {
        // Matches equals: 1920x1080 gives 60600, while its rotation gives 35400.
        return width * 31 + height
    }

    override fun toString() = "Resolution(width=$width, height=$height)"
}
