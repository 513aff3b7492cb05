/*
 * Extends a TaxiTariff with three integers, taId, idDb and comeFrom, and gives it value equality
 * and a one-line text form over those and the inherited tariff values.
 */
package unnamed

open class DistrictTariff(val taId: Int, val idDb: Int, val comeFrom: Int, minFinalPrice: Int, min: Double, pk: Double, pm: Double, wt: WaitingTariff, ink: Double, ink_min: Double)
    : TaxiTariff(minFinalPrice, min, pk, pm, wt, ink, ink_min
) {
    override fun equals(other: Any?): Boolean {
        // The is check admits subclasses, so a subclass instance with the same values compares
        // equal.
        if (other == null || other !is DistrictTariff) return false
        with(other) {
            return taId == this@DistrictTariff.taId && idDb == this@DistrictTariff.idDb && supply == this@DistrictTariff.supply && minFinalPrice == this@DistrictTariff.minFinalPrice && priceKm == this@DistrictTariff.priceKm
                    && priceMin == this@DistrictTariff.priceMin && waitingTariff == this@DistrictTariff.waitingTariff
                    && includeKm == this@DistrictTariff.includeKm && includeMin == this@DistrictTariff.includeMin && comeFrom == this@DistrictTariff.comeFrom
        }
    }

    override fun toString(): String {
        // When waitingTariff is null, free_wm and pwm print as null instead of failing.
        return "ta_id=$taId id_db=$idDb min=$supply ml=$minFinalPrice pk=$priceKm pm=$priceMin ink_km=$includeKm ink_min=$includeMin free_wm=${waitingTariff?.freeMinutesFor(WaitingTariff.FreeMinutesType.DEFAULT)} pwm=${waitingTariff?.minutePrice}"
    }
}
