package unnamed

open class TaxiTariff2(val taId: Int, val idDb: Int, val comeFrom: Int, minFinalPrice: Int, min: Double, pk: Double, pm: Double, wt: WaitingTariff, ink: Double, ink_min: Double)
    : TaxiTariff(minFinalPrice, min, pk, pm, wt, ink, ink_min
) {
    /**
     * Equal only when both ids, comeFrom and every price field, including the waiting tariff,
     * match.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null || other !is TaxiTariff2) return false
        with(other) {
            return taId == this@TaxiTariff2.taId && idDb == this@TaxiTariff2.idDb && supply == this@TaxiTariff2.supply && minFinalPrice == this@TaxiTariff2.minFinalPrice && priceKm == this@TaxiTariff2.priceKm
                    && priceMin == this@TaxiTariff2.priceMin && waitingTariff == this@TaxiTariff2.waitingTariff
                    && includeKm == this@TaxiTariff2.includeKm && includeMin == this@TaxiTariff2.includeMin && comeFrom == this@TaxiTariff2.comeFrom
        }
    }

    override fun toString(): String {
        // The min label prints supply, and the waiting fields print null when waitingTariff is
        // null.
        return "ta_id=$taId id_db=$idDb min=$supply ml=$minFinalPrice pk=$priceKm pm=$priceMin ink_km=$includeKm ink_min=$includeMin free_wm=${waitingTariff?.freeMinutesFor(WaitingTariff.FreeMinutesType.DEFAULT)} pwm=${waitingTariff?.minutePrice}"
    }
}
