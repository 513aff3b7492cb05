/*
 * Applies to work specs that require a not-roaming network, and holds them back while the network
 * is disconnected or roaming.
 */
package unnamed

import android.os.Build
import androidx.work.NetworkType

class NotRoamingConstraintController(tracker: StateTracker<NetworkState>) :
    ConstraintController<NetworkState>(tracker) {
    override fun hasConstraint(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiredNetworkType == NetworkType.NOT_ROAMING
    }

    override fun isConstrained(value: NetworkState): Boolean {
        // Before API 24 roaming is not checked, so only a lost connection blocks the work.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Logger2.getInstance().debug(TAG,
                "Not-roaming network constraint is not supported before API 24, only checking for connected state.")
            return !value.isConnected
        }
        return !value.isConnected || !value.isNotRoaming
    }

    companion object {
        private val TAG = Logger2.createTag("NetworkNotRoamingCtrlr")
    }
}
