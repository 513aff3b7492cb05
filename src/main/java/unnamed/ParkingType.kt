package unnamed

/** A kind of paid parking a driver can add to an order ("parking_types"). */
class ParkingType(val id: Int, val city: Int, val name: String)

typealias ParkingType2 = ParkingType
