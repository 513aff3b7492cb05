/*
 * Keeps every registered StatusView in step with the driver's work status, a shared busy flag and
 * the geozone mode. Adding the first view subscribes the hub to the status, hash, status-state and
 * mode sources, and removing the last view unsubscribes it. Each change calls refresh, which posts
 * the panel, icon and status update to the main thread and updates the mode display at once.
 * Switch and button handlers either start a selection settings request, which keeps busy set until
 * a callback clears it, or send geozone button requests. Request errors are offered to the views
 * one at a time until one of them handles the error.
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import unnamed.ErrorCodes.ErrorInfo
import unnamed.FeatureFlags.Feature as FeatureFlag
import unnamed.AppDatabase.GeozoneDao
import unnamed.Requests.ButtonBuilder

/** Keeps the registered status views in sync with the work status and the geozone mode. */
internal object ViewStatusHub : StatusListener, WorkStatusManager.HashState.HashListener,
    GeozoneMode.ModeListener, WorkStatusManager.StatusState.StatusStateListener {
    /**
     * Returns the object itself, so callers that use instance reach the same singleton.
     */
    val instance: ViewStatusHub get() = this

    /**
     * Iterating a synchronized set still needs an explicit lock on the set, which refresh and
     * dispatchError take.
     */
    private val views: MutableSet<StatusView> = Collections.synchronizedSet(HashSet())
    /**
     * View updates are posted here, so they run on the UI thread whatever thread delivered the
     * callback.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** True while a selection settings request is pending. */
    private val busy = AtomicBoolean(false)

    fun addView(view: StatusView) {
        synchronized(views) {
            val added = views.add(view)
            // Listeners are registered only when the count goes from zero to one; a duplicate add
            // returns false, so it never registers them twice.
            if (added && views.size == 1) {
                registerListeners()
            }
        }
        // Runs outside the lock and also runs for a duplicate add, so the caller's view is always
        // brought up to date.
        refresh(view)
    }

    fun removeView(view: StatusView) {
        synchronized(views) {
            views.remove(view)
            if (views.isEmpty()) {
                unregisterListeners()
            }
        }
    }

    private fun registerListeners() {
        WorkStatusManager.StatusSubscription.register(this)
        WorkStatusManager.HashState.addListener(this)
        WorkStatusManager.StatusState.addListener(this)
        GeozoneMode.instance.addListener(this)
    }

    private fun unregisterListeners() {
        WorkStatusManager.StatusSubscription.removeListener(this)
        WorkStatusManager.HashState.removeListener(this)
        WorkStatusManager.StatusState.removeListener(this)
        GeozoneMode.instance.removeListener(this)
    }

    /** Handles menu state. */
    fun bindMenu(view: StatusView) {
        if (FeatureFlag.MENU_GEOZONES.isEnabled) {
            view.openGeozone()
        } else {
            view.showGeoModeDialog(GeozoneMode.instance.mode)
        }
    }

    /** Handles onCheckedChangeListener from real view. */
    fun onSwitchChanged(context: Context, isCheckedNow: Boolean, view: StatusView) {
        if (isCheckedNow) {
            val mode = GeozoneMode.instance.mode
            val ff = FeatureFlags
            // For example, mode NONE with either home flag on shows the home dialog; mode GO_HOME,
            // or both flags off, starts the request at once.
            if (mode != GeozoneMode.GeozoneStatus.GO_HOME &&
                (ff.isEnabled(FeatureFlag.GEOZONE_OFFER_ORDER_TO_HOME) || ff.isEnabled(FeatureFlag.GF_GO_HOME_GEOZONE))
            ) {
                refresh()
                view.showHomeDialog()
            } else {
                startRequest()
            }
        } else {
            // Unchecking the switch while the shift is closed runs the permission check; any other
            // status only shows a message.
            when (WorkStatusManager.getStatus()) {
                DriverStatus.SHIFT_CLOSED -> {
                    ensurePermission(context)
                    // The temporary location permission description is shown only once.
                    val settings = AppSettings
                    if (!settings.getBoolean("TEMP_LOCATION_PERM_DESCRIPTION_SHOWN", false)) {
                        settings.putBoolean("TEMP_LOCATION_PERM_DESCRIPTION_SHOWN", true)
                        view.showPrivacyDialog()
                    }
                }
                else -> view.showStatusMessage()
            }
        }
    }

    /** Checks the selection settings; marks the hub busy when the check was started. */
    private fun ensurePermission(context: Context) {
        // The previous value is kept so that a rejected check restores it instead of clearing a
        // busy state that another request set.
        val wasBusy = busy.getAndSet(true)
        val accepted = SelectionSettingsChecker
            .checkSelectionSettings(context,
                onResponse = {
                    busy.set(false)
                    refresh()
                    if (it is ErrorResponse) dispatchError(it.error)
                },
                onError = {
                    busy.set(false)
                    refresh()
                    dispatchError(ErrorInfo.requestFailed())
            })
        // When the check is accepted, busy stays true until the onResponse or onError callback
        // clears it.
        if (accepted) {
            refresh()
        } else {
            busy.set(wasBusy)
        }
    }

    /** Requests switching the geozone mode to NONE. */
    fun showNone() {
        RequestSender.sendOnce(ButtonBuilder.build(GeozoneMode.GeozoneStatus.NONE))
    }

    /** Handles GO_HOME button click: sends the home geozone, or the home address when only that is available. */
    fun navigateHome(view: StatusView) {
        // The offer-order flag is checked first, so it wins when both flags are on; with neither
        // flag on, the call does nothing.
        when {
            FeatureFlag.GEOZONE_OFFER_ORDER_TO_HOME.isEnabled -> {
                val homeGeozone = GeozoneDao.getHomeGeozone()
                when {
                    homeGeozone == null -> {
                        view.openGeozoneSetup()
                        return
                    }
                    else -> {
                        // The geozone points are joined into a JSON string that is sent with the
                        // GO_HOME button request.
                        val json = ResponseParser.joinPoints(homeGeozone.points)
                        RequestSender.sendOnce(ButtonBuilder.buildWithGeozone(GeozoneMode.GeozoneStatus.GO_HOME, json))
                    }
                }
            }
            FeatureFlag.GF_GO_HOME_GEOZONE.isEnabled -> {
                // Only the second component of the home address pair is passed on to the location
                // action.
                val address = AccountManager.HomeAddress.homeAddress
                when {
                    address == null -> {
                        view.showSettingsPrompt()
                        return
                    }
                    else ->
                        GeozoneMode.instance.sendLocationAction(address.second)
                }
            }
        }
    }

    fun updateMode(view: StatusView) {
        val instance = GeozoneMode.instance
        if (instance.mode == GeozoneMode.GeozoneStatus.NONE) {
            view.hideMode()
        } else {
            view.showMode(instance.mode)
        }
    }

    /** Refresh status of concrete view.
     * If [view] is null, all registered views are updated. */
    fun refresh(view: StatusView? = null) {
        if (view != null) {
            // The view update is posted and runs later, but the mode is updated at once on the
            // calling thread.
            postRefresh(view)
            updateMode(view)
        } else {
            // Let's update them all.
            synchronized(views) {
                if (views.isNotEmpty()) {
                    // The lock is held for the whole loop; postRefresh only queues work, so the
                    // loop does not wait on the UI thread.
                    for (view in views) {
                        postRefresh(view)
                        updateMode(view)
                    }
                }
            }
        }
    }

    /** Offers the error to the views until one of them handles it. */
    private fun dispatchError(error: ErrorInfo) {
        synchronized(views) {
            if (views.isNotEmpty()) {
                for (view in views) {
                    // Stops at the first view that returns true; the order follows the set's
                    // iteration order, not the order in which views were registered.
                    if (view.showError(error)) return
                }
            }
        }
    }

    private fun postRefresh(view: StatusView) {
        mainHandler.post { refreshView(view) }
    }

    /** Handle actual refresh of view state according to current work state. */
    private fun refreshView(view: StatusView) {
        // While busy, the top panel shows and the action icon hides; otherwise it is the reverse.
        // The status is read when the posted task runs.
        if (busy.get()) {
            view.showTopPanelLater()
            view.hideActionIconLater()
        } else {
            view.hideTopPanelLater()
            view.showActionIconLater()
        }
        val status = WorkStatusManager.getStatus()
        view.set_status(status)
    }

    /** Marks the hub busy until the selection settings request completes. */
    fun startRequest() {
        // Busy is set before refresh, so the views show the pending state before the request goes
        // out.
        busy.set(true)
        refresh()
        SelectionSettingsChecker.loadSelectionSettings(
            onResponse = {
                busy.set(false)
                refresh()
                if (it is ErrorResponse) {
                    dispatchError(it.error)
                }
            },
            onError = {
                busy.set(false)
                refresh()
                dispatchError(ErrorInfo.requestFailed())
            }
        )
    }

    override fun onStatusChanged() {
        refresh()
    }

    /**
     * Both status callbacks simply refresh every view; the status argument is not used.
     */
    override fun onStatusChanged(status: DriverStatus) {
        refresh()
    }

    override fun onModeChanged(mode: GeozoneMode.GeozoneStatus) {
        refresh()
    }

    override fun onHashChanged(hashType: WorkStatusManager.HashState.HashType) {
        // Hash changes of any other type leave the views as they are.
        if (hashType == WorkStatusManager.HashState.HashType.AUTO_INSPECTION) {
            refresh()
        }
    }
}
