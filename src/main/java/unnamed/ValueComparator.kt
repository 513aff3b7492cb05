/*
 * Orders FilterItems by value through compareValues, which puts nulls first.
 */
package unnamed

internal class ValueComparator : java.util.Comparator<FilterItem> {
    override fun compare(first: FilterItem, second: FilterItem): Int {
        return compareValues(first.value, second.value)
    }
}
