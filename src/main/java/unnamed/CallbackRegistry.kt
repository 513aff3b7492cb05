package unnamed

import java.util.Collections

open class CallbackRegistry<T> {
    
    /**
     * Compound operations lock this list, the same monitor synchronizedList uses, so they are
     * atomic against single calls.
     */
    val callbacks: MutableList<T> = Collections.synchronizedList(mutableListOf<T>())
    
    open fun addCallback(callback: T) {
        synchronized(callbacks) {
            callbacks.add(callback)
        }
    }
    
    open fun removeCallback(callback: T) {
        synchronized(callbacks) {
            callbacks.remove(element = callback)
        }
    }
    
    fun clearCallbacks() {
        synchronized(callbacks) {
            callbacks.clear()
        }
    }
    
    fun copyCallbacks(): List<T> {
        synchronized(callbacks) {
            return callbacks.toList()
        }
    }
    
    /**
     * Copying and clearing happen under one lock, so a concurrent add is either returned or kept,
     * never lost.
     */
    fun drainCallbacks(): List<T> {
        synchronized(callbacks) {
            val list = callbacks.toList()
            callbacks.clear()
            return list
        }
    }
    

    // Subscribing and unsubscribing under the names the stores' callers use.
    open fun register(callback: T) = addCallback(callback)
    open fun unregister(callback: T) = removeCallback(callback)
    open fun subscribe(callback: T) = addCallback(callback)
    open fun unsubscribe(callback: T) = removeCallback(callback)
    open fun addListener(callback: T) = addCallback(callback)
    open fun removeListener(callback: T) = removeCallback(callback)
    open fun add(callback: T) = addCallback(callback)
    open fun remove(callback: T) = removeCallback(callback)

    /** A copy, so a callback may unsubscribe while the copy is walked. */
    fun callbacks(): List<T> = copyCallbacks()

    fun hasCallbacks(): Boolean {
        synchronized(callbacks) {
            return callbacks.isNotEmpty()
        }
    }
}

/** Listener stores (balance, geozone mode, message reads) extend it under this name. */
typealias BaseStore<T> = CallbackRegistry<T>
