/*
 * Currency record with snake_case fields; pricePrecision exposes price_precision under a camelCase
 * name.
 */
package unnamed

data class CurrencyModel(
    val id: Int,
    val icon: String,
    val iso_name: String,
    val iso_code: String,
    val name: String,
    val owner_country_code: String,
    val price_precision: Int,
) {
    val pricePrecision: Int get() = price_precision
}
