package unnamed

/** A zone the driver drew and saved (AppDatabase.GeozoneDao); at most one is the home zone. */
typealias Geozone = RoutePoints
