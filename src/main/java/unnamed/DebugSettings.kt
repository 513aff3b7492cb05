/*
 * Holds tester-only debug switches, loading each from AppSettings once when the object is first
 * used and writing every change back through the setters. Reads go through isTester, so anyone
 * without the tester role gets fixed defaults (false, or -1 for the decor type) whatever is
 * stored. Setters persist values regardless of role.
 */
package unnamed

import android.text.format.DateUtils
import kotlin.math.abs

object DebugSettings {
    val instance: DebugSettings get() = this

    private var volumeLevelChangeAllowed = AppSettings.getBoolean("_DEBUG_ALLOWED_CHANGE_SYSTEM_VOLUME_LEVEL", true)
    private var takeOnePhoneDebug = AppSettings.getBoolean("_DEBUG_AUTOINSPECTION_DEBUG_TAKE_ONE_PHONE", true)
    private var useLocalPaymentServer = AppSettings.getBoolean("_DEBUG_PAYMENTS_USE_LOCAL_SERVER", false)
    private var decorType = AppSettings.getInt("_DEBUG_DECOR_TYPE", -1)
    private var testRegAutoFields = AppSettings.getBoolean("_DEBUG_TEST_REG_AUTO_FIELDS", false)
    /**
     * -1 makes the first isTester read refresh the role, because the gap from the current time is
     * far above one minute.
     */
    private var lastCheckTime: Long = -1
    private var tester = RealtimeSettingsManager.TesterRegistry.hasRole(RealtimeSettingsManager.TesterRegistry.UserRole.TESTER)
    val isTester: Boolean get() {
        // The role is re-queried at most about once a minute; abs also forces a refresh if the
        // clock moves back by more than a minute.
        if (abs(System.currentTimeMillis() - lastCheckTime) > DateUtils.MINUTE_IN_MILLIS) {
            tester = RealtimeSettingsManager.TesterRegistry.hasRole(RealtimeSettingsManager.TesterRegistry.UserRole.TESTER)
            lastCheckTime = System.currentTimeMillis()
        }
        return tester
    }

    fun setVolumeLevelChangeAllowed(value: Boolean) {
        volumeLevelChangeAllowed = value
        AppSettings.putBoolean("_DEBUG_ALLOWED_CHANGE_SYSTEM_VOLUME_LEVEL", volumeLevelChangeAllowed)
    }

    fun setTakeOnePhoneDebug(value: Boolean) {
        takeOnePhoneDebug = value
        AppSettings.putBoolean("_DEBUG_AUTOINSPECTION_DEBUG_TAKE_ONE_PHONE", takeOnePhoneDebug)
    }

    fun setDecorType(value: Int) {
        decorType = value
        AppSettings.putInt("_DEBUG_DECOR_TYPE", decorType)
    }

    fun setUseLocalPaymentServer(value: Boolean) {
        useLocalPaymentServer = value
        AppSettings.putBoolean("_DEBUG_PAYMENTS_USE_LOCAL_SERVER", useLocalPaymentServer)
    }

    fun setTestRegAutoFields(value: Boolean) {
        testRegAutoFields = value
        AppSettings.putBoolean("_DEBUG_TEST_REG_AUTO_FIELDS", testRegAutoFields)
    }

    fun isVolumeLevelChangeAllowed(): Boolean {
        if (isTester) return volumeLevelChangeAllowed
        return false
    }

    fun isTakeOnePhoneDebug(): Boolean {
        if (isTester) return takeOnePhoneDebug
        return false
    }

    /**
     * Non-testers get -1, the same value used as the stored default.
     */
    fun getDecorType(): Int {
        if (isTester) return decorType
        return -1
    }

    fun isUseLocalPaymentServer(): Boolean {
        if (isTester) return useLocalPaymentServer
        return false
    }

    fun isTestRegAutoFields(): Boolean {
        if (isTester) return testRegAutoFields
        return false
    }
}
