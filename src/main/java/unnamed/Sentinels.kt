/*
 * Holds one shared Symbol named NO_ELEMENT, exposed as a JVM field.
 */
package unnamed

object Sentinels {
    @JvmField internal val noElement = Symbol("NO_ELEMENT")
}
