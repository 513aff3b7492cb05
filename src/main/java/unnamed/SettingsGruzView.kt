/*
 * Declares what a settings presenter tells its screen about order settings, options, address,
 * radius selection and saving. Moxy keeps the latest value-setting calls. Through shared tags it
 * also keeps only the last of each show and hide pair for loading, home address, saving, message,
 * radius selection and content, so a recreated view returns to the current state. Pickers, option
 * and address dialogs, errors and closing use SkipStrategy and run only while a view is attached.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.OneExecution

interface SettingsGruzView : MvpView {
    @AddToEndSingle
    fun setAutoCallEnabled(enabled: Boolean)

    @AddToEndSingle
    fun showSettings(settings: OrderSettings)

    @StateStrategyType(SkipStrategy::class)
    fun showOptions(type_auto_id: Int, req_options: List<Product>, selected_ids: List<Int>)

    @AddToEndSingle
    fun setCheckedState(checked: Boolean)

    /**
     * Delivered once, either to the current view or to the next one attached, and not replayed
     * after that.
     */
    @OneExecution
    fun notifyDone()

    @StateStrategyType(SkipStrategy::class)
    fun openAddressPicker()

    @AddToEndSingle
    fun setCargoEnabled(state: Boolean)

    @AddToEndSingle
    fun setDoorToDoor(state: Boolean)

    @AddToEndSingle
    fun setAddressText(address: String?)

    /**
     * Unlike setAddressText, which is replayed, this call is dropped if no view is attached.
     */
    @StateStrategyType(SkipStrategy::class)
    fun showAddress(address: DriverHome?)

    @StateStrategyType(SkipStrategy::class)
    fun showErrorState(error: ErrorCodes.ErrorInfo)

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "APSettGruzView_loading_progress")
    fun showLoading()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "APSettGruzView_loading_progress")
    fun hideLoading()

    /**
     * showHomeAddressLoading and hideHomeAddress share this tag, so the later call replaces the
     * earlier one in the saved state.
     */
    @StateStrategyType(
        AddToEndSingleTagStrategy::class,
        tag = "APSettGruzView_home_address_state"
    )
    fun showHomeAddressLoading()

    @StateStrategyType(
        AddToEndSingleTagStrategy::class,
        tag = "APSettGruzView_home_address_state"
    )
    fun hideHomeAddress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "APSettGruzView_saving_progress")
    fun showSavingProgress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "APSettGruzView_saving_progress")
    fun hideSavingProgress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "APSettGruzView_message_box")
    fun showMessage()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "APSettGruzView_message_box")
    fun hideMessage()

    @StateStrategyType(SkipStrategy::class)
    fun closeScreen()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "APSettGruzView_radius_selection")
    fun showRadiusSelection()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "APSettGruzView_radius_selection")
    fun hideRadiusSelection()

    /**
     * showItems, showPosition and selectIndex each keep only their own latest call, and they are
     * replayed in the order they were last issued.
     */
    @AddToEndSingle
    fun showItems(items: List<Int>)

    @AddToEndSingle
    fun showPosition(position: Int)

    @AddToEndSingle
    fun selectIndex(index: Int)

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "APSettGruzView_content_visibility")
    fun showContent()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "APSettGruzView_content_visibility")
    fun hideContent()
}
