package unnamed

/**
 * The state marker that [ActiveState] and the [AbstractHolderBase] handlers carry; it declares no
 * members of its own.
 */
interface Observer
