/*
 * A singleton Observer whose string form is the label "Active".
 */
package unnamed

object ActiveState : Observer {
    override fun toString(): String {
        return "Active"
    }
}
