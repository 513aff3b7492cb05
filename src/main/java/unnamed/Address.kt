/*
 * Address value with a text line, a parent string, an optional note and an optional GeoPoint,
 * passed between Android components as a Parcelable. When the text has no letters or digits, or
 * begins with the localized coordinates label, displayText shows that label plus the coordinates
 * instead of the raw text. The label is read from app resources on each access and falls back to a
 * built-in string when there is no context. Equality and hashing use all four fields.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.application.PultApp

class Address(val address: String, val parent: String, val note: String? = null, val location: GeoPoint? = null) : Parcelable {

    val labelWithCoords: String
        get() {
            // With latitude 55.7 and longitude 37.6 this gives "<label> 55.7,37.6"; with no
            // location it is the label alone.
            return if (location != null) "$coordinatesTitle ${location.latitude},${location.longitude}" else coordinatesTitle
        }
    fun getDisplayText(): String = displayText

    val displayText: String
        /**
         * The JVM name is changed so this getter does not clash with the explicit getDisplayText()
         * above.
         */
        @JvmName("displayTextValue") get() {
            return if (isCoordinateAddress) labelWithCoords else address
        }

    val isCoordinateAddress: Boolean
        get() {
            // An empty address counts as a coordinate address, because none() is true on an empty
            // string.
            return address.none { it.isLetterOrDigit() } || address.startsWith(coordinatesTitle, ignoreCase = true)
        }

    val coordinatesTitle: String
        get() {
            val ctx = PultApp.getAppContext()
            return ctx?.getString(R.string.point_with_coordinates) ?: "Координаты точки"
        }

    override fun equals(other: Any?): Boolean {
        return other is Address && address == other.address && parent == other.parent && note == other.note && location == other.location
    }

    override fun hashCode(): Int {
        var result = address.hashCode()
        result = 31 * result + parent.hashCode()
        result = 31 * result + (note?.hashCode() ?: 0)
        result = 31 * result + (location?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "$displayText $location"
    }

    /**
     * Fields are read in the same order writeToParcel writes them; a null address or parent
     * becomes "".
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString(),
            parcel.readParcelable(GeoPoint::class.java.classLoader)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(address)
        parcel.writeString(parent)
        parcel.writeString(note)
        parcel.writeParcelable(location, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<Address> {
        override fun createFromParcel(parcel: Parcel): Address {
            return Address(parcel)
        }

        override fun newArray(size: Int): Array<Address?> {
            return arrayOfNulls(size)
        }
    }
}

/** Order and route code names [Address] so. */
typealias AddressPoint = Address
