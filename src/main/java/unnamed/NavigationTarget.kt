/*
 * Holds an address, a map point and a MarkerRenderer.Side for a navigation event; only the side
 * can change after construction, and the address has no getter.
 */
package unnamed

class NavigationTarget : BaseEvent {
    private val address: String
    private val location: GeoPoint
    private var direction: MarkerRenderer.Side

    constructor(address: String, location: GeoPoint, direction: MarkerRenderer.Side) {
        this.address = address
        this.location = location
        this.direction = direction
    }

    fun setDirection(c: MarkerRenderer.Side) {
        this.direction = c
    }

    fun getDirection() : MarkerRenderer.Side {
        return this.direction
    }

    fun getLocation() : GeoPoint {
        return this.location
    }
}
