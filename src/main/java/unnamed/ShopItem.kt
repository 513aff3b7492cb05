package unnamed

/**
 * Only deleted is mutable; it starts as false unless the caller passes it.
 */
class ShopItem(
    val id: Int,
    val category_id: Int,
    val price: Int,
    val name: String,
    val note: String,
    var deleted: Boolean = false
)
