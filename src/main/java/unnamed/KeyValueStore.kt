/*
 * Base store that maps typed keys to values in insertion order. EmptyStore answers every lookup
 * with null.
 */
package unnamed

abstract class KeyValueStore {
    interface Key<T>

    object EmptyStore : KeyValueStore() {
        override operator fun <T> get(key: Key<T>): T? {
            return null
        }
    }

    val store: MutableMap<Key<*>, Any?> = LinkedHashMap()

    abstract operator fun <T> get(key: Key<T>): T?

}
