/*
 * Chat message model that can be sent through a Parcel. writeToParcel and the Parcel constructor
 * must read and write the fields in exactly the same order. Changing one without the other will
 * misread every field that follows. Android finds the CREATOR field to rebuild instances.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import java.util.Calendar

class Message (
    val id: Long,
    val type: MessageType2,
    val title: String?,
    val data: String,
    val date: Calendar,
    var read: Boolean,
    val image1: String? = null,
    val image2: String? = null,
    val phone: String?,
    val lat: Double,
    val lng: Double,
    val arg1: String? = null,
    val arg2: String? = null
): TimestampHolder(), Parcelable {

    /** The order a chat message belongs to, kept in TimestampHolder's field. */
    val orderId: Long get() = timestamp

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        // The type is stored as its int code and turned back into an enum by
        // MessageType2.findByType.
        dest.writeInt(type.type)
        dest.writeString(title)
        dest.writeString(data)
        // The Calendar is reduced to epoch milliseconds and rebuilt with DateUtils.calendarAt.
        dest.writeLong(date.timeInMillis)
        // The Boolean is written as a byte, 1 or 0. When read back, any non-zero byte means read.
        dest.writeByte(if (read) 1 else 0)
        dest.writeString(image1)
        dest.writeString(image2)
        dest.writeString(phone)
        dest.writeDouble(lat)
        dest.writeDouble(lng)
        dest.writeString(arg1)
        dest.writeString(arg2)
    }

    constructor(parcel: Parcel) : this(
        id = parcel.readLong(),
        type = MessageType2.findByType(parcel.readInt()),
        title = parcel.readString(),
        data = parcel.readString() ?: "",
        date = DateUtils.calendarAt(parcel.readLong()),
        read = parcel.readByte() != 0.toByte(),
        image1 = parcel.readString(),
        image2 = parcel.readString(),
        phone = parcel.readString(),
        lat = parcel.readDouble(),
        lng = parcel.readDouble(),
        arg1 = parcel.readString(),
        arg2 = parcel.readString()
    )

    /**
     * True for every type except SIMPLE and HTML.
     */
    val hasFormatting get() = type != MessageType2.SIMPLE && type != MessageType2.HTML

    class Creator : Parcelable.Creator<Message> {
        override fun createFromParcel(parcel: Parcel) = Message(parcel)
        override fun newArray(size: Int) = arrayOfNulls<Message>(size)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

}
