package unnamed

/**
 * A parking added to an order: its kind (category_id), price and the driver's note. Only
 * deleted is mutable; it starts as false unless the caller passes it.
 */
class OrderParking(
    val id: Int,
    val category_id: Int,
    val price: Int,
    val name: String,
    val note: String,
    var deleted: Boolean = false
)
