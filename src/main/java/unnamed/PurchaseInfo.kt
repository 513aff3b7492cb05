/*
 * Abstract Parcelable contract of read-only purchase properties; subclasses supply the values and
 * the parcel writing. price and count are the only nullable members, so callers must handle their
 * absence.
 */
package unnamed

import android.os.Parcelable
import java.util.Calendar

abstract class PurchaseInfo : Parcelable {
    abstract val title: String

    abstract val priority: Int

    abstract val isActive: Boolean

    abstract val isPaid: Boolean

    abstract val rating: Int

    abstract val firstOwner: PaymentType

    abstract val secondOwner: PaymentType

    abstract val items: List<Address>

    abstract val currency: TaxoType

    abstract val price: Double?

    abstract val ids: Set<Int>

    abstract val count: Int?

    abstract val calendar: Calendar

    abstract val rate: Float

    abstract val seats: Int

    abstract val isEnabled: Boolean

    abstract val timestamp: Long

    abstract val level: Int

    abstract val statusInfo: OrderType
}
