package unnamed

/** The framework's LRU cache; page adapters keep their fragments in it. */
typealias LruCache2<K, V> = android.util.LruCache<K, V>
