package unnamed

/**
 * Pairs the returned map entries with the status held by StatusBase.
 */
class MapsResponse(
    val maps: List<MapEntry>,
    status: Int): StatusBase(status)
