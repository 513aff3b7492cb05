/*
 * Holds the pre-order filter settings, a date, an integer range and two flags, and moves them
 * through a Parcel. duplicate gives a copy that does not share the Calendar.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

import java.util.Calendar

class PreOrdersFilter(
        val date: Calendar,
        var timeRangeMin: Int,
        var ordersOutsideACity: Boolean,
        var autoZooming: Boolean
) : Parcelable {

    /**
     * Reads fields in the exact order writeToParcel writes them. The date starts as the current
     * time and is then overwritten with the stored millis.
     */
    constructor(parcel: Parcel) : this(
        Calendar.getInstance(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    ) {
        date.timeInMillis = parcel.readLong()
    }

    /**
     * The Calendar is cloned because it is mutable, so changing one copy's date leaves the other
     * unchanged.
     */
    fun duplicate(): PreOrdersFilter {
        return PreOrdersFilter(
            date.clone() as Calendar,
            timeRangeMin,
            ordersOutsideACity,
            autoZooming
        )
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(timeRangeMin)
        parcel.writeByte(if (ordersOutsideACity) 1 else 0)
        parcel.writeByte(if (autoZooming) 1 else 0)
        // Written last to match the constructor, which reads the millis last.
        parcel.writeLong(date.timeInMillis)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PreOrdersFilter> {
        override fun createFromParcel(parcel: Parcel): PreOrdersFilter {
            return PreOrdersFilter(parcel)
        }

        override fun newArray(size: Int): Array<PreOrdersFilter?> {
            return arrayOfNulls(size)
        }
    }
}
