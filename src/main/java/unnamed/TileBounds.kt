/*
 * Holds a tile's four corner points, which corners lists in SW, NW, NE, SE order.
 */
package unnamed

data class TileBounds(
    val sw: GeoPoint,
    val nw: GeoPoint,
    val ne: GeoPoint,
    val se: GeoPoint,
) {
    val corners: List<GeoPoint>
        get() = arrayListOf(sw, nw, ne, se)

    override fun toString(): String {
        return "TileBoundModel(SW=$sw, NW=$nw, NE=$ne, SE=$se)"
    }
}
