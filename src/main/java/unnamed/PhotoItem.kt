/*
 * Chat item carrying an image bitmap and an optional backing file, which are parcelled after the
 * base ChatItem fields.
 */
package unnamed

import android.graphics.Bitmap
import android.os.Parcel
import androidx.core.os.ParcelCompat
import android.os.Parcelable
import java.io.File
import java.util.Calendar

class PhotoItem: ChatItem {
    val image: Bitmap
    val file: File?

    constructor(image: Bitmap, file: File?, id: Long, date: Calendar, type: MessageType, owner: UserRole, state: SendStatus) : super(id, date, type, owner, state) {
        this.image = image
        this.file = file
    }

    /**
     * Base fields come first, then the bitmap, then the file path, matching writeToParcel;
     * changing the order on either side breaks reading.
     */
    constructor(parcel: Parcel) : super(parcel) {
        // Throws here if the parcel holds no bitmap.
        image = ParcelCompat.readParcelable(parcel, Bitmap::class.java.classLoader, Bitmap::class.java)!!
        val filePath = parcel.readString()
        // A null path, written when there was no file, restores a null file.
        file = if (filePath != null) File(filePath) else null
    }

    /**
     * Equal only to another PhotoItem with an equal image and an equal file, and only when
     * ChatItem's equals also agrees.
     */
    override fun equals(other: Any?): Boolean =
        other is PhotoItem && image == other.image && file == other.file && super.equals(other)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // The bitmap itself is written into the parcel, separately from the file path.
        dest.writeParcelable(image, flags)
        dest.writeString(file?.absolutePath)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PhotoItem> = object : Parcelable.Creator<PhotoItem> {
            override fun createFromParcel(parcel: Parcel): PhotoItem {
                return PhotoItem(parcel)
            }

            override fun newArray(size: Int): Array<PhotoItem?> = arrayOfNulls(size)
        }
    }
}
