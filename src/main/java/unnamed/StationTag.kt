package unnamed

/**
 * The tag of a partner gas station's marker: its name and place.
 */
class StationTag(val name: String, val location: GeoPoint)
