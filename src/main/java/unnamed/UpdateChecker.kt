package unnamed

/** Whether the server offers a newer build than this one (app_v_cur); lights the menu's update badge. */
object UpdateChecker {
    fun hasUpdate(): Boolean = PultSettings.appVCur.value > BuildConstants.VERSION_CODE
}
