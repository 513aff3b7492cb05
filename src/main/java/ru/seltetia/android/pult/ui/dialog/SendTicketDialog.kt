/*
 * Runs as an activity that asks for an email address, a phone number or both, and sends them with
 * an order id through PultRequests.OrderApi.sendKkmData. onCreate reads the order id from the
 * intent and wires the phone mask and the error-clearing watchers; submit then checks the fields
 * and sends the request through RequestSender. On success the id is added to the shared
 * sentOrderIds set, and a confirmation dialog closes the activity when dismissed. On failure the
 * server's message or a generic error is shown.
 */
package ru.seltetia.android.pult.ui.dialog

import unnamed.RequestSender

import android.os.Bundle
import android.text.InputType
import android.view.View
import java.util.HashSet
import org.json.JSONObject
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.view.edittext.FixedTextInputEditText
import unnamed.AddressFormatter
import unnamed.Analytics
import unnamed.ConfirmDialog
import unnamed.ErrorCodes
import unnamed.LocalizedActivity
import unnamed.PhoneMaskTextWatcher
import unnamed.PhoneUtils
import unnamed.PhoneNormalizer
import unnamed.PultRequests
import unnamed.SendTicketBinding
import unnamed.SimpleTextWatcher
import unnamed.ToastHelper
import unnamed.showKeyboard

class SendTicketDialog : LocalizedActivity() {
    /**
     * -1 marks a missing id; onCreate then finishes before any view is built, so binding and the
     * mask watcher stay uninitialised.
     */
    private var orderId: Long = -1
    private lateinit var binding: SendTicketBinding
    private lateinit var phoneMaskTextWatcher: PhoneMaskTextWatcher<FixedTextInputEditText>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orderId = intent.getLongExtra("EXTRA_ORDER_ID", -1)
        if (orderId == -1L) {
            finish()
            return
        }

        binding = SendTicketBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The mask watcher owns the phone text; submit reads the digits from it, not from the
        // field.
        phoneMaskTextWatcher = PhoneMaskTextWatcher(binding.viewPhoneNumber)
        phoneMaskTextWatcher.attach(this)
        // Editing either field clears both errors, because the "choose email or phone" error sits
        // on the email field even though it concerns both.
        binding.viewPhoneNumber.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                binding.emailLayout.error = null
                binding.phoneLayout.error = null
            }
        })
        binding.viewEmail.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        binding.viewEmail.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                binding.emailLayout.error = null
                binding.phoneLayout.error = null
            }
        })
        showKeyboard(binding.viewEmail)

        binding.closeButton.setOnClickListener { v -> onCloseClick(v) }
        binding.submitButton.setOnClickListener { v -> onSubmitClick(v) }
    }

    override fun onResume() {
        super.onResume()
        Analytics.instance.trackScreen(this, "SendTicketDialog")
    }

    private fun onCloseClick(@Suppress("UNUSED_PARAMETER") v: View) {
        finish()
    }

    private fun onSubmitClick(@Suppress("UNUSED_PARAMETER") v: View) {
        submit()
    }

    /**
     * Checks stop at the first failing rule: both fields empty, then an invalid email, then an
     * invalid phone. Each sets one field error and returns before any request is sent.
     */
    private fun submit() {
        val phoneNumber = PhoneUtils.instance.extractDigits(phoneMaskTextWatcher.text)
        val email = binding.viewEmail.text.toString()
        // A phone number of one digit or less counts as not entered
        if (phoneNumber.length <= 1 && email.isEmpty()) {
            binding.emailLayout.error = getString(R.string.v3_order_choose_email_phone)
            return
        } else if (email.isNotEmpty() && !AddressFormatter.isValidEmail(email)) {
            binding.emailLayout.error = getString(R.string.v3_invalid_email_corrected)
            return
        } else if (phoneNumber.length > 1 && !PhoneNormalizer.isValidPhone(this, phoneNumber)) {
            binding.phoneLayout.error = getString(R.string.v3_order_corrected_phone)
            return
        }

        // The spinner is hidden again by both the success and the failure callbacks.
        binding.progress.visibility = View.VISIBLE
        // Absent fields are sent as null: digits "5" with a valid email send a null phone plus the
        // email, and the success text then reports email delivery.
        val request = PultRequests.OrderApi.sendKkmData(
                orderId,
                if (phoneNumber.length <= 1) null else phoneNumber,
                if (email.isEmpty()) null else email)
        // The second lambda handles request failure and only hides the spinner; the fields keep
        // their values, so the user can submit again.
        RequestSender.send(request, { response: JSONObject ->
            binding.progress.visibility = View.GONE
            val status: Int = response.optInt("status")
            // Only status 1 counts as success; a missing status reads as 0 through optInt and goes
            // to the error branch.
            if (status == 1) {
                // The id goes into the companion set, which outlives this activity instance.
                sentOrderIds.add(orderId)
                // Dismissing this confirmation finishes the activity through
                // SendTicketDismissAction.
                ConfirmDialog.builder(this)
                        .setTitle(R.string.v3_order_delivered)
                        .setMessage(if (phoneNumber.length <= 1) R.string.v3_order_ticket_email_sent else R.string.v3_order_ticket_sms_sent)
                        .setPositiveButton(R.string.v3_ok)
                        .setDismissListener(SendTicketDismissAction(this))
                        .build()
                        ?.clear()
            } else {
                // optString returns an empty string when custom_msg is absent, which selects the
                // generic toast below.
                val error = response.optString("custom_msg")
                if (error.isNotEmpty()) {
                    ConfirmDialog.builder(this)
                            .setTitle(R.string.orders_add_err)
                            .setMessage(error)
                            .setPositiveButton(R.string.err_ok)
                            .build()
                            ?.clear()
                } else {
                    ToastHelper.showError(this, ErrorCodes.unknownError())
                }
            }
        }, { _, _ -> binding.progress.visibility = View.GONE })
    }

    /**
     * sentOrderIds is static and shared by every instance; the code here only adds to it.
     */
    companion object {
        @JvmStatic
        val sentOrderIds: HashSet<Long> = hashSetOf<Long>()
    }
}
