/*
 * Applies WorkManager's metered-network requirement, holding back work that asks for a metered
 * network until the tracked network state satisfies it.
 */
package unnamed

import android.os.Build
import androidx.work.Logger
import androidx.work.NetworkType

/**
 * [ConstraintController] for metered networks.
 */
class NetworkMeteredController(tracker: ConstraintTracker<NetworkState>) : ConstraintController<NetworkState>(tracker) {
    override fun hasConstraint(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiredNetworkType == NetworkType.METERED
    }

    /**
     * Returns true to block work. Below API 26 only a disconnected network blocks; from API 26 on,
     * a connected but unmetered network blocks as well.
     */
    override fun isConstrained(value: NetworkState): Boolean {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Logger.get().debug(TAG, "Metered network constraint is not supported before API 26, only checking for connected state.")
            !value.isConnected
        } else {
            !value.isConnected || !value.isMetered
        }
    }

    companion object {
        private val TAG = Logger.tagWithPrefix("NetworkMeteredCtrlr")
    }
}
