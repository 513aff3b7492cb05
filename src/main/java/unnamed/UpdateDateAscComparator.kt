/*
 * Sorts order models oldest first by their date's time value.
 */
package unnamed

class UpdateDateAscComparator : Comparator<OrderModel> {

    override fun compare(o1: OrderModel, o2: OrderModel) = compareValues(o1.date.time, o2.date.time)

}
