/*
 * Sorts rating records newest first by their date's millisecond value.
 */
package unnamed

class CalendarDescComparator : Comparator<RatingRecord> {

    override fun compare(o1: RatingRecord, o2: RatingRecord) = compareValues(o2.date.timeInMillis, o1.date.timeInMillis)

}
