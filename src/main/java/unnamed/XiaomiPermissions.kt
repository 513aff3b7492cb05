package unnamed

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process
import ru.seltetia.android.pult.application.PultApp

/**
 * MIUI's own permissions, which the platform does not report: showing on the lock screen and
 * starting a screen from the background. They are read as MIUI app ops.
 */
object XiaomiPermissions {

    fun isXiaomiDevice(): Boolean = Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)

    fun showWhenLockedOp(): Int = 10020

    fun backgroundStartOp(): Int = 10021

    /** An op that cannot be read counts as allowed. */
    fun isPermissionAllowed(context: Context, op: Int): Boolean = try {
        val ops = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val check = AppOpsManager::class.java.getMethod("checkOpNoThrow", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java)
        check.invoke(ops, op, Process.myUid(), context.packageName) as Int == AppOpsManager.MODE_ALLOWED
    } catch (e: Exception) {
        true
    }

    /** A Xiaomi device on which either permission is denied. */
    fun isRestricted(context: Context = PultApp.context): Boolean = isXiaomiDevice() &&
        !(isPermissionAllowed(context, showWhenLockedOp()) && isPermissionAllowed(context, backgroundStartOp()))

    /** MIUI's permission editor for this app. */
    fun permissionsIntent(context: Context = PultApp.context): Intent =
        Intent("miui.intent.action.APP_PERM_EDITOR")
            .setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
            .putExtra("extra_pkgname", context.packageName)
}
