package unnamed

/**
 * The kind of work a service does; every [ServiceType] belongs to one group.
 */
enum class ServiceGroup {
    TAXI, GRUZ, TOW_TRUCK, BUS, COURIER, UNKNOWN
}
