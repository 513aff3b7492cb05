/*
 * Wraps one ApSettItem as an AbstractBase; data-class equality compares only that item.
 */
package unnamed

data class ApSettSingleItem(val item: ApSettItem) : AbstractBase()
