package unnamed

/** The brand a service is run under: the app variant whose drivers it registers. */
typealias ServiceProvider = AppVariant.Variant

/** CTMB services are CityMobil's, LULU services LuuLuu's, the others Seltetia's. */
val ServiceType.provider: ServiceProvider
    get() = when {
        name.contains("_CTMB") -> ServiceProvider.CITYMOBIL
        name.contains("_LULU") -> ServiceProvider.LUULUU
        else -> ServiceProvider.SELTETIA
    }

/** The country whose document rules validate this service's registration fields. */
fun ServiceType.validationSet(): CountryCode = country
