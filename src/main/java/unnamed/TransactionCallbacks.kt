/*
 * Keeps a global registry of listeners keyed by callback, each with a filter over request type
 * ids. The dispatch methods walk the registry and post every matching callback to the main thread
 * through one Handler. Filters marked call-once are removed after the walk, not during it.
 * Registering the same callback again replaces its filter.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * Если тип колбека в событии совпадает - колбек вызывается
 */
object TransactionCallbacks {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Keyed by callback object, so one callback has at most one filter at a time.
     */
    private val callbacks = Collections.synchronizedMap(ConcurrentHashMap<TransactionCallback, CallbackFilter>())

    fun dispatchError(type: RequestType, error: ErrorKind) {
        if (callbacks.isEmpty()) {
            return
        }
        // Call-once entries are collected here and removed after the loop, so the map is not
        // changed while it is being walked.
        val callOnceCallbacks = ArrayList<TransactionCallback>()
        for ((callback, filter) in callbacks) {
            if (filter.matchesType(type)) {
                // Posting means onError runs later on the main thread, whichever thread called
                // dispatch.
                handler.post { callback.onError(type) }
                if (filter.callOnce) {
                    callOnceCallbacks.add(callback)
                }
            }
        }
        if (!callOnceCallbacks.isEmpty()) {
            for (cb in callOnceCallbacks) {
                callbacks.remove(cb)
            }
        }
    }

    fun dispatchResponse(type: RequestType, response: BaseResponse) {
        if (callbacks.isEmpty()) {
            return
        }
        val callOnceCallbacks = ArrayList<TransactionCallback>()
        for ((callback, filter) in callbacks) {
            // An entry is skipped only when neither its type nor its response matches; with
            // TypeFilter the response check is always false, so the type alone decides.
            if ((!filter.matchesType(type) && !filter.matchesResponse(response))) {
                continue
            }
            handler.post { callback.onResponse(type, response) }
            if (filter.callOnce) {
                callOnceCallbacks.add(callback)
            }
        }
        if (!callOnceCallbacks.isEmpty()) {
            for (cb in callOnceCallbacks) {
                callbacks.remove(cb)
            }
        }
    }

    /**
     * Passing no types builds an empty set, which matches every request type.
     */
    fun register(callback: TransactionCallback, vararg trans: RequestType) {
        val transactionIds = trans.map {
            it.id
        }.toSet()
        callbacks[callback] = TypeFilter(transactionIds, false)
    }

    /**
     * The callback is removed after the first matching dispatch, whether that dispatch was a
     * response or an error.
     */
    fun registerOnce(callback: TransactionCallback, vararg trans: RequestType) {
        val transactionIds = trans.map {
            it.id
        }.toSet()
        callbacks[callback] = TypeFilter(transactionIds, true)
    }

    fun unregister(callback: TransactionCallback) {
        if (callbacks.isEmpty()) {
            return
        }
        callbacks.remove(callback)
    }

    private abstract class CallbackFilter(val callOnce: Boolean) {
        abstract fun matchesType(type: RequestType): Boolean
        abstract fun matchesResponse(response: BaseResponse): Boolean
    }

    private class TypeFilter(val trans: Set<Int>, callOnce: Boolean) : CallbackFilter(callOnce) {
        override fun matchesType(type: RequestType): Boolean {
            // An empty set matches all types; for example, {3, 5} matches id 5 but not id 4.
            return trans.isEmpty() || trans.contains(type.id)
        }

        override fun matchesResponse(response: BaseResponse): Boolean {
            return false
        }
    }

    interface TransactionCallback {
        /**
         * Сработает на главном потоке
         */
        fun onResponse(type: RequestType, response: BaseResponse)

        fun onError(type: RequestType)
    }
}
