package unnamed

/** A kind of paid parking a driver can add to an order ("parking_types"), as the parser names [CityRecord]. */
typealias ParkingType = CityRecord
