package unnamed

/**
 * A place found on the map or by the address search ("response[]{lat, lng, itemtype, id|hwid, user,
 * name, highway, parent, info, house}"): a street or object, optionally narrowed to a building.
 */
class DriverHome(
    position: GeoPoint,
    val itemType: String?,
    private val hwId: String?,
    private val user: String,
    val name: String?,
    val highway: String?,
    val parent: String?,
    val info: String?
) : TextLabel {
    var location: GeoPoint = position
        private set
    private var building: Address2? = null

    @get:JvmName("titleValue")
    val title: String get() = name?.takeIf { it.isNotEmpty() } ?: highway ?: ""

    override val labelText: String get() = title
    override val labelSecondary: String get() = parent ?: ""

    fun getHwId(): String? = hwId
    fun getUser(): String = user

    /** Streets and highways are narrowed to a building by a second search. */
    fun hasBuildings(): Boolean = itemType == "street" || itemType == "highway"

    fun getBuilding(): Address2? = building
    fun setBuilding(house: Address2?) {
        building = house
        if (house != null) location = house.location
    }
    fun setHouseAddress(house: Address2?) = setBuilding(house)
    fun setPosition(point: GeoPoint) {
        location = point
    }
    fun clear() {
        building = null
    }
}
