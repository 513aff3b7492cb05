/*
 * Immutable record of an id, current and previous GeoPoints, a type id and two flags.
 */
package unnamed

class LocationState(
    val id: Int,
    val cur_loc: GeoPoint,
    val prev_loc: GeoPoint,
    val type_auto_id: Int,
    val our: Boolean,
    val brend: Boolean,
)
