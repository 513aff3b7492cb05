/*
 * Holds one taxi order's prices, addresses, timing and state, and sends it through a Parcel.
 * writeToParcel writes the fields in constructor order and then the highlight flag, and the Parcel
 * constructor reads them back in that exact order. CREATOR calls that constructor. Adding or
 * reordering a field means changing both methods together. The camelCase properties just forward
 * to the snake_case fields.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

class TaxiOrder(
    val id: String,
    val status: OrderStatus,
    val addresses: List<Address>,
    val end_price: Int,
    val base_price: Int,
    val client_price: Int,
    val driver_price: Int,
    val type_auto_id: Int,
    val payment_method: Int,
    val distance_meters: Int,
    var ttl_millis: Long,
    val max_ttl_millis: Long,
    var valid_to_timestamp: Long,
    val date_add_local: Date,
    val drivers_count: Int,
    val accept_order_hash: String?
) : Parcelable {
    /**
     * This is not a constructor argument, so it is carried as a trailing byte after the fields.
     */
    var highlighted: Boolean = false

    // The auction screens read the fields under these names.
    val orderId: String get() = id
    val endPrice: Int get() = end_price
    val basePrice: Int get() = base_price
    val clientPrice: Int get() = client_price
    val driverPrice: Int get() = driver_price
    val autoTypeId: Int get() = type_auto_id
    val distanceMeters: Int get() = distance_meters
    val maxTtlMillis: Long get() = max_ttl_millis
    val validToTimestamp: Long get() = valid_to_timestamp
    val driversCount: Int get() = drivers_count
    val acceptOrderHash: String? get() = accept_order_hash
    var ttlMillis: Long
        get() = ttl_millis
        set(value) { ttl_millis = value }
    /**
     * Both this property and highlighted would generate a setHighlighted setter on the JVM. The
     * JvmName gives this one a different name so the two do not clash.
     */
    @set:JvmName("setHighlightedValue") var isHighlighted: Boolean
        get() = highlighted
        set(value) { highlighted = value }

    /**
     * A null id string becomes an empty id. The order date travels as epoch milliseconds and is
     * rebuilt into a Date.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        OrderStatus.fromCode(parcel.readInt()),
        parcel.readArrayList(Address::class.java.classLoader) as ArrayList<Address>,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        Date(parcel.readLong()),
        parcel.readInt(),
        parcel.readString()
    ) {
        // Only the byte 1 gives true. For example, highlighted true is written as 1 and reads back
        // as true.
        highlighted = parcel.readByte().toInt() == 1
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // The status goes as its numeric code and is turned back into a status by
        // OrderStatus.fromCode.
        parcel.writeInt(status.status)
        parcel.writeList(addresses)
        parcel.writeInt(end_price)
        parcel.writeInt(base_price)
        parcel.writeInt(client_price)
        parcel.writeInt(driver_price)
        parcel.writeInt(type_auto_id)
        parcel.writeInt(payment_method)
        parcel.writeInt(distance_meters)
        parcel.writeLong(ttl_millis)
        parcel.writeLong(max_ttl_millis)
        parcel.writeLong(valid_to_timestamp)
        parcel.writeLong(date_add_local.time)
        parcel.writeInt(drivers_count)
        parcel.writeString(accept_order_hash)
        parcel.writeByte((if (highlighted) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun hashCode(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TaxiOrder> = object : Parcelable.Creator<TaxiOrder> {
            override fun createFromParcel(parcel: Parcel): TaxiOrder {
                return TaxiOrder(parcel)
            }

            override fun newArray(size: Int): Array<TaxiOrder?> {
                return arrayOfNulls(size)
            }
        }
    }
}
