package unnamed

/** A city tariff's region as the admin screen lists it: the city's name and centre (RoutePoint). */
typealias Tariff = RoutePoint
