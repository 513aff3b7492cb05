/*
 * Contract for an object advanced by tick() that reports a count.
 */
package unnamed

interface Tickable {

    fun tick()

    fun count(): Int
}
