package unnamed

/** A parking added to an order (its kind, price and the driver's note), as the parser names [ShopItem]. */
typealias OrderParking = ShopItem
