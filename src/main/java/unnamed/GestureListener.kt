package unnamed

/**
 * Told of the map's touch gestures by PlatformMapView's TouchGestureHandler.
 */
interface GestureListener
