/*
 * Orders balance operations newest first by operation time; null arguments throw.
 */
package unnamed

class OperationDateDescComparator : Comparator<BalanceOperation> {
    override fun compare(o1: BalanceOperation?, o2: BalanceOperation?): Int {
        return compareValues(o2!!.operationDate.time, o1!!.operationDate.time)
    }
}
