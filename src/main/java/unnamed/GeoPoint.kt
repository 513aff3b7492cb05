/*
 * Holds an immutable latitude/longitude pair that can travel in a Parcel and prints as
 * "latitude,longitude".
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

data class GeoPoint(
    @JvmField
    val latitude: Double,
    @JvmField
    val longitude: Double
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        // Equality compares both coordinates exactly, with no tolerance.
        return other is GeoPoint && other.latitude == latitude && other.longitude == longitude
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "$latitude,$longitude"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GeoPoint> = object : Parcelable.Creator<GeoPoint> {
            override fun createFromParcel(parcel: Parcel): GeoPoint {
                // Kotlin evaluates arguments left to right, so the first double read is latitude,
                // matching the write order in writeToParcel.
                return GeoPoint(parcel.readDouble(), parcel.readDouble())
            }

            override fun newArray(size: Int): Array<GeoPoint?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeDouble(latitude)
        out.writeDouble(longitude)
    }
}
