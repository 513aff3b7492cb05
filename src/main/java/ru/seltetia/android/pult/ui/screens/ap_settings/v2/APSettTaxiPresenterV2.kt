/*
 * Drives the taxi order selection settings screen: it loads the settings from the server, shows
 * them as a menu of tariffs and options, applies the user's edits and sends changed settings back.
 * onFirstViewAttach registers for the get and set endpoints and starts the load, and both replies
 * arrive in onResponse. A successful load fills state and savedState, clamps the radius and builds
 * items. Each user action replaces items with an updated list and pushes it to the view.
 * finishIfChanged folds items back into state, compares it with savedState and sends the update,
 * whose reply refreshes savedState and local storage. The onboarding and reset flags only matter
 * if they are set before the load or save reply they affect.
 */
package ru.seltetia.android.pult.ui.screens.ap_settings.v2

import unnamed.RequestSender

import moxy.InjectViewState
import ru.seltetia.android.pult.ui.screens.ap_settings.common.APSettBasePresenter
import unnamed.ApiEndpoint
import unnamed.ApiError
import unnamed.Api.ShiftSettingsApi
import unnamed.AbstractBase
import unnamed.ApSettGroupItem
import unnamed.ApSettItem
import unnamed.ApSettOptionItem
import unnamed.ApSettSingleItem
import unnamed.ErrorResponse
import unnamed.TransactionCallbacks
import unnamed.IlsSettings
import unnamed.MenuBuilder
import unnamed.RadiusSteps
import unnamed.RequestOption
import unnamed.SelectionSettingsSavedResponse
import unnamed.SelectionSettingsStorage
import unnamed.SettingsStatusResult
import unnamed.SettingsStore
import unnamed.StatusBase
import unnamed.TariffItem
import unnamed.TaxiSettingsView
import unnamed.WorkStatusManager

@InjectViewState
class APSettTaxiPresenterV2 : APSettBasePresenter<TaxiSettingsView>(), TransactionCallbacks.TransactionCallback {

    /**
     * Current menu; each edit builds a new list from it and replaces it, and the view is then
     * given the whole list again.
     */
    private var items: List<AbstractBase> = emptyList()
    /**
     * autoId from the last successful load; while it is still 0, a save reply does not write to
     * local storage.
     */
    private var savedVersion = 0
    private var resetRequested = false
    private var onboarding = false
    /**
     * Stays false until a load succeeds, and finishIfChanged sends nothing while it is false.
     */
    private var selectionLoaded = false
    /**
     * Called only after a successful save reply.
     */
    private var completionCallback: (() -> Unit)? = null

    fun setResetRequested() {
        resetRequested = true
    }

    fun setOnboarding() {
        onboarding = true
    }

    fun setCompletionCallback(callback: (() -> Unit)) {
        completionCallback = callback
    }

    public override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Registering before loadSettings means the listener already exists when the load reply
        // comes in.
        TransactionCallbacks.register(this, ApiEndpoint.GET_SELECTION_SETTINGS, ApiEndpoint.SET_SELECTION_SETTINGS)
        loadSettings()
        run {
            val mode = IlsSettings.getDialogState(IlsSettings.IlsKey.ILS_ORDERS)
            viewState.setEnabled(mode === IlsSettings.IlsMode.ENABLED, true)
        }
        run {
            val mode = IlsSettings.getDialogState(IlsSettings.IlsKey.AUCTION_ORDERS)
            viewState.setButtonsEnabled(mode === IlsSettings.IlsMode.ENABLED, true)
        }
    }

    override fun onDestroy() {
        // Unregistering stops replies for either endpoint from reaching a destroyed presenter.
        TransactionCallbacks.unregister(this)
    }

    override fun onResponse(type: ApiEndpoint, response: StatusBase) {
        if (type === ApiEndpoint.GET_SELECTION_SETTINGS) {
            viewState.hideLoading()
            if (response is SettingsStatusResult) {
                selectionLoaded = true
                savedVersion = response.autoId
                // A clone, so edits never change the response object.
                state = response.settings.clone()
                if (onboarding) {
                    // During onboarding the locally stored selection is laid over the server
                    // settings; otherwise the server settings are written to local storage below.
                    SelectionSettingsStorage.applySelection(state, response.autoId)
                }
                if (state.radius > RadiusSteps.getMaxRadiusMeters()) {
                    state.radius = RadiusSteps.getMaxRadiusMeters()
                }
                // savedState is cloned from the unclamped response, so if the radius was clamped
                // (say 8000 cut to a maximum of 5000), state differs from savedState and the next
                // finish sends a save.
                savedState = response.settings.clone()
                refreshAvailability()
                reloadOptions()
                if (!onboarding) {
                    SelectionSettingsStorage.saveSettings(state, response.autoId)
                }
                // If onboarding ends up with no classes and no options, the screen is cancelled
                // before any items are built.
                if (onboarding && state.classes.isEmpty() && state.options.isEmpty()) {
                    viewState.showCancelled()
                    return
                }
                if (state.radiusSelectionEnabled) {
                    viewState.showRadiusPicker(RadiusSteps.getMinRadiusMeters(), RadiusSteps.getMaxRadiusMeters(), state.radius)
                } else {
                    viewState.showRadiusSelection()
                }
                items = MenuBuilder.buildItems(state)
                viewState.showItems(items)
                viewState.showContent()
                viewState.hideMessageBox()
                return
            }
            // A reply that is neither a settings result nor an error with a message only shows the
            // message box.
            val error = if (response is ErrorResponse) response.error else null
            if (error != null) {
                viewState.showError(error)
            }
            viewState.showMessageBox()
        } else if (type === ApiEndpoint.SET_SELECTION_SETTINGS) {
            viewState.hideSaving()
            if (response is SelectionSettingsSavedResponse) {
                // With savedState now matching state, a later finish without edits shows success
                // and sends no request.
                savedState = state.clone()
                completionCallback?.invoke()
                SettingsStore.SettingsAccess.putLong("LAST_SET_SELECTION_SETTINGS", System.currentTimeMillis())
                // A save with no loaded version number is not written to local storage.
                if (savedVersion != 0) {
                    SelectionSettingsStorage.saveSettings(state, savedVersion)
                }
                viewState.showSuccess()
                if (onboarding) {
                    viewState.showCancelled()
                } else {
                    WorkStatusManager.SettingsState.setRadiusAndNotify(state.radius)
                }
            } else {
                val error = if (response is ErrorResponse) response.error else null
                // A missing error falls back to ApiError.defaultError().
                viewState.showError(if (error != null) error else ApiError.defaultError())
            }
        }
    }

    /**
     * Transport failures: a failed load shows the message box, and a failed save shows the empty
     * state.
     */
    override fun onError(type: ApiEndpoint) {
        if (type === ApiEndpoint.GET_SELECTION_SETTINGS) {
            viewState.hideLoading()
            viewState.showMessageBox()
        } else if (type === ApiEndpoint.SET_SELECTION_SETTINGS) {
            viewState.hideSaving()
            viewState.showEmptyState()
        }
    }

    override fun showRequiredOptions(typeAutoId: Int, options: List<RequestOption>, selectedIds: List<Int>) {
        viewState.showOptions(typeAutoId, options, selectedIds)
    }

    override fun onIlsOrdersChanged(enabled: Boolean) {
        viewState.setEnabled(enabled, false)
    }

    override fun onIlsEnabled() {
        viewState.notifyDone()
    }

    override fun onCarClassSelected(classId: Int) {
    }

    /**
     * Applies choices from the options dialog: an option whose id maps to a non-null value takes
     * that value, and the tariff with tariffId is selected; group selectedCount is counted again.
     * For example, the map {3→true, 4→null} selects option 3 and leaves option 4 as it was.
     */
    fun applyTariffOptions(tariffId: Int, optionsMap: Map<Int, Boolean?>) {
        items = items.map { item ->
            if (item is ApSettGroupItem) {
                val updated = item.items.map { applyOptionStates(optionsMap, tariffId, it) }
                item.copy(selectedCount = updated.count { it.isSelected }, items = updated)
            } else if (item is ApSettSingleItem) {
                item.copy(item = applyOptionStates(optionsMap, tariffId, item.item))
            } else {
                item
            }
        }
        viewState.showItems(items)
    }

    /**
     * Clicks on non-editable items and on tariffs selected by default are ignored. Selecting a
     * tariff whose required options are missing opens the options dialog instead, and
     * applyTariffOptions selects it later.
     */
    fun onItemClicked(item: ApSettItem) {
        if (!item.isEditable) return
        if (item is TariffItem && item.isSelectedByDefault) return
        if (item is TariffItem && !item.isSelected) {
            if (!with(MenuBuilder) { items.hasRequiredOptions(item.requiredOptions) }) {
                showRequiredOptions(
                    item.tariffId, item.requiredOptions, collectSelectedIds(item.requiredOptions)
                )
                return
            }
        }
        // Holds every tariff that will be selected, but not by default, after this click: the
        // clicked tariff if it turns on, plus others already chosen by hand.
        val selectedTariffIds = HashSet<Int>()
        items = items.map { abstractItem ->
            if (abstractItem is ApSettGroupItem) {
                val updated = abstractItem.items.map { child ->
                    if (child == item) {
                        val newSelected = !child.isSelected
                        if (newSelected && child is TariffItem) {
                            selectedTariffIds.add(child.tariffId)
                        }
                        withSelectionState(child, newSelected)
                    } else if (child is TariffItem && child.isSelected) {
                        if (!child.isSelectedByDefault) {
                            selectedTariffIds.add(child.tariffId)
                        }
                        child
                    } else {
                        child
                    }
                }
                abstractItem.copy(selectedCount = updated.count { it.isSelected }, items = updated)
            } else if (abstractItem is ApSettSingleItem) {
                val single = abstractItem.item
                if (single == item) {
                    if (single is TariffItem && !single.isSelected && !single.isSelectedByDefault) {
                        selectedTariffIds.add(single.tariffId)
                    }
                    abstractItem.copy(item = withSelectionState(single, !single.isSelected))
                } else {
                    if (single is TariffItem && single.isSelected && !single.isSelectedByDefault) {
                        selectedTariffIds.add(single.tariffId)
                    }
                    abstractItem
                }
            } else {
                abstractItem
            }
        }
        // A tariff that becomes available by default is also selected. One that loses default
        // status keeps its current selection, so it stays selected but becomes clickable again.
        if (item is TariffItem) {
            // Re-evaluate which tariffs are selected by default for the chosen ones
            items = items.map { abstractItem ->
                if (abstractItem is ApSettGroupItem) {
                    val group = abstractItem
                    val updated = group.items.map { child ->
                        if (child is TariffItem) {
                            val available = MenuBuilder.isTariffAvailable(selectedTariffIds, child.tariffId)
                            if (available != child.isSelectedByDefault) {
                                withSelectionState(child, available || child.isSelected, available)
                            } else {
                                child
                            }
                        } else {
                            child
                        }
                    }
                    group.copy(selectedCount = updated.count { it.isSelected }, items = updated)
                } else if (abstractItem is ApSettSingleItem) {
                    val single = abstractItem.item
                    if (single is TariffItem) {
                        val available = MenuBuilder.isTariffAvailable(selectedTariffIds, single.tariffId)
                        if (available != single.isSelectedByDefault) {
                            abstractItem.copy(
                                item = withSelectionState(single, available || single.isSelected, available)
                            )
                        } else {
                            abstractItem
                        }
                    } else {
                        abstractItem
                    }
                } else {
                    abstractItem
                }
            }
        }
        viewState.showItems(items)
    }

    fun onGroupToggled(item: ApSettGroupItem) {
        items = items.map { abstractItem ->
            if (abstractItem is ApSettGroupItem && abstractItem == item) {
                abstractItem.copy(isExpanded = !abstractItem.isExpanded)
            } else {
                abstractItem
            }
        }
        viewState.showItems(items)
    }

    fun onDistanceChanged(distanceMeters: Float) {
        // toInt truncates, so 1500.7 is stored as 1500, while the view is given the raw float.
        state.radius = distanceMeters.toInt()
        viewState.setRadius(distanceMeters)
    }

    fun onSaveClicked() {
        finishIfChanged()
    }

    fun loadSettings() {
        viewState.showLoading()
        viewState.hideContent()
        viewState.hideMessageBox()
        RequestSender.sendRepeated(ShiftSettingsApi.getSelectionSettings())
    }

    fun normalizeSettings() {
        // Writes the selections in items back into state.
        with(MenuBuilder) { state.applyItems(items) }
    }

    fun finishIfChanged() {
        // Normalizing must come first, or the comparison below would use state from before the
        // edits.
        normalizeSettings()
        if (!checkRequiredGroups()) return
        // Outside onboarding, unchanged settings only show success; during onboarding a save is
        // always sent.
        if (state == savedState && !onboarding) {
            viewState.showSuccess()
            return
        }
        if (selectionLoaded) {
            viewState.showSaving()
            val selectionSummary = SelectionSettingsStorage.buildSelectionSummary(state)
            // During onboarding -1 is sent in place of the radius.
            val radius = if (onboarding) -1 else state.radius
            RequestSender.sendRepeated(
                ShiftSettingsApi.updateSelectionSettings(selectionSummary.toString(), radius, resetRequested)
            )
        }
    }

    fun refreshAuctionOrders() {
        val mode = IlsSettings.IlsKey.AUCTION_ORDERS
        // The stored auction flag is toggled first and then read back, so the buttons follow the
        // stored value.
        IlsSettings.toggleDialog(mode)
        val auctionEnabled = IlsSettings.getDialogState(mode) === IlsSettings.IlsMode.ENABLED
        viewState.setButtonsEnabled(auctionEnabled, false)
    }

    /**
     * Defaults keep the item's current flags. This when has no else, so ApSettOptionItem and
     * TariffItem are the only ApSettItem subtypes; option items take no default flag.
     */
    fun withSelectionState(
        item: ApSettItem,
        isSelected: Boolean = item.isSelected,
        isSelectedByDefault: Boolean = item is TariffItem && item.isSelectedByDefault
    ): ApSettItem = when (item) {
        is ApSettOptionItem -> item.copy(isSelected = isSelected)
        is TariffItem -> item.copy(isSelected = isSelected, isSelectedByDefault = isSelectedByDefault)
    }

    companion object {

        /**
         * A missing or null map entry leaves an option unchanged. Only the tariff with a matching
         * id changes, and a tariff is never deselected here.
         */
        fun applyOptionStates(optionsMap: Map<Int, Boolean?>, tariffId: Int, item: ApSettItem): ApSettItem = when (item) {
            is ApSettOptionItem -> {
                val selected = optionsMap[item.optionId]
                if (selected != null) item.copy(isSelected = selected) else item
            }
            is TariffItem -> {
                if (item.tariffId == tariffId) item.copy(isSelected = true) else item
            }
        }
    }
}
