package unnamed

/** The data a [Selectable] state carries. */
interface SelectionData
