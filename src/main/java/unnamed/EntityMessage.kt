/*
 * Chat message for a file. It adds a file path, name, id, size, extension and a mutable selection
 * flag to the ChatItem base, and it round-trips through Android Parcelable. writeToParcel writes
 * the base fields first and then its own fields in a fixed order. The Parcel constructor must read
 * them back in exactly that order, so the two must change together.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import java.io.File
import java.util.Calendar

class EntityMessage : ChatItem {
    var file: File?
    val fileName: String
    val fileId: String
    val sizeBytes: Long
    val fileExtension: String
    var selected = false

    constructor(
        file: File?,
        fileName: String,
        fileId: String,
        sizeBytes: Long,
        fileExtension: String,
        id: Long,
        date: Calendar,
        type: MessageType,
        owner: UserRole,
        state: SendStatus
    ) : super(id, date, type, owner, state) {
        this.file = file
        this.fileName = fileName
        this.fileId = fileId
        this.sizeBytes = sizeBytes
        this.fileExtension = fileExtension
    }

    /**
     * sizeBytes and fileExtension are not compared, so two messages that differ only there are
     * equal when the base parts match.
     */
    override fun equals(other: Any?): Boolean =
        other is EntityMessage &&
                file == other.file &&
                fileName == other.fileName &&
                fileId == other.fileId &&
                selected == other.selected &&
                super.equals(other)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(file?.absolutePath)
        dest.writeString(fileName)
        dest.writeString(fileId)
        dest.writeLong(sizeBytes)
        dest.writeString(fileExtension)
        // The flag goes into the parcel as one byte, 1 for true and 0 for false.
        dest.writeByte(if (selected) 1.toByte() else 0)
    }

    constructor(parcel: Parcel) : super(parcel) {
        // A null file was written as a null string and comes back as a null File. A null string
        // read into any other field becomes "".
        file = parcel.readString()?.let { File(it) }
        fileName = parcel.readString() ?: ""
        fileId = parcel.readString() ?: ""
        sizeBytes = parcel.readLong()
        fileExtension = parcel.readString() ?: ""
        selected = (parcel.readByte().toInt() == 1)
    }

    companion object CREATOR : Parcelable.Creator<EntityMessage> {
        override fun createFromParcel(parcel: Parcel): EntityMessage {
            return EntityMessage(parcel)
        }

        override fun newArray(size: Int): Array<EntityMessage?> {
            return arrayOfNulls(size)
        }
    }
}
