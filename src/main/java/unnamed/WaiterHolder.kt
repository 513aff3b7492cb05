/*
 * Holds one SegmentListener and labels it WaiterEB when printed.
 */
package unnamed

import kotlin.jvm.JvmField

internal class WaiterHolder(@JvmField val waiter: SegmentListener) {
    override fun toString(): String = "WaiterEB($waiter)"
}
