/*
 * Enumerates the supported map providers; getAll returns both in declaration order.
 */
package unnamed

enum class MapProvider {
    GOOGLE_MAPS,
    MAPBOX;

    companion object {
        fun getAll(): Array<MapProvider> {
            return arrayOf(GOOGLE_MAPS, MAPBOX)
        }
    }
}
