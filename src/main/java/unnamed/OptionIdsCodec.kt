/*
 * Converts sets of option ids to and from a bit string whose last character stands for id 1.
 * decodeOptionIds first expands a compact zero-run form, and plain '0'/'1' text passes through
 * that step unchanged. encodeOptionIds emits only plain bits.
 */
package unnamed

object OptionIdsCodec {

    // The bit string is read from its last character: a '1' at position i marks option id i + 1
    fun decodeOptionIds(encoded: String?): Set<Int> {
        if (encoded.isNullOrEmpty()) {
            return emptySet()
        }
        val reversed = expandZeros(encoded).reversed()
        return reversed.indices
            .filter { reversed[it] == '1' }
            .map { it + 1 }
            .toSet()
    }

    fun encodeOptionIds(selectedOptionIds: Set<Int>): String {
        return if (selectedOptionIds.isNotEmpty()) {
            // Ids of zero or below are never written, and a set holding only such ids gives "".
            // For example, {2,3} gives maxId 3 and bits "011" built from id 1 upward, reversed to
            // "110". Decoding "110" gives {2,3} again.
            val maxId = (selectedOptionIds.maxOrNull() ?: 0).coerceAtLeast(0)
            val bits = buildString(maxId) {
                for (index in 0 until maxId) {
                    if ((index + 1) in selectedOptionIds) {
                        append('1')
                    } else {
                        append('0')
                    }
                }
            }
            bits.reversed()
        } else {
            ""
        }
    }

    // 'a', 'b' or 'c' announce a 1-, 2- or 3-digit count of zeros that replaces those digits
    fun expandZeros(input: String): String {
        // For example, "1b12": '1' is copied, 'b' sets cnt to 2, '1' is buffered, and '2'
        // completes "12" and appends twelve zeros. The result is "1" followed by twelve zeros.
        var result = ""
        var cnt = 0
        var tmp = ""
        input.forEach { c ->
            when (c) {
                'a' -> {
                    cnt = 1
                }
                'b' -> {
                    cnt = 2
                }
                'c' -> {
                    cnt = 3
                }
                else -> when(cnt) {
                    0 -> result += c
                    1 -> {
                        cnt--
                        tmp += c
                        // A count that does not parse as a number adds no zeros.
                        repeat(tmp.toIntOrNull() ?: 0) {
                            result += '0'
                        }
                        tmp = ""
                    }
                    else -> {
                        cnt--
                        tmp += c
                    }
                }
            }
        }
        return result
    }
}
