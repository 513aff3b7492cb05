package unnamed

/** The list of handlers that an [ItemsWrapper] state carries as its data. */
interface ItemList : SelectionData
