/*
 * Read-only holder that pairs an optional image and url with an order price and a transaction id,
 * exposed through plain getters.
 */
package unnamed

import android.graphics.Bitmap

class OrderImage (
    private val url: String?,
    private val image: Bitmap?,
    private val orderPrice: Int,
    private val transId: String) {

    fun getImage(): Bitmap? {
        return image
    }

    fun getOrderPrice(): Int {
        return orderPrice
    }

    fun getTransId(): String {
        return transId
    }

    fun getUrl(): String? {
        return url
    }
}
