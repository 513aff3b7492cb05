/*
 * Sorts photo slots in ascending order of their index.
 */
package unnamed

class ValueAscComparator : Comparator<PhotoSlot> {

    override fun compare(o1: PhotoSlot, o2: PhotoSlot) = compareValues(o1.index, o2.index)

}
