/*
 * Shows a confirmation message for a country passed in through the argument bundle, then reports
 * the user's choice to the hosting RegistrationDriverActivity. newInstance stores only the country
 * code string. onViewCreated reads that string back, resolves it with CountryCode.fromCode and
 * fills the message text. Confirm forwards the resolved country through onCountrySelected. Cancel,
 * or a code that resolves to null, calls onConfirmCountryCanceled. Every call to the activity is
 * skipped silently when the host is some other activity.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.seltetia.android.pult.ui.activity.registration.RegistrationDriverActivity

class CountryConfirmationFragment : BaseFragment() {

    companion object {

        private const val ARG_COUNTRY_CODE = "ARG_COUNTRY_CODE"

        fun newInstance(country: CountryCode): CountryConfirmationFragment {
            val fragment = CountryConfirmationFragment()
            val args = Bundle()
            // Only the code string goes into the bundle, so the country is rebuilt through
            // CountryCode.fromCode when the view is created.
            args.putString(ARG_COUNTRY_CODE, country.code)
            fragment.arguments = args
            return fragment
        }
    }

    var binding: CountryConfirmationBinding? = null
    var country: CountryCode? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = CountryConfirmationBinding.inflate(inflater, container, false)
        val activity  = activity
        if (activity is RegistrationDriverActivity) {
            activity.supportActionBar?.setTitle(R.string.title_registration)
        }
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments become an empty code before lookup, and a null lookup result cancels
        // at once instead of showing the message.
        val code = arguments?.getString(ARG_COUNTRY_CODE) ?: ""
        country = CountryCode.fromCode(code)
        country?.let {
            binding?.messageText?.text = getString(R.string.registration_confirm_country_message, CountryNames.getCountryName(view.context, it))
        } ?: run {
            (activity as? RegistrationDriverActivity)?.onConfirmCountryCanceled()
        }
        binding?.confirmButton?.setOnClickListener(this::onConfirmClick)
        binding?.cancelButton?.setOnClickListener(this::onCancelClick)
    }

    override fun onRetry() {
        super.onRetry()
        Analytics.trackFragmentScreen(this, "RegistrationCountryConfirmationFragment")
    }

    private fun onConfirmClick(view: View) {
        proceedWithCountry()
    }

    private fun onCancelClick(view: View) {
        returnToRegistration()
    }

    /**
     * Falls back to cancelling when country is null, so the activity is never told that a null
     * country was selected.
     */
    fun proceedWithCountry() {
        country?.let {
            (activity as? RegistrationDriverActivity)?.onCountrySelected(it)
        } ?: run {
            returnToRegistration()
        }
    }

    fun returnToRegistration() {
        (activity as? RegistrationDriverActivity)?.onConfirmCountryCanceled()
    }
}
