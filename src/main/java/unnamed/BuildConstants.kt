package unnamed

/**
 * Values fixed at build time: the version shown and compared with the server's app_v_min/app_v_cur
 * and with update APKs, and the services (wcity names, lowercase) this build signs in to.
 */
object BuildConstants {
    const val VERSION_CODE: Int = 243
    const val BUILD_NUMBER: String = "243"
    const val versionCode: Int = VERSION_CODE
    const val version: String = BUILD_NUMBER
    const val buildId: String = BUILD_NUMBER

    /** This build is the SELTETIA variant (see AppVariant): its own services, not LUULUU's or CITYMOBIL's. */
    @JvmField
    val ALLOWED_WCITY: Set<String> = setOf(
        ServiceType.TAXI, ServiceType.TAXI_KZ, ServiceType.TAXI_TJ, ServiceType.TAXI_BY, ServiceType.TAXI_KG,
        ServiceType.TAXI_TR, ServiceType.TAXI_AM, ServiceType.TAXI_TH, ServiceType.GRUZ, ServiceType.GRUZ_BY,
        ServiceType.GRUZ_KZ, ServiceType.GRUZ_TH, ServiceType.TOW_TRUCK
    ).map { it.id.lowercase() }.toSet()
}

object Constants {
    @JvmField
    val ALLOWED_WCITY: Set<String> = BuildConstants.ALLOWED_WCITY
}
