/*
 * Defines an event carrying a single integer index.
 */
package unnamed

class IndexedItem(val index: Int) : BaseEvent()
