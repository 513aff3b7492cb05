/*
 * Adapts an ItemList to Selectable; isChecked always returns false and getData returns the list it
 * was given.
 */
package unnamed

internal class ItemsWrapper(list: ItemList) : Selectable {
    private val list: ItemList = list

    override fun isChecked(): Boolean {
        return false
    }

    override fun getData(): ItemList {
        return list
    }

    override fun toString(): String {
        return super.toString()
    }

}
