/*
 * Holds a BillingClient, a Handler that defaults to the main looper, and an initially empty set of
 * purchase listeners.
 */
package unnamed

import android.os.Handler
import android.os.Looper

import com.android.billingclient.api.BillingClient

class BillingClientWrapper @JvmOverloads constructor(
    private val billingClient: BillingClient,
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
) {
    private val purchaseListeners = mutableSetOf<Any>()
}
