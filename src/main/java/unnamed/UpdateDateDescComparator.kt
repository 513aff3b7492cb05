/*
 * Sorts order models newest first by their date's time value.
 */
package unnamed

class UpdateDateDescComparator : Comparator<OrderModel> {

    override fun compare(o1: OrderModel, o2: OrderModel) = compareValues(o2.date.time, o1.date.time)

}
