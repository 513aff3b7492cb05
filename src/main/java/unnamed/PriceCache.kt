/*
 * Holds price quotes keyed by typeAutoId, together with their calculation timestamp. Putting a
 * quote for an existing id replaces the earlier one.
 */
package unnamed

import java.util.HashMap

class PriceCache(val calculatedTimestamp: Long) {

    private val carPrices: MutableMap<Int, PriceQuote> = HashMap()
    var lastIndex = 0
    var pendingCount = 0
    var retryCount = 0

    fun putCarPrice(typeAutoId: Int, carPrice: PriceQuote) {
        carPrices[typeAutoId] = carPrice
    }

    fun getCarPrice(typeAutoId: Int): PriceQuote? {
        return carPrices[typeAutoId]
    }
}
