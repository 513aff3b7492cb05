/*
 * Immutable description of one camera (id, lens position, orientation, mirroring) that is compared
 * and hashed by value.
 */
package unnamed

class CameraCharacteristics2(
    /** System-specific ID. */
    val cameraId: Int,
    /** Position of the camera. */
    val lensPosition: LensPosition,
    /** Orientation of the camera. */
    val cameraOrientation: FrameFormat,
    /** True if camera's output is mirrored. */
    val isMirrored: Boolean
) {
    /**
     * Another CameraCharacteristics2 is equal when all four fields match; null and other types
     * give false before the identity check runs.
     */
    override fun equals(other: Any?): Boolean = when {
        other !is CameraCharacteristics2 -> false
        other === this -> true
        else -> cameraId == other.cameraId
                && lensPosition == other.lensPosition
                && cameraOrientation == other.cameraOrientation
                && isMirrored == other.isMirrored
    }

    /**
     * Folds the four fields with multiplier 31, the same fields equals compares; mirrored adds 1,
     * otherwise 0.
     */
    override fun hashCode(): Int {
        var result = cameraId
        result = 31 * result + lensPosition.hashCode()
        result = 31 * result + cameraOrientation.hashCode()
        result = 31 * result + (if (isMirrored) 1 else 0)
        return result
    }

    /**
     * Prints as Characteristics(...) listing all four fields.
     */
    override fun toString(): String {
        return "Characteristics(" +
                "cameraId=$cameraId, " +
                "lensPosition=$lensPosition, " +
                "cameraOrientation=$cameraOrientation, " +
                "isMirrored=$isMirrored)"
    }
}
