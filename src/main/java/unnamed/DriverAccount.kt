package unnamed

import android.content.Context
import java.util.TimeZone

/**
 * The signed-in driver's account as screens and replies read it; the state itself is kept by
 * [AccountManager].
 */
object DriverAccount {
    val autoType: Int @JvmName("autoTypeValue") get() = AccountManager.autoType
    val driverAutoType: Int get() = AccountManager.driverAutoType
    val serviceType: ServiceGroup @JvmName("serviceTypeValue") get() = AccountManager.serviceType
    val deviceTimeZone: TimeZone get() = ServerTime.deviceTimeZone

    fun autoType(): Int = AccountManager.autoType
    fun getAutoType(): Int = AccountManager.autoType
    fun getAppType(): ServiceType = AccountManager.appType
    fun profile(): ServiceType = AccountManager.appType
    fun getServiceType(): ServiceGroup = AccountManager.serviceType
    fun getDriverIdInt(): Int = AccountManager.getDriverIdInt()
    fun cityId(): Int = AccountManager.driverCityId
    fun accountType(): Int = AccountManager.driverType
    fun isLoggedIn(): Boolean = AccountManager.isRegistered

    fun isTypeOneOf(vararg groups: ServiceGroup): Boolean = AccountManager.isTypeOneOf(*groups)
    fun isServiceTypeIn(vararg groups: ServiceGroup): Boolean = AccountManager.isTypeOneOf(*groups)
    fun hasServiceGroup(group: ServiceGroup): Boolean = AccountManager.isTypeOneOf(group)

    /**
     * [force] skips closing an open shift first (the server has already ended the session);
     * without [notify] the local data is cleared but the app is not restarted.
     */
    fun signOut(context: Context? = null, notify: Boolean = true, force: Boolean = false) =
        AccountManager.signOut(context, skipShiftCheck = force, dontChangeAppState = !notify)

    fun getDriverBalance(): DriverBalance = DriverBalance

    object DriverBalance {
        var balance: Int
            get() = AccountManager.DriverBalance.balance
            set(value) = AccountManager.DriverBalance.setBalance(value)

        fun setAmount(amount: Int) = AccountManager.DriverBalance.setBalance(amount)
    }

    object HomeAddress {
        val homeAddress: Pair<String, GeoPoint>? get() = AccountManager.HomeAddress.homeAddress

        fun setHomeAddress(home: DriverHome?) = AccountManager.HomeAddress.setHomeAddress(home)
    }

    /** What a screen falls back on when its intent carries no value. */
    object Defaults {
        fun isRegistered(): Boolean = AccountManager.isRegistered
        fun getDefaultTypeAutoId(): Int = AccountManager.autoType
        fun defaultTac(): Int = AccountManager.autoType
        fun isTypeOneOf(vararg groups: ServiceGroup): Boolean = AccountManager.isTypeOneOf(*groups)
    }
}
