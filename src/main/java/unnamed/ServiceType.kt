/*
 * Names each service with its country and service group, and the vehicle type follows from the
 * group. The companion's lookups by name fall back to a default the caller gives, and fromWcity
 * uses UNKNOWN as that default.
 */
package unnamed

/**
 * The service (app type) a driver works for. The server names it in "wcity" by the constant's
 * name, which is stored as APP_TYPE.
 */
enum class ServiceType(
    @get:JvmName("countryValue") val country: CountryCode,
    val group: ServiceGroup
) {
    TAXI(CountryCode.RU, ServiceGroup.TAXI),
    TAXI_KZ(CountryCode.KZ, ServiceGroup.TAXI),
    TAXI_TJ(CountryCode.TJ, ServiceGroup.TAXI),
    TAXI_BY(CountryCode.BY, ServiceGroup.TAXI),
    TAXI_KG(CountryCode.KG, ServiceGroup.TAXI),
    TAXI_TR(CountryCode.TR, ServiceGroup.TAXI),
    TAXI_AM(CountryCode.AM, ServiceGroup.TAXI),
    TAXI_TH(CountryCode.TH, ServiceGroup.TAXI),
    GRUZ(CountryCode.RU, ServiceGroup.GRUZ),
    GRUZ_BY(CountryCode.BY, ServiceGroup.GRUZ),
    GRUZ_KZ(CountryCode.KZ, ServiceGroup.GRUZ),
    GRUZ_TH(CountryCode.TH, ServiceGroup.GRUZ),
    TOW_TRUCK(CountryCode.RU, ServiceGroup.TOW_TRUCK),
    TAXI_LULU(CountryCode.RU, ServiceGroup.TAXI),
    GRUZ_LULU(CountryCode.RU, ServiceGroup.GRUZ),
    TAXI_LULU_KZ(CountryCode.KZ, ServiceGroup.TAXI),
    GRUZ_LULU_KZ(CountryCode.KZ, ServiceGroup.GRUZ),
    TAXI_CTMB(CountryCode.RU, ServiceGroup.TAXI),
    GRUZ_CTMB(CountryCode.RU, ServiceGroup.GRUZ),
    TAXI_CTMB_AM(CountryCode.AM, ServiceGroup.TAXI),
    TAXI_CTMB_BY(CountryCode.BY, ServiceGroup.TAXI),
    TAXI_CTMB_KZ(CountryCode.KZ, ServiceGroup.TAXI),
    /**
     * The fallback of fromWcity; with its UNKNOWN group it gives VehicleType.TAXI.
     */
    UNKNOWN(CountryCode.RU, ServiceGroup.UNKNOWN);

    /** The name the server uses in "wcity". */
    val id: String get() = name
    val serviceGroup: ServiceGroup get() = group
    val type: ServiceGroup get() = group
    val vehicleType: VehicleType
        /**
         * The GRUZ and TOW_TRUCK groups give TRUCK, and every other group, UNKNOWN included, gives
         * TAXI; for example, GRUZ_LULU_KZ gives TRUCK and TAXI_CTMB_AM gives TAXI.
         */
        @JvmName("vehicleTypeValue") get() = if (group == ServiceGroup.GRUZ || group == ServiceGroup.TOW_TRUCK) VehicleType.TRUCK else VehicleType.TAXI

    /**
     * This function can coexist with the country property only because the property's getter is
     * renamed countryValue on the JVM.
     */
    fun getCountry(): CountryCode = country
    fun vehicleType(): VehicleType = vehicleType

    companion object {
        /** Case-insensitive; an unknown or empty name gives [def]. */
        @JvmStatic
        fun fromName(name: String?, def: ServiceType): ServiceType =
            values().firstOrNull { it.name.equals(name, ignoreCase = true) } ?: def

        @JvmStatic
        fun fromString(name: String?, def: ServiceType): ServiceType = fromName(name, def)

        @JvmStatic
        fun fromWcity(wcity: String?): ServiceType = fromName(wcity, UNKNOWN)
    }
}

typealias AppType = ServiceType
