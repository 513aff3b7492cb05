/*
 * Drives the taxi order-selection settings screen: it loads the settings from the server, keeps an
 * editable copy in state and a last-saved copy in savedState, shows both through the view, and
 * sends edits back. onFirstViewAttach registers this presenter for both selection-settings request
 * types, so their replies reach onResponse or onError until onDestroy unregisters it.
 * reloadSettings starts the load, user edits change state, and applySettings sends it. editMode
 * changes three things: the radius sent, which local-storage call runs on load, and what follows a
 * successful save.
 */
package ru.seltetia.android.pult.ui.screens.ap_settings.taxi

import unnamed.ErrorCodes

import moxy.InjectViewState
import ru.seltetia.android.pult.ui.screens.ap_settings.common.APSettBasePresenter
import unnamed.ErrorResponse
import unnamed.IlsSettings
import unnamed.PultRequests
import unnamed.Product
import unnamed.RadiusSteps
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.SelectionSettingsStorage
import unnamed.SettingsStatusResult
import unnamed.SettingsStore
import unnamed.SettingsTaxiView
import unnamed.SelectionSettingsSavedResponse
import unnamed.TransactionCallbacks
import unnamed.WorkStatusManager
import unnamed.BaseResponse
import unnamed.ApiErrors

@InjectViewState
class APSettTaxiPresenter : APSettBasePresenter<SettingsTaxiView>(), TransactionCallbacks.TransactionCallback {
    /**
     * Set only after a successful load; until then applySettings sends nothing.
     */
    private var loaded = false
    /**
     * Set by enterEditMode and never cleared in this class.
     */
    private var editMode = false
    /**
     * Sent as the last argument of every update request once enableForceRefresh has run.
     */
    private var forceRefresh = false
    /**
     * The autoId of the last successful load; while it is 0, a successful save skips local
     * storage.
     */
    private var savedTypeId = 0
    /**
     * Called after each successful save, not after loads.
     */
    private var completionCallback: (() -> Unit)? = null

    fun setCompletionListener(callback: () -> Unit) {
        completionCallback = callback
    }

    fun updateTypeSelection(typeAutoId: Int, map: Map<Int, Boolean>) {
        // The view is redrawn only when applyServerOptions reports a change.
        if (applyServerOptions(typeAutoId, map)) {
            viewState.showSettings(state)
        }
    }

    override fun onResponse(type: RequestType, response: BaseResponse) {
        if (type == RequestType.GET_SELECTION_SETTINGS) {
            viewState.hideLoadingProgress()
            if (response is SettingsStatusResult) {
                loaded = true
                savedTypeId = response.autoId
                // savedState is cloned from the response separately below, so the two can be
                // compared in applySettings.
                state = response.settings.clone()
                if (editMode) {
                    SelectionSettingsStorage.applySelection(state, response.autoId)
                }
                reloadOptions()
                var radius = state.radius
                // Clamps an out-of-range radius: with a maximum of 5000 and a server value of
                // 8000, state.radius becomes 5000, while savedState keeps the response's 8000.
                if (RadiusSteps.getMaxRadiusMeters() < radius) {
                    state.radius = RadiusSteps.getMaxRadiusMeters()
                    radius = state.radius
                }
                savedState = response.settings.clone()
                refreshAvailability()
                if (!editMode) {
                    SelectionSettingsStorage.saveSettings(state, response.autoId)
                }
                val selectedNetwork = state.classes.isEmpty()
                val selectedCategory = state.options.isEmpty()
                // The content is shown unless edit mode is on and both classes and options are
                // empty; in that case only the keyboard is hidden.
                if (!editMode || !selectedNetwork || !selectedCategory) {
                    if (state.radiusSelectionEnabled) {
                        val defaultIds = defaultIds
                        // Finds the list position whose value equals the radius; with defaultIds
                        // [1000, 2000, 3000] and radius 2500 there is no match, so the last
                        // position, 2, is selected.
                        val type = defaultIds.indexOfFirst { it == radius }
                        viewState.showRadiusSelection()
                        viewState.selectPosition(if (type != -1) type else defaultIds.size - 1)
                    } else {
                        viewState.hideRadiusSelection()
                    }
                    viewState.showSettings(state)
                    viewState.showContent()
                    viewState.hideMessageBox()
                } else {
                    viewState.hideKeyboard()
                }
            } else {
                // A message is shown only for an ErrorResponse with a non-null error, but the
                // message box appears for any failed load.
                if (response is ErrorResponse) {
                    response.error?.let {
                        viewState.showError(it)
                    }
                }
                viewState.showMessageBox()
            }
        } else if (type == RequestType.SET_SELECTION_SETTINGS) {
            viewState.hideSavingProgress()
            if (response is SelectionSettingsSavedResponse) {
                // After this, a repeat save with no edits only reloads the content.
                savedState = state.clone()
                completionCallback?.invoke()
                SettingsStore.putLong("LAST_SET_SELECTION_SETTINGS", System.currentTimeMillis())
                // Nothing is stored locally if no load has succeeded yet.
                if (savedTypeId != 0) {
                    SelectionSettingsStorage.saveSettings(state, savedTypeId)
                }
                viewState.reloadContent()
                if (editMode) {
                    viewState.hideKeyboard()
                } else {
                    // Outside edit mode, the saved radius is passed on through WorkStatusManager.
                    WorkStatusManager.SettingsState.setRadiusAndNotify(state.radius)
                }
            } else {
                val error = if (response is ErrorResponse) {
                    response.error
                } else {
                    null
                }
                // Falls back to the default error when the reply carries none.
                viewState.showError(error ?: ErrorCodes.ErrorInfo.defaultError())
            }
        }
    }

    /**
     * When a request fails without a reply, a failed load shows the message box and a failed save
     * shows the prompt.
     */
    override fun onError(type: RequestType) {
        if (type == RequestType.GET_SELECTION_SETTINGS) {
            viewState.hideLoadingProgress()
            viewState.showMessageBox()
        } else if (type == RequestType.SET_SELECTION_SETTINGS) {
            viewState.hideSavingProgress()
            viewState.showPrompt()
        }
    }

    override fun showRequiredOptions(typeAutoId: Int, options: List<Product>, selectedIds: List<Int>) {
        viewState.showOptions(typeAutoId, options, selectedIds)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Registration comes before reloadSettings sends its request, so the reply is routed here.
        TransactionCallbacks.register(this, RequestType.GET_SELECTION_SETTINGS, RequestType.SET_SELECTION_SETTINGS)
        reloadSettings()
        viewState.showItems(defaultIds)
        // Save and load visibility follow the stored ILS and auction modes.
        val ilsStatus = IlsSettings.getDialogState(IlsSettings.IlsKey.ILS_ORDERS) == IlsSettings.IlsMode.ENABLED
        viewState.setSaveVisible(ilsStatus)
        val auctionStatus = IlsSettings.getDialogState(IlsSettings.IlsKey.AUCTION_ORDERS) == IlsSettings.IlsMode.ENABLED
        viewState.setLoadVisible(auctionStatus)
    }

    fun reloadSettings() {
        viewState.showLoadingProgress()
        viewState.hideContent()
        viewState.hideMessageBox()
        // The result comes back through onResponse or onError.
        RequestSender.send(PultRequests.ShiftSettingsApi.getSelectionSettings())
    }

    fun toggleAuctionOrders() {
        IlsSettings.toggleDialog(IlsSettings.IlsKey.AUCTION_ORDERS)
        // Reads the mode back after toggling instead of assuming the new value.
        val auctionEnabled = IlsSettings.getDialogState(IlsSettings.IlsKey.AUCTION_ORDERS) == IlsSettings.IlsMode.ENABLED
        viewState.setLoadVisible(auctionEnabled)
    }

    fun onOptionSelected2(what: APSettTaxiFragment.Category, id: String) {
        val changed = onOptionSelected(what, id)
        if (changed) {
            // Only car-class changes reload the options list.
            if (what === APSettTaxiFragment.Category.CAR_CLASSES) {
                reloadOptions()
            }
            viewState.showSettings(state)
        }
    }

    fun applySettings(skipOptsCheck: Boolean = false) {
        if (!super.checkRequiredGroups()) return
        // Outside edit mode, unchanged settings are not sent; in edit mode a request is always
        // sent.
        if (state == savedState && !editMode) {
            viewState.reloadContent()
            return
        }
        // Before the first load nothing happens, not even the saving progress.
        if (loaded) {
            viewState.showSavingProgress()
            // In edit mode the radius is sent as -1 instead of state.radius.
            RequestSender.send(PultRequests.ShiftSettingsApi.updateSelectionSettings(
                SelectionSettingsStorage.buildSelectionSummary(state).toString(),
                if (editMode) -1 else state.radius,
                forceRefresh
            ))
        }
    }

    fun onSaveClicked() {
        applySettings()
    }

    fun enterEditMode() {
        editMode = true
    }

    fun enableForceRefresh() {
        forceRefresh = true
    }

    fun restore() {
        restoreSettings()
    }

    /** Drops the unsaved edits: the screen shows the settings as last loaded or saved. */
    private fun restoreSettings() {
        state = savedState.clone()
        viewState.showSettings(state)
    }

    override fun onIlsOrdersChanged(flag: Boolean) {
        viewState.setSaveVisible(flag)
    }

    override fun onCarClassSelected(index: Int) {
        viewState.selectPosition(index)
    }

    override fun onIlsEnabled() {
        viewState.notifyDone()
    }

    override fun onDestroy() {
        // Removes the registration made in onFirstViewAttach.
        TransactionCallbacks.unregister(this)
    }
}
