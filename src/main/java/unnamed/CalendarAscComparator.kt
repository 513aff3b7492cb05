/*
 * Sorts chat items oldest first by their date's millisecond value.
 */
package unnamed

class CalendarAscComparator : Comparator<ChatItem> {

    override fun compare(o1: ChatItem, o2: ChatItem) = compareValues(o1.date.timeInMillis, o2.date.timeInMillis)

}
