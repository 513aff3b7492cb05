/*
 * Declares the commands a presenter sends to the driver registration screen. Moxy's strategy on
 * each one decides what a recreated view is given again. SkipStrategy commands are one-shot and
 * are never replayed. AddToEndSingle keeps only the last call of that method.
 * AddToEndSingleTagStrategy keeps only the last call among all methods sharing a tag. Paired
 * show/hide, block/unblock and enable/disable calls therefore replace one another, and a
 * reattached view sees only the latest state of each slot.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

import ru.seltetia.android.pult.mvp.presenter.registration.RegistrationDriverPresenter

interface RegistrationDriverView : MvpView {
 /**
  * This and the following SkipStrategy commands are not stored, so they reach only a view attached
  * at the time of the call. A toast or error sent while no view is attached is lost.
  */
 @StateStrategyType(value = SkipStrategy::class) fun clearFields()
 @StateStrategyType(value = SkipStrategy::class) fun hideKeyboard()
 @StateStrategyType(value = SkipStrategy::class) fun showToast(text: String)
 @StateStrategyType(value = SkipStrategy::class) fun hideDialog()
 @StateStrategyType(value = SkipStrategy::class) fun hideLoader()
 @StateStrategyType(value = SkipStrategy::class) fun closeScreen()
 @StateStrategyType(value = SkipStrategy::class) fun showError(error: ErrorCodes.ErrorInfo)
 @StateStrategyType(value = SkipStrategy::class) fun showRetry()
 @StateStrategyType(value = SkipStrategy::class) fun showRegistrationForm()
 @StateStrategyType(value = SkipStrategy::class) fun showNextStep()
 @StateStrategyType(value = SkipStrategy::class) fun showMainScreen()
 /**
  * Because this command is skipped, a view recreated later does not get the restored phone, code
  * or city unless the presenter sends them again.
  */
 @StateStrategyType(value = SkipStrategy::class) fun restoreRegistrationData(phone: String, smsCode: String, city: Int, cityType: ServiceType)
 @StateStrategyType(value = SkipStrategy::class) fun showPhoneInput()
 @StateStrategyType(value = SkipStrategy::class) fun goBack()
 @StateStrategyType(value = SkipStrategy::class) fun onApplicationSent()
 @StateStrategyType(value = SkipStrategy::class) fun showLoginError()
 @StateStrategyType(value = SkipStrategy::class) fun showOperatorSelection()
 @StateStrategyType(value = SkipStrategy::class) fun showSendError()

 /**
  * The latest call is replayed on reattach, and earlier calls of this method are discarded.
  */
 @AddToEndSingle fun showRegistrationSuccess()

 /**
  * Every command with this tag shares one slot. Only the last of showState, showService,
  * showCountry, showCountrySelection, showCities, showFields, showValidationError or hideFragment
  * is replayed, and hideFragment leaves nothing on screen after reattach.
  */
 @StateStrategyType(tag = "RegistrationDriverView_current_fragment", value = AddToEndSingleTagStrategy::class)
 fun showState(state: RegistrationDriverPresenter.ApplicationStatus)

 @StateStrategyType(tag = "RegistrationDriverView_current_fragment", value = AddToEndSingleTagStrategy::class)
 fun showService(service: ServiceType)

 @StateStrategyType(tag = "RegistrationDriverView_current_fragment", value = AddToEndSingleTagStrategy::class)
 fun showCountry(country: CountryCode)

 @StateStrategyType(tag = "RegistrationDriverView_current_fragment", value = AddToEndSingleTagStrategy::class)
 fun showCountrySelection(country: CountryCode)

 @StateStrategyType(tag = "RegistrationDriverView_current_fragment", value = AddToEndSingleTagStrategy::class)
 fun showCities(cities: List<Pair<Int, String>>)

 @StateStrategyType(tag = "RegistrationDriverView_current_fragment", value = AddToEndSingleTagStrategy::class)
 fun showFields(fields: List<FieldForm.FormField>, state: RegistrationDriverPresenter.ApplicationStatus)

 @StateStrategyType(tag = "RegistrationDriverView_current_fragment", value = AddToEndSingleTagStrategy::class)
 fun showValidationError(error: RegistrationErrorFragment.ErrorType)

 @StateStrategyType(tag = "RegistrationDriverView_current_fragment", value = AddToEndSingleTagStrategy::class)
 fun hideFragment()

 /**
  * Both progress commands use the same tag string, so a hide replaces a pending show. The tag must
  * match exactly between the two.
  */
 @StateStrategyType(tag = "RegistrationDriverView_fullsreen_progress", value = AddToEndSingleTagStrategy::class)
 fun showFullscreenProgress()

 @StateStrategyType(tag = "RegistrationDriverView_fullsreen_progress", value = AddToEndSingleTagStrategy::class)
 fun hideFullscreenProgress()

 /**
  * The block/unblock pairs for SMS-code and phone editing each share a tag, so only the latest
  * editing state is restored.
  */
 @StateStrategyType(tag = "RegistrationDriverView_request_code_block_sms_code_editing", value = AddToEndSingleTagStrategy::class)
 fun blockSmsCodeEditing()

 @StateStrategyType(tag = "RegistrationDriverView_request_code_block_sms_code_editing", value = AddToEndSingleTagStrategy::class)
 fun unblockSmsCodeEditing()

 @StateStrategyType(tag = "RegistrationDriverView_request_code_block_phone_editing", value = AddToEndSingleTagStrategy::class)
 fun blockPhoneEditing()

 @StateStrategyType(tag = "RegistrationDriverView_request_code_block_phone_editing", value = AddToEndSingleTagStrategy::class)
 fun unblockPhoneEditing()

 /**
  * This tag is also used by showResendTimer. Starting the timer replaces the enabled or disabled
  * state in the replay slot, and a later enable or disable replaces the timer.
  */
 @StateStrategyType(tag = "RegistrationDriverView_request_code_request_code_button", value = AddToEndSingleTagStrategy::class)
 fun disableRequestCodeButton()

 @StateStrategyType(tag = "RegistrationDriverView_request_code_request_code_button", value = AddToEndSingleTagStrategy::class)
 fun enableRequestCodeButton()

 /**
  * Only the latest confirm-button state is replayed.
  */
 @StateStrategyType(tag = "RegistrationDriverView_request_code_confirm_button", value = AddToEndSingleTagStrategy::class)
 fun disableConfirmButton()

 @StateStrategyType(tag = "RegistrationDriverView_request_code_confirm_button", value = AddToEndSingleTagStrategy::class)
 fun enableConfirmButton()

 /**
  * Only the latest show or hide of the code-request progress is replayed.
  */
 @StateStrategyType(tag = "RegistrationDriverView_request_code_requesting_progress", value = AddToEndSingleTagStrategy::class)
 fun showCodeRequestProgress()

 @StateStrategyType(tag = "RegistrationDriverView_request_code_requesting_progress", value = AddToEndSingleTagStrategy::class)
 fun hideCodeRequestProgress()

 @StateStrategyType(tag = "RegistrationDriverView_request_code_request_code_button", value = AddToEndSingleTagStrategy::class)
 fun showResendTimer(sec: Long)
}
