package unnamed

/**
 * The tag of a free driver's marker on the drivers map.
 */
class DriverMarkerTag(val driver: LocationState)
