/*
 * Keeps the driver app's server-driven configuration in memory as typed setting objects and parsed
 * catalogues, and refreshes all of it from one settings request. requestSettings throttles and
 * deduplicates the network call and queues one-shot callbacks in SettingsCallbacks. A reply with
 * status 1 goes to applySettings, which writes every field, rebuilds derived state (booking
 * ranges, time zone, trip types per city, and the nested menu, list and option flags filled by
 * reflection), marks the settings loaded and then notifies SettingsListeners. loadFromCache fills
 * the same state from the stored response at startup, and reload resets the timestamps, the
 * city-centre memo and the stored response so the next request goes through.
 */
package unnamed

import ru.seltetia.android.pult.R

import android.content.Context
import android.webkit.URLUtil
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject
import unnamed.AppSettings.BooleanSetting
import unnamed.AppSettings.DoubleSetting
import unnamed.AppSettings.FloatSetting
import unnamed.AppSettings.IntSetting
import unnamed.AppSettings.LongSetting
import unnamed.AppSettings.StringSetting

/**
 * A process-wide singleton: every screen reads the same setting objects, and applySettings
 * overwrites them in place. Apart from the city-centre memo and the loading flag, the state is not
 * guarded by locks.
 */
object PultSettings {
    /** The tariffs a tester has the catalogue offer (admin screen): 0 base and extended, 1 base, 2 extended. */
    var mode = 0
    /** The cities of the service with their centres, each a place the admin screen can simulate. */
    fun getTariffsList(): List<City>? = cityCenters
    /** Asks for the settings again after reload; the callback tells whether they came. */
    fun reloadDelayed(callback: (Boolean) -> Unit) = requestSettings(callback = callback)

    /**
     * Returns the zone that applySettings recomputes from tmzOffset; before the first apply it is
     * built from the declared offset default.
     */
    fun getTimeZone() = timeZone
    /** The what's-new notice waits for the settings: the main screen offers it once they are loaded. */
    fun isNoticeRequired() = isLoaded
    /** The map's current tiles: title is the internal tiles' URL, empty while the map's own tiles show. */
    class MapTiles(val title: String?)
    /**
     * A new wrapper is built on every call from the current setting value, so it reflects the
     * latest applied reply. An empty title means the reply held no usable tile template.
     */
    fun getCurrent() = MapTiles(mapUseInternalTiles.value)
    fun getCurrencyMap() = currencyMap
    fun getCityRates() = cityRates
    fun getCityOrders() = cityOrders
    fun getCityTariffs() = cityTariffs
    fun getCityRatesMap() = cityRatesMap
    /**
     * These three accessors return the same driverCurrency. It is null until settings are applied,
     * and also when the reply's driver_currency_id matches no parsed currency.
     */
    val currency: CurrencyModel? get() = driverCurrency
    fun getPayWaitingTariffs(): CurrencyModel? = driverCurrency
    fun current(): CurrencyModel? = driverCurrency
    /**
     * Radii are in kilometres; applySettings enforces floors of 1.0 for the maximum and 0.25 for
     * the minimum.
     */
    fun maxRadius() = maxSelRadiusKm
    fun minRadius() = minSelRadiusKm
    fun preOrders() = ordersPoolEnabled
    fun auctionOrders() = auctionEnabled
    fun geozones() = geozonesEnabled
    /** Extra commission, in percent, on an order taken outside the geozone (GeozoneActivity). */
    fun geozoneDopProc() = geozoneDopProc
    fun cancelOrderAnyStatus() = canCnclOrdAntm
    fun fullOrderEditingMode() = fullOrderEditingMode
    fun withdrawManual() = withdrawManual
    fun withdrawSenim() = withdrawSenim
    fun withdrawTinkoff() = withdrawTinkoff
    fun withdrawExpay() = withdrawExpay
    fun balanceRefill() = refillBalanceEnabled
    fun openOrdersSetting() = enableApOpen
    fun minuteStep() = gfDopHRound
    fun gruzMinDistance() = clsOrdManuallyRadius
    /**
     * Returns the arrival-notice radius setting, which applySettings stores in kilometres after
     * reading a metre value from the reply.
     */
    fun ratePerKm() = noticeArrivedRadiusM
    fun secondRate() = noticeCloseOrderRadiusM

    const val TAG: String = "PultSettings"
    /**
     * Holds the parsed booking schedule windows taken from the two schedule strings. refresh must
     * run after those strings change, which applySettings and the outer init both do.
     */
    object BookingRanges {
        private val enabledRanges = ArrayList<Pair<TimeOfDay, TimeOfDay>>()
        private val visibleRanges = ArrayList<Pair<TimeOfDay, TimeOfDay>>()

        // Parses "HH:mm-HH:mm;HH:mm-HH:mm" into pairs of valid times
        private fun parseRanges(str: String): List<Pair<TimeOfDay, TimeOfDay>> {
            // Pieces without a dash are skipped and anything after a second dash is ignored. For
            // example, "08:00-12:00;20:00" yields one pair, because "20:00" splits into a single
            // part. A pair is kept only when both ends report isSet.
            val result = mutableListOf<Pair<TimeOfDay, TimeOfDay>>()
            for (t in str.split(";")) {
                val p = t.split("-")
                if (p.size > 1) {
                    val a = TimeOfDay(p[0])
                    val b = TimeOfDay(p[1])
                    if (a.isSet() && b.isSet()) result.add(Pair(a, b))
                }
            }
            return result
        }

        fun refresh() {
            // Both lists are cleared first, so a reply with an empty or missing schedule removes
            // the old windows instead of keeping them.
            enabledRanges.clear()
            visibleRanges.clear()
            val enabledRaw = bookOrdersEnabledTimeRange.value
            val visibleRaw = bookOrdersVisibleAtTimeRange.value

            if (enabledRaw != null && enabledRaw.isNotEmpty())
                enabledRanges.addAll(parseRanges(enabledRaw))
            if (visibleRaw != null && visibleRaw.isNotEmpty())
                visibleRanges.addAll(parseRanges(visibleRaw))
        }

        /**
         * Gives one line per enabled window, such as "08:00 - 12:00", and an empty string when
         * there are none.
         */
        fun describe(): String =
            enabledRanges.joinToString("\n") { it.first.formatTime() + " - " + it.second.formatTime() }

        /**
         * Returns a copy, so callers cannot change the list that refresh rebuilds.
         */
        fun visibleRangeList(): List<Pair<TimeOfDay, TimeOfDay>> =
            visibleRanges.toList()

        fun isInBookingRange(): Boolean {
            // Uses the server clock rather than the device clock, so a wrong phone time does not
            // shift the schedule.
            val now = ServerTime.instance.calendar
            val minutes = TimeOfDay(now).toMinutes()
            // With no enabled windows, booking counts as always allowed. Otherwise the current
            // minute of the day must fall in a window; for example, 09:30 is minute 570, which is
            // checked against 480..720 for an 08:00-12:00 window.
            return enabledRanges.isEmpty() || enabledRanges.any {
                DateUtils.isTimeInRange(minutes, it.first.toMinutes(), it.second.toMinutes())
            }
        }

    }
    /**
     * Forces the next request and cache read to start from scratch. Setting lastRequestTime to -1
     * puts the last request far in the past, so the two-minute throttle in requestSettings passes,
     * and isCacheFresh turns false. The setting values themselves stay as they are until the next
     * apply.
     */
    fun reload(context: Context?) {
        loaded = false
        lastSyncTime = -1
        lastRequestTime = -1L
        // Takes the same lock as getCityCenter, so a lookup cannot put an entry back halfway
        // through the clear.
        synchronized(citiesCenter) {
            citiesCenter.clear()
        }
        // Removes the stored settings response, so loadFromCache finds nothing to reapply after
        // the loaded flag has been reset.
        AppDatabase.CacheDao.clearCache(context, ApiCacheRules.getRule(RequestType.GET_PULT_SETTINGS))
    }

    /**
     * Memoised lookup of a city's centre. Each cityId is resolved against cityCenters at most once
     * until reload clears the memo.
     */
    fun getCityCenter(cityId: Int): GeoPoint? {
        synchronized(citiesCenter) {
            // containsKey is needed because a stored null is a valid cached answer that get alone
            // could not tell apart from a miss.
            if (citiesCenter.containsKey(cityId)) return citiesCenter[cityId]
            // Nothing is cached while the cities list is not loaded yet, so a later call after
            // loading can still find the city.
            val centers = cityCenters ?: return null
            // A missing city is cached as null as well
            val point = centers.firstOrNull { it.city == cityId }?.point
            citiesCenter[cityId] = point
            return point
        }
    }

    /**
     * Auction time-to-live in seconds. It serves both as the declared default and as the fallback
     * when the reply omits the key.
     */
    private val AuctionDefaultTTL = 30

    /**
     * Each setting has a key and a default, but applySettings reads most of these top-level ones
     * from reply keys of its own with a fallback of 0. Here, for example, auctionEnabled is true
     * before any reply, but false after a reply that lacks auction_orders_enabled.
     */
    val auctionEnabled = BooleanSetting("auction_enabled", true)
    val auctionTtlSec = IntSetting("auction_ttl_sec", AuctionDefaultTTL)
    private val auctionTtlPaymentSec = IntSetting("auction_ttl_payment_sec", AuctionDefaultTTL)
    val auctionMinPrice = IntSetting("auction_min_price", 0)
    /**
     * applySettings stores the reply's integer divided by 100, so a reply value of 150 becomes
     * 1.5.
     */
    val auctionMinPriceProc = FloatSetting("auction_min_price_proc", 0f)
    val auctionMaxPriceProc = FloatSetting("auction_max_price_proc", 300f)
    val auctionPriceStep = IntSetting("auction_price_step", 10)
    /**
     * The time-range and radius defaults are shared by the declarations and by the fallbacks in
     * applySettings.
     */
    private val defaultTimeRangeMax = 180
    private val defaultMinRadius = 2.0
    private val defaultMaxRadius = 10.0
    val fullOrderEditingMode = IntSetting("full_order_editing_mode", 0)
    /** A tap on the number of a call-centre order shows it to the driver. */
    private val orderNumberShown = BooleanSetting("order_number_shown", true)
    fun orderNumberOption() = orderNumberShown

    object Options {
        private val hideUrgentOrderDialog = BooleanSetting("hide_urgent_order_dialog", false)
        fun hideUrgentOrderDialog() = hideUrgentOrderDialog
    }
    /** What the driver service reads: the hot-orders dialog interval (s) and whether the queue notice is hidden. */
    object Values {
        private val ilsInterval = IntSetting("ils_interval", 60)
        private val hideQueueNotice = BooleanSetting("hide_queue_notice", false)
        fun ilsInterval() = ilsInterval
        fun hideQueueNotice() = hideQueueNotice
    }
    /**
     * Filled inversely from dis_pool, so the pool is on unless the reply sends dis_pool = 1.
     */
    val ordersPoolEnabled = BooleanSetting("orders_pool_enabled", false)
    val ordersPoolShowTypeAuto = BooleanSetting("orders_pool_show_type_auto", false)
    val geozonesEnabled = BooleanSetting("geozones_enabled", false)
    private val geozoneDopProc = IntSetting("geozone_dop_proc", 0)
    val ordersBookTimeRangeMax = IntSetting("orders_book_time_range_max", defaultTimeRangeMax)
    val minSelRadiusKm = DoubleSetting("min_sel_radius_km", defaultMinRadius)
    val maxSelRadiusKm = DoubleSetting("max_sel_radius_km", defaultMaxRadius)
    val disablePoolOnClosedShift = BooleanSetting("disable_pool_on_closed_shift", false)
    val preOrdersChecklistEnabled = BooleanSetting("pre_orders_checklist_enabled", false)
    val taxoB2ShowTariff = BooleanSetting("taxo_b2_show_tariff", false)
    /**
     * Holds an absolute tile URL template or an empty string; it is filled only through the
     * validation in applySettings.
     */
    val mapUseInternalTiles = StringSetting("map_use_internal_tiles", "")
    /**
     * Defaults are in kilometres: 0.3 km is 300 m and 0.15 km is 150 m.
     */
    val noticeArrivedRadiusM = DoubleSetting("notice_arrived_radius_m", 0.3)
    val noticeCloseOrderRadiusM = DoubleSetting("notice_close_order_radius_m", 0.15)
    val operPay = IntSetting("oper_pay", 0)
    val addedGeoPercent = IntSetting("added_geo_percent", 0)
    val appVMin = IntSetting("app_v_min", 0)
    val appVCur = IntSetting("app_v_cur", 0)
    val canCnclOrdAntm = BooleanSetting("can_cncl_ord_antm", false)
    val clsOrdManuallyRadius = IntSetting("cls_ord_manually_radius", 0)
    val withdrawTinkoff = BooleanSetting("withdraw_tinkoff", false)
    val withdrawSenim = BooleanSetting("withdraw_senim", false)
    val withdrawExpay = BooleanSetting("withdraw_expay", false)
    val withdrawManual = BooleanSetting("withdraw_manual", false)
    val refillBalanceEnabled = BooleanSetting("refill_balance_enabled", false)
    /** Above 0 when the city balances orders between drivers (the paid shift's buy dialog says it applies anyway). */
    val balancing = IntSetting("balancing", 0)
    fun getBalancingSetting() = balancing
    val disableNal = BooleanSetting("disable_nal", false)
    val disableBeznal = BooleanSetting("disable_beznal", false)
    private val enableAuctionHPrice = BooleanSetting("enable_auction_h_price", false)
    val enblDriverChat = BooleanSetting("enbl_driver_chat", false)
    val clientRatingEnabled = BooleanSetting("client_rating_enabled", false)
    val gfDopHRound = IntSetting("gf_dop_h_round", 0)
    val showCanceledOrders = BooleanSetting("show_canceled_orders", false)
    val enableApOpen = BooleanSetting("enable_ap_open", false)
    val apOpenDisableMinimalka = BooleanSetting("ap_open_disable_minimalka", false)
    val apOpenDisableShifts = BooleanSetting("ap_open_disable_shifts", false)
    private val apOpenMaxOpenOrd = IntSetting("ap_open_max_open_ord", 0)
    val apOpenDisableAp0 = BooleanSetting("ap_open_disable_ap_0", false)
    private val bookOrdersEnabledTimeRange = StringSetting("book_orders_enabled_time_range", "")
    private val bookOrdersVisibleAtTimeRange = StringSetting("book_orders_visible_at_time_range", "")
    val imgGroup = IntSetting("img_group", 0)
    /** How often the pool re-sorts by price when the server gives no interval, in seconds. */
    val poolSortIntervalSec = IntSetting("pool_sort_intv_sec", 300)
    /**
     * Offset in hours. applySettings adds 3 to the reply's tmz_offset, so a reply value of 2 is
     * stored as 5.
     */
    val tmzOffset = IntSetting("tmz_offset", 3)

    /**
     * Computed once at object creation from the declared offset (3 hours, i.e. 180 minutes), then
     * replaced on every apply.
     */
    @get:JvmName("readTimeZone")
    var timeZone = DateUtils.getTimeZoneForOffset(tmzOffset.value * 60)

    val specialTariffIds = arrayOf(10, 32, 33)

    /**
     * The parsed currencies, kept so driverCurrency can be resolved by id. Like the catalogue
     * fields below, it stays null until the first apply.
     */
    private var currencies: List<CurrencyModel>? = null
    @get:JvmName("readCurrencyMap")
    var currencyMap: Map<Int, Int>? = null
    var cityCenters: List<City>? = null
    var driverCurrency: CurrencyModel? = null

    /**
     * Looks up a trip type's name by city and id in the map built from g_type_trip. It returns
     * null when either the city or the id is unknown.
     */
    fun getCityPairName(city: Int, id: Int): String? =
        ordersByCity[city]?.find { it.first == id }?.second

    /**
     * Maps a city id to its (id, name) trip-type pairs in reply order; the map is cleared and
     * rebuilt on every apply.
     */
    private val ordersByCity: HashMap<Int, ArrayList<Pair<Int, String>>> = HashMap()

    private val cityTaxoIds: HashSet<Int> = HashSet()
    /**
     * Replaced with a freshly built set on every apply rather than changed in place, so a caller
     * holding the old reference keeps the old ids.
     */
    var apAvailableIds: HashSet<Int> = HashSet()
    /**
     * Unlike apAvailableIds, this set and disabledOptionIds are cleared and refilled in place, so
     * references to them stay current.
     */
    val notAvailablePayments: HashSet<Int> = HashSet()
    /** Options ("dis_opts", ids joined by commas) the driver may not pick. */
    val disabledOptionIds: HashSet<Int> = HashSet()

    /**
     * A synchronized map, but getCityCenter still locks it explicitly, because its check-then-put
     * must be atomic as a whole.
     */
    private val citiesCenter: MutableMap<Int, GeoPoint?> = Collections.synchronizedMap(HashMap<Int, GeoPoint?>())

    var cancelReasons: List<String>? = null

    /**
     * Both hold epoch milliseconds, with -1 meaning never. lastRequestTime drives the two-minute
     * request throttle, and lastSyncTime drives the one-hour freshness check.
     */
    private var lastRequestTime: Long = -1L
    private var lastSyncTime: Long = -1L

    val isLoaded: Boolean get() = loaded
    fun isCacheFresh(): Boolean  {
        // Fresh means loaded and synced within the last hour. abs makes a clock moved backwards
        // count by distance as well. After loadFromCache, the sync time is the cached row's
        // creation time, so an old cached copy reads as stale.
        return isLoaded && (Math.abs(System.currentTimeMillis() - lastSyncTime) < TimeUnit.HOURS.toMillis(1))
    }
    private var loaded = false
    /**
     * Marks a request in flight, so a second caller queues its callback instead of sending another
     * request.
     */
    private val loading = AtomicBoolean(false)

    /**
     * Sets one setting from the JSON by its own key, branching on the setting's type; values that
     * are not settings match no branch and are left alone. Booleans are read as integers: with a
     * true default a missing key counts as 1, and any number other than 1 gives false. A missing
     * string key yields "" instead of the declared default.
     */
    private fun <T> applyField(obj: T, json: JSONObject) {
        when (obj) {
            is BooleanSetting -> obj.value = json.optInt(obj.key, if (obj.defaultValue) 1 else 0) == 1
            is IntSetting -> obj.value = json.optInt(obj.key, obj.defaultValue)
            is LongSetting -> obj.value = json.optLong(obj.key, obj.defaultValue)
            is StringSetting -> obj.value = json.optString(obj.key, "")
            is FloatSetting -> obj.value = json.optDouble(obj.key, obj.defaultValue.toDouble()).toFloat()
            is DoubleSetting -> obj.value = json.optDouble(obj.key, obj.defaultValue)
        }
    }
    /** The legal-entity types ("ple_types"), which the settings keep as cityRates. */
    @get:JvmName("readCityRates")
    var cityRates: List<PleType>? = null
    @get:JvmName("readCityOrders")
    var cityOrders: List<CarClassModel>? = null
    var cityRoutes: List<RadioModel>? = null
    @get:JvmName("readCityTariffs")
    var cityTariffs: List<Product>? = null
    @get:JvmName("readCityRatesMap")
    var cityRatesMap: Map<Int, CarSettModel>? = null

    /**
     * The order of the checks matters. The throttle comes first, so a caller arriving less than
     * two minutes after the last request started gets false at once without a request. Only after
     * that window can a still-running request make the callback queue instead.
     */
    fun requestSettings(delayMs: Long = 0L, callback: ((Boolean) -> Unit)? = null) {
        if (Math.abs(System.currentTimeMillis() - lastRequestTime) < TimeUnit.MINUTES.toMillis(2)) {
            callback?.invoke(false)
            return
        }
        if (loading.get()) {
            callback?.let { SettingsCallbacks.addCallback(it) }
            return
        }

        logDebug(TAG, "load")
        loading.set(true)
        // The time is stamped before the request is sent, so a failing request also blocks retries
        // for two minutes.
        lastRequestTime = System.currentTimeMillis()

        callback?.let { SettingsCallbacks.addCallback(it) }

        RequestSender.sendWithCache(
            PultRequests.getPultSettings(),
            {
                // A reply with another status skips applySettings, yet the callbacks below still
                // receive true: true means that a reply arrived.
                if (it.optInt("status") == 1) {
                   applySettings(it)
                }
                loading.set(false)
                // Callbacks are run from a copy and then cleared, so each one fires once, and a
                // callback that registers another does not change the list being iterated.
                SettingsCallbacks.copyCallbacks().forEach { f -> f(true) }
                SettingsCallbacks.clearCallbacks()
            },
            { _, _ ->
                loading.set(false)
                SettingsCallbacks.copyCallbacks().forEach { f -> f(false) }
                SettingsCallbacks.clearCallbacks()
            },
            ApiCacheRules.getRule(RequestType.GET_PULT_SETTINGS),
            15L,
            3,
            5000L,
            delayMs
        )
    }

    /**
     * At startup, fills the settings from the stored response when nothing is loaded yet. It
     * returns true only when a cached row was found and applied.
     */
    fun loadFromCache(context: Context): Boolean {
        if (!loaded) {
            logDebug(TAG, "init_from_cache")
            val info = ApiCacheRules.getRule(RequestType.GET_PULT_SETTINGS)
            if (info != null) {
                val cached = AppDatabase.CacheDao.getCache(context, info)
                if (cached != null) {
                    applySettings(cached.data)
                    // This must follow applySettings, which sets the sync time to now; overwriting
                    // it with the row's creation time keeps isCacheFresh tied to the real age of
                    // the data.
                    lastSyncTime = cached.createdTimestamp
                    return true
                }
            }
        }
        return false
    }

    /**
     * Writes all state from one reply in a fixed order: catalogues first, then flags, then derived
     * state. loaded is set and listeners are told last, so they see a complete set. Many settings
     * are read from reply keys that differ from their own keys, with fallbacks taken from the
     * reply's conventions.
     */
    private fun applySettings(json: JSONObject) {
        cityTariffs = ResponseParser.parseOptions(json)
        cityRoutes = ResponseParser.parseRadios(json)
        cityOrders = ResponseParser.parseCarClasses(json)
        cityRatesMap = ResponseParser.parseCarSettings(json)
        cityRates = ResponseParser.parsePleTypes(json)
        currencies = ResponseParser.parseCurrencies(json)
        cityCenters = ResponseParser.parseCities(json)
        currencyMap = ResponseParser.parseRatingMap(json)
        cancelReasons = ResponseParser.parseCancelReasons(json)

        json.optInt("c_ta")

        // The ids from ap_av and ap_rp are merged into one set. Non-numeric pieces are skipped, so
        // "3,x,5" plus "5,7" gives {3,5,7}. A missing key yields "", which splits to one empty
        // piece and adds nothing.
        val apAll = HashSet<Int>()
        val apAvList = json.optString("ap_av").split(",")
        for (i in apAvList) {
            val id = i.toIntOrNull() ?: continue
            apAll.add(id)
        }
        val apRpList = json.optString("ap_rp").split(",")
        for (i in apRpList) {
            val id = i.toIntOrNull() ?: continue
            apAll.add(id)
        }
        apAvailableIds = apAll

        val showTaNameList = json.optString("show_ta_name").split(",")
        // cityTaxoIds is refilled in place; a missing or non-numeric list leaves it empty.
        val parsedTaxoIds = showTaNameList.mapNotNull { it.toIntOrNull() }
        cityTaxoIds.apply {
            clear()
            if (parsedTaxoIds.isNotEmpty()) addAll(parsedTaxoIds)
        }

        notAvailablePayments.clear()
        notAvailablePayments.addAll(json.optString("not_available_payments").split(",").mapNotNull { it.toIntOrNull() })
        disabledOptionIds.clear()
        disabledOptionIds.addAll(json.optString("dis_opts").split(",").mapNotNull { it.toIntOrNull() })

        auctionEnabled.value = json.optInt("auction_orders_enabled", 0) == 1
        // These two values live in the nested Values object but are set here directly, from
        // top-level reply keys.
        Values.ilsInterval().value = json.optInt("ils_interval", 60)
        Values.hideQueueNotice().value = json.optInt("hide_queue_notice", 0) == 1
        auctionTtlSec.value = json.optInt("auction_orders_ttl", AuctionDefaultTTL)
        auctionTtlPaymentSec.value = json.optInt("auction_orders_ttl_payment", AuctionDefaultTTL)
        auctionMinPrice.value = json.optInt("auction_min_price", 0)
        auctionMinPriceProc.value = json.optInt("auction_min_price_proc", 0) / 100f
        auctionMaxPriceProc.value = json.optInt("auction_max_price_proc", 300) / 100f
        auctionPriceStep.value = json.optInt("auction_price_step", 10)
        ordersPoolEnabled.value = json.optInt("dis_pool", 0) != 1
        // A user with the tester role sees the auto type in the pool whatever the reply says.
        ordersPoolShowTypeAuto.value = json.optInt("pool_show_ta", 0) == 1 ||
            RealtimeSettingsManager.TesterRegistry.hasRole(RealtimeSettingsManager.TesterRegistry.UserRole.TESTER)
        // Inverted like dis_pool: geozones are on unless dis_geo is 1.
        geozonesEnabled.value = json.optInt("dis_geo", 0) != 1
        geozoneDopProc.value = json.optInt("geo_dop_proc", 0)
        ordersBookTimeRangeMax.value = json.optInt("orders_book_time_range_max", defaultTimeRangeMax)
        fullOrderEditingMode.value = json.optInt("ord_edit_md", 0)
        disablePoolOnClosedShift.value = json.optInt("disable_pool_on_closed_shift", 0) == 1
        preOrdersChecklistEnabled.value = json.optInt("ch_list_enabled", 0) == 1
        taxoB2ShowTariff.value = json.optInt("taxo_b2_show_tariff", 0) == 1
        operPay.value = json.optInt("oper_pay", 0)
        addedGeoPercent.value = json.optInt("added_geo_percent", 0)
        canCnclOrdAntm.value = json.optInt("can_cncl_ord_antm", 0) == 1
        clsOrdManuallyRadius.value = json.optInt("cls_ord_manually_radius", 0)
        val minRadiusKm = json.optDouble("min_selection_radius_km", defaultMinRadius)
        val maxRadiusKm = json.optDouble("max_selection_radius_km", defaultMaxRadius)
        // Floors keep the radius selection usable; for example, a reply value of 0.1 is stored as
        // 0.25, and a maximum of 0.5 as 1.0.
        minSelRadiusKm.value = Math.max(minRadiusKm, 0.25)
        maxSelRadiusKm.value = Math.max(maxRadiusKm, 1.0)
        withdrawTinkoff.value = json.optInt("withdraw_tinkoff", 0) == 1
        withdrawSenim.value = json.optInt("withdraw_senim", 0) == 1
        withdrawExpay.value = json.optInt("withdraw_expay", 0) == 1
        withdrawManual.value = json.optInt("withdraw_manual", 0) == 1
        refillBalanceEnabled.value = json.optInt("refill_balance_en", 0) == 1
        refillBalanceEnabled.value = json.optInt("refill_balance_en", 0) == 1
        balancing.value = json.optInt("balancing", 0)
        disableNal.value = json.optInt("disable_nal", 0) == 1
        disableBeznal.value = json.optInt("disable_beznal", 0) == 1
        enableAuctionHPrice.value = json.optInt("enable_auction_h_price", 0) == 1
        enblDriverChat.value = json.optInt("enbl_driver_chat", 0) == 1
        clientRatingEnabled.value = json.optInt("client_rating_enabled", 0) == 1
        // A missing key falls back to the installed build's version code, so both values then
        // equal the running version.
        appVMin.value = json.optInt("app_v_min", BuildConstants.VERSION_CODE.toInt())
        appVCur.value = json.optInt("app_v_cur", BuildConstants.VERSION_CODE.toInt())
        // The reply gives whole metres, which are stored as kilometres. The fallback converts the
        // default kilometre value to metres first, so a missing key ends at the default again.
        noticeArrivedRadiusM.value = RouteGeometry.metersToKm(json.optInt("notice_arrived_radius_m", RouteGeometry.kmToMeters(0.3)))
        noticeCloseOrderRadiusM.value = RouteGeometry.metersToKm(json.optInt("notice_close_order_radius_m", RouteGeometry.kmToMeters(0.15)))
        gfDopHRound.value = json.optInt("gf_dop_h_round", 0)
        showCanceledOrders.value = json.optInt("show_canceled_orders", 0) == 1
        enableApOpen.value = json.optInt("enable_ap_open", 0) == 1
        apOpenDisableMinimalka.value = json.optInt("ap_open_disable_minimalka", 0) == 1
        apOpenDisableShifts.value = json.optInt("ap_open_disable_shifts", 0) == 1
        apOpenMaxOpenOrd.value = json.optInt("ap_open_max_open_ord", 0)
        apOpenDisableAp0.value = json.optInt("ap_open_disable_ap_0", 0) == 1

        // A tile URL template must contain {z}, {x} and {y}; relative ones are resolved against the API base
        val urlTiles = json.optString("map_tiles_url")
        // A template missing any of the three placeholders clears the setting, which switches the
        // map back to its own tiles.
        if (urlTiles.isNotEmpty() && urlTiles.contains("{z}") && urlTiles.contains("{x}") && urlTiles.contains("{y}")) {
            if (URLUtil.isValidUrl(urlTiles)) {
                mapUseInternalTiles.value = urlTiles
            } else {
                // A relative path is joined to the API base with exactly one slash:
                // "tiles/{z}/{x}/{y}.png" and "/tiles/{z}/{x}/{y}.png" both become the base
                // followed by "/tiles/...".
                mapUseInternalTiles.value = ApiConfig.baseUrl() + (if (!urlTiles.startsWith("/")) "/" else "") + urlTiles
            }
        } else {
            mapUseInternalTiles.value = ""
        }

        bookOrdersEnabledTimeRange.value = json.optString("pool_schedule")
        bookOrdersVisibleAtTimeRange.value = json.optString("pool_schedule_orders")
        // Must follow both assignments above, since refresh parses the current values of those two
        // strings.
        BookingRanges.refresh()

        // A missing id reads as 0; driverCurrency becomes null when no parsed currency has that
        // id, or when currencies is null.
        val currencyId = json.optInt("driver_currency_id", 0)
        driverCurrency = currencies?.firstOrNull { it.id == currencyId }

        // The id and the waiting-round flag are also written to AppSettings, so code that reads
        // preferences sees them without this object.
        AppSettings.putInt("DRIVER_CURRENCY_ID", currencyId)

        AppSettings.putBoolean("PULT_SETT_PAID_WAITING_ROUND_TO_MIN", json.optInt("paid_waiting_round_to_min", 0) == 1)

        // For two app variants the image group is fixed by service type and the reply's img_group
        // is ignored; the other variants take it from the reply.
        if (AppVariant.currentVariant == AppVariant.Variant.TAPPY) {
            if (AccountManager.serviceType == ServiceGroup.TAXI) {
                imgGroup.value = 6
            } else {
                imgGroup.value = 7
            }
        } else if (AppVariant.currentVariant == AppVariant.Variant.CITYMOBIL) {
            if (AccountManager.serviceType == ServiceGroup.TAXI) {
                imgGroup.value = 14
            } else {
                imgGroup.value = 11
            }
        } else {
            imgGroup.value = json.optInt("img_group", 0)
        }

        tmzOffset.value = json.optInt("tmz_offset", 0) + 3
        timeZone = DateUtils.getTimeZoneForOffset(tmzOffset.value * 60)

        // When plt_sett is absent, the menu, list and option flags keep the values of the previous
        // apply.
        json.optJSONObject("plt_sett")?.let {
            MenuSettings.applyMenuSettings(it)
            ListSettings.applyListSettings(it)
            OptionSettings.applyOptionSettings(it)
        }

        // Rebuilt from scratch on every apply. Entries keep reply order, duplicates are kept, and
        // an item without a city lands under city 0, since optInt defaults to 0.
        ordersByCity.clear()

        json.optJSONArray("g_type_trip")?.let { json ->
            for (i in 0 until json.length()) {
                val item = json.getJSONObject(i)
                val city = item.optInt("city")
                val id = item.optInt("id")
                val name = item.optString("name")
                if (!ordersByCity.containsKey(city)) ordersByCity[city] = arrayListOf()
                ordersByCity[city]?.add(Pair(id, name))
            }

        }

        logDebug(TAG, "set ok")

        // These steps come last, so listeners never see loaded set before all fields are written.
        lastSyncTime = System.currentTimeMillis()
        loaded = true
        SettingsListeners.copyCallbacks().forEach { it.onSettingsChanged() }
    }

    /**
     * Extra menu tabs, each carrying the string resource of its title.
     */
    enum class PultMenuItem(val nameRes: Int) {
        CHAT_LOGIST(R.string.chat_logist),
        CHAT_OKK(R.string.chat_okk),
        COMMON_QUESTIONS(R.string.reason_12812)
    }

    /**
     * The tab order is fixed by the checks below (common questions, logist chat, OKK chat), not by
     * the enum order. Disabled tabs are omitted, and the list is empty when none is enabled.
     */
    fun tabs(): List<PultMenuItem> {
        val tabs = mutableListOf<PultMenuItem>()
        if (MenuSettings.wrt.value) tabs.add(PultMenuItem.COMMON_QUESTIONS)
        if (MenuSettings.chl.value) tabs.add(PultMenuItem.CHAT_LOGIST)
        if (MenuSettings.chokk.value) tabs.add(PultMenuItem.CHAT_OKK)
        return tabs
    }

    /**
     * Resolves the paid-waiting tariff for an order, keeping a lazily loaded tariff list and a
     * memo of the last match.
     */
    object PayWaitingTariffs {
        private var tariffList: List<CityTariff>? = null
        private var cachedTariff: CityTariff? = null

        fun getTariffFor(order: OrderModel): WaitingTariff? {
            // An order's own special tariff wins and is returned as a clone, so callers cannot
            // change the order's copy.
            val specTariff = order.specTariff?.waitingTariff?.clone()
            if (specTariff != null) return specTariff

            // The memo is used only when it is non-null and matches both the city and the auto
            // type; a previous miss stores null and triggers the search again.
            if (cachedTariff != null
                && cachedTariff?.city == order.city
                && cachedTariff?.autoType == order.typeAutoId ) return cachedTariff

            // The list is read from the stored response only while it is null and only when the
            // stored reply passes validation. Without a valid row it stays null, so every call
            // tries again.
            if (tariffList == null) {
                val info = ApiCacheRules.getRule(RequestType.GET_PULT_PAY_WAITING_TARIFFS)
                if (info != null) {
                    val cached = AppDatabase.CacheDao.getCache(cacheInfo = info)
                    if (cached != null && ApiCacheRules.isResponseValid(info, cached.data)) {
                        setTariffs(cached.data)
                    }
                }
            }

            cachedTariff = tariffList?.find { it.city == order.city && it.autoType == order.typeAutoId }
            return cachedTariff
        }

        fun setTariffs(o: JSONObject) {
            // The memo is dropped first, so a tariff from the replaced list is never returned.
            cachedTariff = null
            tariffList = ResponseParser.parseCityTariffs(o)
        }

        /**
         * Same check as hasTariffs: true once any list has been parsed, even an empty one.
         */
        fun isLoaded(): Boolean = hasTariffs()

        fun hasTariffs(): Boolean {
            return tariffList != null
        }
    }

    /**
     * Flags for the map layers and the default layer, filled by reflection from plt_sett.
     */
    object ListSettings {
        val rs = BooleanSetting("pltlrs", false)
        val rsc = BooleanSetting("pltlrsc", false)
        val rso = BooleanSetting("pltlrso", false)
        val minimalkas = BooleanSetting("pltlmnlks", false)
        val driversMap = BooleanSetting("pltldrmap", false)
        val ils = BooleanSetting("pltlils", false)
        val pre = BooleanSetting("pltlpre", false)
        val opn = BooleanSetting("pltlopn", false)
        val defaultMode = StringSetting("pltlsdef", "")

        /**
         * Maps the default-layer string to a layer. A null or empty value means COEFFICIENT, an
         * unknown string means NONE, and "ords_pre", for example, gives PRE_ORDERS.
         */
        fun currentMode(): MapLayer {
            val prefStr = defaultMode.value
            if (prefStr == null || prefStr.isEmpty()) return MapLayer.COEFFICIENT

            return when (prefStr) {
                "coeff" -> MapLayer.COEFFICIENT
                "ords_map" -> MapLayer.ORDERS
                "minimalkas" -> MapLayer.MINIMALKI
                "drivers_map" -> MapLayer.DRIVERS_MAP
                "ords_open" -> MapLayer.OPEN_ORDERS
                "ords_pre" -> MapLayer.PRE_ORDERS
                "ords_ils" -> MapLayer.HOT_ORDERS
                else -> MapLayer.NONE
            }
        }

        // Fills every setting declared in this object from the JSON by its key
        fun mapLayers() = rs
        fun layerCoefficients() = rsc
        fun layerOrdersMap() = rso
        fun layerMinimalkas() = minimalkas
        fun driversMapLayer() = driversMap
        fun hotOrdersLayer() = ils
        fun preOrdersLayer() = pre
        fun openOrdersLayer() = opn
        fun defaultMapLayer() = defaultMode

        /**
         * Reflection makes the setting objects declared here fill themselves from the reply by
         * their own keys. isAccessible lets private fields be read as well.
         */
        fun applyListSettings(json: JSONObject) {
            val fields = ListSettings::class.java.declaredFields
            for (field in fields) {
                applyField(field.apply { isAccessible = true }.get(MenuSettings), json)
            }
        }

    }

    /**
     * Flags for the side-menu items, filled by reflection from plt_sett. wrt, chl and chokk also
     * decide the extra tabs.
     */
    object MenuSettings {
        val mils = BooleanSetting("pltmils", false)
        val fin = BooleanSetting("pltmfin", false)
        val stat = BooleanSetting("pltmstat", false)
        val itr = BooleanSetting("pltmitr", false)
        val hlp = BooleanSetting("pltmhlp", false)
        val txmtr = BooleanSetting("pltmtxmtr", false)
        val hmps = BooleanSetting("pltmhmps", false)
        val fcrd = BooleanSetting("pltmfcrd", false)
        val nord = BooleanSetting("pltmnord", false)
        val trnsf = BooleanSetting("pltmtrnsf", false)
        val psft = BooleanSetting("pltmpsft", false)
        val mtv = BooleanSetting("pltmmtv", false)
        val prt = BooleanSetting("pltmprt", false)
        val ttn = BooleanSetting("pltmttn", false)
        val tg = BooleanSetting("pltmtg", false)
        val gfm = BooleanSetting("pltmgfm", false)
        val wrt = BooleanSetting("pltmwrt", false)
        val chl = BooleanSetting("pltmchl", false)
        val chokk = BooleanSetting("pltmchokk", false)

        fun ilsOrders() = mils
        fun finances() = fin
        fun statistics() = stat
        fun interviews() = itr
        fun help() = hlp
        fun taximeter() = txmtr
        fun heatMaps() = hmps
        fun fuelCards() = fcrd
        fun createOrder() = nord
        fun balanceTransfers() = trnsf
        fun paidShifts() = psft
        fun motivation() = mtv
        fun partnersShops() = prt
        fun gfTtn() = ttn
        fun tgChannel() = tg

        // Fills every setting declared in this object from the JSON by its key
        fun applyMenuSettings(json: JSONObject) {
            // declaredFields also includes the static INSTANCE field of the Kotlin object; it is
            // not a setting, so applyField skips it.
            val fields = MenuSettings::class.java.declaredFields
            for (field in fields) {
                applyField(field.apply { isAccessible = true }.get(MenuSettings), json)
            }
        }
    }

    /**
     * Per-feature flags and numeric limits, filled by reflection from plt_sett, private fields
     * included.
     */
    object OptionSettings {
        val opt21 = BooleanSetting("plto21", false)
        val optOb21 = BooleanSetting("pltob21", false)
        val optC = BooleanSetting("pltoc", false)
        val opt21ps = BooleanSetting("plt21ps", false)
        val drom = BooleanSetting("pltdrom", false)
        val cssPd = BooleanSetting("pltcsspd", false)
        val cssBos = BooleanSetting("pltcssbos", false)
        val ora = BooleanSetting("pltora", false)
        val douOn = BooleanSetting("pltdouon", false)
        val ast = BooleanSetting("pltast", false)
        val eeo = BooleanSetting("plteeo", false)
        val aco = BooleanSetting("pltaco", false)
        val arao = BooleanSetting("pltarao", false)
        val coOcc = BooleanSetting("pltcoocc", false)
        val cpCc = BooleanSetting("pltcpcc", false)
        val foe = BooleanSetting("pltfoe", false)
        val ceprt = BooleanSetting("pltceprt", false)
        val opWait = BooleanSetting("pltopwait", false)
        val opWdcc = BooleanSetting("pltopwdcc", false)
        val opWdce = BooleanSetting("pltopwdce", false)
        val opWdccAfw = BooleanSetting("pltopwdcc\u0430fw", false)
        val cout = BooleanSetting("pltcout", false)
        val coba = BooleanSetting("pltcoba", false)
        val cowp = BooleanSetting("pltcowp", false)
        val hpp = BooleanSetting("plthpp", false)
        val hpdm = BooleanSetting("plthpdm", false)
        val cpwdm = BooleanSetting("pltcpwdm", false)
        val cpwdmt = BooleanSetting("pltcpwdmt", false)
        val cpwdm4 = BooleanSetting("pltcpwdm4", false)
        val cpwdmt4 = BooleanSetting("pltcpwdmt4", false)
        val cpwwc4 = BooleanSetting("pltcpwwc4", false)
        val cpwwc21 = BooleanSetting("pltcpwwc21", false)
        val prfe = BooleanSetting("pltprfe", false)
        val dre = BooleanSetting("pltdre", false)
        val rape = BooleanSetting("pltrape", false)
        val aptp0 = BooleanSetting("pltaptp0", false)
        val aptp1 = BooleanSetting("pltaptp1", false)
        val got = BooleanSetting("pltgot", false)
        val ilsot = BooleanSetting("pltilsot", false)
        val bra = BooleanSetting("pltbra", false)

        val opre = BooleanSetting("pltopre", false)
        /**
         * The only flag here with a true default: because applyField falls back to the default, an
         * absent key leaves parkings editable.
         */
        val opebd = BooleanSetting("pltopebd", true)
        val opwt = BooleanSetting("pltopwt", false)
        val gooth = BooleanSetting("pltgooth", false)
        val cohpm = BooleanSetting("pltcohpm", false)
        val ohpm = BooleanSetting("pltohpm", false)
        val ohpr = BooleanSetting("pltohpr", false)
        /**
         * Integer settings keep their declared default when the key is absent, e.g. 2 here and
         * 2000 for the outside-city price below.
         */
        val cosps = IntSetting("pltcosps", 2)
        val ocdoeo = BooleanSetting("pltocdoeo", false)
        val sip = BooleanSetting("pltsip", false)
        val rost = BooleanSetting("pltrost", false)

        val s4oczr = IntSetting("plts4oczr", 2000)
        val s4iSzr = IntSetting("plts4i\u0441zr", 600)
        val s21zr = IntSetting("plts21zr", 1000)
        val stoae = IntSetting("pltstoae", 250)
        val wznd = BooleanSetting("pltwznd", false)
        val gfhgr = IntSetting("pltgfhgr", 2000)
        val gcor = BooleanSetting("pltgcor", false)
        val cfsr = IntSetting("pltcfsr", 200000)
        val ss21a = BooleanSetting("pltss21a", false)
        val ss4a = BooleanSetting("pltss4a", false)
        val has = BooleanSetting("plthas", false)
        val lcht = BooleanSetting("pltlcht", false)
        val hkilk = BooleanSetting("plthkilk", false)
        val tcobr = BooleanSetting("plttcobr", false)
        val tcobrd = IntSetting("plttcobrd", 500)
        val bpdo = BooleanSetting("pltbpdo", false)
        val bpdi = BooleanSetting("pltbpdi", false)
        val gsep = BooleanSetting("pltgsep", false)
        val gdedt = BooleanSetting("pltgdedt", false)
        val ccps = BooleanSetting("pltccps", false)
        val siodp = IntSetting("pltsiodp", 0)
        /**
         * Raw "carClassId:percent" list parsed by getCarClassCoefficient; a missing key makes it
         * "".
         */
        private val amp = StringSetting("pltamp", "")
        val amda = BooleanSetting("pltamda", false)
        val skmp = BooleanSetting("pltskmp", false)
        val apcsb = BooleanSetting("pltapcsb", false)
        val apscct = BooleanSetting("pltapscct", false)
        val apsop = BooleanSetting("pltapsop", false)
        val aphlad = BooleanSetting("pltaphlad", false)

        // Settings with no short key of their own are read from the reply by these keys.
        private val urgentlyOrderNotice = BooleanSetting("plturgnt", false)
        private val showRadio = BooleanSetting("pltshrd", false)
        private val paymentOption = BooleanSetting("pltpaym", false)
        private val kmMinPrice = BooleanSetting("pltkmmp", false)
        private val zakrPopup = BooleanSetting("pltzakrp", false)
        private val hideTimeWheels = BooleanSetting("plthtw", false)
        private val hideAccelActions = BooleanSetting("plthacc", false)
        private val greetingSound = BooleanSetting("pltgrs", false)
        private val fullOrderEditing = BooleanSetting("pltfoedt", false)
        private val editPaymentCashCard = BooleanSetting("pltepcc", false)
        private val editExecutingOrder = BooleanSetting("plteeord", false)
        private val dayTimeCoefficients = BooleanSetting("pltdtc", false)
        private val confirmSelectionPerDay = BooleanSetting("pltcspd", false)
        private val confirmSelectionBeforeShift = BooleanSetting("pltcsbs", false)
        private val allowSendTicket = BooleanSetting("pltast2", false)
        private val allowRefuseAcceptedOrder = BooleanSetting("pltarao2", false)
        private val allowCancelOrder = BooleanSetting("pltaco2", false)
        private val driversLeague = BooleanSetting("pltdrl", false)
        private val offerSetClientInCar = BooleanSetting("pltoscic", false)
        private val waitingInTransit = BooleanSetting("pltwit", false)
        private val waitingBeforeCar = BooleanSetting("pltwbc", false)
        private val breakAllowed = BooleanSetting("pltbrka", false)
        private val hidePreOrders = BooleanSetting("plthpo", false)
        private val hidePreOrdersOther = BooleanSetting("plthpoo", false)
        private val paidWaitingEditable = BooleanSetting("pltpwe", false)

        /**
         * Both return the object itself, giving Java and Kotlin callers an instance-style entry
         * point.
         */
        val instance: OptionSettings get() = this
        fun getOptions() = this
        fun isZakrPopupEnabled(): Boolean = zakrPopup.value
        fun urgentlyOrderNotice() = urgentlyOrderNotice
        fun showRadio() = showRadio
        fun paymentOption() = paymentOption
        fun kmMinPriceOption() = kmMinPrice
        fun hideTimeWheels() = hideTimeWheels
        fun hideAccelActionsOption() = hideAccelActions
        fun greetingSound() = greetingSound
        fun fullOrderEditing() = fullOrderEditing
        fun editPaymentCashCard() = editPaymentCashCard
        fun editExecutingOrder() = editExecutingOrder
        fun dayTimeCoefficients() = dayTimeCoefficients
        fun confirmSelectionPerDay() = confirmSelectionPerDay
        fun confirmSelectionBeforeShift() = confirmSelectionBeforeShift
        fun allowSendTicket() = allowSendTicket
        fun allowRefuseAcceptedOrder() = allowRefuseAcceptedOrder
        fun allowCancelOrder() = allowCancelOrder
        fun driversLeague() = driversLeague
        fun offerSetClientInCar() = offerSetClientInCar
        fun waitingInTransitSetting() = waitingInTransit
        fun waitingBeforeCarSetting() = waitingBeforeCar
        fun breakAllowed() = breakAllowed
        fun hidePreOrders() = hidePreOrders
        fun hidePreOrdersOther() = hidePreOrdersOther
        fun paidWaitingEditable() = paidWaitingEditable
        fun getAuction() = ast
        fun offerBuildRoute() = bra
        fun offerCloseOrder() = coOcc
        fun createOrderUseTaximeter() = cout
        fun createOrderTaximeterByA() = coba
        fun createOrderWithoutPhone() = cowp
        fun heatmapsPartners() = hpp
        fun heatmapsDriversMap() = hpdm
        fun turnOffWaiting21() = cpwdm
        fun turnOffWaiting21Taximeter() = cpwdmt
        fun turnOffWaiting4() = cpwdm4
        fun turnOffWaiting4Taximeter() = cpwdmt4
        fun paidWaitingCancelSts4() = cpwwc4
        fun paidWaitingCancelSts4FreeWaiting() = cpwwc21
        fun paidWaitingAvailable() = opWait
        fun driversRating() = dre
        fun driversRatingAp() = rape
        fun apPriority() = aptp0
        fun apPriorityOther() = aptp1
        fun gruzOrderTimer() = got
        fun ilsHideOrderTime() = ilsot
        fun parkingsAvailable() = opre
        fun parkingsEditable() = opebd
        fun payWithTerminals() = opwt
        fun goHomeGeozone() = gooth
        fun confirmOrderHidePayment() = cohpm
        fun hidePaymentBeforeClientInCar() = ohpm
        fun hidePriceBeforeClientInCar() = ohpr
        fun onlyDeleteOptions() = ocdoeo
        fun statisticProceed() = sip
        fun rushOrderShowTime() = rost
        fun taximeterEditPriceRange() = tcobr
        fun gruzDistanceCheck() = gcor
        fun taxiDistanceCheck() = tcobr
        fun taxiMaxDistance() = tcobrd
        fun zeroWhenLimitsOption() = wznd
        fun zoneRadiusOption() = gfhgr
        fun tripPriceOutsideCity() = s4oczr
        fun tripPriceInsideCity() = s4iSzr
        fun basePrice() = s21zr
        fun minimumFare() = stoae

        // "amp" holds "carClassId:percent;..." entries
        fun getCarClassCoefficient(carClassId: Int): Double {
            // Falls back to 0.30 when the value is null or empty, or when no entry matches. The
            // first entry with a matching id wins, and a non-numeric percent there counts as 30.
            // For example, "2:45;5:20" gives 0.20 for class 5 and 0.30 for class 7.
            val ampValue = amp.value ?: return 0.30
            if (ampValue.isNotEmpty()) {
                for (i in ampValue.split(";")) {
                    val parts = i.split(":")
                    if (parts.size > 1) {
                        val id = parts[0].toIntOrNull()
                        if (id != null && id == carClassId) return (parts[1].toIntOrNull() ?: 30) / 100.0
                    }
                }
            }
            return 0.30
        }

        // Fills every setting declared in this object from the JSON by its key
        fun applyOptionSettings(json: JSONObject) {
            // Works like the menu and list variants: every declared setting is read by its own
            // key, and the private ones are reached through isAccessible.
            val fields = OptionSettings::class.java.declaredFields
            for (field in fields) {
                applyField(field.apply { isAccessible = true }.get(MenuSettings), json)
            }
        }

    }

    /**
     * One-shot callbacks of requestSettings; each reply fires them once and clears them.
     */
    object SettingsCallbacks : CallbackRegistry<(Boolean) -> Unit>()

    /**
     * Long-lived observers: every listener is called after each successful apply, from cache or
     * network, and none is removed automatically.
     */
    interface SettingsListener {
        fun onSettingsChanged()
    }

    object SettingsListeners : CallbackRegistry<SettingsListener>()

    init {
        /**
         * Runs on first access, when both schedule strings still hold their empty defaults, so the
         * range lists start empty and isInBookingRange returns true until settings arrive.
         */
        BookingRanges.refresh()
    }
}
