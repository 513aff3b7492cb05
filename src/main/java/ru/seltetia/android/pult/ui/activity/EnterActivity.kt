/*
 * Runs the sign-in screen as the view side of a Moxy presenter. Tab switches, the send-code
 * button, menu items and dialog buttons are forwarded to EnterPresenter, and the presenter calls
 * back through the EnterView methods to show dialogs, progress, errors and timers. Most dialogs
 * are built lazily on first use, kept in nullable fields and reused, and onDestroy dismisses each
 * kept one. onCreate wires every view and listener first and only then calls
 * presenter.detectCountry. Two lists of label and phone pairs are fetched on demand and cached for
 * the support pickers.
 */
package ru.seltetia.android.pult.ui.activity

import unnamed.ErrorCodes

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import com.google.android.material.tabs.TabLayout
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.application.PultApp
import ru.seltetia.android.pult.mvp.presenter.EnterPresenter
import ru.seltetia.android.pult.ui.activity.registration.RegistrationDriverActivity
import ru.seltetia.android.pult.ui.activity.registration.RegistrationULBirzhaActivity
import ru.seltetia.android.pult.ui.view.edittext.PhoneMaskTextInputEditText
import unnamed.AddressFormatter
import unnamed.Analytics
import unnamed.ApiErrors
import unnamed.AppSettings
import unnamed.AppVariant
import unnamed.BaseActivity
import unnamed.ConfirmDialog
import unnamed.EnterBinding
import unnamed.EnterView
import unnamed.LayoutAnimator
import unnamed.LoadingDialog
import unnamed.OwnerSettingsController
import unnamed.PhoneCountry
import unnamed.PhoneMaskTextWatcher
import unnamed.PhoneUtils
import unnamed.PolicyTextHelper
import unnamed.policy
import androidx.appcompat.widget.PopupMenu
import unnamed.SelectionDialog
import unnamed.ServerSession
import unnamed.ServiceFormFields
import unnamed.ServiceType
import unnamed.SessionGuard
import unnamed.SimpleTextWatcher
import unnamed.SmsRetrieverHelper
import unnamed.SupportPhones
import unnamed.TabSelectionAdapter
import unnamed.ToastHelper
import unnamed.dispatch
import unnamed.hideKeyboard
import unnamed.showKeyboard

class EnterActivity : BaseActivity(), EnterView {
    private lateinit var binding: EnterBinding
    /**
     * Set by EnterActivity$$PresentersBinder, which creates a fresh EnterPresenter and writes it
     * here, so this field cannot be private.
     */
    @InjectPresenter
    lateinit var presenter: EnterPresenter
    /**
     * Formats typed text by the country template passed to showTemplate. It is disabled while the
     * nickname tab is active, so free text is not masked.
     */
    private lateinit var phoneMaskTextWatcher: PhoneMaskTextWatcher<PhoneMaskTextInputEditText>
    private var codeDialog: ConfirmDialog? = null
    /**
     * Created by showLoginScreen on its first call and closed with dismissDialog in onDestroy.
     */
    private var timerHelper: OwnerSettingsController? = null
    private var firstItemsDialog: SelectionDialog? = null
    private var secondItemsDialog: SelectionDialog? = null
    private var serviceDialog: ConfirmDialog? = null
    private var progressHelper: LoadingDialog? = null
    private var infoDialog: ConfirmDialog? = null
    private var loginTypeDialog: ConfirmDialog? = null
    private var noticeDialog: ConfirmDialog? = null
    /**
     * Looked up inside serviceDialog's layout each time showPolicyService runs. Until then,
     * setLoading and showResendTimer do nothing because this is null.
     */
    private var resendButton: TextView? = null
    private var popupMenu: PopupMenu? = null
    /**
     * Created only for the ANY vendor in showWelcome and stopped in onDestroy.
     */
    private var smsReceiver: SmsRetrieverHelper? = null
    /**
     * Each pair holds the label shown in the picker (first) and the number dialed (second). An
     * empty list means not loaded yet, so the picker fetches it.
     */
    private val firstItems = ArrayList<Pair<String, String>>()
    private val secondItems = ArrayList<Pair<String, String>>()

    override fun showLoadSettingsProgress() {
        if (progressHelper == null) {
            progressHelper = LoadingDialog()
        }
        progressHelper?.show(this, R.string.text_loading)
    }

    override fun showLoginScreen() {
        if (timerHelper == null) {
            timerHelper = OwnerSettingsController(this)
        }
        timerHelper?.show()
    }

    override fun showAuthType(type: EnterPresenter.SignInType) {
        // Tab 0 is phone and tab 1 is nickname, matching the order the tabs are added in onCreate.
        // Selecting a different tab here also fires the onCreate tab listener, which reports the
        // type back to presenter.setSignInType.
        if (type == EnterPresenter.SignInType.PHONE_NUMBER) {
            binding.tabs.getTabAt(0)?.select()
            binding.viewPhoneNumber.inputType = InputType.TYPE_CLASS_PHONE
            binding.viewPhoneNumberLayout.hint = getString(R.string.hint_phone_number)
            phoneMaskTextWatcher.isEnabled = true
            // reset runs in both branches so the watcher does not carry state from the previous
            // mode.
            phoneMaskTextWatcher.reset()
        } else {
            binding.tabs.getTabAt(1)?.select()
            binding.viewPhoneNumber.inputType = InputType.TYPE_CLASS_TEXT
            binding.viewPhoneNumberLayout.hint = getString(R.string.hint_nick_number)
            phoneMaskTextWatcher.isEnabled = false
            phoneMaskTextWatcher.reset()
        }
        binding.viewPhoneNumber.showKeyboard()
    }

    override fun showLoginType(loginType: EnterPresenter.SignInType) {
        if (loginTypeDialog == null) {
            // Built only once, so the title comes from the loginType of the first call. For
            // example, a first call with NICK_NAME fixes the phone-number title, and later calls
            // reuse that dialog whatever type they pass.
            loginTypeDialog = ConfirmDialog.builder(this)
                .title(if (loginType == EnterPresenter.SignInType.NICK_NAME) R.string.auth_login_method_phone_number else R.string.auth_login_method_shift_number)
                .message(R.string.sign_in_unknow_login)
                .positiveButton(R.string.ok) {
                    presenter.openSignInScreen()
                }
                .cancelButton(R.string.cancel)
                .build()
        }
        loginTypeDialog?.show()
    }

    override fun showNoInternet() {
        LayoutAnimator.animateChanges(binding.root)
        binding.progress.visibility = View.VISIBLE
        // The tag records the intended visibility so the inset handler in onCreate can restore it
        // after the keyboard has hidden the progress view.
        binding.progress.tag = View.VISIBLE
    }

    override fun showWelcome() {
        // SMS auto-fill runs only for the ANY vendor. An incoming message goes through
        // AddressFormatter.format; a non-empty result is typed into codeDialog and its positive
        // button is pressed, which sends it to presenter.verifySmsCode. If codeDialog was never
        // built, nothing happens.
        if (AppVariant.currentVendor == AppVariant.Vendor.ANY) {
            if (smsReceiver == null) {
                smsReceiver = SmsRetrieverHelper(this) { mess ->
                    val code = AddressFormatter.format(mess)
                    if (!code.isNullOrEmpty()) {
                        codeDialog?.setInputText(code)
                        codeDialog?.clickButton(ConfirmDialog.ButtonType.POSITIVE)
                    }
                }
            }
            smsReceiver?.startListening()
        }
    }

    override fun openMainScreen() {
        if (secondItemsDialog == null) {
            secondItemsDialog = SelectionDialog.builder(this)
                .title(R.string.hint_settings_label)
                .negativeButton(R.string.cancel)
                .positiveButton(R.string.call) {
                    // When nothing is selected the index is -1, and getOrNull returns null for an
                    // index past the list, so the call is skipped in both cases.
                    val index = secondItemsDialog?.selectedIndex ?: -1
                    if (index >= 0) {
                        val phone = secondItems.getOrNull(index)?.second
                        if (!phone.isNullOrEmpty()) {
                            PhoneUtils.callNumber(this, phone)
                        }
                    }
                }.build()
        }
        secondItemsDialog?.show()
        // Runs after show, so the open dialog displays either its loading state or the cached
        // items.
        showSecondPicker(this)
    }

    // Loads the second list once, then fills the picker dialog with it
    private fun showSecondPicker(activity: EnterActivity) {
        if (activity.secondItems.isEmpty()) {
            activity.secondItemsDialog?.setLoading(true)
            // The first lambda gets the loaded pairs and the trailing one handles failure. Both
            // turn loading off. An empty result is treated like a failure: an error toast is shown
            // and the dialog is closed. secondItems stays empty, so the next opening tries again.
            SupportPhones.load({ items ->
                activity.secondItemsDialog?.setLoading(false)
                if (items.isEmpty()) {
                    ToastHelper.showError(
                        activity,
                        ErrorCodes.ErrorInfo.defaultError()
                    )
                    activity.secondItemsDialog?.dismiss()
                } else {
                    activity.secondItems.clear()
                    activity.secondItems.addAll(items)
                    activity.secondItemsDialog?.setItems(activity.secondItems.map { item ->
                        SelectionDialog.SelectionOption(item.first)
                    })
                }
            }) {
                activity.secondItemsDialog?.setLoading(false)
                activity.secondItemsDialog?.dismiss()
                ToastHelper.showError(
                    activity,
                    ErrorCodes.ErrorInfo.defaultError()
                )
            }

        } else {
            activity.secondItemsDialog?.setItems(activity.secondItems.map { item -> SelectionDialog.SelectionOption(item.first) })
        }
    }

    // Loads the first list once, then fills the picker dialog with it
    private fun showFirstPicker(activity: EnterActivity) {
        // Uses the same SupportPhones.load call as showSecondPicker but fills its own cache and
        // dialog, so each picker loads on its own first opening.
        if (activity.firstItems.isEmpty()) {
            activity.firstItemsDialog?.setLoading(true)
            SupportPhones.load({ items ->
                activity.firstItemsDialog?.setLoading(false)
                if (items.isEmpty()) {
                    ToastHelper.showError(
                        activity,
                        ErrorCodes.ErrorInfo.defaultError()
                    )
                    activity.firstItemsDialog?.dismiss()
                } else {
                    activity.firstItems.clear()
                    activity.firstItems.addAll(items)
                    activity.firstItemsDialog?.setItems(activity.firstItems.map { item ->
                        SelectionDialog.SelectionOption(item.first)
                    })
                }
            }) {
                activity.firstItemsDialog?.setLoading(false)
                activity.firstItemsDialog?.dismiss()
                ToastHelper.showError(
                    activity,
                    ErrorCodes.ErrorInfo.defaultError()
                )
            }

        } else {
            activity.firstItemsDialog?.setItems(activity.firstItems.map { item -> SelectionDialog.SelectionOption(item.first) })
        }
    }

    /**
     * Reached from both picker buttons and from the contact-support button of the dialog built in
     * showEmptyState.
     */
    fun openFirstPicker() {
        if (firstItemsDialog == null) {
            firstItemsDialog = SelectionDialog.builder(this)
                .title(R.string.hint_settings_label)
                .negativeButton(R.string.cancel)
                .positiveButton(R.string.call) {
                    // Same guard as the second picker: no selection or an index outside firstItems
                    // dials nothing.
                    val index = firstItemsDialog?.selectedIndex ?: -1
                    if (index >= 0) {
                        val phone = firstItems.getOrNull(index)?.second
                        if (!phone.isNullOrEmpty()) {
                            PhoneUtils.callNumber(this, phone)
                        }
                    }
                }.build()
        }
        firstItemsDialog?.show()
        showFirstPicker(this)
    }

    override fun showPolicyService(service: ServiceType?) {
        if (serviceDialog == null) {

            // The dialog cannot be dismissed by back or outside taps. Its positive button sends
            // the typed input to presenter.submitNickName, and it stays disabled between
            // showConfirmPolicyProgress and hideConfirmPolicyProgress.
            serviceDialog =
                ConfirmDialog.builder(this)
                    .title(R.string.activation_dialog_title)
                    .message(R.string.policy_register_ask_text_service)
                    .view(R.layout.reg_policy_confirm_2)
                    .cancelable(false)
                    .cancelableOnTouchOutside(false)
                    .positiveButton(R.string.policy_register_now) {
                        presenter.submitNickName(serviceDialog?.inputText)
                    }
                    .input(R.string.hint_confirmation_code, inputType = InputType.TYPE_CLASS_PHONE)
                    .build()
        }
        // Runs on every call, not only when the dialog is built, because the policy text depends
        // on this call's service argument.
        resendButton = serviceDialog?.dialog?.findViewById(R.id.dialog_message_before)
        // Tapping the resend view goes through onCancelClick to presenter.resendSmsIfAllowed;
        // setLoading and showResendTimer update its state and label.
        resendButton?.setOnClickListener { view -> onCancelClick(this, view) }
        serviceDialog?.dialog?.findViewById<TextView>(R.id.dialog_message_after)?.let {
            PolicyTextHelper.setPolicyText(it, R.string.policy_register_now, service?.policy)
        }
        serviceDialog?.show()
    }

    override fun showPolicyAccepted() {
        if (noticeDialog == null) {
            noticeDialog =
                ConfirmDialog.builder(this).title(R.string.auth_confirm_title).message(R.string.confirm_success)
                    .cancelButton(R.string.close).build()
        }
        noticeDialog?.show()
    }

    override fun navigateToMain() {
        // Builds a new dialog on each call, with the connection-error title and the
        // check-connection message. It is not kept in a field, so onDestroy does not dismiss it.
        val builder = ConfirmDialog.builder(this).titleText(getString(R.string.connection_error_title))
        val string = getString(R.string.check_internet_connection_and_repeate)
        builder.messageText(string).build()?.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Lets content draw behind the status bar; the inset handler below then pads the top of
        // root by the status bar height.
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        super.onCreate(savedInstanceState)
        binding = EnterBinding.inflate(layoutInflater)

        setContentView(binding.root)
        Analytics.instance.trackActivityScreen(this, "EnterActivity")

        window.statusBarColor = Color.BLACK
        binding.tabs.addTab(binding.tabs.newTab().setText(getString(R.string.tab_phone)))
        binding.tabs.addTab(binding.tabs.newTab().setText(getString(R.string.tab_nickname)))
        binding.tabs.addOnTabSelectedListener(object : TabSelectionAdapter() {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Reads selectedTabPosition instead of the tab argument: position 0 means phone
                // number and any other position means nickname.
                presenter.setSignInType(if (binding.tabs.selectedTabPosition == 0) EnterPresenter.SignInType.PHONE_NUMBER else EnterPresenter.SignInType.NICK_NAME)
            }
        })
        // Must be set before presenter.detectCountry, because showAuthType and showTemplate use
        // this lateinit field.
        phoneMaskTextWatcher =
            PhoneMaskTextWatcher(binding.viewPhoneNumber)
        // Clears an error set by showEnterSuccess or showSettingsLoaded as soon as the text
        // changes. The null check skips the assignment when no error is shown.
        binding.viewPhoneNumber.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                if (binding.viewPhoneNumberLayout.error != null) {
                    binding.viewPhoneNumberLayout.error = null
                }
            }
        })

        // The handlers live in the companion and receive this activity explicitly.
        binding.sendCodeButton.setOnClickListener { view -> onSendCodeClick(this, view) }
        binding.firstPickerButton.setOnClickListener { view -> onFirstPickerClick(this, view) }
        binding.firstPickerAltButton.setOnClickListener { view -> onFirstPickerAltClick(this, view) }
        binding.menuButton.setOnClickListener { view -> onMenuButtonClick(this, view) }
        binding.primaryButton.setOnClickListener { view -> onPrimaryButtonClick(this, view) }
        binding.secondaryButton.setOnClickListener { view -> onSecondaryButtonClick(this, view) }
        // Only the UL_BIRZHA variant relabels the secondary button; the other variants keep the
        // label from the layout.
        if (AppVariant.currentVariant == AppVariant.Variant.UL_BIRZHA) {
            binding.secondaryButton.set_text(R.string.order_registration)
        }

        // Keeps the content above the keyboard and restores the progress visibility once it is hidden
        binding.root.dispatch { v, insets, initialState ->
            val kh = insets.imeInsets().bottom
            val statusBar: Int = insets.statusBarInsets().top
            binding.root.setPadding(binding.root.paddingLeft, statusBar, binding.root.paddingRight, binding.root.paddingBottom)
            LayoutAnimator.animateChanges(binding.root)

            // Clones root's current constraints and sets the bottom margin of R.id.root to the
            // keyboard height. For example, an 800 px keyboard gives an 800 px margin, and 0 once
            // it closes.
            val constraint = ConstraintSet()
            constraint.clone(binding.root)
            constraint.setMargin(R.id.root, ConstraintSet.BOTTOM, kh)
            constraint.applyTo(binding.root)
            // While the keyboard is open the progress view is gone. Once it closes, the visibility
            // stored in the tag by showNoInternet is restored. The check accepts only an Int tag
            // equal to VISIBLE, GONE or INVISIBLE, so an unset tag leaves the view as it is.
            if (kh > 0) {
                binding.progress.visibility = View.GONE
            } else {
                if ((binding.progress.tag as? Int)?.let { it == View.VISIBLE } == true ||
                    (binding.progress.tag as? Int)?.let { it == View.GONE } == true ||
                    (binding.progress.tag as? Int)?.let { it == View.INVISIBLE } == true
                    ) {
                    binding.progress.visibility = binding.progress.tag as Int
                }
            }
            insets
        }

        // Called last, after the tabs, the mask watcher and the inset handler exist, because
        // presenter callbacks act on those views.
        presenter.detectCountry(this, intent)
    }

    override fun onDestroy() {
        // Closes every kept dialog so none outlives this activity's window, then stops SMS
        // listening. The one-off dialogs from navigateToMain and showEmptyState are not covered.
        super.onDestroy()
        codeDialog?.dismiss()
        timerHelper?.dismissDialog()
        firstItemsDialog?.dismiss()
        secondItemsDialog?.dismiss()
        serviceDialog?.dismiss()
        progressHelper?.dismissDialog()
        infoDialog?.dismiss()
        loginTypeDialog?.dismiss()
        noticeDialog?.dismiss()
        releaseSmsReceiver()
    }

    override fun onResume() {
        super.onResume()
        // With the flag set, the secondary button hides and the primary one shows only when
        // ServiceFormFields reports services. Without the flag, the secondary button shows and the
        // primary one hides. The flag is re-read on every resume.
        val noticeVisible = AppSettings.getBoolean("REGISTRATION_HAS_SENT_APPLICATION", false)
        binding.primaryButton.visibility =
            if (ServiceFormFields.getHasServices() && noticeVisible) View.VISIBLE else View.GONE
        binding.secondaryButton.visibility = if (noticeVisible) View.GONE else View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The presenter sees each result before super, including request code 142 started by
        // openUrl.
        presenter.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun openUrl(id: String, url: String) {
        // Opens OfertaActivity with the id and URL as extras and a flag marking that it came from
        // this screen; its result comes back through onActivityResult with code 142.
        startActivityForResult(
            Intent(this, OfertaActivity::class.java)
                .putExtra("EXTRA_FROM_ENTER", true)
                .putExtra("EXTRA_ID", id)
                .putExtra("EXTRA_URL", url),
            142
        )
    }

    override fun setLoading(passed: Boolean) {
        // passed enables the resend view, and the plain resend label replaces any countdown text
        // written by showResendTimer.
        resendButton?.isEnabled = passed
        resendButton?.text = getString(R.string.resend_sms)
    }

    override fun showRegistration() {
        startActivity(Intent(this, RegistrationDriverActivity::class.java))
    }

    override fun showLoginForm() {
        startActivity(Intent(this, RegistrationULBirzhaActivity::class.java))
    }

    override fun hideLoadSettingsProgress() {
        progressHelper?.dismissDialog()
    }

    override fun setButtonEnabled(passed: Boolean) {
        // Resets the label to plain close, dropping the seconds suffix that showCountdown adds.
        codeDialog?.setButtonEnabled(passed, ConfirmDialog.ButtonType.NEGATIVE)
        codeDialog?.setButtonText(ConfirmDialog.ButtonType.NEGATIVE, getString(R.string.close))
    }

    override fun showMessage(titleRes: Int, message: String) {
        // The first call builds and shows the dialog. Later calls update its title and message in
        // place and show it only if it is not already visible, so repeated messages never stack.
        if (infoDialog == null) {
            infoDialog =
                ConfirmDialog.builder(this).title(titleRes).messageText(message)
                    .okButton(R.string.close).build()
            infoDialog?.show()
        } else {
            infoDialog?.updateTitle(titleRes)
            infoDialog?.updateMessage(message)
            if (infoDialog?.isShowing() != true) {
                infoDialog?.show()
            }
        }
    }

    override fun showFailure(error: ErrorCodes.ErrorInfo) {
        ToastHelper.showError(this, error)
    }

    override fun showSupport() {
        // finish only requests closing, so the context is still usable for startActivity, and this
        // screen leaves the back stack.
        finish()
        startActivity(Intent(this, MainActivity::class.java))
    }

    override fun showEmptyState() {
        // Built anew on each call and not kept in a field; its contact-support button opens the
        // first picker.
        ConfirmDialog.builder(this)
            .title(R.string.auth_confirm_title)
            .message(R.string.confirm_instruction)
            .positiveButton(R.string.contact_support) {
                openFirstPicker()
            }
            .cancelButton(R.string.close)
            .build()
            ?.show()
    }

    override fun showEnterProgress() {
        // Turns off the send-code button while a request is running; hideEnterProgress turns it
        // back on.
        binding.sendCodeButton.setActive(false)
    }

    override fun showTemplate(template: PhoneCountry) {
        phoneMaskTextWatcher.setTemplate(template)
    }

    override fun hideEnterProgress() {
        binding.sendCodeButton.setActive(true)
    }

    override fun showCountdown(sec: Int) {
        // For example, sec = 5 gives the close label followed by " (5)"; setButtonEnabled puts the
        // plain label back.
        codeDialog?.setButtonText(ConfirmDialog.ButtonType.NEGATIVE, getString(R.string.close) + " ($sec)")
    }

    override fun showErrorCode(res: Int) {
        ToastHelper.showText(this, getString(res))
    }

    override fun showResendTimer(sec: Int) {
        resendButton?.text = getString(R.string.resend_sms_after, sec.toString())
    }

    override fun showEnterSuccess() {
        // Puts the message under the input field; the text watcher from onCreate clears it on the
        // next edit.
        binding.viewPhoneNumberLayout.error = getString(R.string.auth_login_method_shift_number)
    }

    override fun showRetry() {
        binding.viewPhoneNumber.showKeyboard()
    }

    override fun showSettingsLoaded() {
        binding.viewPhoneNumberLayout.error = getString(R.string.auth_login_method_phone_number)
    }

    override fun showConfirmPolicyProgress() {
        serviceDialog?.setButtonEnabled(false, ConfirmDialog.ButtonType.POSITIVE)
    }

    override fun hideConfirmPolicyProgress() {
        serviceDialog?.setButtonEnabled(true, ConfirmDialog.ButtonType.POSITIVE)
    }

    override fun showActivationCodeDialog() {
        // Not cancelable by back or outside taps. The positive button sends the input to
        // presenter.verifySmsCode and the negative one calls presenter.cancelResendTimer. The
        // negative button's label and enabled state are driven by showCountdown and
        // setButtonEnabled.
        if (codeDialog == null) {
            codeDialog = ConfirmDialog.builder(this)
                .title(R.string.activation_dialog_title)
                .message(R.string.activation_dialog_message)
                .cancelable(false)
                .cancelableOnTouchOutside(false)
                .positiveButton(R.string.code_confirm) {
                    presenter.verifySmsCode(codeDialog?.inputText)
                }
                .negativeButton(R.string.close) {
                    presenter.cancelResendTimer()
                }
                .input(R.string.hint_confirmation_code, inputType = InputType.TYPE_CLASS_PHONE)
                .build()
        }

        // Cleared on every showing, so a code from an earlier attempt is not resubmitted.
        codeDialog?.setInputText("")
        codeDialog?.show()
    }

    override fun hideActivationCodeDialog() {
        codeDialog?.dismiss()
    }

    override fun showPolicyRequired() {
        // Empties the code field of serviceDialog so the user can type the code again.
        serviceDialog?.setInputText("")
        ToastHelper.showText(this, getString(R.string.error_incorrect_confirmation_code))
    }

    override fun showAuthSuccess() {
        hideKeyboard()
    }

    override fun showConfirmPolicyDialog() {
        serviceDialog?.dismiss()
    }

    companion object {
        private const val confirmPolicyExtraKey = "EXTRA_CONFIRM_POLICY_REQUIRED_BOOL"
        fun getConfirmPolicyExtra(): String {
            return confirmPolicyExtraKey
        }

        fun onSendCodeClick(activity: EnterActivity, view: View) {
            // A null text is passed through as null; the presenter decides how to handle it.
            activity.presenter.submitCredential(activity.binding.viewPhoneNumber.text?.toString())
        }

        fun onFirstPickerClick(activity: EnterActivity, view: View) {
            activity.openFirstPicker()
        }

        fun onFirstPickerAltClick(activity: EnterActivity, view: View) {
            activity.openFirstPicker()
        }

        fun onMenuButtonClick(activity: EnterActivity, view: View) {
            activity.showOverflowMenu(view)
        }

        /**
         * The primary and secondary buttons both lead to presenter.openSignInScreen.
         */
        fun onPrimaryButtonClick(activity: EnterActivity, view: View?) {
            activity.presenter.openSignInScreen()
        }

        fun onSecondaryButtonClick(activity: EnterActivity, view: View?) {
            activity.presenter.openSignInScreen()
        }

        /**
         * Bound to the resend view inside serviceDialog, not to a cancel button.
         */
        fun onCancelClick(activity: EnterActivity, view: View) {
            activity.presenter.resendSmsIfAllowed()
        }

        /**
         * Returns true for every item, including ids not matched below.
         */
        fun onOverflowItemSelected(activity: EnterActivity, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.action_ul_birzha -> {
                    // These two items store 0 or 1 under BASE_GLE, reset ServerSession and restart
                    // the app through PultApp.restartApp.
                    AppSettings.putInt("BASE_GLE", 0)
                    ServerSession.reset()
                    PultApp.restartApp(activity)
                }
                R.id.action_taxovichkoff -> {
                    AppSettings.putInt("BASE_GLE", 1)
                    ServerSession.reset()
                    PultApp.restartApp(activity)
                }
                // This item and the two update items all run the UPGRADE_APP check with
                // hideTimeout; only the update items also pass logout = true.
                R.id.action_create -> {
                    SessionGuard.check(
                        activity,
                        SessionGuard.Type.UPGRADE_APP,
                        hideTimeout = true
                    )
                }
                R.id.action_check_update_android_huawei, R.id.action_check_update_android_sp -> {
                    SessionGuard.check(
                        activity,
                        SessionGuard.Type.UPGRADE_APP,
                        hideTimeout = true, logout = true
                    )
                }
            }
            return true
        }
    }

    fun showOverflowMenu(anchor: View) {
        // Built once, so item visibility for the vendor and variant is fixed when the menu is
        // first opened; the anchor is the view from that first call.
        if (popupMenu == null) {
            popupMenu = PopupMenu(this, anchor)
            popupMenu?.inflate(R.menu.activity_enter)
            popupMenu?.menu?.findItem(R.id.action_create)?.isVisible = true
            popupMenu?.menu?.findItem(R.id.action_check_update_android_sp)?.isVisible =
                AppVariant.currentVendor != AppVariant.Vendor.HUAWEI
            popupMenu?.menu?.findItem(R.id.action_check_update_android_huawei)?.isVisible =
                AppVariant.currentVendor == AppVariant.Vendor.HUAWEI
            popupMenu?.menu?.findItem(R.id.action_taxovichkoff)?.isVisible =
                AppVariant.currentVariant == AppVariant.Variant.SELTETIA
            popupMenu?.menu?.findItem(R.id.action_ul_birzha)?.isVisible =
                AppVariant.currentVariant == AppVariant.Variant.SELTETIA
            popupMenu?.setOnMenuItemClickListener { item -> onOverflowItemSelected(this@EnterActivity, item) }
        }
        if (AppVariant.currentVariant == AppVariant.Variant.SELTETIA) {
            // Hide the entry of the base that is currently selected
            val base = popupMenu?.menu?.getItem(if (AppSettings.getInt("BASE_GLE", 1) == 1) 0 else 1)
            base?.isVisible = false
        }
        popupMenu?.show()
    }

    private fun releaseSmsReceiver() {
        // Does nothing if the receiver was never created.
        smsReceiver?.stopListening()
    }
}
