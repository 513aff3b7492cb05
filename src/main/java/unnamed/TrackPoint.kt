/*
 * Mutable timestamped coordinate with a waiting flag, convertible to and from GeoPoint.
 */
package unnamed

class TrackPoint(
        var lat: Double,
        var lng: Double,
        var timestamp: Long,
        val waitingEnabled: Boolean = false
) : Cloneable {

    var tag: Any? = null

    constructor(loc: GeoPoint, timestamp: Long, waitingEnabled: Boolean = false) : this(
            loc.latitude,
            loc.longitude,
            timestamp,
            waitingEnabled
    )

    /**
     * The copy leaves tag null instead of carrying it over.
     */
    public override fun clone(): TrackPoint {
        return TrackPoint(lat, lng, timestamp, waitingEnabled)
    }

    fun toLocation() = GeoPoint(lat, lng)

    override fun toString() = "$lat,$lng $timestamp w=${if (waitingEnabled) 1 else 0}"
}
