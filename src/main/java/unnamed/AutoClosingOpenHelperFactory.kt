/*
 * Wraps each open helper made by the delegate factory in an AutoClosingOpenHelper that shares one
 * AutoCloser.
 */
package unnamed

class AutoClosingOpenHelperFactory(
    private val delegate: OpenHelper.Factory,
    private val autoCloser: AutoCloser
) : OpenHelper.Factory {
    override fun create(configuration: OpenHelper.Configuration): AutoClosingOpenHelper {
        return AutoClosingOpenHelper(delegate.create(configuration), autoCloser)
    }
}
