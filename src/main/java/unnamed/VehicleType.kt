/*
 * Two vehicle kinds, written to and read from a Parcel by their enum name.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

enum class VehicleType : Parcelable {

    TAXI, TRUCK;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<VehicleType> = object : Parcelable.Creator<VehicleType> {

            override fun createFromParcel(parcel: Parcel): VehicleType {
                // A null string fails at !!, and an unknown name makes valueOf throw
                // IllegalArgumentException.
                return valueOf(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<VehicleType?> {
                return arrayOfNulls(size)
            }
        }
    }
}
