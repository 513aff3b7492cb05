package unnamed

/**
 * Countries the services work in; [code] is the ISO 3166 alpha-2 code.
 */
enum class CountryCode(val code: String) {
    RU("RU"), BY("BY"), KZ("KZ"), KG("KG"), TJ("TJ"), UZ("UZ"), TH("TH"), TR("TR"), AM("AM"), AZ("AZ"),
    NG("NG"), AO("AO"), CY("CY");

    companion object {
        /** Case-insensitive; an unknown code gives null. */
        @JvmStatic
        fun fromCode(code: String): CountryCode? = values().firstOrNull { it.code.equals(code, ignoreCase = true) }
    }
}

typealias Country = CountryCode
