/*
 * Adds a map point to a chat item. CREATOR and the Parcel constructor read back exactly what
 * writeToParcel writes.
 */
package unnamed

import android.os.Parcel
import androidx.core.os.ParcelCompat
import android.os.Parcelable
import java.util.Calendar

/**
 * A Parcelable ChatItem carrying a location. It is parceled as the super fields followed by
 * the location.
 */
class LocatedEvent : ChatItem {
    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Android parcel framework
         * looks for it.
         */
        @JvmField
        val CREATOR = LocatedEventCreator()
    }

    class LocatedEventCreator : Parcelable.Creator<LocatedEvent> {
        override fun createFromParcel(parcel: Parcel): LocatedEvent {
            return LocatedEvent(parcel)
        }

        override fun newArray(size: Int): Array<LocatedEvent?> {
            return arrayOfNulls(size)
        }
    }

    val location: GeoPoint

    constructor(
        location: GeoPoint,
        id: Long,
        date: Calendar,
        type: MessageType,
        owner: Sender,
        state: DeliveryState
    ) : super(id, date, type, owner, state) {
        this.location = location
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Runs after super has read its own fields, which keeps the same order as writeToParcel.
        // If no point is stored, it falls back to GeoPoint(0.0, 0.0).
        this.location = ParcelCompat.readParcelable(parcel, GeoPoint::class.java.classLoader, GeoPoint::class.java) ?: GeoPoint(0.0, 0.0)
    }

    override fun equals(other: Any?): Boolean {
        return other is LocatedEvent && this.location == other.location && super.equals(other)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Written after the super fields, so changing this order would break the Parcel
        // constructor.
        dest.writeParcelable(location, flags)
    }
}
