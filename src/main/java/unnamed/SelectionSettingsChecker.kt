/*
 * Decides whether a shift opens at once or the driver must first confirm selection settings in a
 * dialog activity. The first feature flag takes precedence: under it, GRUZ, TAXI and BUS service
 * types always get a dialog and other types go ahead. Under the second flag alone, the dialog
 * shows once a day has passed since the stored time. Only when it goes ahead does it send the
 * open-shift request and return true; the callbacks call WorkStatusManager.markStarted before
 * passing the response on.
 */
package unnamed

import android.content.Context
import android.content.Intent

import java.util.concurrent.TimeUnit

import kotlin.math.abs
import unnamed.PultRequests.ShiftSettingsApi

import ru.seltetia.android.pult.ui.screens.ap_settings.dialog.GruzOpenShiftDialog
import ru.seltetia.android.pult.ui.screens.ap_settings.dialog.TaxiConfirmSelectionSettingsDialog

object SelectionSettingsChecker {
    fun checkSelectionSettings(
        context: Context,
        onResponse: ((StatusBase) -> Unit)? = null,
        onError: (() -> Unit)? = null
    ): Boolean {
        var selectionOpen = false
        if (FeatureFlags.isEnabled(FeatureFlags.Feature.CONFIRM_SELECTION_SETTINGS_BEFORE_OPEN_SHIFT)) {
            val serviceType = DriverAccount.getServiceType()
            if (serviceType == ServiceGroup.GRUZ) {
                // The context may not be an Activity, and starting an activity from such a context
                // needs FLAG_ACTIVITY_NEW_TASK.
                context.startActivity(Intent(context, GruzOpenShiftDialog::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } else if (serviceType == ServiceGroup.TAXI || serviceType == ServiceGroup.BUS) {
                context.startActivity(Intent(context, TaxiConfirmSelectionSettingsDialog::class.java)
                    .putExtra("EXTRA_OPEN_SHIFT_BOOL", true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } else {
                selectionOpen = true
            }
        } else if (FeatureFlags.isEnabled(FeatureFlags.Feature.CONFIRM_SELECTION_SETTINGS_PER_DAY)) {
            val lastSet = SettingsStore.SettingsAccess.getLong("LAST_SET_SELECTION_SETTINGS", -1L)
            // With the default -1 the gap is about the whole epoch time, so a never-set value
            // always shows the dialog. abs also catches a stored time that lies ahead, e.g. two
            // days ahead after a clock change.
            if (abs(System.currentTimeMillis() - lastSet) >= TimeUnit.DAYS.toMillis(1)) {
                context.startActivity(Intent(context, TaxiConfirmSelectionSettingsDialog::class.java)
                    .putExtra("EXTRA_OPEN_SHIFT_BOOL", true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } else {
                selectionOpen = true
            }
        } else {
            selectionOpen = true
        }

        if (selectionOpen) {
            RequestSender.send(ShiftSettingsApi.openShift(), OpenShiftSelectionCallback(onResponse, onError))
        }
        // false means a dialog was started instead, no request was sent and neither handler will
        // be called.
        return selectionOpen
    }

    fun loadSelectionSettings(onResponse: ((StatusBase) -> Unit)?, onError: (() -> Unit)?) {
        RequestSender.send(ShiftSettingsApi.closeShift(), LoadSelectionCallback(onResponse, onError))
    }

    /**
     * On success work is marked started before the caller's handler runs; on error the handler
     * gets no details of the failure.
     */
    class OpenShiftSelectionCallback(
        private val responseHandler: ((StatusBase) -> Unit)?,
        private val errorHandler: (() -> Unit)?
    ) : TransactionCallbacks.TransactionCallback {
        override fun onResponse(type: ApiEndpoint, response: StatusBase) {
            WorkStatusManager.markStarted()
            responseHandler?.invoke(response)
        }

        override fun onError(type: ApiEndpoint) {
            errorHandler?.invoke()
        }
    }

    /**
     * Handles the closeShift request the same way as OpenShiftSelectionCallback, including calling
     * markStarted on success.
     */
    class LoadSelectionCallback(
        private val responseHandler: ((StatusBase) -> Unit)?,
        private val errorHandler: (() -> Unit)?
    ) : TransactionCallbacks.TransactionCallback {
        override fun onResponse(type: ApiEndpoint, response: StatusBase) {
            WorkStatusManager.markStarted()
            responseHandler?.invoke(response)
        }

        override fun onError(type: ApiEndpoint) {
            errorHandler?.invoke()
        }
    }
}
