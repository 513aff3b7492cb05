/*
 * Callback that receives a new value, which may be null.
 */
package unnamed

interface ValueObserver<T> {
    fun onChanged(newValue: T?)
}
