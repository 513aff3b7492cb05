package unnamed

import android.content.Context
import ru.seltetia.android.pult.application.PultApp

/**
 * Service commands: an operator sends one as the whole text of a message or push ("#cmd:…"), or
 * the admin screen runs it directly.
 */
object CommandProcessor {
    enum class Command(val text: String) {
        CLEAR_CACHE("#cmd:clear_cache"),
        CLEAR_ALL_DATA("#cmd:clear_all_data")
    }

    /** Runs the command the text names and returns true; any other text is left alone (false). */
    fun processText(text: String): Boolean {
        val command = Command.values().firstOrNull { it.text.equals(text.trim(), ignoreCase = true) } ?: return false
        executeCommand(PultApp.getAppContext(), command)
        return true
    }

    fun executeCommand(context: Context, command: Command) {
        when (command) {
            Command.CLEAR_CACHE -> AppDatabase.CacheDao.clearCache(context, allCache = true)
            Command.CLEAR_ALL_DATA -> AppDatabase.TableCleaner.clearAll()
        }
    }
}
