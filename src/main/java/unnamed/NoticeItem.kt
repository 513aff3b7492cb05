/*
 * Parcelable notice holding a type, title, text, option flags, an order id and a resend document
 * id; PushMessage is an alias for it.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

class NoticeItem(
        private val type: NoticeType,
        val title: String,
        val text: String,
        val options: Long,
        val id_order: Long,
        val resend_doc_id: Int
) : Parcelable {
    fun flags(): Long = options
    fun title(): String = title
    fun body(): String = text


    /**
     * Reads the fields in exactly the order writeToParcel writes them; a null string comes back as
     * empty, and the type is rebuilt from its int id.
     */
    constructor(parcel: Parcel) : this(
        NoticeType.fromId(parcel.readInt()),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readLong(),
        parcel.readLong(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type.id)
        parcel.writeString(title)
        parcel.writeString(text)
        parcel.writeLong(options)
        parcel.writeLong(id_order)
        parcel.writeInt(resend_doc_id)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NoticeItem> {
            override fun createFromParcel(parcel: Parcel) = NoticeItem(parcel)

            override fun newArray(size: Int): Array<NoticeItem?> = arrayOfNulls(size)
        }
    }
}

/** Server pushes ("pushes_msg") are notices too. */
typealias PushMessage = NoticeItem
