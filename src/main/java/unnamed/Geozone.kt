package unnamed

/**
 * A zone the driver drew and saved (AppDatabase.GeozoneDao); at most one is the home zone.
 */
class Geozone(val id: Int, val name: String, val points: List<GeoPoint>, val isHome: Boolean)

typealias RoutePoints = Geozone
