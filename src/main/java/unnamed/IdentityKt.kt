/*
 * Returns a function that hands back its Resolution argument unchanged.
 */
package unnamed

fun identity(): (Resolution) -> Resolution {
    return { it }
}
