/*
 * Sorts parking zones in ascending natural order of their getName() value.
 */
package unnamed

class ItemValueComparator : Comparator<ParkingZone> {

    override fun compare(o1: ParkingZone, o2: ParkingZone) = compareValues(o1.getName(), o2.getName())

}
