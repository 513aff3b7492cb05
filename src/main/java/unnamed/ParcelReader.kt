package unnamed

import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat

object ParcelReader {
    @JvmStatic
    fun <T : Parcelable> read(parcel: Parcel, loader: ClassLoader?, clazz: Class<T>): T? = ParcelCompat.readParcelable(parcel, loader, clazz)

    /** A value written as a presence flag (0 for null) followed by the object, as AIDL writes it. */
    @JvmStatic
    fun <T> read(parcel: Parcel, creator: Parcelable.Creator<T>): T? = if (parcel.readInt() != 0) creator.createFromParcel(parcel) else null
}
