/*
 * Shows a registration error screen chosen by an ErrorType name stored in the fragment's
 * arguments. newInstance writes the name under "ARG_ERROR", and onViewCreated reads it back,
 * matches it against the enum and fills the message, details and action button of the view
 * binding. When nothing matches, it falls back to a generic unexpected-error message. The action
 * button hands control to the hosting registration activity, and the close button finishes the
 * activity. The binding exists only between onCreateView and onDestroyView.
 */
package unnamed

import ru.seltetia.android.pult.R
import androidx.appcompat.app.ActionBar
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import moxy.MvpAppCompatActivity
import ru.seltetia.android.pult.ui.activity.registration.BaseRegistrationActivity
import ru.seltetia.android.pult.ui.activity.registration.RegistrationDriverActivity

class RegistrationErrorFragment : RegistrationInfoFragment() {

    enum class ErrorType {
        UT_THROUGH_OPERATOR,
        REGION_IS_NOT_SUPPORTED
    }

    /**
     * Set in onCreateView and cleared in onDestroyView so the fragment holds no views after they
     * are torn down; every access goes through a safe call.
     */
    private var binding: RegistrationErrorBinding? = null

    companion object {
        fun newInstance(error: ErrorType): RegistrationErrorFragment {
            val fragment = RegistrationErrorFragment()
            val args = Bundle()
            // onViewCreated matches this string against ErrorType names, so the key and the stored
            // name must stay in step.
            args.putString("ARG_ERROR", error.name)
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun onRetry() {
        super.onRetry()
        // Reports this screen to analytics each time a retry is triggered, after the base retry
        // logic has run.
        Analytics.instance.trackFragmentScreen(this, "RegistrationErrorFragment")
    }

    private fun onRetryClick(view: View?) {
        val activity: FragmentActivity? = getActivity()
        // Does nothing when the host is not a BaseRegistrationActivity or the fragment is
        // detached.
        val activityBase: BaseRegistrationActivity? =
            if (activity is BaseRegistrationActivity) activity else null
        activityBase?.exitRegistration()
    }

    private fun onRegionErrorButtonClick(view: View?) {
        val activity: FragmentActivity? = getActivity()
        // Only a RegistrationDriverActivity host can offer another region; with any other host the
        // click does nothing.
        val activityBase: RegistrationDriverActivity? =
            if (activity is RegistrationDriverActivity) activity else null
        activityBase?.onSelectOtherRegion()
    }

    private fun onCloseClick(view: View?) {
        val activity: FragmentActivity? = getActivity()
        activity?.finish()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val activity: FragmentActivity? = getActivity()
        // The title is cleared only under RegistrationDriverActivity; other hosts keep their
        // action bar title.
        val isDriverActivity: Boolean = activity is RegistrationDriverActivity
        val activityBase: MvpAppCompatActivity? =
            if (isDriverActivity) activity as RegistrationDriverActivity else null
        val actionBar: ActionBar? =
            if (activityBase != null) activityBase.getSupportActionBar() else null
        if (actionBar != null) {
            actionBar.setTitle("")
        }
        binding = RegistrationErrorBinding.inflate(inflater, container, false)
        return binding?.root
    }

    public override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args: Bundle? = getArguments()
        val error: String? = if (args != null) args.getString("ARG_ERROR") else null
        var type: ErrorType? = null

        // Searching by name rather than calling valueOf means a missing or unknown name leaves
        // type null and selects the fallback branch instead of throwing.
        for (be in ErrorType.values()) {
            if (be.name == error) {
                type = be
                break
            }
        }
        if (type != null) {
            when (type) {
                ErrorType.UT_THROUGH_OPERATOR -> {
                    binding?.messageText?.setVisibility(View.VISIBLE)
                    binding?.messageText?.setText(R.string.registration_fragment_error_through_operator_title)
                    binding?.detailsText?.setVisibility(View.GONE)
                    binding?.actionButton?.setVisibility(View.VISIBLE)
                    binding?.actionButton?.set_text(R.string.global_retry)
                    binding?.actionButton?.setOnClickListener { view -> onRetryClick(view) }
                }
                ErrorType.REGION_IS_NOT_SUPPORTED -> {
                    binding?.messageText?.setVisibility(View.VISIBLE)
                    binding?.messageText?.setText(R.string.registration_fragment_region_not_supported_title)
                    binding?.detailsText?.setVisibility(View.VISIBLE)
                    binding?.detailsText?.setText(R.string.registration_fragment_region_not_supported_subtitle)
                    binding?.actionButton?.setVisibility(View.VISIBLE)
                    binding?.actionButton?.set_text(R.string.registration_fragment_region_not_supported_button)
                    binding?.actionButton?.setOnClickListener { view -> onRegionErrorButtonClick(view) }
                }
                else -> {}
            }
        } else {
            // In the fallback case the screen shows a generic message with no details and no
            // action button, so only the close button remains.
            binding?.messageText?.setVisibility(View.VISIBLE)
            binding?.messageText?.setText(R.string.global_error_unexpected)
            binding?.detailsText?.setVisibility(View.GONE)
            binding?.actionButton?.setVisibility(View.GONE)
        }
        // The close button is wired in every case, including the fallback.
        binding?.closeButton?.set_text(R.string.global_close)
        binding?.closeButton?.setOnClickListener { view -> onCloseClick(view) }
    }
}
