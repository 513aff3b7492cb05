/*
 * Gathers the app's persisted settings into one object of typed handles, each bound to a fixed
 * string key in the settings table reached through AppDatabase.SettingsDao. A handle reads and
 * writes through this object's put and get functions, which store every value as text: booleans as
 * "1" or "0" and numbers by toString. They parse the text back with toIntOrNull and its kin,
 * falling back to a default when the row is missing or unparsable. Prefixed handles build extra
 * keys by gluing a caller-supplied suffix onto their base key, and many private handles are
 * reached through same-named functions, nested objects or alias properties that hand back the same
 * handle object.
 */
package unnamed

object AppSettings {

    /**
     * The key text and its id are strings that read null until written; the two time values are
     * longs that read 0 until written.
     */
    val aesKey = StringSetting("AES_KEY")
    val aesKeyId = StringSetting("AES_KEY_ID")
    val aesValidTo = LongSetting("AES_VALID_TO")
    val aesTimeBeforeDisabled = LongSetting("AES_TIME_BEFORE_DISABLED")

    /**
     * Reads 0 until written; the login and password read null until written.
     */
    val driverTerminalCompanyId = IntSetting("DRIVER_TERMINAL_COMPANY_ID")
    val driverTerminalLogin = StringSetting("DRIVER_TERMINAL_LOGIN")
    val driverTerminalPass = StringSetting("DRIVER_TERMINAL_PASS")

    /**
     * Defaults to true, so the radius stays editable until false is written, and removing the key
     * brings true back.
     */
    val settingsSelectionRadiusEditable = BooleanSetting("SETTINGS_SELECTION_RADIUS_EDITABLE", defaultValue = true)
    /**
     * The Java getter is renamed because its default name getSettingsUseOldPhotoModule would clash
     * on the JVM with the function of that name declared further down.
     */
    @get:JvmName("settingsUseOldPhotoModule")
    val settingsUseOldPhotoModule = BooleanSetting("SETTINGS_USE_OLD_PHOTO_MODULE")
    /**
     * Reads 0 until written; flashModeSetting returns this same handle.
     */
    val fotoapparatFlashType = IntSetting("FOTOAPPARAT_FLASH_TYPE")

    // Временные флаги
    val tempNewYearDialogShown = PrefixedBooleanSetting("TEMP_NEW_YEAR_DIALOG_SHOWN") // с str
    val tempClearAppSettVersion = IntSetting("TEMP_CLEAR_APP_SETT_VERSION")
    /**
     * The trailing underscore becomes part of every derived key: suffix 12 gives
     * TEMP_GRUZ_CHECK_PAYMENT_SENT_12, whereas the new-year flag above gives
     * TEMP_NEW_YEAR_DIALOG_SHOWN12 with no separator.
     */
    val tempGruzCheckPaymentSent = PrefixedBooleanSetting("TEMP_GRUZ_CHECK_PAYMENT_SENT_")

    /**
     * These five are public and are also returned by the rateFranch functions below, so both
     * routes reach the same rows; RateFranch.setTimestamp writes only the postpone timestamp.
     */
    val rateFranchRequired = BooleanSetting("RATE_FRANCH_REQUIRED")
    val rateFranchReceiveTimestamp = LongSetting("RATE_FRANCH_RECEIVE_TIMESTAMP")
    val rateFranchPostponeMinutes = LongSetting("RATE_FRANCH_POSTPONE_MINUTES")
    val rateFranchPostponeTimestamp = LongSetting("RATE_FRANCH_POSTPONE_TIMESTAMP")
    val rateFranchWasRated = BooleanSetting("RATE_FRANCH_WAS_RATED")

    val registrationCryptoKey = StringSetting("REGISTRATION_CRYPTO_KEY")
    val registrationCryptoKeyId = StringSetting("REGISTRATION_CRYPTO_KEY_ID")
    val registrationCryptoKeyValidTo = LongSetting("REGISTRATION_CRYPTO_KEY_VALID_TO")

    /**
     * Each criterion has a value, a Proc value and an En switch, all reading 0 or false until
     * written; the total has a value and a Proc value but no switch.
     */
    val priorityLastLoad = LongSetting("PRIORITY_LAST_LOAD")
    val priorityExperience = IntSetting("PRIORITY_EXPERIENCE")
    val priorityExperienceProc = IntSetting("PRIORITY_EXPERIENCE_PROC")
    val priorityExperienceEn = BooleanSetting("PRIORITY_EXPERIENCE_EN")
    val priorityDriverRating = IntSetting("PRIORITY_DRIVER_RATING")
    val priorityDriverRatingProc = IntSetting("PRIORITY_DRIVER_RATING_PROC")
    val priorityDriverRatingEn = BooleanSetting("PRIORITY_DRIVER_RATING_EN")
    val priorityApRating = IntSetting("PRIORITY_AP_RATING")
    val priorityApRatingProc = IntSetting("PRIORITY_AP_RATING_PROC")
    val priorityApRatingEn = BooleanSetting("PRIORITY_AP_RATING_EN")
    val priorityAuto = IntSetting("PRIORITY_AUTO")
    val priorityAutoProc = IntSetting("PRIORITY_AUTO_PROC")
    val priorityAutoEn = BooleanSetting("PRIORITY_AUTO_EN")
    val priorityBrend = IntSetting("PRIORITY_BREND")
    val priorityBrendProc = IntSetting("PRIORITY_BREND_PROC")
    val priorityBrendEn = BooleanSetting("PRIORITY_BREND_EN")
    val priorityTotal = IntSetting("PRIORITY_TOTAL")
    val priorityTotalProc = IntSetting("PRIORITY_TOTAL_PROC")

    val permissionNotificationLastRequestTime = LongSetting("PERMISSION_NOTIFICATION_LAST_REQUEST_TIME")

    val newLogistChatMessages = IntSetting("NEW_LOGIST_CHAT_MESSAGES")

    val clientRatingRatedOrders = StringSetting("CLIENT_RATING_RATED_ORDERS")
    val clientRatingAlreadyRatedIds = StringSetting("CLIENT_RATING_ALREADY_RATED_IDS")

    /**
     * The bare key is read and written through value, while getStringOrDefault and putString with
     * a suffix reach a separate row for each suffix.
     */
    val chatTranslationGlobalTargetLang = PrefixedStringSetting("CHAT_TRANSLATION_GLOBAL_TARGET_LANG")
    val chatTranslationGlobalTranslateFromLang = PrefixedBooleanSetting("CHAT_TRANSLATION_GLOBAL_TRANSLATE_FROM_LANG")
    val chatTranslationSourceLang = PrefixedStringSetting("CHAT_TRANSLATION_SOURCE_LANG")
    val chatTranslationMode = PrefixedIntSetting("CHAT_TRANSLATION_MODE")

    val authLastCountryCodeIso = StringSetting("AUTH_LAST_COUNTRY_CODE_ISO")

    // Server-driven driver state, written from the replies (ResponseProcessor).
    private val trackingEnabled = BooleanSetting("TRACKING_ENABLED")
    /**
     * Default -1 rather than 0, so a timestamp that was never written can be told apart from a
     * written 0.
     */
    private val trackingStartedAt = LongSetting("TRACKING_STARTED_AT", -1L)
    private val trackingStoppedAt = LongSetting("TRACKING_STOPPED_AT", -1L)
    private val trackingDuration = LongSetting("TRACKING_DURATION")
    private val rulesVersion = IntSetting("RULES_VERSION")

    // Kept per signed-in driver; signOut removes them.
    val loginData = StringSetting("LOGIN_DATA")
    val sessionData = StringSetting("SESSION_DATA")
    val profileData = StringSetting("PROFILE_DATA")
    val accountData = StringSetting("ACCOUNT_DATA")
    val driverData = StringSetting("DRIVER_DATA")

    /**
     * Each call returns the shared handle; reading or writing still goes to the store through
     * value or setValue.
     */
    fun trackingEnabled() = trackingEnabled
    fun trackingStartedAt() = trackingStartedAt
    fun trackingStoppedAt() = trackingStoppedAt
    fun trackingDuration() = trackingDuration
    fun rulesVersion() = rulesVersion

    // The driver's own switches for the auto panel; each works only with the server's bit ("do").
    private val autoOrdersAllowed = BooleanSetting("AUTO_ORDERS_ALLOWED", defaultValue = true)
    private val autoButtonAllowed = BooleanSetting("AUTO_BUTTON_ALLOWED", defaultValue = true)
    private val autoPanelOpen = BooleanSetting("AUTO_PANEL_OPEN")
    fun autoOrdersAllowed() = autoOrdersAllowed
    fun autoButtonAllowed() = autoButtonAllowed
    fun autoPanelOpen() = autoPanelOpen

    /** Drops the cached copies, so the next reads come from the store. */
    fun refresh() = AppDatabase.SettingsDao.clearSettingsCache()

    // How orders and their prices are shown, from the display settings reply (status 201).
    private val clientCostLabelsAllowShow = IntSetting("DISPLAY_CLIENT_COST_LABELS_ALLOW_SHOW")
    private val calcPriceShowFromBid = IntSetting("DISPLAY_CALC_PRICE_SHOW_FROM_BID")
    private val costUnknown = IntSetting("DISPLAY_COST_UNKNOWN")
    private val showRecommendPriceOrder = IntSetting("DISPLAY_SHOW_RECOMMEND_PRICE_ORDER")
    private val showRecommendPrice = BooleanSetting("DISPLAY_SHOW_RECOMMEND_PRICE")
    private val showAreaRecommendPriceOrder = IntSetting("DISPLAY_SHOW_AREA_RECOMMEND_PRICE_ORDER")
    private val circleOrderListAllowShow = IntSetting("DISPLAY_CIRCLE_ORDER_LIST_ALLOW_SHOW")
    private val circleOrderListAllow = BooleanSetting("DISPLAY_CIRCLE_ORDER_LIST_ALLOW")
    private val auctionMarkAllowEdit = IntSetting("DISPLAY_AUCTION_MARK_ALLOW_EDIT")
    private val auctionMarkAllowEditFromPreset = IntSetting("DISPLAY_AUCTION_MARK_ALLOW_EDIT_FROM_PRESET")
    private val auctionMarkAllowShow = BooleanSetting("DISPLAY_AUCTION_MARK_ALLOW_SHOW")
    private val auctionMarkShowRecommend = IntSetting("DISPLAY_AUCTION_MARK_SHOW_RECOMMEND")
    private val poolMarkAllowEditFromPreset = IntSetting("DISPLAY_POOL_MARK_ALLOW_EDIT_FROM_PRESET")
    private val poolMarkShowRecommend = BooleanSetting("DISPLAY_POOL_MARK_SHOW_RECOMMEND")
    private val poolMarkCompanyAllowEdit = IntSetting("DISPLAY_POOL_MARK_COMPANY_ALLOW_EDIT")
    private val poolMarkBudgetAllowEdit = IntSetting("DISPLAY_POOL_MARK_BUDGET_ALLOW_EDIT")
    private val budgetMarkShowRecommend = BooleanSetting("DISPLAY_BUDGET_MARK_SHOW_RECOMMEND")
    fun clientCostLabelsAllowShow() = clientCostLabelsAllowShow
    fun calcPriceShowFromBid() = calcPriceShowFromBid
    fun costUnknown() = costUnknown
    fun showRecommendPriceOrder() = showRecommendPriceOrder
    fun showRecommendPrice() = showRecommendPrice
    fun showAreaRecommendPriceOrder() = showAreaRecommendPriceOrder
    fun circleOrderListAllowShow() = circleOrderListAllowShow
    fun circleOrderListAllow() = circleOrderListAllow
    fun auctionMarkAllowEdit() = auctionMarkAllowEdit
    fun auctionMarkAllowEditFromPreset() = auctionMarkAllowEditFromPreset
    fun auctionMarkAllowShow() = auctionMarkAllowShow
    fun auctionMarkShowRecommend() = auctionMarkShowRecommend
    fun poolMarkAllowEditFromPreset() = poolMarkAllowEditFromPreset
    fun poolMarkShowRecommend() = poolMarkShowRecommend
    fun poolMarkCompanyAllowEdit() = poolMarkCompanyAllowEdit
    fun poolMarkBudgetAllowEdit() = poolMarkBudgetAllowEdit
    fun budgetMarkShowRecommend() = budgetMarkShowRecommend
    /**
     * These return the public handles declared near the top, giving the same rows a function-call
     * spelling.
     */
    fun rateFranchRequired() = rateFranchRequired
    fun rateFranchReceiveTimestamp() = rateFranchReceiveTimestamp
    fun rateFranchPostponeTimestamp() = rateFranchPostponeTimestamp
    fun rateFranchPostponeMinutes() = rateFranchPostponeMinutes
    fun flashModeSetting() = fotoapparatFlashType
    fun getSettingsUseOldPhotoModule() = settingsUseOldPhotoModule

    /** "Later" on the rate-the-franchise dialog: postpones the next prompt from [timestamp]. */
    fun getRateFranch() = RateFranch

    object RateFranch {
        /**
         * Writes only the postpone timestamp; the postpone minutes and the was-rated flag are left
         * as they were.
         */
        fun setTimestamp(timestamp: Long) = rateFranchPostponeTimestamp.setValue(timestamp)
    }

    /** The server-driven settings groups, reached from here as well. */
    val OptionSettings: PultSettings.OptionSettings get() = PultSettings.OptionSettings
    val MenuSettings: PultSettings.MenuSettings get() = PultSettings.MenuSettings
    val ListSettings: PultSettings.ListSettings get() = PultSettings.ListSettings
    val Geozone: GeozoneSettings get() = GeozoneSettings

    // What the order offer card shows besides the pickup point.
    val hideOfferDestination = BooleanSetting("OFFER_HIDE_DESTINATION")
    val showLastAddressForCargo = BooleanSetting("OFFER_SHOW_LAST_ADDRESS_FOR_CARGO")
    /**
     * Defaults to true, as showOperPay does, so these tags show until false is written, while the
     * other two offer-card flags start off.
     */
    val showCallCenterTag = BooleanSetting("OFFER_SHOW_CALL_CENTER_TAG", defaultValue = true)
    val showOperPay = BooleanSetting("OFFER_SHOW_OPER_PAY", defaultValue = true)

    // Whether the regular and the "ramol" order offers are on; the open pool warns about them.
    private val regularOffer = BooleanSetting("OFFER_REGULAR")
    private val ramolOffer = BooleanSetting("OFFER_RAMOL")
    fun regularOffer() = regularOffer
    fun ramolOffer() = ramolOffer

    /** The driver's own choices for the order offer screen. */
    object Prefs {
        /**
         * Reads 0 until written; showOrderDescription reads true until written.
         */
        private val confirmSoundInterval = IntSetting("SETTINGS_CONFIRM_SOUND_INTERVAL")
        private val showOrderDescription = BooleanSetting("SETTINGS_SHOW_ORDER_DESCRIPTION", defaultValue = true)
        fun confirmSoundInterval() = confirmSoundInterval
        fun showOrderDescription() = showOrderDescription
    }

    /** Statuses set for the driver once the executing order's point is reached, when switched on. */
    object Options {
        /**
         * Both read false until written, so no status is forced until the driver turns it on.
         */
        private val forceArrived = BooleanSetting("SETTINGS_FORCE_ARRIVED")
        private val forceClientInCar = BooleanSetting("SETTINGS_FORCE_CLIENT_IN_CAR")
        fun forceArrived() = forceArrived
        fun forceClientInCar() = forceClientInCar
    }

    /** Server settings the order parsers read. */
    object Settings2 {
        /**
         * Returns whatever PultSettings holds at call time; nothing here stores it.
         */
        fun getOrderTtlSetting() = PultSettings.auctionTtlSec
        fun disabledOptionIds(): Set<Int> = PultSettings.disabledOptionIds
    }

    /** The same store under the names its callers use (SettingsStore, SettingsStore.SettingsAccess). */
    val SettingsAccess: AppSettings get() = this
    val instance: AppSettings get() = this

    /**
     * A null key does nothing and a null value deletes the key, as in putBoolean.
     */
    fun put(key: String?, value: Boolean?) = putBoolean(key, value)

    /**
     * Every read goes to the store; an unset StringSetting with no default prints "null". Callers
     * use several spellings of the same access: value/v/get()/getValue() read, and
     * value=/v=/set()/setValue()/setFlag() write.
     */
    abstract class Setting<T>(val key: String, val defaultValue: T) {
        abstract fun getOrDefault(def: T): T
        abstract fun setValue(value: T)

        // After removal the row is gone and every read falls back to defaultValue again.
        fun remove() = AppSettings.remove(key)

        var value: T
            // The JVM names are changed because the default getValue and setValue would clash with
            // the getValue function and the abstract setValue declared in this class.
            @JvmName("read") get() = getOrDefault(defaultValue)
            @JvmName("assign") set(v) = setValue(v)
        var v: T
            @JvmName("v") get() = value
            @JvmName("assignV") set(v) = setValue(v)

        fun get(): T = value
        fun value(): T = value
        // The def passed here replaces defaultValue for this one read; nothing is written.
        fun get(def: T): T = getOrDefault(def)
        fun getValue(): T = value
        fun getValue(def: T): T = getOrDefault(def)
        fun valueOr(def: T): T = getOrDefault(def)
        fun set(value: T) = setValue(value)
        fun setFlag(value: T) = setValue(value)

        // Reads the store on every call, so logging a handle shows its current stored value.
        override fun toString(): String {
            return value.toString()
        }
    }

    /**
     * Writes go through putBoolean with a non-null value, so text written through this handle is
     * always "1" or "0".
     */
    open class BooleanSetting(key: String, defaultValue: Boolean = false) : Setting<Boolean>(key, defaultValue) {
        override fun getOrDefault(def: Boolean) = getBoolean(key, def)
        override fun setValue(value: Boolean) = putBoolean(key, value)

        /**
         * Renamed for the JVM because a Boolean property named isEnabled gets a getter isEnabled()
         * that would clash with the function below.
         */
        val isEnabled: Boolean @JvmName("enabled") get() = value
        fun isEnabled(): Boolean = value
        fun isDisabled(): Boolean = !value
    }

    open class DoubleSetting(key: String, defaultValue: Double) : Setting<Double>(key, defaultValue) {
        override fun getOrDefault(def: Double) = getDouble(key, def)
        override fun setValue(value: Double) = putDouble(key, value)

        /** Distance settings are kept in kilometres. */
        val km: Double get() = value
    }

    open class FloatSetting(key: String, defaultValue: Float) : Setting<Float>(key, defaultValue) {
        override fun getOrDefault(def: Float) = getFloat(key, def)
        override fun setValue(value: Float) = putFloat(key, value)
    }

    /**
     * getMeters returns value unchanged; no unit conversion is done.
     */
    open class IntSetting(key: String, defaultValue: Int = 0) : Setting<Int>(key, defaultValue) {
        override fun getOrDefault(def: Int) = getInt(key, def)
        override fun setValue(value: Int) = putInt(key, value)

        /** Distance settings are kept in metres. */
        fun getMeters(): Int = value
    }

    open class LongSetting(key: String, defaultValue: Long = 0) : Setting<Long>(key, defaultValue) {
        override fun getOrDefault(def: Long) = getLong(key, def)
        override fun setValue(value: Long) = putLong(key, value)
    }

    open class StringSetting(key: String, defaultValue: String? = null) : Setting<String?>(key, defaultValue) {
        /**
         * An empty stored string is returned as it is; only a missing row falls back to def.
         */
        override fun getOrDefault(def: String?) = getString(key, def) ?: def
        override fun setValue(value: String?) = putString(key, value)
    }

    /**
     * Suffixed keys are the base key followed directly by the suffix, so
     * TEMP_NEW_YEAR_DIALOG_SHOWN with suffix 3 reads and writes TEMP_NEW_YEAR_DIALOG_SHOWN3, while
     * the inherited value keeps using the bare key as its own row.
     */
    class PrefixedBooleanSetting(key: String) : BooleanSetting(key) {
        fun getBoolean(key_arg: String) = AppSettings.getBoolean("$key$key_arg", false)
        fun getBooleanOrDefault(key_arg: String, def: Boolean) = AppSettings.getBoolean("$key$key_arg", def)
        /**
         * Qualified with AppSettings so the call reaches the store function and not this
         * same-named member.
         */
        fun putBoolean(key_arg: String, value: Boolean) = AppSettings.putBoolean("$key$key_arg", value)
    }

    class PrefixedIntSetting(key: String) : IntSetting(key) {
        fun getIntOrDefault(key_arg: String, def: Int) = AppSettings.getInt("$key$key_arg", def)
        fun putInt(key_arg: String, value: Int) = AppSettings.putInt("$key$key_arg", value)
    }

    class PrefixedStringSetting(key: String) : StringSetting(key) {
        fun getStringOrDefault(key_arg: String, def: String?) = AppSettings.getString("$key$key_arg", def)
        /**
         * Unlike the store function, this takes a non-null value, so it always writes and never
         * deletes.
         */
        fun putString(key_arg: String, value: String) = AppSettings.putString("$key$key_arg", value)
    }

    fun remove(key: String) {
        AppDatabase.SettingsDao.deleteSetting(key)
    }

    /**
     * A null key writes nothing; true is stored as "1" and false as "0".
     */
    fun putBoolean(key: String?, value: Boolean?) {
        if (key != null) {
            if (value == null) remove(key)
            else AppDatabase.SettingsDao.putSetting(key, if (value) "1" else "0")
        }
    }

    fun putDouble(key: String?, value: Double?) {
        if (key != null) {
            if (value == null) remove(key)
            else AppDatabase.SettingsDao.putSetting(key, value.toString())
        }
    }

    fun putFloat(key: String?, value: Float?) {
        if (key != null) {
            if (value == null) remove(key)
            else AppDatabase.SettingsDao.putSetting(key, value.toString())
        }
    }

    /**
     * Takes a non-null Int, so unlike the nullable writers it has no path that deletes the key.
     */
    fun putInt(key: String?, value: Int) {
        if (key != null) {
            AppDatabase.SettingsDao.putSetting(key, value.toString())
        }
    }

    /**
     * Like putInt, it takes a non-null value and never deletes; getLong parses the text back with
     * toLongOrNull.
     */
    fun putLong(key: String?, value: Long) {
        if (key != null) {
            AppDatabase.SettingsDao.putSetting(key, value.toString())
        }
    }

    fun putString(key: String?, value: String?) {
        if (key != null) {
            if (value == null) remove(key)
            else AppDatabase.SettingsDao.putSetting(key, value)
        }
    }

    /**
     * A missing row gives def, "1" gives true, and any other text, "0" or "true" alike, gives
     * false.
     */
    fun getBoolean(key: String, def: Boolean): Boolean {
        return when (AppDatabase.SettingsDao.getSetting(key)) {
            null -> def
            "1" -> true
            else -> false
        }
    }

    /**
     * Unparsable text also gives def, so a row holding "abc" reads as def and raises no error.
     */
    fun getDouble(key: String, def: Double): Double {
        return AppDatabase.SettingsDao.getSetting(key)?.toDoubleOrNull() ?: def
    }

    fun getFloat(key: String, def: Float): Float {
        return AppDatabase.SettingsDao.getSetting(key)?.toFloatOrNull() ?: def
    }

    /**
     * toIntOrNull fails on text such as "1.5" or "3000000000", which is beyond Int range, and
     * either case answers def.
     */
    fun getInt(key: String, def: Int): Int {
        return AppDatabase.SettingsDao.getSetting(key)?.toIntOrNull() ?: def
    }

    fun getLong(key: String, def: Long): Long {
        return AppDatabase.SettingsDao.getSetting(key)?.toLongOrNull() ?: def
    }

    /**
     * Returns the raw text, so a boolean key read through here gives "1" or "0".
     */
    fun getString(key: String, def: String?): String? {
        return AppDatabase.SettingsDao.getSetting(key) ?: def
    }
}

/** The settings store under the names its callers use. */
typealias SettingsStore = AppSettings
/**
 * Both aliases name the AppSettings type, whereas the SettingsAccess property inside it is a value
 * returning the object.
 */
typealias SettingsAccess = AppSettings
