package unnamed

/**
 * Every setter returns the builder, so calls can be chained.
 */
abstract class MarkerBuilder2 {
    abstract fun setAnchor(x: Float, y: Float): MarkerBuilder2
    abstract fun setPosition(position: GeoPoint): MarkerBuilder2
    abstract fun setRotation(rotation: Float): MarkerBuilder2
    abstract fun setAlpha(alpha: Float): MarkerBuilder2
}
