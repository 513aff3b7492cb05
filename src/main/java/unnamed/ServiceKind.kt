package unnamed

/** A kind of work offered at registration, with the service group it is registered in. */
enum class ServiceKind(val vehicleType: ServiceGroup) {
    TAXI(ServiceGroup.TAXI),
    GRUZ(ServiceGroup.GRUZ),
    TOW_TRUCK(ServiceGroup.TOW_TRUCK),
    BUS(ServiceGroup.BUS),
    MOKIK(ServiceGroup.TAXI),
    TUK_TUK(ServiceGroup.TAXI),
}
