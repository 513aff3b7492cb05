/*
 * Holds one chat message and round-trips it through an Android Parcel. writeToParcel writes id,
 * data, both enum ordinals and then timestamp, and the Parcel constructor reads them back in
 * exactly that order, so the two must change together.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

class ChatEntry(
    val id: Long,
    val data: String,
    val type: MessageType,
    val chatType: ChatService.SenderRole
) : TimestampHolder(), Parcelable {

    /** The client chat's order: the parsers keep it in TimestampHolder's field (from "io"). */
    val orderId: Long get() = timestamp

    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString() ?: "",
        MessageType.values().get(parcel.readInt()),
        ChatService.SenderRole.values().get(parcel.readInt())
    ) {
        // timestamp belongs to TimestampHolder, so it can only be set after the primary
        // constructor runs.
        timestamp = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(data)
        parcel.writeInt(type.ordinal)
        parcel.writeInt(chatType.ordinal)
        parcel.writeLong(timestamp)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChatEntry> {
        override fun createFromParcel(parcel: Parcel): ChatEntry {
            return ChatEntry(parcel)
        }

        override fun newArray(size: Int): Array<ChatEntry?> {
            return arrayOfNulls(size)
        }
    }
}
