package unnamed

/** A city of the service with its centre, from the pult settings' "cities". */
class City(val city: Int, val name: String, val point: GeoPoint?)
