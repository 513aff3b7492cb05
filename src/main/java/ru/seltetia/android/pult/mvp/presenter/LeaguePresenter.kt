/*
 * Drives the league screen by fetching rating and bonus settings from the server, turning them
 * into an order score breakdown, a gift table and a list of offers, and pushing each to the view.
 * loadSettings is the central step: it runs on first view attach and again after a successful
 * purchase or removal, and each successful run clears and refills the gifts map and items list
 * that showGiftRates, selectItem and selectPendingItem read. A select call stores an id, and the
 * matching buy call sends a request for that stored id, so selection must come first. Group and
 * place are read once at construction.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.InjectViewState
import moxy.MvpPresenter
import org.json.JSONObject
import ru.seltetia.android.pult.R
import unnamed.DateFormats
import unnamed.DateFormatter
import unnamed.DriverRatingSettings
import unnamed.ErrorCodes
import unnamed.GeozoneSettings
import unnamed.LeagueView
import unnamed.PultRequests
import unnamed.RequestSender
import unnamed.WorkStatusManager
import java.util.Date

@InjectViewState
class LeaguePresenter : MvpPresenter<LeagueView>() {
    /**
     * Group and place from WorkStatusManager, set once in init; showSettings receives them as
     * (place, group) while showGifts receives (group, place).
     */
    private var rateFirst = 0
    private var rateSecond = 0
    /**
     * Read from s_sett.limit_scores with default 0, and only when s_sett is a JSON object;
     * otherwise the previous value is kept.
     */
    private var limitScores = 0
    private var groups = 0
    /**
     * Not reset at the start of loadSettings, so a breakdown parsed earlier stays in place when a
     * later response lacks the scores data.
     */
    private var orderScores: OrderScores? = null
    /**
     * Keyed by each s_sett.gifts key converted to Int; keys that are not integers are skipped.
     */
    private val gifts = hashMapOf<Int, List<Int>>()
    private val items = arrayListOf<Offer>()
    /**
     * Set by selectItem and read by buyItem; buyItem does nothing while it is null.
     */
    private var currentId: String? = null
    /**
     * Set by selectPendingItem and read by buyPendingItem.
     */
    private var pendingId: String? = null

    init {
        val state = WorkStatusManager.GroupPlaceState
        rateFirst = state.group
        rateSecond = state.place
    }

    /**
     * With delay true the request waits 1500 ms before it is sent. Status 1 rebuilds state and
     * updates the view, any other status shows a default error and closes the view, and a network
     * failure only shows a network error.
     */
    fun loadSettings(delay: Boolean = false) {
        viewState.clearState()
        viewState.showLoading()
        RequestSender.sendWithCache(
            request = PultRequests.DriverRatingApi.getSrateScores(),
            onResponse = { query ->
                viewState.hideLoading()
                if (query.optInt("status") == 1) {
                    val rating = query.optInt("srate_scores")
                    val exchangeRate = query.optString("exchange_rate")
                    // Stays 0 unless s_sett is a JSON object, in which case it takes moving_cnt.
                    var totalScores = 0
                    gifts.clear()
                    items.clear()
                    // An absent s_sett, or one that is not a JSON object, skips this branch, so
                    // groups, limitScores and orderScores keep their previous values.
                    when (val settingsJson = if (query.has("s_sett")) query["s_sett"] else null) {
                        is JSONObject -> {
                            groups = settingsJson.optInt("groups")
                            totalScores = settingsJson.optInt("moving_cnt")
                            limitScores = settingsJson.optInt("limit_scores", 0)
                            if (settingsJson.has("gifts")) {
                                val array = settingsJson.getJSONObject("gifts")
                                // Each key maps to an array of ints; for example "2": [10, 5]
                                // stores gifts[2] = [10, 5].
                                array.keys().forEach { basescore ->
                                    val groupArray = array.getJSONArray(basescore)
                                    val placeArray = arrayListOf<Int>()
                                    (0 until groupArray.length()).forEach { placeArray.add(groupArray.getInt(it)) }
                                    basescore.toIntOrNull()?.let { gifts[it] = placeArray }
                                }
                            }

                            // Each count from s_scores.b is multiplied by its factor from
                            // s_sett.scores, with 0.0 for a missing factor: o_n 3 with
                            // score_per_order 1.5 gives o_n_base 4.5. For ed_d the product is
                            // truncated to Int and ed_d_base holds the raw p_ed3. online is
                            // divided by 60000 with integer division before the multiplication, so
                            // 150000 gives 2 minutes.
                            if (settingsJson.has("scores") && query.has("s_scores")) {
                                val fact = settingsJson.getJSONObject("scores")
                                val orderScores = query.getJSONObject("s_scores")
                                if (orderScores.has("b")) orderScores.getJSONObject("b").apply {
                                    // The qualified name is needed because the local val
                                    // orderScores hides the field here.
                                    this@LeaguePresenter.orderScores = OrderScores(
                                        o_n = optInt("o_n", 0),
                                        o_n_base = optInt("o_n", 0) * fact.optDouble("score_per_order", .0),
                                        o_b = optInt("o_b", 0),
                                        o_b_base = optInt("o_b", 0) * fact.optDouble("score_per_order_bn", .0),
                                        o_hd = optInt("o_hd", 0),
                                        o_hd_base = optInt("o_hd", 0) * fact.optDouble("added_score_per_order_hexo_down", .0),
                                        o_lt = optInt("o_lt", 0),
                                        o_lt_base = optInt("o_lt", 0) * fact.optDouble("added_score_per_order_late", .0),
                                        ed_d = (optInt("p_ed3", 0) * fact.optDouble("payed_ed3_score_per_metres", .0)).toInt(),
                                        ed_d_base = optInt("p_ed3", 0),
                                        online_min = (optInt("online", 0) / (60 * 1000)),
                                        online_min_base = (optInt("online", 0) / (60 * 1000)) * fact.optDouble("score_per_min_online", .0),
                                        o_5 = optInt("o_5", 0),
                                        o_5_base = optInt("o_5", 0) * fact.optDouble("score_per_order_5", .0),
                                        o_ch = optInt("o_ch", 0),
                                        o_ch_base = optInt("o_ch", 0) * fact.optDouble("added_score_per_order_child", .0),
                                        o_br = optInt("o_br", 0),
                                        o_br_base = optInt("o_br", 0) * fact.optDouble("added_score_per_order_brend", .0)
                                    )
                                }
                            }
                        }
                    }
                    // Settings are shown before the offers are parsed, so the view gets them even
                    // when sb_sett is missing.
                    viewState.showSettings(rateSecond, rateFirst, groups, totalScores, rating, exchangeRate)
                    if (query.has("sb_sett")) {
                        val itemsJson = query["sb_sett"]
                        val currentJson = if (query.has("current")) query.optJSONObject("current") else null
                        when (itemsJson) {
                            is JSONObject -> {
                                // Each sb_sett key is an offer id; its active state, if any, comes
                                // from the current object under the same key.
                                itemsJson.keys().forEach { basescore ->
                                    val param = currentJson?.run {
                                        // getJSONObject throws when the key is missing or does not
                                        // hold an object, and the catch turns that into a null
                                        // validity.
                                        try {
                                            getJSONObject(basescore)
                                        } catch (e: Exception) {
                                            null
                                        }
                                    }?.run {
                                        // "t" selects how the active value "v" is interpreted
                                        val typeInt = optInt("t")
                                        val value = optString("v")
                                        val cost = optString("c")
                                        // An empty or "0" value means the offer has no active
                                        // validity.
                                        if (value.isNotEmpty() && value != "0") {
                                            when (typeInt) {
                                                0 -> try {
                                                    // The flag is true only when v is "1".
                                                    FlagValidity(value == "1", cost)
                                                } catch (e: Exception) {
                                                    null
                                                }
                                                1 -> try {
                                                    // A value that does not parse yields a null validity
                                                    // instead of an exception.
                                                    val date = DateFormats.dateTimeSeconds.parseDate(value)
                                                    TimestampValidity(date, cost)
                                                } catch (e: Exception) {
                                                    null
                                                }
                                                // Parsed with the same format as type 1, but wrapped
                                                // as a DateValidity.
                                                2 -> try {
                                                    val date = DateFormats.dateTimeSeconds.parseDate(value)
                                                    DateValidity(date, cost)
                                                } catch (e: Exception) {
                                                    null
                                                }
                                                3 -> try {
                                                    TextValidity(value, cost)
                                                } catch (e: Exception) {
                                                    null
                                                }
                                                else -> null
                                            }
                                        } else {
                                            null
                                        }
                                    }
                                    // The offer is kept only when its e field is 1 or it has an
                                    // active validity; e 0 with no current entry drops it.
                                    Offer(
                                        id = basescore,
                                        name = itemsJson.getJSONObject(basescore).run {
                                            optString("n")
                                        },
                                        price = itemsJson.getJSONObject(basescore).run {
                                            optInt("p")
                                        },
                                        duration = itemsJson.getJSONObject(basescore).run {
                                            optString("v")
                                        },
                                        validity = param
                                    ).takeIf { offer ->
                                        itemsJson.getJSONObject(offer.id).optInt("e") == 1 || offer.validity != null
                                    }?.let { offer ->
                                        items.add(offer)
                                    }
                                    // The geofences offer updates GeozoneSettings: a
                                    // TimestampValidity passes true with its time in milliseconds,
                                    // and any other case passes false with -1.
                                    if (basescore == "geofences") {
                                        when (param) {
                                            is TimestampValidity -> {
                                                GeozoneSettings.update(true, param.date.time)
                                            }
                                            else -> GeozoneSettings.update(false, -1L)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    viewState.showItems(rating, limitScores, items)
                    // Shown only after some load has parsed a breakdown.
                    orderScores?.also {
                        viewState.showOrderScores(it)
                    }
                } else {
                    // Any status other than 1 ends the screen after the error.
                    viewState.showError(ErrorCodes.defaultError())
                    viewState.close()
                }
            },
            onError = { _, _ ->
                viewState.hideLoading()
                viewState.showNetworkError()
            },
            executeDelayMillis = if (delay) 1500L else 0L
        )
    }

    /**
     * The id "shifts" opens shifts and closes this view instead of showing details.
     */
    fun selectItem(id: String) {
        if (id == "shifts") {
            viewState.showShifts()
            viewState.close()
        } else {
            // This offer stays blocked while auto inspection is needed, and currentId is left
            // unchanged.
            if (id == "skip_photovalidator" && WorkStatusManager.HashState.isAutoInspectionNeeded()) {
                viewState.showMessage(R.string.league_photocontrol_needed)
                return
            }
            // Stored before the lookup, so an id with no matching offer still becomes the target
            // of buyItem.
            currentId = id
            val offer = items.find { it.id == id }
            if (offer != null) {
                viewState.showItemDetails(offer)
            }
        }
    }

    /**
     * Activates the offer chosen by selectItem, using the rating value from DriverRatingSettings.
     */
    fun buyItem() {
        currentId?.also { id ->
            viewState.showLoading()
            RequestSender.sendWithCache(
                PultRequests.DriverRatingApi.activateSrateBonus(
                    bonusType = id,
                    api = DriverRatingSettings.getRatingAp().value
                ),
                onResponse = { query ->
                    val statusInt = query.optInt("status")
                    if (statusInt != 1) viewState.hideLoading()
                    when (statusInt) {
                        // Loading is left visible here; the delayed reload shows it again and
                        // hides it when its own response arrives.
                        1 -> {
                            loadSettings(true)
                            WorkStatusManager.markStarted()
                        }
                        // Status 3 refreshes the rating settings and reports a blocked error.
                        3 -> {
                            DriverRatingSettings.fetchSettings(true)
                            viewState.showError(ErrorCodes.blockedError())
                        }
                        else -> {
                            // Any other status shows the server's custom_msg when it is present,
                            // otherwise a default error.
                            val customMessage = query.optString("custom_msg")
                            if (customMessage.isNotEmpty()) {
                                viewState.showCustomMessage(customMessage)
                            } else {
                                viewState.showError(ErrorCodes.defaultError())
                            }
                        }
                    }
                },
                onError = { _, _ ->
                    viewState.hideLoading()
                    viewState.showError(ErrorCodes.defaultError())
                }
            )
        }
    }

    /**
     * Unlike selectItem there is no special id handling, and pendingId is stored even when no
     * offer matches.
     */
    fun selectPendingItem(id: String) {
        pendingId = id
        val offer = items.find { it.id == id }
        if (offer != null) {
            viewState.showPendingItemDetails(offer)
        }
    }

    /**
     * Removes the promo chosen by selectPendingItem; statuses are handled exactly as in buyItem.
     */
    fun buyPendingItem() {
        pendingId?.also { id ->
            viewState.showLoading()
            RequestSender.sendWithCache(
                PultRequests.DriverRatingApi.deleteSratePromo(
                    promoId = id
                ),
                onResponse = { query ->
                    val statusInt = query.optInt("status")
                    if (statusInt != 1) viewState.hideLoading()
                    when (statusInt) {
                        1 -> {
                            loadSettings(true)
                            WorkStatusManager.markStarted()
                        }
                        3 -> {
                            DriverRatingSettings.fetchSettings(true)
                            viewState.showError(ErrorCodes.blockedError())
                        }
                        else -> {
                            val customMessage = query.optString("custom_msg")
                            if (customMessage.isNotEmpty()) {
                                viewState.showCustomMessage(customMessage)
                            } else {
                                viewState.showError(ErrorCodes.defaultError())
                            }
                        }
                    }
                },
                onError = { _, _ ->
                    viewState.hideLoading()
                    viewState.showError(ErrorCodes.defaultError())
                }
            )
        }
    }

    /**
     * Loads once when the first view attaches; later attaches rely on the view state.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        loadSettings()
    }

    /**
     * Uses whatever gifts and groups the last successful load left; both are empty or 0 before one
     * completes.
     */
    fun showGiftRates() {
        viewState.showGifts(rateFirst, rateSecond, groups, gifts)
    }

    /**
     * Each plain field holds a raw count and its _base partner holds that count times a factor,
     * except ed_d, which holds the product, and ed_d_base, which holds the raw p_ed3.
     */
    class OrderScores(
        val o_n: Int,
        val o_n_base: Double,
        val o_b: Int,
        val o_b_base: Double,
        val o_hd: Int,
        val o_hd_base: Double,
        val o_lt: Int,
        val o_lt_base: Double,
        val ed_d: Int,
        val ed_d_base: Int,
        val online_min: Int,
        val online_min_base: Double,
        val o_5: Int,
        val o_5_base: Double,
        val o_ch: Int,
        val o_ch_base: Double,
        val o_br: Int,
        val o_br_base: Double
    )
    /**
     * price comes from p and duration from v in sb_sett; validity is null when the offer has no
     * active state.
     */
    class Offer(val id: String, val name: String, val price: Int, val duration: String, val validity: Validity?)
    /**
     * value holds the c field of the matching entry in current.
     */
    open class Validity(val value: String)
    class DateValidity(val date: Date, value: String) : Validity(value)
    class FlagValidity(val flag: Boolean, value: String) : Validity(value)
    class TextValidity(val text: String, value: String) : Validity(value)
    class TimestampValidity(val date: Date, value: String) : Validity(value)
}
