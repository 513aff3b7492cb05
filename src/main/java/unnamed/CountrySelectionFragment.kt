/*
 * Shows a list of countries taken from the known service types and lets the user pick one and
 * confirm it. onCreateView inflates the binding and sets the host's action bar title.
 * onViewCreated builds the country list, attaches the adapter to the RecyclerView and hooks up the
 * confirm button. Confirming passes the adapter's selected country to the registration activity,
 * or shows a toast when nothing is selected.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import ru.seltetia.android.pult.ui.activity.registration.RegistrationDriverActivity

class CountrySelectionFragment : BaseFragment() {
    private var binding: CountrySelectionBinding? = null
    private var adapter: CountryAdapter? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = CountrySelectionBinding.inflate(inflater, container, false)
        val activity = activity
        // The title is set only when the host is RegistrationDriverActivity and has an action bar;
        // any other host keeps its own title.
        val isRegistrationDriverActivity = activity is RegistrationDriverActivity
        val ab = if (isRegistrationDriverActivity) activity as RegistrationDriverActivity else null
        val actionBar = ab?.supportActionBar
        if (actionBar != null) {
            actionBar.setTitle(R.string.country_selection_header)
        }
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sorting by country ordinal and then inserting into a LinkedHashSet yields each country
        // once, in enum order: service types with country ordinals 2, 0, 2 give the list [0, 2].
        val countries: MutableSet<CountryCode> = LinkedHashSet()
        for (serviceType in ServiceTypes.getAll().sortedWith(OrdinalComparator())) {
            countries.add(serviceType.country)
        }
        // The click callback selects a country only when the position is a non-negative index.
        adapter = CountryAdapter(view.context, countries.toList(), { x -> binding?.recyclerView?.getChildAdapterPosition(x)?.let { index -> if (index >= 0) adapter?.selectCountry(index) } })
        binding?.recyclerView?.layoutManager = LinearLayoutManager(view.context)
        binding?.recyclerView?.adapter = adapter
        binding?.confirmButton?.setOnClickListener { onConfirmClick(this, view, it) }
    }

    /**
     * Records this screen view every time the fragment retries.
     */
    override fun onRetry() {
        super.onRetry()
        Analytics.trackFragmentScreen(this, "RegistrationCountrySelectionFragment")
    }

    internal class OrdinalComparator : Comparator<ServiceType> {
        override fun compare(o1: ServiceType, o2: ServiceType): Int {
            return o1.country.ordinal.compareTo(o2.country.ordinal)
        }
    }

    companion object {
        /**
         * When a country is selected but the host is not RegistrationDriverActivity, the click
         * does nothing.
         */
        private fun onConfirmClick(fragment: CountrySelectionFragment, view: View, clickedView: View) {
            val country = fragment.adapter?.selectedCountry
            if (country != null) {
                (fragment.activity as? RegistrationDriverActivity)?.onCountrySelected(country)
            } else {
                ToastHelper.showMessageRes(view.context, R.string.country_selection_no_country_selected_toast)
            }
        }
    }
}
