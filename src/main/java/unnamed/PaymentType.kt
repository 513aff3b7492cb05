/*
 * Enumerates payment methods with their numeric ids and parcels each constant by its name.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

enum class PaymentType(val internalId: Int, private val selectableByUser: Boolean) : Parcelable {

    UNKNOWN(-1, false),
    CASH(0, true),
    BUSINESS_CARD(1, true),
    ZALOG(2, false),
    ONLINE(3, false),
    CARD(4, true),
    CARD_IN_CAR(5, true),
    ACCOUNT(6, true),
    INSURANCE(7, true),
    APPLE_PAY(8, false),
    ANDROID_PAY(9, false),
    GOOGLE_PAY(10, true),
    QR_CODE(11, true),
    KASPI(12, true),
    NO_NDS_NON_CASH(13, false),
    NO_NDS_ZALOG(14, false),
    SBER_PAY(-100, false),
    PROMOCODE(100, false),
    FAMILY_SCORE(101, false);

    fun isIn(payments: Collection<PaymentType>) = payments.contains(this)

    fun isAnyOf(vararg payments: PaymentType) = payments.contains(this)

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Written by name, so the creator reads it back through valueOf, and the numeric id plays
        // no part in parcelling.
        out.writeString(name)
    }

    companion object {

        /**
         * Returns null rather than UNKNOWN for an id with no constant; e.g. 15 yields null, while
         * -1 yields UNKNOWN.
         */
        fun fromInternalId(id: Int) = values().find { it.internalId == id }

        @JvmField
        val CREATOR: Parcelable.Creator<PaymentType> = PaymentTypeCreator()
    }

    private class PaymentTypeCreator : Parcelable.Creator<PaymentType> {

        override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)

        override fun newArray(size: Int): Array<PaymentType?> = arrayOfNulls(size)
    }
}
