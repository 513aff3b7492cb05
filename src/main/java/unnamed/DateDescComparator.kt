package unnamed

internal class DateDescComparator : Comparator<TaxiOrder> {

    /**
     * Newest dateAdded first.
     */
    override fun compare(o1: TaxiOrder, o2: TaxiOrder) = compareValues(o2.dateAdded.time, o1.dateAdded.time)

}
