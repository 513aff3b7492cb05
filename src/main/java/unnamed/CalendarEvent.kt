package unnamed

import android.os.Parcel
import android.os.Parcelable
import java.util.Calendar

open class CalendarEvent(var id: Long, val date: Calendar, val type: MessageType, val owner: UserRole, var state: SendStatus) : Parcelable {

    /**
     * Reads fields in the order writeToParcel writes them. Enums travel as ordinals, so reordering
     * an enum breaks stored parcels.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            Calendar.getInstance().apply { timeInMillis = parcel.readLong() },
            MessageType.values()[parcel.readInt()],
            UserRole.values()[parcel.readInt()],
            SendStatus.values()[parcel.readInt()]
    ) {
    }

    /**
     * date is not part of equality.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is CalendarEvent) {
            return false
        }
        return (other.id == id && other.type == type && other.owner == owner && other.state == state)
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + owner.hashCode()
        result = 31 * result + state.hashCode()
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeLong(date.timeInMillis)
        dest.writeInt(type.ordinal)
        dest.writeInt(owner.ordinal)
        dest.writeInt(state.ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CalendarEvent> {
        override fun createFromParcel(parcel: Parcel): CalendarEvent {
            return CalendarEvent(parcel)
        }

        override fun newArray(size: Int): Array<CalendarEvent?> {
            return arrayOfNulls(size)
        }
    }
}
