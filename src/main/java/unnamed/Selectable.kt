package unnamed

/**
 * Implemented by entries that report a checked state with selection data.
 */
interface Selectable {
    val isChecked: Boolean
    val data: SelectionData
}
