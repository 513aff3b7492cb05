package unnamed

/**
 * A kind of paid parking a driver can add to an order ("parking_types"). No equals override, so
 * two records compare by reference.
 */
class ParkingType(val id: Int, val city: Int, val name: String)
