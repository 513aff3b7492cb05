/*
 * Applies to work that requires a CONNECTED network and reports it as blocked while the network is
 * down. On Android O and later, the work also stays blocked until the connection is validated.
 */
package unnamed

import android.os.Build
import androidx.work.NetworkType

class NetworkConnectedController(
    tracker: StateTracker<NetworkState>
) : ConstraintController<NetworkState>(tracker) {

    override fun hasConstraint(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiredNetworkType == NetworkType.CONNECTED
    }

    override fun isConstrained(value: NetworkState): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            !value.isConnected || !value.isValidated
        } else {
            !value.isConnected
        }
    }
}
