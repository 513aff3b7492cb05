/*
 * Lets a user pick a vehicle service for the country given at creation, then hands the choice to
 * RegistrationDriverActivity. onViewCreated turns the service forms for that country into
 * ServiceKinds and shows them in a ServiceAdapter. Tapping a row selects it. The continue button
 * reads the adapter's selection.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import moxy.MvpAppCompatActivity
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.activity.registration.RegistrationDriverActivity

class ServiceSelectFragment : BaseFragment() {

    companion object {

        fun createInstance(country: CountryCode) : ServiceSelectFragment {
            val fragment = ServiceSelectFragment()
            val arguments = Bundle()
            // onViewCreated reads this same key, so renaming one side breaks the lookup.
            arguments.putString("ARG_COUNTRY_CODE", country.code)
            fragment.arguments = arguments
            return fragment
        }
    }

    private var binding: SelectServiceBinding? = null
    private var adapter: ServiceAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = SelectServiceBinding.inflate(inflater, container, false)
        val activity = activity
        // The toolbar title is set only when the host is the registration activity.
        if (activity is RegistrationDriverActivity) {
            (activity as MvpAppCompatActivity?)?.supportActionBar?.setTitle(R.string.vehicle_type)
        }
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding once the view is gone avoids keeping the old view hierarchy; later
        // accesses go through safe calls and do nothing.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val countryCode = arguments?.getString("ARG_COUNTRY_CODE") ?: ""
        val cc = CountryCode.fromCode(countryCode)
        val list = ArrayList<ServiceKind>()
        for (serviceForm in ServiceFormFields.services) {
            if (serviceForm.country == cc) {
                val type = when(serviceForm.group) {
                    ServiceGroup.TAXI -> ServiceKind.TAXI
                    ServiceGroup.GRUZ -> ServiceKind.GRUZ
                    ServiceGroup.TOW_TRUCK -> ServiceKind.TOW_TRUCK
                    ServiceGroup.BUS -> ServiceKind.BUS
                    // UNKNOWN and COURIER both show as TAXI, so the list can hold TAXI more than
                    // once.
                    ServiceGroup.UNKNOWN -> ServiceKind.TAXI
                    ServiceGroup.COURIER -> ServiceKind.TAXI
                }
                list.add(type)
            }
        }
        // CountryCode.TH always gets MOKIK and TUK_TUK added after the kinds taken from the forms.
        if (cc == CountryCode.TH) {
            list.add(ServiceKind.MOKIK)
            list.add(ServiceKind.TUK_TUK)
        }
        adapter = ServiceAdapter(view.context, list, {
            // The clicked row view is mapped back to its adapter position; -1, for a view that is
            // not attached, leaves the selection unchanged.
            val position = binding?.recyclerView?.getChildAdapterPosition(it) ?: -1
            if (position >= 0) {
                adapter?.selectPosition(position)
            }
        })
        binding?.recyclerView?.layoutManager = LinearLayoutManager(view.context)
        binding?.recyclerView?.adapter = adapter
        binding?.continueButton?.setOnClickListener {
            onContinueClicked(view, it)
        }
    }

    private fun onContinueClicked(view: View, clickView: View) {
        val vehicleType = adapter?.selectedService?.vehicleType
        // With no selection, or a selected service without a vehicle type, a toast is shown
        // instead of advancing.
        if (vehicleType != null) {
            (activity as? RegistrationDriverActivity)?.onServiceSelected(vehicleType)
        } else {
            ToastHelper.showMessageRes(view.context, R.string.select_service)
        }
    }

    override fun onRetry() {
        super.onRetry()
        Analytics.trackFragmentScreen(this, "RegistrationSelectServiceFragment")
    }
}
