/*
 * Chat item holding note text plus checked and flagged markers and an optional comment, made
 * parcelable through CREATOR. writeToParcel appends its own fields after the superclass data, and
 * the parcel constructor reads them back in that same order, so the two must change together.
 * reset clears the markers and comment but keeps the text.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import java.util.Calendar

class NoteItem : ChatItem {

    var checked = false
    val text: String
    var flagged = false
    var comment: String? = null

    constructor(text: String, id: Long, date: Calendar, type: MessageType, owner: UserRole, state: SendStatus)
            : super(id, date, type, owner, state) {
        this.text = text
    }

    override fun equals(other: Any?): Boolean {
        // equals compares text and comment, then defers to ChatItem; checked and flagged do not
        // take part.
        val n: NoteItem = other as? NoteItem ?: return false
        return text == n.text && comment == n.comment && super.equals(other)
    }

    fun reset() {
        checked = false
        flagged = false
        comment = null
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(text)
        // Each Boolean is stored as one byte, 1 for true and 0 for false, and reading treats only
        // 1 as true.
        dest.writeByte(if (checked) 1 else 0)
        dest.writeByte(if (flagged) 1 else 0)
        dest.writeString(comment)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : super(parcel) {
        // A null string in the parcel becomes empty text, because text is non-null.
        text = parcel.readString().orEmpty()
        checked = parcel.readByte().toInt() == 1
        flagged = parcel.readByte().toInt() == 1
        comment = parcel.readString()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoteItem> = object : Parcelable.Creator<NoteItem> {
            override fun createFromParcel(parcel: Parcel): NoteItem {
                return NoteItem(parcel)
            }

            override fun newArray(size: Int): Array<NoteItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
