/*
 * Selectable with no data; its checked state is fixed at construction and printed as Active or
 * New.
 */
package unnamed

class EmptyState(isActive: Boolean) : Selectable {
    private val active: Boolean = isActive

    override fun isChecked(): Boolean = active

    override fun getData(): SelectionData? = null

    override fun toString(): String {
        return "Empty{" +
                (if (isChecked()) "Active" else "New") +
                '}'
    }
}
