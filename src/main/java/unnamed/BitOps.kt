/*
 * Sets, clears, tests or conditionally changes single bits of a Long using the mask 1L shl bit.
 * Kotlin takes the Long shift count modulo 64, so bit 64 acts as bit 0.
 */
package unnamed

object BitOps {
    val instance: BitOps get() = this

    /**
     * Applies each listed bit in order. With no bits given, num comes back unchanged.
     */
    fun setBits(num: Long, vararg bits: Int): Long {
        var result = num
        for (bit in bits) {
            result = setBit(result, bit)
        }
        return result
    }

    fun isBitSet(num: Long, bit: Int): Boolean {
        return num and (1L shl bit) != 0L
    }

    fun setBit(num: Long, bit: Int): Long {
        return num or (1L shl bit)
    }

    /**
     * For example, withBit(5, 0, false) clears bit 0 and gives 4.
     */
    fun withBit(num: Long, bit: Int, set: Boolean): Long {
        return if (set)
            setBit(num, bit)
        else
            clearBit(num, bit)
    }

    fun clearBit(num: Long, bit: Int): Long {
        return num and (1L shl bit).inv()
    }
}

/** Bit flags of the replies are read through this name too. */
typealias BitUtils = BitOps
