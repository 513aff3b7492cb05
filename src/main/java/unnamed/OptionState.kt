/*
 * Mutable auto type id, terminal flag and option; reset unsets all three, and copy detaches.
 */
package unnamed

class OptionState(var typeAutoId: Int, var terminal: Boolean, var option: Int) {
    fun reset() {
        typeAutoId = -1
        terminal = false
        option = -1
    }

    fun copy(): OptionState {
        return OptionState(typeAutoId, terminal, option)
    }
}
