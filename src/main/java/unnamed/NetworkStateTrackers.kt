/*
 * Builds a NetworkState snapshot from ConnectivityManager and picks a tracker implementation by
 * API level.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

val TAG: String = Logger2.createTag("NetworkStateTracker")

/**
 * Stays false below API 23, when capabilities are null, and when a SecurityException is thrown.
 * That exception is logged and does not propagate.
 */
fun isActiveNetworkValidated(connectivityManager: ConnectivityManager): Boolean {
    var isNetworkValidated = false
    if (Build.VERSION.SDK_INT >= 23) {
        try {
            val capabilities = NetworkCapabilityHelper.getNetworkCapabilities(
                connectivityManager,
                ActiveNetworkHelper.getActiveNetwork(connectivityManager)
            )
            isNetworkValidated = capabilities?.let {
                NetworkCapabilityHelper.hasCapability(
                    it,
                    NetworkCapabilities.NET_CAPABILITY_VALIDATED
                )
            } ?: false
        } catch (e: SecurityException) {
            Logger2.getInstance().error(TAG, "Unable to validate active network", e)
        }
    }
    return isNetworkValidated
}

/**
 * When activeNetworkInfo is null, both isConnected and isNotRoaming are false. isNotRoaming is
 * true only for a known network that is not roaming.
 */
fun getActiveNetworkState(connectivityManager: ConnectivityManager): NetworkState {
    val activeNetworkInfo = connectivityManager.activeNetworkInfo

    return NetworkState(
        isConnected = activeNetworkInfo?.isConnected ?: false,
        isValidated = isActiveNetworkValidated(connectivityManager),
        isMetered = MeteredNetworkHelper.isActiveNetworkMetered(connectivityManager),
        isNotRoaming = activeNetworkInfo?.isRoaming == false,
    )
}

fun createNetworkStateTracker(context: Context, taskExecutor: TaskExecutor): StateTracker<NetworkState> {
    // API 24 and above get NetworkStateTrackerApi24; older devices get the legacy tracker.
    return if (Build.VERSION.SDK_INT >= 24)
        NetworkStateTrackerApi24(context, taskExecutor)
    else
        NetworkStateTrackerLegacy(context, taskExecutor)
}
