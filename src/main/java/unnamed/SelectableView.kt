/*
 * Contract for views that accept a selection listener. A null listener is allowed by the type.
 */
package unnamed

interface SelectableView {
    fun setOnSelectionChangedListener(listener: SelectionListener?)

}
