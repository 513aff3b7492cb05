/*
 * Parcelable data class describing an order offered for confirmation, with helpers that derive the
 * total auto price and a price ratio from its fields. writeToParcel and the Parcel constructor
 * must handle the fields in exactly the same order and with the same types, because a Parcel is
 * read back purely by position. Adding, removing or reordering a property means changing both
 * lists together. CREATOR is the entry point Android uses to rebuild instances from a Parcel.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import java.util.Calendar

data class OrderToConfirmModel (
    val id: Long,
    val date: Calendar,
    val in_address: Address,
    val out_address: Address?,
    val dop_addresses_count: Int,
    val total_order_distance: Double,
    val on_tomorrow: Boolean,
    val dynamic_percent: DynamicPrice?,
    val acceleration_price: Int,
    val proc_a_in: Double,
    val proc_hexo: Double,
    val proc_hexo_fix: Int,
    val proc_jam: Double,
    val update_version: Int,
    val accept_order_hash: String?,
    val taximeter_type: TaxoType,
    val minimalka: Int,
    val c_auto: Int,
    val c_auto_b: Int,
    val driver_price: Int,
    val paymentTypeFirst: PaymentType,
    val paymentTypeSecond: PaymentType,
    val distance_to_a_in: String,
    val gruz_porters_count: Int,
    val gruz_passengers_count: Int,
    val g_note: String?,
    val s_id: String,
    val s_tm: Long,
    val rateApCountWillLost: Int,
    val optsW2: Long,
    val operPay: Int,
    val comeFrom: Int
) : Parcelable {
    /**
     * Returns price divided by the driver's share, or null when no deduction applies, so the share
     * is not below the price.
     */
    fun calcRatio(): Float?{
        // A positive driver_price wins; otherwise the summed auto price is used.
        val price = if (this.driver_price > 0)
            this.driver_price.toDouble()
        else
            this.getTotalCAuto().toDouble()
        var driverPr = price
        if (this.proc_hexo_fix > 0)
            driverPr -= this.proc_hexo_fix
        if (this.proc_hexo > 1)
            driverPr /= this.proc_hexo
        // Example: c_auto 400 and c_auto_b 100 give 500, proc_hexo_fix 50 gives 450, proc_hexo 1.5
        // gives 300, so the result is 500 / 300 ≈ 1.667. With no fix and proc_hexo ≤ 1, driverPr
        // equals price and null comes back, as it does when price is 0.
        if (driverPr > 0 && driverPr < price)
            return (price / driverPr).toFloat()
        return null
    }

    /**
     * c_auto_b counts only when positive, so a zero or negative value leaves c_auto unchanged.
     */
    fun getTotalCAuto(): Int =
        if (this.c_auto_b > 0)
            this.c_auto + this.c_auto_b
        else
            this.c_auto

    fun isComeFromValid(): Boolean {
        return ComeFromFilters.instance.isDirectComeFrom(comeFrom)
    }

    /**
     * Reads in the same order writeToParcel writes. Null in_address, payment types,
     * distance_to_a_in and s_id are replaced with defaults, because these properties are
     * non-nullable.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readSerializable() as Calendar,
        parcel.readParcelable(Address::class.java.classLoader) ?: Address("", ""),
        parcel.readParcelable(Address::class.java.classLoader),
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readByte().toInt() == 1,
        parcel.readParcelable(DynamicPrice::class.java.classLoader),
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readString(),
        TaxoType.values()[parcel.readInt()],
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readParcelable(PaymentType::class.java.classLoader) ?: PaymentType.UNKNOWN,
        parcel.readParcelable(PaymentType::class.java.classLoader) ?: PaymentType.UNKNOWN,
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString() ?: "",
        parcel.readLong(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeSerializable(date)
        parcel.writeParcelable(in_address, flags)
        parcel.writeParcelable(out_address, flags)
        parcel.writeInt(dop_addresses_count)
        parcel.writeDouble(total_order_distance)
        // The boolean travels as a byte of 1 or 0, and the reader treats only 1 as true.
        parcel.writeByte((if (on_tomorrow) 1 else 0).toByte())
        parcel.writeParcelable(dynamic_percent, flags)
        parcel.writeInt(acceleration_price)
        parcel.writeDouble(proc_a_in)
        parcel.writeDouble(proc_hexo)
        parcel.writeInt(proc_hexo_fix)
        parcel.writeDouble(proc_jam)
        parcel.writeInt(update_version)
        parcel.writeString(accept_order_hash)
        // Stored as the ordinal and read back with TaxoType.values()[...], so reordering the enum
        // constants changes which type is restored.
        parcel.writeInt(taximeter_type.ordinal)
        parcel.writeInt(minimalka)
        parcel.writeInt(c_auto)
        parcel.writeInt(c_auto_b)
        parcel.writeInt(driver_price)
        parcel.writeParcelable(paymentTypeFirst, flags)
        parcel.writeParcelable(paymentTypeSecond, flags)
        parcel.writeString(distance_to_a_in)
        parcel.writeInt(gruz_porters_count)
        parcel.writeInt(gruz_passengers_count)
        parcel.writeString(g_note)
        parcel.writeString(s_id)
        parcel.writeLong(s_tm)
        parcel.writeInt(rateApCountWillLost)
        parcel.writeLong(optsW2)
        parcel.writeInt(operPay)
        parcel.writeInt(comeFrom)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A companion object named CREATOR is exposed as the static CREATOR field that Android looks
     * up when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<OrderToConfirmModel> {
        override fun createFromParcel(parcel: Parcel): OrderToConfirmModel {
            return OrderToConfirmModel(parcel)
        }

        override fun newArray(size: Int): Array<OrderToConfirmModel?> {
            return arrayOfNulls(size)
        }
    }
}
