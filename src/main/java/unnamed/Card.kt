package unnamed

/** A bank card of the driver (refill and Tinkoff withdrawal screens), as ResponseParser.parseCards reads it. */
typealias Card = CardInfo
