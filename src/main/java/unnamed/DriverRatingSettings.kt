/*
 * Keeps the driver's rating, rating points, level and a set of rating thresholds, and refreshes
 * them from the server. fetchSettings decides whether a request may go out and sends it through
 * RequestSender. onSettingsFetched writes the response into the AppSettings entries, channelMap
 * and the stored level, then calls every registered SettingsListener. The loading flag and the two
 * timestamps are shared between these methods and decide whether the next request is sent.
 * setRatingAp and resetFetchTime let callers change local state between fetches.
 */
package unnamed

import org.json.JSONObject
import java.util.concurrent.TimeUnit.MINUTES
import kotlin.math.abs

object DriverRatingSettings : CallbackRegistry<DriverRatingSettings.SettingsListener>() {

    /**
     * The getters are renamed for the JVM so they don't clash with the explicit getRatingAp and
     * getRating functions below, which return the same setting objects.
     */
    @get:JvmName("ratingApSetting")
    val ratingAp = AppSettings.IntSetting("DRIVER_RATING_AP", 0)
    @get:JvmName("ratingSetting")
    val rating = AppSettings.FloatSetting("DRIVER_RATING", 5f)
    fun getRatingAp() = ratingAp
    fun getRating() = rating

    /**
     * Restored from the stored level value with brend set to false, so a saved -1 comes back as
     * DEFAULT.
     */
    private var level = SettingsAccess.getInt("DRIVER_LEVEL", 0).let {
        DriverLevel.findLevel(it, false)
    }

    /**
     * These thresholds and flags are overwritten by each applied response, and a missing key
     * writes 0 or false instead of keeping the old value.
     */
    val ratingApBlockPoolLess = AppSettings.IntSetting("DRIVER_RATING_AP_BLOCK_POOL_LESS", 0)
    val ratingApBlockIlsLess = AppSettings.IntSetting("DRIVER_RATING_AP_BLOCK_ILS_LESS", 0)
    val ratingApDisableGeoLess = AppSettings.IntSetting("DRIVER_RATING_AP_DISABLE_GEO_LESS", 0)
    val ratingApIlsHideBAndCoefLess =
        AppSettings.IntSetting("DRIVER_RATING_AP_ILS_HIDE_B_AND_COEF_LESS", 0)
    val onlyViewWithLowRate =
        AppSettings.BooleanSetting("DRIVER_RATING_AP_ILS_ONLY_VIEW_WITH_LOW_RATE", false)
    val commissionFreeGeo = AppSettings.IntSetting("DRIVER_RATING_SETT_comission_free_geo", 0)
    val availabilityOfCheckList =
        AppSettings.IntSetting("DRIVER_RATING_SETT_availability_of_check_list", 0)

    fun getLevel(): DriverLevel = level

    private fun notifyListeners() {
        if (hasCallbacks()) {
            for (listener in copyCallbacks()) {
                listener.onSettingsChanged()
            }
        }
    }

    /**
     * -1 means never, so the gap to the current time is huge and the first call is not held back.
     */
    private var lastFetchTime: Long = -1
    private var lastForcedFetchTime: Long = -1
    private var loading = false

    /**
     * Returns while a request is in flight. Unless anyway is set, it also returns within 30
     * minutes of the last applied response or 1 minute of the last attempt, and abs makes a stamp
     * ahead of the clock count as recent. For example, if a response was applied at minute 0, a
     * call at minute 20 is skipped and one at minute 31 goes out.
     */
    fun fetchSettings(anyway: Boolean = false) {
        if (loading) {
            return
        }

        if (!anyway) {
            if (abs(System.currentTimeMillis() - lastFetchTime) <= MINUTES.toMillis(30)
                    || abs(System.currentTimeMillis() - lastForcedFetchTime) <= MINUTES.toMillis(1)
            ) {
                return
            }
        }

        // Recorded before sending, so even a failed or forced attempt holds back the next normal
        // call for a minute.
        lastForcedFetchTime = System.currentTimeMillis()
        loading = true

        val request = PultRequests.DriverRatingApi.getDriverRating()

        // The error callback only clears loading and leaves both timestamps unchanged.
        RequestSender.sendWithCache(request, ::onSettingsFetched, { _, _ -> loading = false })
    }

    /**
     * Null until a response carries ch_list, and each such response replaces the whole map.
     */
    var channelMap: MutableMap<Int, Int>? = null
        private set

    private fun onSettingsFetched(response: JSONObject) {
        loading = false

        // Unless status is 1, nothing is applied: no values, no lastFetchTime and no listener
        // calls.
        if (response.optInt("status") == 1) {
            // -1 and NaN mark missing values, so the stored rating points and rating are kept.
            val apValue = response.optInt("dr_rating_ap", -1)
            val ratingValue = response.optDouble("dr_rating", Double.NaN)
            val level = DriverLevel
                .findLevel(response.optInt("dr_level", -1), response.optInt("dr_brend", 0) == 1)

            this.ratingApBlockPoolLess.setValue(response.optInt("rating_ap_block_pool_less", 0))
            this.ratingApBlockIlsLess.setValue(response.optInt("rating_ap_block_ils_less", 0))
            this.ratingApDisableGeoLess.setValue(response.optInt("rating_ap_disable_geo_less", 0))
            this.ratingApIlsHideBAndCoefLess.setValue(
                response.optInt("rating_ap_ils_hide_b_and_coef_less", 0)
            )
            this.onlyViewWithLowRate.setValue(
                response.optInt("only_show_rating_ap_block_ils_less", 0) == 1
            )

            if (apValue != -1) {
                ratingAp.setValue(apValue)
            }

            // The level is only updated when a rating is present in the same response.
            if (!ratingValue.isNaN()) {
                rating.setValue(ratingValue.toFloat())
                setLevel(level)
            }

            if (response.has("ch_list")) {
                val channelList = HashMap<Int, Int>()
                val jChannelList = response.getJSONArray("ch_list")

                for (i in 0 until jChannelList.length()) {
                    val jChannel = jChannelList.getJSONObject(i)
                    val channelId = jChannel.optInt("p")
                    val channelRating = jChannel.optInt("c")

                    // Entries with a non-positive id or a negative rating are dropped, and a
                    // repeated id keeps the later value.
                    if (channelId > 0 && channelRating >= 0) {
                        channelList[channelId] = channelRating
                    }
                }

                channelMap = channelList
            }

            if (response.has("s_sett")) {
                response.optJSONObject("s_sett")
                    ?.takeIf { it.has("group") }
                    ?.optJSONObject("group")?.let { group ->
                    commissionFreeGeo.setValue(group.optInt("comission_free_geo"))
                    availabilityOfCheckList.setValue(group.optInt("availability_of_check_list"))
                }
            }

            lastFetchTime = System.currentTimeMillis()
            notifyListeners()
        }
    }

    /**
     * Only levelValue is persisted, so DEFAULT_BREND reloads as DEFAULT because both use -1.
     */
    private fun setLevel(level: DriverLevel) {
        if (this.level != level) {
            this.level = level
            SettingsAccess.putInt("DRIVER_LEVEL", level.levelValue)
        }
    }

    /**
     * Updates the value locally and notifies listeners without touching either fetch timestamp.
     */
    fun setRatingAp(rating: Int) {
        ratingAp.setValue(rating)
        notifyListeners()
    }

    /**
     * Clears only the 30-minute stamp, so the 1-minute guard on attempts still applies.
     */
    fun resetFetchTime() {
        lastFetchTime = -1
    }

    interface SettingsListener {
        fun onSettingsChanged()
    }

    @Suppress("unused")
    enum class DriverLevel constructor(val levelValue: Int) {

        DEFAULT(-1),
        DEFAULT_BREND(-1),
        PRO(1),
        PRO_BREND(2);

        companion object {

            /**
             * Returns the first entry with a matching value, or else a default chosen by brend.
             * DEFAULT comes before DEFAULT_BREND, so -1 always gives DEFAULT, and brend only
             * matters for unmatched values: 0 with brend true gives DEFAULT_BREND.
             */
            fun findLevel(levelValue: Int, brend: Boolean): DriverLevel {
                return (values().find { it.levelValue == levelValue } ?: if (brend) {
                    DEFAULT_BREND
                } else {
                    DEFAULT
                })
            }
        }
    }
}
