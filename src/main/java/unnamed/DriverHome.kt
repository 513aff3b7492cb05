/*
 * Holds one place found by search or on the map, with an optional building, a note, and parcel
 * support. The location starts at the given position and changes only through setBuilding with a
 * non-null house or through setPosition. writeToParcel and createFromParcel must list the fields
 * in the same order. The building goes last, after a 0/1 flag.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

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
) : TextLabel, Parcelable {
    var location: GeoPoint = position
        private set
    private var building: Building? = null

    /** The driver's note to the point (an order's route point). */
    var comment: String? = null

    val point: GeoPoint get() = location

    fun getPosition(): GeoPoint = location
    fun setNote(note: String?) {
        comment = note
    }

    /**
     * An empty name falls through to highway: name "" and highway "Main" give "Main", and both
     * null give "".
     */
    @get:JvmName("titleValue")
    val title: String get() = name?.takeIf { it.isNotEmpty() } ?: highway ?: ""

    override val labelText: String get() = title
    override val labelSecondary: String get() = parent ?: ""

    fun getHwId(): String? = hwId
    fun getUser(): String = user

    /** Streets and highways are narrowed to a building by a second search. */
    fun hasBuildings(): Boolean = itemType == "street" || itemType == "highway"

    fun getBuilding(): Building? = building
    fun setBuilding(house: Building?) {
        building = house
        // A null house removes the building but leaves location where it was.
        if (house != null) location = house.location
    }
    fun setHouseAddress(house: Building?) = setBuilding(house)
    fun setPosition(point: GeoPoint) {
        location = point
    }
    /**
     * Only the building is dropped; location keeps the building's point until setPosition is
     * called.
     */
    fun clear() {
        building = null
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(location.latitude)
        dest.writeDouble(location.longitude)
        dest.writeString(itemType)
        dest.writeString(hwId)
        dest.writeString(user)
        dest.writeString(name)
        dest.writeString(highway)
        dest.writeString(parent)
        dest.writeString(info)
        dest.writeString(comment)
        val house = building
        // The flag tells createFromParcel whether the four building fields follow, so they are
        // written only when it is 1.
        dest.writeInt(if (house == null) 0 else 1)
        if (house != null) {
            dest.writeDouble(house.location.latitude)
            dest.writeDouble(house.location.longitude)
            dest.writeString(house.house)
            dest.writeString(house.title)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DriverHome> {
        override fun createFromParcel(parcel: Parcel): DriverHome {
            // Fields are read in the order writeToParcel wrote them; a null user is read back as
            // "".
            val place = DriverHome(GeoPoint(parcel.readDouble(), parcel.readDouble()), parcel.readString(), parcel.readString(),
                parcel.readString() ?: "", parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())
            place.comment = parcel.readString()
            if (parcel.readInt() == 1) {
                // Going through setBuilding moves location to the house's point, the same value
                // written as location.
                place.setBuilding(Building(GeoPoint(parcel.readDouble(), parcel.readDouble()), parcel.readString() ?: "", parcel.readString() ?: ""))
            }
            return place
        }

        override fun newArray(size: Int): Array<DriverHome?> = arrayOfNulls(size)
    }
}
