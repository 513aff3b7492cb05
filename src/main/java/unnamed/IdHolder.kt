/*
 * Wraps a single WorkGenerationalId in a holder object.
 */
package unnamed

class IdHolder(val id: WorkGenerationalId)
