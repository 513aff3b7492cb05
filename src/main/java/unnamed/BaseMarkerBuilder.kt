/*
 * Each setter returns the builder, so anchor, position, rotation and alpha calls can be chained.
 */
package unnamed

abstract class BaseMarkerBuilder {
    abstract fun setAnchor(x: Float, y: Float): BaseMarkerBuilder
    abstract fun setPosition(position: GeoPoint): BaseMarkerBuilder
    abstract fun setRotation(rotation: Float): BaseMarkerBuilder
    abstract fun setAlpha(alpha: Float): BaseMarkerBuilder
}
