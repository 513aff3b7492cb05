/*
 * Parcelable chat message whose equality and hash use id, type, owner and state but ignore the
 * date. It writes its fields to a Parcel in a fixed order. The CREATOR rebuilds an instance
 * through the Parcel constructor, which reads them back in that same order.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import java.util.Calendar

/**
 * One message of a chat: its id, time, kind, author and delivery state. NoteItem, PhotoItem,
 * LocatedEvent and EntityMessage are its kinds.
 */
open class ChatItem(var id: Long, val date: Calendar, val type: MessageType, val owner: UserRole, var state: SendStatus) : Parcelable {

    /**
     * Reads in exactly the order writeToParcel writes; enums come back by ordinal, so reordering
     * their constants changes the meaning of parceled data.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            Calendar.getInstance().apply { timeInMillis = parcel.readLong() },
            MessageType.values()[parcel.readInt()],
            UserRole.values()[parcel.readInt()],
            SendStatus.values()[parcel.readInt()]
    ) {
    }

    override fun equals(other: Any?): Boolean {
        if (other !is ChatItem) {
            return false
        }
        return (other.id == id && other.type == type && other.owner == owner && other.state == state)
    }

    /**
     * Hash uses the same fields as equals; id and state are var, so changing them changes the
     * item's hash.
     */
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

    companion object CREATOR : Parcelable.Creator<ChatItem> {
        override fun createFromParcel(parcel: Parcel): ChatItem {
            return ChatItem(parcel)
        }

        override fun newArray(size: Int): Array<ChatItem?> {
            return arrayOfNulls(size)
        }
    }
}
