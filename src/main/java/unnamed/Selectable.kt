/*
 * Lets an item report whether it is checked and give its selection data.
 */
package unnamed

interface Selectable {
    fun isChecked(): Boolean
    fun getData(): SelectionData?
}
