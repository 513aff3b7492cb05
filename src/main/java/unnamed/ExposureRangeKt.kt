/*
 * Exposes FunctionUtils.findEqualTo for one exposure as an IntRange-to-Int? function.
 */
package unnamed

fun exposureRangeMapper(exposure: Int): (IntRange) -> Int? {
    return FunctionUtils.findEqualTo(exposure)
}
