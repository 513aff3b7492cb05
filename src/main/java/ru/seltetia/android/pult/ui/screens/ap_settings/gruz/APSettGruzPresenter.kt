/*
 * Drives the cargo selection-settings screen: on first attach it registers for the GET and SET
 * selection-settings transactions, then requests the current settings. The GET reply fills the
 * inherited `state` and `savedState` with separate clones and pushes every field to the view. The
 * setters change only `state` and echo each change to the view. `saveSettings` sends `state` only
 * after a successful load and only when it differs from `savedState`. A successful SET makes
 * `state` the new `savedState`, publishes the radius and closes the screen. `onDestroy` removes
 * the callback registration.
 */
package ru.seltetia.android.pult.ui.screens.ap_settings.gruz

import unnamed.RequestSender

import moxy.InjectViewState
import ru.seltetia.android.pult.ui.screens.ap_settings.common.APSettBasePresenter
import ru.seltetia.android.pult.ui.screens.ap_settings.taxi.APSettTaxiFragment
import unnamed.Api
import unnamed.ApiEndpoint
import unnamed.DriverAccount
import unnamed.DriverHome
import unnamed.ErrorResponse
import unnamed.TransactionCallbacks
import unnamed.FeatureFlags
import unnamed.GeozoneMode
import unnamed.IlsSettings
import unnamed.RadiusSteps
import unnamed.RequestOption
import unnamed.SelectionSettingsStorage
import unnamed.SettingsGruzView
import unnamed.SettingsStatusResult
import unnamed.StatusBase
import unnamed.WorkStatusManager

@InjectViewState
class APSettGruzPresenter : APSettBasePresenter<SettingsGruzView>(), TransactionCallbacks.TransactionCallback {
    /**
     * Set only by a successful GET reply; until then `saveSettings` does nothing, so unloaded
     * defaults are never sent to the server.
     */
    private var settingsLoaded = false
    /**
     * Captured once when the presenter is built; `saveSettings` compares the current home address
     * against it to decide whether a go-home location update is needed.
     */
    private val savedLocation = DriverAccount.HomeAddress.homeAddress

    fun refreshAuctionOrders() {
        IlsSettings.toggleDialog(IlsSettings.IlsKey.AUCTION_ORDERS)
        // Reads the mode back after toggling instead of assuming it flipped, so the view shows
        // whatever mode `IlsSettings` actually holds.
        viewState.setAutoCallEnabled(IlsSettings.getDialogState(IlsSettings.IlsKey.AUCTION_ORDERS) == IlsSettings.IlsMode.ENABLED)
    }

    fun setOptionOneChecked(checked: Boolean) {
        // Equal values return early, so a repeated report of the same value causes no state write
        // and no extra view update.
        if (state.doorToDoor == checked)
            return
        state.doorToDoor = checked
        viewState.setDoorToDoor(checked)
    }

    fun setOptionTwoChecked(checked: Boolean) {
        if (state.autoCall == checked)
            return
        state.autoCall = checked
        viewState.setCheckedState(checked)
    }

    fun onAddressSelected(address: DriverHome?) {
        // A null address is ignored; clearing the address goes through `resetLocation` instead.
        if (address != null) {
            DriverAccount.HomeAddress.setHomeAddress(address)
            viewState.setAddressText(DriverAccount.HomeAddress.homeAddress?.first)
        }
    }

    fun setSelectedPosition(position: Int) {
        if (state.position == position) return
        state.position = position
        viewState.showPosition(state.position)
    }

    override fun showRequiredOptions(typeAutoId: Int, options: List<RequestOption>, selectedIds: List<Int>) {
        viewState.showOptions(typeAutoId, options, selectedIds)
    }

    fun clearBanner() {
        viewState.showAddress(null)
    }

    fun resetLocation() {
        DriverAccount.HomeAddress.setHomeAddress(null)
        viewState.setAddressText(null)
    }

    override fun onIlsOrdersChanged(flag: Boolean) {
        viewState.setCargoEnabled(flag)
    }

    fun onOptionChosen(what: APSettTaxiFragment.Category, id: String) {
        onOptionSelected(what, id)
        viewState.showSettings(state)
    }

    fun onOptionsChecked(typeAutoId: Int, map: Map<Int, Boolean>) {
        // The view is redrawn only when `applyServerOptions` reports that something changed.
        if (applyServerOptions(typeAutoId, map))
            viewState.showSettings(state)
    }

    override fun onCarClassSelected(index: Int) {
        viewState.selectIndex(index)
    }

    fun onRetryClicked() {
        toggleIlsOrders()
    }

    override fun onIlsEnabled() {
        viewState.notifyDone()
    }

    fun saveSettings() {
        // An invalid required-group selection stops the whole save, including the home-location
        // update further down.
        if (!checkRequiredGroups()) return
        if (settingsLoaded) {
            // Relies on the settings type's equality, so an unchanged screen closes without a
            // request. A changed one waits for the SET reply in `onResponse` to close.
            if (state != savedState) {
                viewState.showSavingProgress()
                RequestSender.send(Api.ShiftSettings.setSelectionSettings(SelectionSettingsStorage.buildSelectionSummary(state).toString(), state.radius, state.autoCall, state.doorToDoor, state.position))
            } else {
                viewState.closeScreen()
            }
            // Runs right after the send, without waiting for its reply, and whether or not the
            // settings changed.
            val pair = DriverAccount.HomeAddress.homeAddress
            // The location is sent only in GO_HOME mode, with an address set that differs from the
            // one held at construction. For example, picking the same address again sends nothing.
            if (GeozoneMode.mode == GeozoneMode.GeozoneStatus.GO_HOME && pair != null && savedLocation != pair) {
                GeozoneMode.sendLocationAction(pair.second)
            }
        }
    }

    override fun onResponse(type: ApiEndpoint, response: StatusBase) {
        // `onResponse` works as a router: only the two registered endpoints are handled, and any
        // other type falls through untouched.
        if (type === ApiEndpoint.GET_SELECTION_SETTINGS) {
            viewState.hideLoading()
            if (response is SettingsStatusResult) {
                settingsLoaded = true
                // `state` and `savedState` are cloned separately, so edits on the screen never
                // reach the saved snapshot. The radius clamp below changes only `state`. For
                // example, with a server radius of 50000 and a maximum of 30000, `state` holds
                // 30000 while `savedState` keeps 50000, so the next save sends the clamped value.
                state = response.settings.clone()
                if (state.radius > RadiusSteps.getMaxRadiusMeters())
                    state.radius = RadiusSteps.getMaxRadiusMeters()
                savedState = response.settings.clone()
                refreshAvailability()
                if (state.radiusSelectionEnabled) {
                    // Finds the radius in `defaultIds`, falling back to the last entry. For
                    // example, with ids [1000, 3000, 5000] and radius 4000, no entry matches and
                    // index 2 is selected.
                    var ind = -1
                    for (index in defaultIds.indices) {
                        if (defaultIds[index] == state.radius) {
                            ind = index
                            break
                        }
                    }
                    if (ind == -1)
                        ind = defaultIds.size - 1
                    viewState.showRadiusSelection()
                    viewState.selectIndex(ind)
                } else {
                    viewState.hideRadiusSelection()
                }
                viewState.setCheckedState(state.autoCall)
                viewState.setDoorToDoor(state.doorToDoor)
                viewState.showPosition(state.position)
                viewState.showSettings(state)
                viewState.showContent()
                viewState.hideMessage()
            } else {
                (response as? ErrorResponse)?.error?.let { viewState.showErrorState(it) }
                viewState.showMessage()
            }
        } else if (type === ApiEndpoint.SET_SELECTION_SETTINGS) {
            // Marks the sent state as saved, so a later save with no edits just closes the screen.
            savedState = state.clone()
            WorkStatusManager.SettingsState.setRadiusAndNotify(state.radius)
            viewState.hideSavingProgress()
            viewState.closeScreen()
        }
    }

    /**
     * The reply arrives asynchronously through `onResponse` or `onError`, which hide the loading
     * indicator again.
     */
    fun loadSettings() {
        viewState.showLoading()
        viewState.hideContent()
        viewState.hideMessage()
        RequestSender.send(Api.ShiftSettings.getSelectionSettings())
    }

    override fun onError(type: ApiEndpoint) {
        if (type === ApiEndpoint.GET_SELECTION_SETTINGS) {
            viewState.hideLoading()
            viewState.showMessage()
        } else if (type === ApiEndpoint.SET_SELECTION_SETTINGS) {
            viewState.hideSavingProgress()
            viewState.openAddressPicker()
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Registering before `loadSettings` ensures the GET reply it triggers is routed back to
        // this presenter.
        TransactionCallbacks.register(this, ApiEndpoint.GET_SELECTION_SETTINGS, ApiEndpoint.SET_SELECTION_SETTINGS)
        loadSettings()
        viewState.showItems(defaultIds)
        viewState.setCargoEnabled(IlsSettings.getDialogState(IlsSettings.IlsKey.ILS_ORDERS) == IlsSettings.IlsMode.ENABLED)
        viewState.setAutoCallEnabled(IlsSettings.getDialogState(IlsSettings.IlsKey.AUCTION_ORDERS) == IlsSettings.IlsMode.ENABLED)
        // The home-address row appears only when the go-home geozone feature is on. Its text is
        // filled only if an address is already stored.
        if (FeatureFlags.Feature.GF_GO_HOME_GEOZONE.isEnabled) {
            viewState.showHomeAddressLoading()
            val pair = DriverAccount.HomeAddress.homeAddress
            if (pair != null) {
                viewState.setAddressText(pair.first)
            }
        } else {
            viewState.hideHomeAddress()
        }
    }

    override fun onDestroy() {
        TransactionCallbacks.unregister(this)
    }
}
