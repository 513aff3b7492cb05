package unnamed

/**
 * Слушатель для определения местоположения курсора
 */
interface SelectionListener {
    /**
     * Reports the current cursor or selection range each time it changes.
     */
    fun onSelectionChanged(selStart: Int, selEnd: Int)
}
