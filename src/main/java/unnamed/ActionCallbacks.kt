package unnamed

/**
 * onStart2 and onStop2 do nothing here; subclasses supply only onAction.
 */
abstract class ActionCallbacks : MvpFragmentBase() {
    override fun onStart2() {
    }

    override fun onStop2() {
    }

    abstract fun onAction()
}
