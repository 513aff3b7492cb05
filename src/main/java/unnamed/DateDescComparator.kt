/*
 * Sorts taxi orders newest first by their date_add_local time value.
 */
package unnamed

internal class DateDescComparator : Comparator<TaxiOrder> {

    override fun compare(o1: TaxiOrder, o2: TaxiOrder) = compareValues(o2.date_add_local.time, o1.date_add_local.time)

}
