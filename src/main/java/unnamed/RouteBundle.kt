/*
 * Holds an id and hash plus a mutable list of AutoDriverInfo entries.
 */
package unnamed

class RouteBundle(val id: String, val hash: String) {
    val entries = ArrayList<AutoDriverInfo>()

}
