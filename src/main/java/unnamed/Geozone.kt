package unnamed

/** A zone the driver drew and saved (AppDatabase.GeozoneDao); at most one is the home zone. */
class Geozone(id: Int, name: String, points: List<GeoPoint>, home: Boolean) {

    val id: Int
    val name: String
    val points: List<GeoPoint>
    /**
     * This is the only mutable field, and it changes only through setIsHome.
     */
    var isHome: Boolean
        private set

    init {
        this.id = id
        this.name = name
        isHome = home
        this.points = points
    }

    fun setIsHome(homeSet: Boolean) {
        isHome = homeSet
    }
}
