/*
 * Holds one price calculation as read-only values: prices, discounts, flags, an optional tariff
 * and optional hash and token.
 */
package unnamed

class PriceQuote(val hash: String?, val price: Int, val promoDiscountPrice: Int, val driverPrice: String?, val isDriverPrice: Boolean, val discountProcUsed: Int, val procAIn: Double, val isMinimalka: Boolean, val kJam: String?, val isTaximeterUsed: Boolean, val taxoTariffs: TaxoTariff?, val priceToken: String?)
