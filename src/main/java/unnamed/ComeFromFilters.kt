/*
 * Classifies integer come-from codes as listed or direct, and holds a fixed list of payment types.
 */
package unnamed

object ComeFromFilters {
    val instance: ComeFromFilters get() = this

    private val comeFromCodes = arrayListOf(2, 3, 10, 11, 15, 16)

    fun isListedComeFrom(comeFrom: Int): Boolean {
        return comeFromCodes.contains(comeFrom)
    }

    /**
     * Only 0 is direct, and 0 is not among the listed codes, so no code passes both checks.
     */
    fun isDirectComeFrom(comeFrom: Int): Boolean {
        return comeFrom == 0
    }

    val defaultPaymentTypes = listOf(
            PaymentType.BUSINESS_CARD,
            PaymentType.ZALOG,
            PaymentType.NO_NDS_NON_CASH,
            PaymentType.NO_NDS_ZALOG
    )

    val paymentTypes = defaultPaymentTypes
}
