/*
 * Holds one country's phone-number rules (code, mask, length bounds and prefixes) and sends them
 * through an Android Parcel. writeToParcel writes the fields in constructor order, and
 * PhoneCountryCreator reads them back in that same order to rebuild the object.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

class PhoneCountry(
        val id: Int,
        val countryNameEN: String,
        val countryNameRU: String,
        val countryNameLocal: String,
        val countryIsoCode: String,
        val code: String,
        val mask: String,
        val minLength: Int,
        val maxLength: Int,
        val prefixes: List<String>
): Parcelable {

    override fun describeContents(): Int = 0

    companion object {
        @JvmField val CREATOR = PhoneCountryCreator()
    }

    override fun equals(other: Any?): Boolean {
        return other != null && other is PhoneCountry && hashCode() == other.hashCode()

    }

    /**
     * Folds eight fields together with the usual 31 multiplier. id and countryNameLocal are left
     * out, so two countries that differ only in those fields give the same value.
     */
    override fun hashCode(): Int {
        var result = countryNameRU.hashCode()
        result = 31 * result + countryNameEN.hashCode()
        result = 31 * result + countryIsoCode.hashCode()
        result = 31 * result + code.hashCode()
        result = 31 * result + mask.hashCode()
        result = 31 * result + maxLength
        result = 31 * result + minLength
        result = 31 * result + prefixes.hashCode()
        return result
    }

    /**
     * Write order must match the read order in createFromParcel exactly: id, three names, ISO
     * code, code, mask, minLength, maxLength, prefixes.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(countryNameEN)
        parcel.writeString(countryNameRU)
        parcel.writeString(countryNameLocal)
        parcel.writeString(countryIsoCode)
        parcel.writeString(code)
        parcel.writeString(mask)
        parcel.writeInt(minLength)
        parcel.writeInt(maxLength)
        parcel.writeStringList(prefixes)
    }


    class PhoneCountryCreator: Parcelable.Creator<PhoneCountry> {

        override fun createFromParcel(parcel: Parcel): PhoneCountry {
            // Any null string or list in the parcel makes a !! throw instead of building a partial
            // object.
            return PhoneCountry(parcel.readInt(), parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readInt(), parcel.readInt(), parcel.createStringArrayList()!!)
        }

        override fun newArray(size: Int): Array<PhoneCountry?> {
            return arrayOfNulls(size)
        }
    }

}
