/*
 * Holds pool price display settings, which updateFromResponse overwrites from a server response.
 */
package unnamed

import org.json.JSONObject

object PoolPriceSettings {
    val instance: PoolPriceSettings get() = this

    /** The pre-order pool's time window in minutes. */
    val sortInterval: Int get() = sortIntervalSeconds / 60

    var showPricesInPool: Boolean = false
    var sortIntervalSeconds: Int = PultSettings.poolSortIntervalSec.value

    fun updateFromResponse(response: JSONObject) {
        showPricesInPool = response.optInt("show_prices_in_pool_with_sort", 0) == 1
        val intervalMin = response.optInt("show_prices_in_pool_with_sort_intv", -1)
        // A positive minute count is stored in seconds (5 becomes 300); zero, negative or absent
        // values reset to the PultSettings default.
        sortIntervalSeconds = if (intervalMin > 0) {
            intervalMin * 60
        } else {
            PultSettings.poolSortIntervalSec.value
        }
    }
}
