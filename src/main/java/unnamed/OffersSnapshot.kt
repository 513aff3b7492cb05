/*
 * Holds two lists of paid shift models: the ones offered and the ones bought.
 */
package unnamed

class OffersSnapshot(
    val offers: List<PaidShiftModel>,
    val bought: List<PaidShiftModel>
)
