/*
 * Parcelable order record that implements PurchaseInfo by mapping some members onto its own fields
 * and returning fixed values for the rest. writeToParcel and the Parcel constructor must keep the
 * same field order and the same encoding for each field. CREATOR hands a Parcel to that
 * constructor when the framework unparcels an order.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList
import java.util.Calendar

class OrderInfo(
        override val timestamp: Long,
        override val statusInfo: OrderType,
        val typeAutoId: Int,
        /** Список адресов */
        override val items: List<Address>,
        override val calendar: Calendar,
        /** Процент А  */
        val procA: Double,
        val procHexo: Double,
        val procHexoFix: Int,
        val procJam: Double,
        val distanceToA: Float,
        /** Минималка  */
        val minimalka: Int,
        val versionChange: Int,
        val ttc: Int,
        override val isEnabled: Boolean,
        val upV: Int,
        val acceptOrderHash: String?,
        /** Тип счётчика */
        override val currency: TaxoType
) : PurchaseInfo() {

    /**
     * Always -1, because the order has no field for a seat count.
     */
    override val seats: Int
        get() = -1

    override val rate: Float
        get() = distanceToA

    /** Сумма, если она больше 1, иначе null */
    override val price: Double?
        get() = if (procHexo > 1) procHexo else null

    /**
     * A procHexoFix of 3 stays 3, while 0 or any negative value becomes null. Likewise price is
     * 1.5 for a procHexo of 1.5, and null for 1.0 or less.
     */
    override val count: Int?
        get() = if (procHexoFix > 0) procHexoFix else null

    override val title: String
        get() = ""

    override val ids: Set<Int>
        get() = emptySet()

    override val isActive: Boolean
        get() = false

    override val isPaid: Boolean
        get() = false

    override val firstOwner: PaymentType
        get() = PaymentType.UNKNOWN

    /** Всегда [PaymentType.UNKNOWN]  */
    override val secondOwner: PaymentType
        get() = PaymentType.UNKNOWN

    /** Всегда 0  */
    override val level: Int
        get() = 0

    override val priority: Int
        get() = 0

    override val rating: Int
        get() = typeAutoId

    /**
     * The timestamp doubles as the order id.
     */
    val orderId: Long
        get() = timestamp

    /**
     * Reads fields in exactly the order writeToParcel writes them. statusInfo comes back through
     * OrderType.findByBit, and isEnabled comes from one byte, where only 1 means true. currency is
     * an index into TaxoType.values(), so that enum's order must match on both sides.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            OrderType.findByBit(parcel.readInt()),
            parcel.readInt(),
            @Suppress("UNCHECKED_CAST")
            parcel.readArrayList(Address::class.java.classLoader) as ArrayList<Address>,
            parcel.readSerializable() as Calendar,
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readInt(),
            parcel.readDouble(),
            parcel.readFloat(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readByte() == 1.toByte(),
            parcel.readInt(),
            parcel.readString(),
            TaxoType.values()[parcel.readInt()])

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeLong(timestamp)
            // Stored as its value and decoded with OrderType.findByBit.
            writeInt(statusInfo.bit)
            writeInt(typeAutoId)
            // items goes out as a generic list and is read back with the Address class loader.
            writeList(items)
            writeSerializable(calendar)
            writeDouble(procA)
            writeDouble(procHexo)
            writeInt(procHexoFix)
            writeDouble(procJam)
            writeFloat(distanceToA)
            writeInt(minimalka)
            writeInt(versionChange)
            writeInt(ttc)
            // The boolean goes out as a single byte, 1 or 0, to match the byte comparison in the
            // constructor.
            writeByte(if (isEnabled) 1.toByte() else 0.toByte())
            writeInt(upV)
            writeString(acceptOrderHash)
            // The ordinal is used on the read side as an index into TaxoType.values().
            writeInt(currency.ordinal)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderInfo> = object : Parcelable.Creator<OrderInfo> {
            override fun createFromParcel(parcel: Parcel) = OrderInfo(parcel)

            // Returns an array of nulls of the requested size, as Parcelable.Creator requires.
            override fun newArray(size: Int) = arrayOfNulls<OrderInfo?>(size)
        }
    }

}
