/*
 * Reads and clears the signed-in driver's account state, which is kept in SettingsStore under
 * fixed keys. Every property getter reads the store again on each access instead of caching. The
 * service-group checks all come from the stored APP_TYPE through AppType.fromName, which falls
 * back to UNKNOWN. If no shift is open, signOut wipes the session at once and then restarts or
 * closes the app; otherwise it first sends a close-shift request, and SignOutCallback calls
 * signOut again with the shift check skipped. DriverBalance saves the balance and notifies
 * listeners, and HomeAddress loads a stored title and "lat,lon" pair once and writes it back on
 * each change.
 */
package unnamed

import android.app.Activity
import android.content.Context
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.application.PultApp

object AccountManager {
    /**
     * The JvmName on these getters stops their JVM names from clashing with the explicit get...
     * functions declared below, which would otherwise have the same signature.
     */
    @get:JvmName("appTypeValue")
    val appType: AppType
        get() = AppType.fromName(SettingsStore.getString("APP_TYPE", AppType.UNKNOWN.name), AppType.UNKNOWN)

    @get:JvmName("driverTypeValue")
    val driverType: Int
        get() = SettingsStore.getInt("DRIVER_TYPE", 1)

    val driverAutoType: Int
        get() = SettingsStore.getInt("DRIVER_AUTO_TYPE", -1)

    /**
     * Reads the same DRIVER_AUTO_TYPE key as driverAutoType and gives -1 when it is unset.
     */
    @get:JvmName("autoTypeValue")
    val autoType: Int
        get() = SettingsStore.getInt("DRIVER_AUTO_TYPE", -1)

    @get:JvmName("driverCityValue")
    val driverCity: String
        get() = SettingsStore.getString("DRIVER_CITY", "0")!!

    /**
     * A non-numeric city such as "abc" maps to -1; the default "0" gives 0.
     */
    @get:JvmName("driverCityIdValue")
    val driverCityId: Int
        get() = driverCity.toIntOrNull() ?: -1

    /**
     * Gives an empty string when no DRIVER_ID is stored or the store returns null.
     */
    fun getDriverId(): String = SettingsStore.getString("DRIVER_ID", "") ?: ""

    // The account read in the getter form many callers use.
    @get:JvmName("driverIdValue")
    val driverId: String get() = getDriverId()
    fun getAppType(): AppType = appType
    fun getDriverType(): Int = driverType
    fun getAutoType(): Int = autoType
    fun getDriverCity(): String = driverCity
    fun getDriverCityId(): Int = driverCityId
    fun isRegistered(): Boolean = isRegistered
    /**
     * Logged-in and registered are the same IS_REGISTERED flag.
     */
    fun isLoggedIn(): Boolean = isRegistered
    fun getServiceType(): ServiceGroup = serviceType
    fun getDriverBalance(): DriverBalance = DriverBalance
    /** The phone the driver signs in with (stored as PASSWORD). */
    fun getPhoneNumber(): String = getPassword()
    fun isVehicleTypeOneOf(vararg tp: ServiceGroup): Boolean = isTypeOneOf(*tp)

    /**
     * Gives -1 while the id is empty before sign-in or when it is not numeric.
     */
    fun getDriverIdInt(): Int = getDriverId().toIntOrNull() ?: -1

    /** The session's identity: the driver id the server gave at sign-in (id_dr), empty before it. */
    fun getToken(): String = getDriverId()

    /**
     * JvmOverloads gives Java callers versions of this with zero, one or two arguments.
     */
    @JvmOverloads
    fun getPassword(urlEncode: Boolean = false, def: String = ""): String {
        val res = SettingsStore.getString("PASSWORD", def)!!
        val t = if (urlEncode) {
            Codecs.TextCodec.uriEncode(res)
        } else {
            res
        }
        return t
    }

    fun isGruz(): Boolean = appType.serviceGroup == ServiceGroup.GRUZ

    fun isTaxi(): Boolean = serviceType == ServiceGroup.TAXI

    fun isTowTruck(): Boolean = appType.serviceGroup == ServiceGroup.TOW_TRUCK

    fun isTypeOneOf(vararg tp: ServiceGroup): Boolean {
        // An empty argument list matches nothing, not even UNKNOWN.
        if (tp.isEmpty()) {
            return false
        }
        val st = appType.serviceGroup
        return tp.contains(st)
    }

    @get:JvmName("isRegisteredValue")
    val isRegistered: Boolean
        get() = SettingsStore.getBoolean("IS_REGISTERED", false)

    /**
     * Only a stored 1 counts; an absent key reads as 0 and so as false.
     */
    val isOurPhone: Boolean
        get() = SettingsStore.getInt("IS_OUR_PHONE", 0) == 1

    @get:JvmName("serviceTypeValue")
    val serviceType: ServiceGroup
        get() = appType.serviceGroup

    fun signOut(context: Context? = null, killApplication: Boolean = false, skipShiftCheck: Boolean = false, keepLoginData: Boolean = false, dontChangeAppState: Boolean = false) {
        var context = context
        Logger.logDebug("Account", "signout kl=" + keepLoginData)
        if (context == null) {
            context = PultApp.Companion.getAppContext()
        }
        // The immediate path runs when the caller skips the check, the shift is SHIFT_CLOSED,
        // driverType is 0 (the default is 1, so an unset value doesn't qualify) or
        // WorkStatusManager allows skipping. In every other case the close-shift request below
        // runs first.
        if (skipShiftCheck || WorkStatusManager.getStatus() == DriverStatus.SHIFT_CLOSED || driverType == 0 || WorkStatusManager.StatusChecks.canSkipShiftClose()) {
            if (!keepLoginData) {
                // With driverType 0 the message and support message tables are cleared as well.
                if (driverType == 0) {
                    Preferences.TableCleaner.clearTable(DbTable.MESSAGES)
                    Preferences.TableCleaner.clearTable(DbTable.SUPPORT_MESSAGES)
                }
                // The account keys, the stored data groups and the in-memory managers are all
                // wiped, and PultSettings is reloaded with the context only after these removals.
                SettingsStore.remove("DRIVER_ID")
                SettingsStore.remove("IS_REGISTERED")
                SettingsStore.remove("DRIVER_FULL_NAME")
                SettingsStore.remove("DRIVER_BALANCE")
                SettingsStore.loginData.remove()
                SettingsStore.sessionData.remove()
                SettingsStore.profileData.remove()
                SettingsStore.accountData.remove()
                SettingsStore.driverData.remove()
                WorkStatusManager.reset()
                OrderManager.clearOrders()
                CryptoManager.clearKeys()
                PultSettings.reload(context)
                DriverRatingSettings.resetFetchTime()
                MotivationManager.reset()
            }
            // These timestamps and the cache and temporary tables are removed even when
            // keepLoginData keeps the account.
            SettingsStore.remove("NOTIFICATION_MESSAGING_LAST_SEND_TIMESTAMP")
            SettingsStore.remove("SAVE_SETTINGS_TIMESTAMP")
            Preferences.TableCleaner.clearTable(DbTable.CACHE)
            Preferences.TableCleaner.clearTable(DbTable.TEMPORARY)
            // Nothing restarts or closes when no context is available or when dontChangeAppState
            // is set. With killApplication every window is closed; otherwise the app restarts.
            if (context != null && !dontChangeAppState) {
                if (killApplication) {
                    PultApp.Companion.closeAllWindows(context)
                    return
                }
                PultApp.Companion.restartApp(context)
                return
            }
            return
        }
        // An open shift is closed on the server first; sign-out is repeated from the callback
        var dialog: LoadingDialog? = null
        // The loading dialog is shown only for an Activity context, and SignOutCallback dismisses
        // it on success and on error.
        if (context is Activity) {
            dialog = LoadingDialog()
            dialog.show(context, R.string.signingout_message)
        }
        RequestSender.send(Api.ShiftSettingsApi.closeShift(), SignOutCallback(dialog, context, killApplication, keepLoginData, dontChangeAppState))
    }

    /**
     * The server ended the session (LogoutResponse): no shift to close first; the data goes unless
     * [clearData] is false, and the windows and the service close.
     */
    fun logout(context: Context?, clearData: Boolean) =
        signOut(context, killApplication = true, skipShiftCheck = true, keepLoginData = !clearData)

    /**
     * setBalance saves the value first and then passes it to each listener returned by
     * copyCallbacks.
     */
    object DriverBalance : BaseStore<DriverBalance.BalanceListener>() {

        interface BalanceListener {
            fun onBalanceChanged(newBalance: Int)
        }

        val balance: Int
            get() = SettingsStore.getInt("DRIVER_BALANCE", 0)

        // Only sends the balance request and passes no callback, so balance does not change here.
        fun refresh() {
            RequestSender.send(Api.getDriverBalance())
        }

        fun setBalance(balance: Int) {
            SettingsStore.putInt("DRIVER_BALANCE", balance)
            val lst = copyCallbacks()
            for (listener in lst) {
                listener.onBalanceChanged(balance)
            }
        }
    }

    /**
     * Loaded once, on first access. A stored LOC of "55.7,37.6" becomes GeoPoint(55.7, 37.6), with
     * the title "55.7,37.6" when no title is stored.
     */
    object HomeAddress {
        var homeAddress: Pair<String, GeoPoint>? = null

        init {
            val title = SettingsStore.getString("DRIVER_HOME_ADDRESS_TITLE", null)
            val loc = SettingsStore.getString("DRIVER_HOME_ADDRESS_LOC", null)
            // A missing, empty, single-part or non-numeric LOC leaves homeAddress null.
            if (loc != null && loc.length > 0) {
                val loc_splt = loc.split(",")
                if (loc_splt.size >= 2) {
                    val lat = loc_splt.get(0).toDoubleOrNull()
                    val lon = loc_splt.get(1).toDoubleOrNull()
                    if (lat != null && lon != null) {
                        val point = GeoPoint(lat, lon)
                        homeAddress = Pair((title ?: "$lat,$lon"), point)
                    }
                }
            }
        }

        /**
         * A null address removes both keys, so the next load finds nothing.
         */
        fun save() {
            val addr = homeAddress
            if (addr != null) {
                SettingsStore.putString("DRIVER_HOME_ADDRESS_TITLE", addr.first)
                SettingsStore.putString("DRIVER_HOME_ADDRESS_LOC", "${addr.second.latitude},${addr.second.longitude}")
            } else {
                SettingsStore.remove("DRIVER_HOME_ADDRESS_TITLE")
                SettingsStore.remove("DRIVER_HOME_ADDRESS_LOC")
            }
        }

        /**
         * Null clears the address, and in both cases the result is saved at once.
         */
        fun setHomeAddress(obj: DriverHome?) {
            val it_ = obj
            homeAddress = if (it_ == null) {
                null
            } else {
                Pair((it_.title), it_.location)
            }
            save()
        }
    }
}
