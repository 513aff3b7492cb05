/*
 * Sorts parking schedule entries in ascending order of their getTimeFrom() value.
 */
package unnamed

class RuleValueComparator : Comparator<ParkingZone.ScheduleEntry> {

    override fun compare(o1: ParkingZone.ScheduleEntry, o2: ParkingZone.ScheduleEntry) = compareValues(o1.getTimeFrom(), o2.getTimeFrom())

}
