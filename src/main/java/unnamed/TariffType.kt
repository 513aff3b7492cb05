/*
 * Maps a work-flags value and an address count to one of four tariff kinds.
 */
package unnamed

enum class TariffType {
    NONE,
    B2,
    B2_BY_A,
    SPEC_TARIFF;

    companion object {
        fun resolve(t_work: Long, cnt_addresses: Int): TariffType
                = if (BitOps.instance.isBitSet(t_work, 0)) {
            if (BitOps.instance.isBitSet(t_work, 1)) {
                SPEC_TARIFF
            } else if (!BitOps.instance.isBitSet(t_work, 2) && cnt_addresses != 1) {
                // Reached when isBitSet reports position 0 but neither 1 nor 2 and cnt_addresses
                // is not 1, including 0; position 2 or a count of exactly 1 gives B2_BY_A.
                B2
            } else {
                B2_BY_A
            }
        } else {
            NONE
        }

        fun of(t_work: Long, cnt_addresses: Int): TariffType = resolve(t_work, cnt_addresses)
    }
}

/** The taximeter type of an order is named so as well. */
typealias TaxoType = TariffType
