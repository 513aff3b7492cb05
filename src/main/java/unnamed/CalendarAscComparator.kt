package unnamed

class CalendarAscComparator : Comparator<CalendarEvent> {

    /**
     * Earliest event date first.
     */
    override fun compare(o1: CalendarEvent, o2: CalendarEvent) = compareValues(o1.date.timeInMillis, o2.date.timeInMillis)

}
