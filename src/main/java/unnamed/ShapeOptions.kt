package unnamed

/**
 * The settings of a shape drawn on the map.
 */
abstract class ShapeOptions {
    abstract fun setPoints(points: List<GeoPoint>)
    abstract fun setStrokeColor(color: Int)
    abstract fun setFillColor(color: Int)
    abstract fun setStrokeWidth(size: Float)
    abstract fun setZIndex(size: Float)
}
