/*
 * Orders balance operations newest first by operation time; nulls throw.
 */
package unnamed

class BalanceDateDescComparator: Comparator<BalanceOperation> {

    override fun compare(o1: BalanceOperation?, o2: BalanceOperation?) = compareValues(o2!!.operationDate.time, o1!!.operationDate.time)

}
