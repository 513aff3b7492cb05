package unnamed

import java.util.concurrent.CopyOnWriteArrayList
import ru.seltetia.android.pult.application.PultApp

/**
 * Picks the server that requests go to from ServerRotator's list (then EndpointConfig's defaults)
 * and hands it to ApiConfig. "Admin mode" is the state of having a server assigned: without one
 * nothing is sent. Failed requests move on to the next server of the list.
 */
object AdminModeManager {
    private const val FAILURES_TO_SWITCH = 3

    interface Listener {
        fun onEnabled()
        fun onDisabled()
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    @Volatile
    private var servers: List<Triple<String, String, String>> = emptyList()

    @Volatile
    private var current = 0

    @Volatile
    private var failures = 0

    private fun server(): Triple<String, String, String>? = servers.getOrNull(current)

    /** Reads the server list again and assigns a server from it. */
    fun refresh(tag: String) {
        val context = PultApp.getAppContext()
        // The base the sign-in screen's menu chose (BASE_GLE: 1, the default, or 0 for the other base's list).
        val base = if (SettingsAccess.getInt("BASE_GLE", 1) == 1) EndpointConfig.endpointsA else EndpointConfig.endpointsB
        servers = (ServerRotator.getConfigs(context) + EndpointConfig.defaultEndpoint + base)
            .filter { it.first.isNotEmpty() && it.second.toIntOrNull() != null }
            .distinct()
        if (current >= servers.size) current = 0
        apply(tag)
    }

    private fun apply(tag: String) {
        val server = server()
        ApiConfig.setServer(server?.first ?: "", server?.second ?: "")
        logDebug("AdminMode", "$tag server ${server ?: "none"} of ${servers.size}")
        for (listener in listeners) if (server != null && !ServerTime.isServerBanned()) listener.onEnabled() else listener.onDisabled()
    }

    fun isAdminMode(): Boolean {
        if (servers.isEmpty()) refresh("check")
        return server() != null && !ServerTime.isServerBanned()
    }

    fun isAdminModeEnabled(): Boolean = server() != null

    fun requestConnection(tag: String, force: Boolean) {
        if (force) failures = 0
        refresh(tag)
    }

    /** Moves to the next server; "tcp" when TCP could not connect to this one. */
    fun setAdminMode(tag: String, switchServer: Boolean) {
        if (switchServer && servers.size > 1) {
            current = (current + 1) % servers.size
            failures = 0
            apply(tag)
        }
    }

    /** Counts a failed exchange with the server; after a few in a row the next server is tried. */
    fun logState(tag: String, failed: Boolean) {
        if (!failed) {
            failures = 0
            return
        }
        TrafficThrottle.recordError()
        if (++failures >= FAILURES_TO_SWITCH) setAdminMode(tag, true)
    }

    fun getCurrentAddress(): Pair<String, Int> = Pair(server()?.first ?: "", server()?.second?.toIntOrNull() ?: 0)

    fun getTcpServerAddress(): Pair<String, Int> = Pair(server()?.first ?: "", server()?.third?.toIntOrNull() ?: 0)

    /** Position in the list and the server number the driver belongs to. */
    fun getCurrentServer(): Pair<Int, Int> = Pair(current, getServerNum())

    /** The number set by hand on the admin screen, else the one the server gave (id_dr % _sr). */
    fun getServerNum(): Int =
        if (SettingsAccess.getBoolean("ADMIN_SERVER_NUM_SETTED_MANUALLY", false)) SettingsAccess.getInt("ADMIN_SERVER_NUM", 0)
        else SettingsAccess.getInt("SERVER_NUM", 0)

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }
}
