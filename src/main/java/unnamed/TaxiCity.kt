/*
 * Maps city ids to map coordinates and resolves a starting location for the driver. Each constant
 * pairs an id with a GeoPoint, and Moscow also lists sub-city ids that count as the same city.
 * resolveLocation tries three sources in order. First it uses the city center from PultSettings
 * for the driver's city id. Next it looks for a constant whose id or sub-city set matches the
 * driver's city. Last it returns a caller default, which falls back to a country-level point from
 * currentCountryLocation.
 */
package unnamed

enum class TaxiCity constructor(
    val id: String,
    val location: GeoPoint,
    private val subcities_ids: MutableSet<String>? = null // id всех подгородов
) {

    TAXI_SPB("0", GeoPoint(59.950025, 30.316385)),
    /**
     * Only this constant has sub-city ids; for every other constant the set is null, and matching
     * relies on the id alone.
     */
    TAXI_MSK("3", GeoPoint(55.755446, 37.622895), hashSetOf(
        "72", "73", "74", "75", "76", "77", "78", "79", "80", "81", "82", "83", "84", "85", "86", "87", "88", "89", "90", "91", "92")
    ),
    TAXI_TVER("52", GeoPoint(56.850436, 35.930065)),
    TAXI_OMSK("56", GeoPoint(54.989169, 73.368475)),
    TAXI_ULYANOVSK("57", GeoPoint(54.318162, 48.394261)),
    TAXI_KALININGRAD("59", GeoPoint(54.710345, 20.510426)),
    TAXI_SOSNOVY_BOR("55", GeoPoint(59.904242, 29.092136)),
    TAXI_NIZNEKAMS("61", GeoPoint(55.614090, 51.843048)),
    TAXI_AZNAKAEVO("62", GeoPoint(54.858532, 53.072354)),
    TAXI_NURLAT("63", GeoPoint(54.425391, 50.806817)),
    TAXI_KAZAN("64", GeoPoint(55.799393, 49.105809)),
    TAXI_CHISTOPOL("68", GeoPoint(55.375511, 50.637512)),
    TAXI_DZERZHINSK("71", GeoPoint(56.238440, 43.461260)),
    TAXI_PENZA("142", GeoPoint(53.198160, 45.021167)),
    TAXI_RAZAN("147", GeoPoint(54.614643, 39.718567)),
    TAXI_PALLASOVKA("178", GeoPoint(50.049236, 46.884211)),
    TAXI_FROLOVO("179", GeoPoint(49.764815, 43.654212)),
    TAXI_KOTOVO("180", GeoPoint(50.320669, 44.799032)),
    TAXI_AKHTUBINSK("181", GeoPoint(48.288887, 46.172133)),
    TAXI_KOTELNIKOVO("182", GeoPoint(47.636290, 43.139380)),
    TAXI_MIKHAILOVKA("183", GeoPoint(50.068884, 43.234630)),
    TAXI_ZHIRNOVSK("184", GeoPoint(50.979453, 44.776310)),
    TAXI_KHARABALI("185", GeoPoint(47.409820, 47.250398)),
    TAXI_NOVOANNINSKY("186", GeoPoint(50.526729, 42.671663)),

    /**
     * These entries reuse the location of a taxi constant declared above them, which must come
     * earlier so that the reference can resolve.
     */
    GRUZ_SPB("1", TAXI_SPB.location),
    GRUZ_MSK("29", TAXI_MSK.location),
    GRUZ_ULYANOVSK("49", TAXI_ULYANOVSK.location),

    GRUZ_INZA("109", GeoPoint(53.855200, 46.364521)),
    GRUZ_BARYZH("110", GeoPoint(53.654212, 47.105422)),
    GRUZ_NOVOULYANOVSK("111", GeoPoint(54.147742, 48.386329)),
    GRUZ_PENZA("151", GeoPoint(53.198160, 45.021167)),

    GRUZ_OMSK("18", GeoPoint(54.987484, 73.366162)),
    GRUZ_OMSK2("318", GeoPoint(54.987484, 73.366162)),
    GRUZ_SAMARA("6", GeoPoint(53.203571, 50.159571)),
    GRUZ_NOVOSIBIRSK("17", GeoPoint(55.034115, 82.924327)),

    EVC_SPB("243", TAXI_SPB.location),
    EVC_MSK("244", TAXI_MSK.location),

    TAXI_ASTANA("40", GeoPoint(51.161616, 71.445949)),
    TAXI_BANGKOK("60", GeoPoint(13.754871, 100.498693)),
    TAXI_MINSK("100", GeoPoint(53.895053, 27.560111)),
    TAXI_BREST("105", GeoPoint(52.092739, 23.693078)),
    TAXI_GRODNO("107", GeoPoint(53.676970, 23.823507)),
    TAXI_GOMEL("309", GeoPoint(52.424160, 31.014281));

    /**
     * Returns null for every constant except TAXI_MSK.
     */
    fun getSubcitiesIds(): MutableSet<String>? {
        return this.subcities_ids
    }

    companion object {
        /**
         * When the caller omits default, currentCountryLocation runs on every call, even when an
         * earlier step returns first.
         */
        fun resolveLocation(default: GeoPoint? = currentCountryLocation()): GeoPoint? {
            val cityId = AccountManager.getDriverCityId()

            // A center configured in settings for the city id takes priority over the hard-coded
            // table.
            val tariffCityLocation = PultSettings.getCityCenter(cityId)
            if (tariffCityLocation != null) {
                return tariffCityLocation
            }

            val driverCity = AccountManager.getDriverCity()
            // firstOrNull takes the first declared match: a driver city of "1" resolves to
            // GRUZ_SPB, and "75" matches TAXI_MSK through its sub-city set.
            val driverCityLocation = values().firstOrNull {
                // The == true check treats a null sub-city set as no match.
                it.id == driverCity || it.subcities_ids?.contains(driverCity) == true
            }?.location
            if (driverCityLocation != null) {
                return driverCityLocation
            }

            return default
        }

        fun currentCountryLocation(): GeoPoint? {
            val appType = AccountManager.getAppType()
            // For UNKNOWN the method returns null before getCountry is consulted.
            if (appType == AppType.UNKNOWN) {
                return null
            }
            // The when has no else branch, so it must cover every CountryCode value, and adding a
            // country code stops compilation until a branch is added.
            return when (appType.getCountry()) {
                // Countries that have a constant reuse its location, and the others use inline
                // coordinates.
                CountryCode.RU -> TAXI_SPB.location
                CountryCode.BY -> TAXI_MINSK.location
                CountryCode.TH -> TAXI_BANGKOK.location
                CountryCode.KZ -> TAXI_ASTANA.location
                CountryCode.KG -> GeoPoint(42.858366, 74.568341)
                CountryCode.TJ -> GeoPoint(38.559764, 68.773547)
                CountryCode.UZ -> GeoPoint(41.301625, 69.241856)
                CountryCode.TR -> GeoPoint(41.007977, 28.974029)
                CountryCode.NG -> GeoPoint(9.071163, 7.397723)
                CountryCode.AO -> GeoPoint(-8.825536, 13.226938)
                CountryCode.AM -> GeoPoint(40.185407, 44.515030)
                CountryCode.AZ -> GeoPoint(40.409554, 49.860513)
                CountryCode.CY -> GeoPoint(35.159523, 33.357433)
            }
        }
    }
}
