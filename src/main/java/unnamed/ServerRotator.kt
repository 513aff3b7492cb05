package unnamed

import android.content.Context

/**
 * The list of servers the app may use, kept in the app's preferences under "servers" as
 * ';'-separated "host:port:tcpPort" entries. The server adds its own with the settings key "dsw";
 * a run or test points the app at its server by adding one the same way.
 */
object ServerRotator {
    private const val PREFS = "server_list"
    private const val KEY = "servers"

    fun getConfigs(context: Context): List<Triple<String, String, String>> =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "")!!
            .split(";").mapNotNull { parse(it) }

    /** Adds "host:port[:tcpPort]" unless the list has it already; anything else is ignored. */
    fun addServer(context: Context, server: String) {
        val config = parse(server) ?: return
        val configs = getConfigs(context)
        if (configs.contains(config)) return
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY, (configs + config).joinToString(";") { "${it.first}:${it.second}:${it.third}" })
            .apply()
        AdminModeManager.refresh("addServer")
    }

    fun clear(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY).apply()
        AdminModeManager.refresh("clear")
    }

    private fun parse(entry: String): Triple<String, String, String>? {
        val parts = entry.trim().split(":")
        if (parts.size < 2 || parts[0].isEmpty() || parts[1].toIntOrNull() == null) return null
        return Triple(parts[0], parts[1], parts.getOrNull(2)?.takeIf { it.toIntOrNull() != null } ?: parts[1])
    }
}
