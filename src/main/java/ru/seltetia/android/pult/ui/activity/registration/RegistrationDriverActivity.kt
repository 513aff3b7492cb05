/*
 * Turns the RegistrationDriverView callbacks from RegistrationDriverPresenter into fragment steps
 * in the base class's container. The fragments' choices come back as presenter calls through the
 * public on… methods. Most show… callbacks replace the current fragment, but the city list and the
 * form refresh the fragment already shown. The phone and SMS-code callbacks reach
 * RegistrationCodeFragment only while it is the current step. A waiting or passed application can
 * go on to RegistrationAutoActivity with the same phone, code and city.
 */
package ru.seltetia.android.pult.ui.activity.registration

import android.content.Intent
import android.os.Bundle
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.registration.RegistrationDriverPresenter
import ru.seltetia.android.pult.mvp.presenter.registration.RegistrationDriverPresenter.ApplicationStatus
import unnamed.ConfirmDialog
import unnamed.CountryCode
import unnamed.CountryConfirmationFragment
import unnamed.CountrySelectionFragment
import unnamed.ErrorCodes
import unnamed.FieldForm
import unnamed.RegistrationCodeFragment
import unnamed.RegistrationDriverView
import unnamed.RegistrationErrorFragment
import unnamed.RegistrationFormFragment
import unnamed.RegistrationSelectCityFragment
import unnamed.ServiceGroup
import unnamed.ServiceSelectFragment
import unnamed.ServiceType
import unnamed.ToastHelper
import unnamed.hideKeyboard

/**
 * New-driver registration: country, kind of work, city, phone with its SMS code, the form, and the
 * application's status. The presenter decides the step; each step is one fragment.
 */
class RegistrationDriverActivity : BaseRegistrationActivity(), RegistrationDriverView {

    /**
     * Moxy assigns this through the PresentersBinder before onCreate calls attachContext.
     */
    @InjectPresenter
    lateinit var presenter: RegistrationDriverPresenter

    /**
     * Holds a single retry dialog: askRetry replaces it, and hideDialog and onDestroy dismiss it.
     */
    private var retryDialog: ConfirmDialog? = null

    /**
     * Built fresh on each read, so it shows the presenter's current phone, city and service.
     */
    override val registrationDetails: RegistrationDetails
        get() = presenter.buildViewModel()

    /** The form's fields, for RegistrationFormFragment. */
    val fields: List<FieldForm.FormField>
        get() = presenter.getCityOptions()

    /**
     * Reads the presenter's current status on every access.
     */
    val presenterState: ApplicationStatus
        get() = presenter.getCurrentStatus()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLayout()
        // Hands over the application context rather than the activity.
        presenter.attachContext(applicationContext)
    }

    override fun onDestroy() {
        retryDialog?.dismiss()
        super.onDestroy()
    }

    /**
     * Null unless the phone and code step is current. Every code-step callback below then does
     * nothing.
     */
    private val codeFragment: RegistrationCodeFragment?
        get() = currentFragment as? RegistrationCodeFragment

    // Steps chosen by the fragments.

    fun onCountrySelected(country: CountryCode) = presenter.selectCountry(country)

    fun onConfirmCountryCanceled() = presenter.confirmCountry()

    /**
     * Choosing another region goes straight to the country list without asking the presenter.
     */
    fun onSelectOtherRegion() = showStep(CountrySelectionFragment())

    fun onServiceSelected(group: ServiceGroup) = presenter.selectGroup(group)

    fun getCities(): List<Pair<Int, String>> = presenter.getCitiesSnapshot()

    fun onCitySelected(id: Int) = presenter.selectCity(id)

    /**
     * anyway is passed to the presenter unchanged.
     */
    fun onSmsCodeResendRequested(phone: String, anyway: Boolean) = presenter.requestSmsCode(phone, anyway)

    fun onSmsCodeRequested(phone: String, code: String) = presenter.verifySmsCode(phone, code)

    fun onSendApplication() = presenter.onSubmitRequested()

    // The presenter's steps.

    override fun hideFragment() = showStep(CountrySelectionFragment())

    override fun showCountrySelection(country: CountryCode) = showStep(CountryConfirmationFragment.newInstance(country))

    override fun showCountry(country: CountryCode) = showStep(ServiceSelectFragment.createInstance(country))

    /**
     * Refreshes the city fragment if it is already shown; otherwise it puts a new one in the
     * container.
     */
    override fun showCities(cities: List<Pair<Int, String>>) {
        (currentFragment as? RegistrationSelectCityFragment)?.refreshCities() ?: showStep(RegistrationSelectCityFragment())
    }

    override fun showService(service: ServiceType) = showStep(RegistrationCodeFragment.create(service))

    override fun showFields(fields: List<FieldForm.FormField>, state: ApplicationStatus) {
        (currentFragment as? RegistrationFormFragment)?.bindViews() ?: showStep(RegistrationFormFragment())
    }

    /**
     * Each validation error replaces the current step with an error fragment built for that
     * ErrorType.
     */
    override fun showValidationError(error: RegistrationErrorFragment.ErrorType) = showStep(RegistrationErrorFragment.newInstance(error))

    /** A sent application can go on with the vehicle: its registration uses the same phone and code. */
    override fun showState(state: ApplicationStatus) {
        // Only WAITING_FOR_CHECK and PASSED get the vehicle button. Every other status shows the
        // panel without it.
        if (state == ApplicationStatus.WAITING_FOR_CHECK || state == ApplicationStatus.PASSED) {
            showStatus(state, R.string.registration_auto_button) { openVehicleRegistration() }
        } else {
            showStatus(state)
        }
    }

    private fun openVehicleRegistration() {
        // The details are read when the button is tapped, not when the status was shown.
        val details = presenter.buildViewModel()
        // The city type is sent by its enum name and may be null. The code comes from the
        // REGISTRATION_SMS_CODE setting, not from the presenter.
        startActivity(Intent(this, RegistrationAutoActivity::class.java)
            .putExtra("EXTRA_PHONE", details.phone)
            .putExtra("EXTRA_SMS_CODE", unnamed.AppSettings.getString("REGISTRATION_SMS_CODE", ""))
            .putExtra("EXTRA_CITY", details.cityId)
            .putExtra("EXTRA_CITY_TYPE", details.cityType?.name))
    }

    /**
     * Refreshes only an open form. Any other step is left as it is.
     */
    override fun showMainScreen() {
        (currentFragment as? RegistrationFormFragment)?.refreshAdapter()
    }

    override fun showFullscreenProgress() = setProgressVisible(true)

    override fun hideFullscreenProgress() = setProgressVisible(false)

    /**
     * Hides the same single progress cover as hideFullscreenProgress.
     */
    override fun hideLoader() = setProgressVisible(false)

    /**
     * Closes both kinds of dialog: the base class's message dialog and this class's retry dialog.
     */
    override fun hideDialog() {
        hideMessageDialog()
        retryDialog?.dismiss()
    }

    override fun closeScreen() = finish()

    /**
     * The cast to Activity picks the hideKeyboard extension. Without it, the call would resolve to
     * this override and call itself.
     */
    override fun hideKeyboard() {
        (this as android.app.Activity).hideKeyboard()
    }

    /**
     * Does the same as hideKeyboard.
     */
    override fun goBack() {
        (this as android.app.Activity).hideKeyboard()
    }

    override fun showToast(text: String) = ToastHelper.showMessage(this, text)

    override fun showError(error: ErrorCodes.ErrorInfo) = ToastHelper.showError(this, error)

    /**
     * Each retry dialog pairs its message with the presenter call to repeat: status here, login
     * next, then the city list.
     */
    override fun showRetry() = askRetry(R.string.registration_load_error) { presenter.onStatusRequested() }

    override fun showLoginError() = askRetry(R.string.registration_login_error) { presenter.onLoginRequested() }

    override fun showOperatorSelection() = askRetry(R.string.registration_load_error) { presenter.onCitiesRequested() }

    override fun showSendError() = ToastHelper.showMessageRes(this, R.string.registration_send_error)

    override fun onApplicationSent() = ToastHelper.showMessageRes(this, R.string.registration_application_sent)

    /**
     * Close exits registration, so declining a retry ends the whole flow.
     */
    private fun askRetry(message: Int, retry: () -> Unit) {
        retryDialog?.dismiss()
        retryDialog = ConfirmDialog.builder(this).title(R.string.error).message(message)
            .positiveButton(R.string.global_retry) { retry() }
            .negativeButton(R.string.close) { exitRegistration() }
            .build()
        retryDialog?.show()
    }

    // The phone and SMS code step.

    /** The code was refused: the field is emptied for another try. */
    override fun clearFields() {
        // Does nothing if the code step is no longer current or its binding is gone, but the toast
        // still shows.
        codeFragment?.binding?.viewEdCode?.setText("")
        ToastHelper.showMessageRes(this, R.string.registration_code_wrong)
    }

    /** The phone belongs to a registered driver, who signs in instead. */
    override fun showNextStep() {
        ToastHelper.showMessageRes(this, R.string.registration_phone_registered)
        // Leaving registration returns the user to the screen that opened it.
        exitRegistration()
    }

    override fun showRegistrationSuccess() {
        codeFragment?.hideKeyboardInCode()
    }

    override fun showRegistrationForm() {
        codeFragment?.enableCodeInput()
    }

    override fun showPhoneInput() {
        codeFragment?.enablePhoneInput()
    }

    /**
     * Only the phone is written back into the code step's field.
     */
    override fun restoreRegistrationData(phone: String, smsCode: String, city: Int, cityType: ServiceType) {
        codeFragment?.binding?.viewEdPhone?.setText(phone)
    }

    override fun blockPhoneEditing() {
        codeFragment?.disablePhoneInput()
    }

    override fun unblockPhoneEditing() {
        codeFragment?.enablePhoneInput()
    }

    override fun blockSmsCodeEditing() {
        codeFragment?.disableCodeInput()
    }

    override fun unblockSmsCodeEditing() {
        codeFragment?.enableCodeInput()
    }

    /**
     * The view's request-code button is the fragment's accept button. The confirm button, below,
     * is its resend button.
     */
    override fun disableRequestCodeButton() {
        codeFragment?.disableAcceptButton()
    }

    override fun enableRequestCodeButton() {
        codeFragment?.setRetryButtonReady()
    }

    /**
     * Disabling confirm puts the resend button into its loading state. enableConfirmButton stops
     * the loading and enables the button again.
     */
    override fun disableConfirmButton() {
        codeFragment?.startResendLoading()
    }

    override fun enableConfirmButton() {
        codeFragment?.stopResendLoading()
        codeFragment?.enableResendButton()
    }

    /**
     * Progress for the code request is shown on the accept button.
     */
    override fun showCodeRequestProgress() {
        codeFragment?.startAcceptLoading()
    }

    override fun hideCodeRequestProgress() {
        codeFragment?.stopAcceptLoading()
    }

    /**
     * sec is passed on unchanged as the accept button's countdown.
     */
    override fun showResendTimer(sec: Long) {
        codeFragment?.setAcceptTimer(sec)
    }
}
