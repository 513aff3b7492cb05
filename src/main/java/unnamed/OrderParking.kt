package unnamed

/** A parking added to an order: its kind, price and the driver's note. */
class OrderParking(
    val id: Int,
    val categoryId: Int,
    val price: Int,
    val typeName: String = "",
    val name: String,
    val note: String = ""
)
