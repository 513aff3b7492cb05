package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import ru.seltetia.android.pult.ui.dialog.DialogWrapper

/**
 * The app-version gate. Every screen start asks [check]: a build older than the server's minimum
 * version (app_v_min) gets the blocking "version is old" dialog. A check asked for by the driver
 * also offers a newer version (app_v_cur) or looks for one in the store.
 */
object SessionGuard {

    private const val UPDATER = "ru.seltetia.android.pult.ui.activity.updater."

    enum class Mode { UPGRADE_APP, INSTALL_DEV_APP }

    enum class Type { UPGRADE_APP }

    /**
     * Without [type] only the gate runs. [logout] signs a registered driver out when the build is
     * too old; [hideTimeout] is taken for the callers' sake, the store check has no timeout.
     */
    fun check(context: Context, type: Type? = null, hideTimeout: Boolean = false, logout: Boolean = false) {
        val dialogType = when {
            isVersionTooOld() -> {
                if (logout && AccountManager.isRegistered()) AccountManager.signOut(context)
                "TYPE_CURRENT_APP_VERSION_IS_OLD"
            }
            type == null -> return
            PultSettings.appVCur.value > BuildConstants.VERSION_CODE -> "TYPE_NEW_VERSION_AVAILABLE"
            else -> {
                context.startActivity(Intent().setClassName(context, UPDATER + "GooglePlayUpdaterActivity")
                    .putExtra("EXTRA_MANUALLY_CHECK", true)
                    .addNewTaskFlag(context))
                return
            }
        }
        context.startActivity(Intent(context, DialogWrapper::class.java)
            .putExtra("EXTRA_TYPE", dialogType)
            .addNewTaskFlag(context))
    }

    fun isVersionTooOld(): Boolean = PultSettings.appVMin.value > BuildConstants.VERSION_CODE

    /** Downloads and installs the release build, or the development build. */
    fun install(context: Context, mode: Mode) {
        context.startActivity(Intent().setClassName(context, UPDATER + "InternalUpdaterActivity")
            .putExtra("EXTRA_PACKAGE_TYPE", mode.name)
            .putExtra("EXTRA_FORCE_UPDATE", mode == Mode.UPGRADE_APP && isVersionTooOld())
            .addNewTaskFlag(context))
    }

    private fun Intent.addNewTaskFlag(context: Context): Intent =
        if (context is Activity) this else addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}
