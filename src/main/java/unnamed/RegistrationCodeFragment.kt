/*
 * Screen in the driver registration flow where the user enters a phone number, asks for an SMS
 * code and submits the phone and code together. Input is checked locally. Errors appear on the
 * text input layouts and are cleared as soon as the user edits the field. Valid requests go to
 * RegistrationDriverActivity. The public methods further down only toggle button text, loading,
 * enabled and input state on the binding. A lazily created SMS listener can fill the code field
 * automatically. Dialogs and the listener are torn down in onDestroyView.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.seltetia.android.pult.application.PultApp
import ru.seltetia.android.pult.ui.activity.registration.RegistrationDriverActivity
import ru.seltetia.android.pult.ui.view.edittext.PhoneMaskTextInputEditText

/**
 * A simple [Fragment] subclass.
 */
class RegistrationCodeFragment : BaseFragment() {
    companion object Factory {
        /**
         * Stores the service in the arguments under "arg_service", and onViewCreated reads it back
         * for the policy text; a fragment made without this factory gets a null policy.
         */
        fun create(service: ServiceType): RegistrationCodeFragment {
            val fragment = RegistrationCodeFragment()
            val args = Bundle()
            args.putSerializable("arg_service", service)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Assigned in onCreateView, so every method that touches it must run after that or the
     * lateinit access throws.
     */
    lateinit var binding: RegistrationCodeBinding

    /**
     * Created on the first code request and reused afterwards; it stays null when the vendor is
     * not ANY.
     */
    private var smsListener: SmsRetrieverHelper? = null

    private lateinit var phoneMaskTextWatcher: PhoneMaskTextWatcher<PhoneMaskTextInputEditText>

    /**
     * Each dialog is created on its first show and kept for reuse; all three are dismissed in
     * onDestroyView.
     */
    private var progressDialog: ConfirmDialogBuilder? = null
    private var retryDialog: ConfirmDialog? = null
    private var errorDialog: ConfirmDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (activity as? RegistrationDriverActivity)?.supportActionBar?.setTitle(R.string.title_registration)
        // attachToParent is false because the fragment manager adds the returned root itself.
        binding = RegistrationCodeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismissing here keeps the dialogs and the SMS listener from outliving the views they
        // update.
        progressDialog?.dismiss()
        retryDialog?.dismiss()
        errorDialog?.dismiss()
        stopSmsListener()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The watcher must exist before submitPhone or requestCode call unmaskedText.
        phoneMaskTextWatcher = PhoneMaskTextWatcher(binding.viewEdPhone)
        // Only on first creation; after recreation the restored field text is kept instead of
        // being reset.
        if (savedInstanceState == null) {
            phoneMaskTextWatcher.setInitialText(view.context)
        }
        binding.viewBtnSend.setOnClickListener(this::onSendClick)
        binding.viewBtnSubmit.setOnClickListener(this::onSubmitClick)

        binding.viewEdPhone.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                // Clears a shown validation error on the first edit; the check skips the
                // assignment when no error is present.
                if (binding.viewTilPhone.error != null) {
                    binding.viewTilPhone.error = null
                }
            }
        })

        // Same error clearing for the code field.
        binding.viewEdCode.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                if (binding.viewTilCode.error != null) {
                    binding.viewTilCode.error = null
                }
            }
        })

        showKeyboard(binding.viewEdPhone)

        // The service may be absent, in which case the policy argument passed on is null.
        val service: ServiceType? = arguments?.getBundleExtra("arg_service", ServiceType::class.java)
        PolicyTextHelper.bindPolicyText(binding.viewBtnAcceptPrivacyPolicy, R.string.text_info_sending_rules, service?.policy)
    }

    override fun onRetry() {
        super.onRetry()
        // Screen tracking is tied to retries and uses a fixed screen name.
        Analytics.instance.trackFragmentScreen(this, "RegistrationCodeFragment")
    }

    fun onSendClick(view: View) {
        requestCode()
    }

    fun onSubmitClick(view: View) {
        submitPhone()
    }

    private fun submitPhone() {
        val phone = phoneMaskTextWatcher.unmaskedText()
        val code = binding.viewEdCode?.text?.toString()

        var validCode = true
        if (code.isNullOrEmpty()) {
            validCode = false
            binding.viewTilCode?.error = getString(R.string.error_necessary_field)
        }

        // validatePhone runs even when the code check failed, so both errors appear at once, e.g.
        // an empty code and a bad phone mark both layouts; the activity is called only when both
        // pass, and orEmpty just satisfies the nullable type.
        val validPhone = validatePhone(phone)

        if (validPhone && validCode) {
            (activity as? RegistrationDriverActivity)?.onSmsCodeRequested(phone, code.orEmpty())
        }
    }

    private fun startSmsListener() {
        // Automatic SMS reading is set up only for the ANY vendor variant.
        if (AppVariant.vendor == AppVariant.Vendor.ANY) {
            if (smsListener == null) {
                // The callback extracts a code from the message text and fills the field only for
                // a non-empty result, so messages that yield null or an empty code leave it
                // untouched.
                smsListener = SmsRetrieverHelper(requireContext()) { mess: String ->
                    val code = AddressFormatter.extractSmsCode(mess)
                    if (code != null && code.isNotEmpty()) {
                        binding.viewEdCode?.setText(code)
                    }
                }
            }
            // Listening starts again on every request, resends included, while the helper instance
            // is reused.
            smsListener?.startListening()
        }
    }

    private fun stopSmsListener() {
        smsListener?.stopListening()
    }

    fun requestCode(anyway: Boolean = false) {
        // The unmasked text is normalized before validation, so the activity receives the
        // normalized form.
        val phone = AddressFormatter.normalizePhone(phoneMaskTextWatcher.unmaskedText())
        val validPhone = validatePhone(phone)

        // The activity is notified and the listener started only for a valid phone; invalid input
        // just shows the field error. anyway is passed on unchanged and is true when it comes from
        // the retry dialog.
        if (validPhone) {
            (activity as? RegistrationDriverActivity)?.onSmsCodeResendRequested(phone, anyway)
            startSmsListener()
        }
    }

    private fun validatePhone(phone: String): Boolean {
        // Falls back to the application context when the fragment has none, so the phone check
        // itself does not need an attached fragment.
        val context = context ?: PultApp.context
        val validPhone = PhoneNormalizer.isValidPhone(context, phone)

        if (!validPhone) {
            binding.viewTilPhone.error = getString(R.string.error_phone)
            return false
        }

        return true
    }

    fun stopAcceptLoading() {
        binding.viewBtnSend?.setLoading(false)
    }

    fun startAcceptLoading() {
        binding.viewBtnSend?.setLoading(true)
    }

    fun enableResendButton() {
        binding.viewBtnSubmit?.setEnabled(true)
    }

    fun enablePhoneInput() {
        binding.viewTilPhone?.setEnabled(true)
    }

    fun enableCodeInput() {
        binding.viewTilCode?.setEnabled(true)
    }

    fun disableCodeInput() {
        binding.viewTilCode?.setEnabled(false)
    }

    fun stopResendLoading() {
        binding.viewBtnSubmit?.setLoading(false)
    }

    fun startResendLoading() {
        binding.viewBtnSubmit?.setLoading(true)
    }

    fun hideKeyboardInCode() {
        binding.viewEdCode?.let { showKeyboard(it) }
    }

    fun disableAcceptButton() {
        binding.viewBtnSend?.setEnabled(false)
    }

    fun disablePhoneInput() {
        binding.viewTilPhone?.setEnabled(false)
    }

    fun setAcceptTimer(sec: Long) {
        // Seconds are narrowed to Int for the format argument, e.g. 45L shows as 45 in the
        // resend-with-timer text.
        binding.viewBtnSend?.set_text(getString(R.string.action_resend_with_timer, sec.toInt()))
    }

    /**
     * Replaces the timer text with the retry label and enables the send button again.
     */
    fun setRetryButtonReady() {
        binding.viewBtnSend?.set_text(R.string.button_accept_retry)
        binding.viewBtnSend?.setEnabled(true)
    }

    private fun showProgress() {
        if (progressDialog == null) {
            val context = context
            if (context != null) {
                progressDialog = ConfirmDialogBuilder(context)
            }
        }

        // If there was no context on the first call, the dialog stays null and nothing is shown;
        // the show callback requests the code again.
        progressDialog?.show { requestCode() }
    }

    private fun showRetryDialog() {
        if (retryDialog == null) {
            val context = context
            if (context != null) {
                // The negative button requests the code again with anyway set to true; the
                // positive button carries only a label.
                retryDialog = ConfirmDialog.builder(context)
                    .setTitle(R.string.dialog_suggest_resend_code_title)
                    .setMessage(R.string.dialog_suggest_resend_code_sub)
                    .setPositiveButton(R.string.dialog_suggest_resend_code_confirm)
                    .setNegativeButton(
                        R.string.button_accept_retry
                    ) { requestCode(true) }.build()
            }
        }

        retryDialog?.clear()
    }

    private fun showErrorDialog() {
        if (errorDialog == null) {
            val context = context
            if (context != null) {
                errorDialog = ConfirmDialog.builder(context)
                    .setTitle(R.string.dialog_error_title)
                    .setMessage(R.string.dialog_error_sub)
                    .setPositiveButton(R.string.action_ok)
                    .build()
            }
        }

        errorDialog?.clear()
    }

    private fun showCodeError() {
        val context = context
        // Without a context the error is cleared rather than set.
        binding.viewTilCode?.error = if (context != null) context.getString(R.string.error_invalid_code) else null
    }
}
