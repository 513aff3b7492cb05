/*
 * Immutable float point whose equality uses Float.compareTo, so NaN equals NaN and 0.0 differs
 * from -0.0, consistent with its hash.
 */
package unnamed

class CameraPoint(val x: Float, val y: Float) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CameraPoint) return false
        return x.compareTo(other.x) == 0 && y.compareTo(other.y) == 0
    }

    override fun hashCode(): Int {
        var result = x.hashCode()
        result = 31 * result + y.hashCode()
        return result
    }

    override fun toString(): String {
        return "PointF(x=$x, y=$y)"
    }

}
