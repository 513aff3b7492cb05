/*
 * Generic callback that accepts a value of type T.
 */
package unnamed

interface ValueSetter<T> {
    fun setValue(value: T)
}
