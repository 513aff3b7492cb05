/*
 * Bundles trackers for battery charging, battery-not-low, network and storage-not-low state. Each
 * one defaults to an instance built from the application context and the given executor, and
 * @JvmOverloads lets Java callers omit trailing ones.
 */
package unnamed

import android.content.Context

class TrackerSet @JvmOverloads constructor(
    context: Context,
    taskExecutor: TaskExecutor,
    val batteryChargingTracker: StateTracker<Boolean> = BatteryChargingTracker(context.applicationContext, taskExecutor),
    val batteryNotLowTracker: BatteryNotLowTracker = BatteryNotLowTracker(context.applicationContext, taskExecutor),
    val networkStateTracker: StateTracker<NetworkState> = NetworkStateTrackers.createNetworkStateTracker(context.applicationContext, taskExecutor),
    val storageNotLowTracker: StateTracker<Boolean> = StorageNotLowTracker(context.applicationContext, taskExecutor),
)
