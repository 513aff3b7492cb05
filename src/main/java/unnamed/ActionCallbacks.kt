/*
 * Adds empty start and stop hooks to override and one required action.
 */
package unnamed

abstract class ActionCallbacks : MvpFragmentBase() {
    open fun onStart2() {
    }

    open fun onStop2() {
    }

    abstract fun onAction()
}
