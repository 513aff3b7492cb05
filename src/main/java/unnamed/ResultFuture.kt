package unnamed

/** WorkManager's settable future (work-runtime), under the name the copy of its worker's helpers uses. */
typealias ResultFuture<V> = androidx.work.impl.utils.futures.SettableFuture<V>
