/*
 * Lists the commands the reservation presenter sends to its screen, and how Moxy's view state
 * keeps each one for replay to a re-attached view. Commands that share a tag under
 * AddToEndSingleTagStrategy replace one another, so only the latest of each group is replayed.
 * SkipStrategy commands, such as pickers, dialogs and errors, are not stored and reach only a view
 * that is attached at that moment. AddToEndSingle keeps only the last call of each method.
 */
package ru.seltetia.android.pult.ui.screens.ap_settings.taxi

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

import unnamed.ErrorCodes
import unnamed.GeoPoint

interface APSettTaxiReservationView : MvpView {
    /**
     * showProgress and hideProgress share a tag, so a view re-created during loading gets only the
     * latest of the two.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "SelectionSettingsReservationView_progress")
    fun showProgress()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "SelectionSettingsReservationView_progress")
    fun hideProgress()

    /**
     * Not stored, so an error reported while no view is attached is never shown.
     */
    @StateStrategyType(value = SkipStrategy::class)
    fun showError(error: ErrorCodes.ErrorInfo)

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "SelectionSettingsReservationView_content")
    fun showContent()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "SelectionSettingsReservationView_content")
    fun hideContent()

    /**
     * The three address commands share a tag, so only the last address state is replayed.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "SelectionSettingsReservationView_set_selected_address")
    fun showSelectedLocation(location: GeoPoint)

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "SelectionSettingsReservationView_set_selected_address")
    fun showAddress(name: String)

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "SelectionSettingsReservationView_set_selected_address")
    fun clearSelectedAddress()

    @StateStrategyType(value = SkipStrategy::class)
    fun showDateRangeError(textDate1: String, textDate2: String)

    @StateStrategyType(value = SkipStrategy::class)
    fun showTimePicker(what: APSettTaxiReservationFragment.NotifyTarget, hour: Int, minutes: Int)

    /**
     * Four commands share this tag, including showFeatureUnavailable and showNoAvailability.
     * Whichever came last is the one restored, so a later hideMessageBox drops an earlier notice.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "SelectionSettingsReservationView_message_box")
    fun hideMessageBox()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "SelectionSettingsReservationView_message_box")
    fun showMessageBox()

    /**
     * The dialog pair has its own tag, apart from the inline progress, so the set request and the
     * load request do not replace each other's indicator.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "SelectionSettingsReservationView_progress_dialog")
    fun showProgressDialog()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "SelectionSettingsReservationView_progress_dialog")
    fun hideProgressDialog()

    @AddToEndSingle
    fun showDateHeader(date: String)

    @AddToEndSingle
    fun setRadiusPosition(position: Int)

    /**
     * Receives a position index, which the presenter computes as minutes / 10 - 1.
     */
    @AddToEndSingle
    fun setAccuracyPosition(minutes: Int)

    /**
     * Opened once per call. The month follows Calendar's zero-based numbering.
     */
    @StateStrategyType(value = SkipStrategy::class)
    fun showDatePicker(year: Int, month: Int, day: Int)

    @AddToEndSingle
    fun showDate(date: String)

    @AddToEndSingle
    fun setNotificationsChecked(enabled: Boolean)

    @StateStrategyType(value = SkipStrategy::class)
    fun showSendError()

    @StateStrategyType(value = SkipStrategy::class)
    fun showConfirmDialog()

    @AddToEndSingle
    fun showNotifyFromTime(time: String)

    @AddToEndSingle
    fun showNotifyToTime(time: String)

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "SelectionSettingsReservationView_message_box")
    fun showFeatureUnavailable()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "SelectionSettingsReservationView_message_box")
    fun showNoAvailability()

    /**
     * Not stored, so a success reported while no view is attached is not shown later.
     */
    @StateStrategyType(value = SkipStrategy::class)
    fun showSuccess()
}
