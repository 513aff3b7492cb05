/*
 * Shows the vehicle registration steps that RegistrationAutoPresenter chooses through the
 * RegistrationAutoView callbacks, using the base class's container and status panel. The presenter
 * reads the launch intent in onCreate. The form fragment then reads its fields and status back
 * through this activity's fields and state. Form callbacks act only while a
 * RegistrationFormFragment is in the container, and several outcomes close the screen after a
 * toast.
 */
package ru.seltetia.android.pult.ui.activity.registration

import android.os.Bundle
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.registration.RegistrationAutoPresenter
import ru.seltetia.android.pult.mvp.presenter.registration.RegistrationDriverPresenter.ApplicationStatus
import unnamed.ConfirmDialog
import unnamed.ErrorCodes
import unnamed.FieldForm
import unnamed.RegistrationAutoView
import unnamed.RegistrationFormFragment
import unnamed.ToastHelper

/**
 * Vehicle registration: the vehicle's form and its status. A new driver comes here with the phone
 * and SMS code of the driver's application (EXTRA_PHONE, EXTRA_SMS_CODE, EXTRA_CITY,
 * EXTRA_CITY_TYPE); a signed-in driver with EXTRA_TYPE TYPE_INTERNAL.
 */
class RegistrationAutoActivity : BaseRegistrationActivity(), RegistrationAutoView {

    /**
     * Moxy assigns this through the PresentersBinder, and onCreate relies on it being set.
     */
    @InjectPresenter
    lateinit var presenter: RegistrationAutoPresenter

    /**
     * Holds a single retry dialog: showHint replaces it and onDestroy dismisses it.
     */
    private var retryDialog: ConfirmDialog? = null

    /**
     * Asks the presenter to build the details on every read.
     */
    override val registrationDetails: RegistrationDetails
        get() = presenter.buildRegistrationInfo()

    /** The form's fields, for RegistrationFormFragment. */
    val fields: List<FieldForm.FormField>
        get() = presenter.getConfigItems()

    /**
     * Reads the presenter's current status on each access.
     */
    val state: ApplicationStatus
        get() = presenter.getApplicationStatus()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLayout()
        supportActionBar?.setTitle(R.string.registration_auto_title)
        // Passes the application context rather than the activity, along with the intent and its
        // extras. The presenter picks the first step from them.
        presenter.handleIntent(applicationContext, intent)
    }

    override fun onDestroy() {
        retryDialog?.dismiss()
        super.onDestroy()
    }

    /**
     * Null while the status panel or any other fragment is shown, so setFieldsVisible and
     * showLoading then do nothing.
     */
    private val form: RegistrationFormFragment?
        get() = currentFragment as? RegistrationFormFragment

    /**
     * Public so a fragment can trigger the send. The presenter handles the result through the
     * callbacks below.
     */
    fun sendApplication() = presenter.onSendClick()

    /**
     * No action is passed, so the status panel shows no button.
     */
    override fun showFragment(state: ApplicationStatus) = showStatus(state)

    override fun showFields(fields: List<FieldForm.FormField>, state: ApplicationStatus) {
        // Rebinds the form that is already shown; otherwise it puts a new form in the container.
        // The fragment gets its fields and status from the properties above.
        form?.bindViews() ?: showStep(RegistrationFormFragment())
    }

    override fun showFullscreenProgress() = setProgressVisible(true)

    override fun hideFullscreenProgress() = setProgressVisible(false)

    /**
     * Forwards the row indexes to the form so it can show or hide only those rows.
     */
    override fun setFieldsVisible(indexes: Set<Int>, visible: Boolean) {
        form?.notifyItemsVisibilityChanged(indexes, visible)
    }

    /**
     * Loading only refreshes the open form's adapter. It has no spinner of its own.
     */
    override fun showLoading() {
        form?.refreshAdapter()
    }

    override fun showSuccess() = ToastHelper.showMessageRes(this, R.string.registration_auto_sent)

    /**
     * After a send, the status panel replaces the form and shows WAITING_FOR_CHECK with no action
     * button.
     */
    override fun showNext() {
        ToastHelper.showMessageRes(this, R.string.registration_auto_sent)
        showStatus(ApplicationStatus.WAITING_FOR_CHECK)
    }

    override fun showCancel() = ToastHelper.showMessageRes(this, R.string.registration_send_error)

    override fun showKeyboard() = ToastHelper.showMessageRes(this, R.string.registration_auto_blocked)

    /**
     * Ends vehicle registration with a toast.
     */
    override fun showBack() {
        ToastHelper.showMessageRes(this, R.string.registration_auto_unavailable)
        finish()
    }

    override fun showHint() {
        retryDialog?.dismiss()
        // Retry asks the presenter again through onConfirmClick, and Close leaves registration.
        // The old dialog is dismissed first so only one stays open.
        retryDialog = ConfirmDialog.builder(this).title(R.string.error).message(R.string.registration_login_error)
            .positiveButton(R.string.global_retry) { presenter.onConfirmClick() }
            .negativeButton(R.string.close) { exitRegistration() }
            .build()
        retryDialog?.show()
    }

    /**
     * Shows the default error text, then closes the screen.
     */
    override fun showFinish() {
        ToastHelper.showError(this, ErrorCodes.ErrorInfo.defaultError())
        finish()
    }

    override fun closeScreen() = finish()
}
