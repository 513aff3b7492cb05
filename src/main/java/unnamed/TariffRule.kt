/*
 * A district tariff with extra conditions; matches tests an order's card, etto, time, immediacy,
 * day and options against them.
 */
package unnamed

class TariffRule(
    val name: String,
    val timeFrom: Int,
    val timeTo: Int,
    val weight: Int,
    val onNow: Int,
    val days: List<Int>,
    val zone: List<GeoPoint>,
    val cardIds: List<String>,
    val etto: Int,
    val options: Set<Int>,
    taId: Int, idDb: Int, comeFrom: Int,
    minFinalPrice: Int, supply: Double, priceKm: Double,
    priceMin: Double, waitingTariff: WaitingTariff,
    includeKm: Double, includeMin: Double
) : DistrictTariff(taId, idDb, comeFrom, minFinalPrice, supply, priceKm, priceMin, waitingTariff,
    includeKm, includeMin
) {

    fun matches(orderParams: OrderParams): Boolean {
        // An empty card list accepts any order. A lone "0" entry accepts orders without a card.
        // Otherwise the order's card must be in the list.
        if (cardIds.isNotEmpty() && !(cardIds.size == 1 &&
                        cardIds.firstOrNull() == "0" &&
                        orderParams.cardId.isNullOrEmpty()) &&
            (orderParams.cardId.isNullOrEmpty() ||
                    !cardIds.contains(orderParams.cardId))) return false
        if (etto > 0 && orderParams.etto < etto) return false
        // The bounds are inclusive: with timeFrom 600 and timeTo 1200, a time of 1200 passes.
        if (timeFrom > orderParams.time || orderParams.time > timeTo) return false
        // onNow 0 accepts any order, 1 only immediate ones and 2 only non-immediate ones; other
        // values reject all.
        if (onNow != 0 && (!(onNow == 1 && orderParams.onNow) &&
                    !(onNow == 2 && !orderParams.onNow))
        ) return false
        if (!days.contains(orderParams.dayOfWeek)) return false
        if (options.isNotEmpty() && orderParams.optionsIds.none {it in options}) return false
        return true
    }

    override fun toString(): String {
        return "z $name w=$weight tm=$timeFrom-$timeTo ${super.toString()}"
    }
}
