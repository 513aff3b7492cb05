package unnamed

import android.content.Context
import android.content.Intent
import ru.seltetia.android.pult.ui.dialog.DialogWrapper

/**
 * Opens the service's app-wide prompts in DialogWrapper. A prompt asked for while no screen of the
 * app is in front waits (unless forced) and opens with showPending once the app is back.
 */
object DialogsManager {

    enum class Type(val dialogType: String) {
        UPGRADE_APP("TYPE_NEW_VERSION_AVAILABLE")
    }

    private val pending = LinkedHashSet<Type>()

    fun show(context: Context, type: Type, force: Boolean) {
        if (!force && !DeviceUtils.isAppInForeground(context)) {
            synchronized(pending) { pending.add(type) }
            return
        }
        synchronized(pending) { pending.remove(type) }
        context.startActivity(
            Intent(context, DialogWrapper::class.java)
                .putExtra("EXTRA_TYPE", type.dialogType)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    fun showPending(context: Context) {
        if (!DeviceUtils.isAppInForeground(context)) return
        val types = synchronized(pending) { pending.toList() }
        for (type in types) {
            show(context, type, true)
        }
    }
}
