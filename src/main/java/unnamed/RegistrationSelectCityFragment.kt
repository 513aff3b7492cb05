package unnamed

import ru.seltetia.android.pult.R
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import ru.seltetia.android.pult.ui.activity.registration.RegistrationDriverActivity

/**
 * City selection fragment shown during driver registration flow.
 * Displays a searchable list of cities; the selected city is passed
 * to the activity.
 *
 * Note: City list comes from activity, not fetched here.
 */
class RegistrationSelectCityFragment : BaseFragment() {

    /** ViewBinding for layout. */
    private var binding: CitySelectionBinding? = null

    /** RecyclerView adapter for city list with search. */
    private var cityAdapter: StockCityPicker? = null

    /**
     * Inflate layout and configure action bar title.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?{
        // Inflated with attachToRoot false because the fragment manager adds the returned root to
        // the container itself.
        binding = CitySelectionBinding.inflate(inflater, container, false)

        // Set the action bar title.
        if (activity is RegistrationDriverActivity) {
            (activity as RegistrationDriverActivity).supportActionBar?.setTitle(R.string.action_title_registration_choose_city)
        }

        return binding?.root
    }

    /**
     * Initialize adapter with cities from activity and setup list & search.
     *
     * Loads cities, sets up RecyclerView, wires search TextWatcher for
     * real-time filtering, and pre-populates list.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Load cities from activity.
        val activity = (getActivity() as? RegistrationDriverActivity)
        // A host other than RegistrationDriverActivity gives an empty list, so nothing is listed
        // and the search field stays hidden.
        val cities = activity?.getCities() ?: emptyList()

        // The click callback gets the item view, not a position; the index is looked up on the
        // list and a negative result is ignored.
        cityAdapter = StockCityPicker(view.context) { selectedItem: View ->
            // Handle city selection from RecyclerView item click.
            // Find index of clicked city.
            val index = binding?.cityList?.getChildAdapterPosition(selectedItem) ?: -1

            // Get city ID at that index and mark as selected in adapter.
            if (index >= 0) {
                // If the adapter is gone between the two calls, -1 is passed, which
                // confirmSelection treats as no selection.
                cityAdapter?.selectCity((cityAdapter?.getCityIdAt(index)) ?: -1)
            }
        }
        cityAdapter?.setCities(cities)

        // Setup RecyclerView.
        binding?.cityList?.setLayoutManager(LinearLayoutManager(view.context))
        binding?.cityList?.setAdapter(cityAdapter)
        binding?.cityList?.setNestedScrollingEnabled(false)

        // Hide search field if there are 7 cities or fewer.
        binding?.searchField?.setVisibility(if (cities.size > 7) View.VISIBLE else View.GONE)

        // Wire search: filter as user types.
        binding?.searchField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Filters on the whole current text after every edit, so pasting or deleting gives the
            // same result as typing.
            override fun afterTextChanged(s: Editable?) {
                // Filter city list based on current search text.
                cityAdapter?.filterCities(s?.toString())
            }
        })

        // Pre-populate list with search field text (may be empty).
        cityAdapter?.filterCities(binding?.searchField?.text?.toString() ?: "")

        // Confirm button: apply selected city.
        binding?.confirmButton?.setOnClickListener { confirmSelection(view, it) }
    }

    /**
     * Apply selected city and notify activity.
     */
    private fun confirmSelection(view: View, it: View) {
        // Get current selection from RecyclerView adapter.
        val cityId = cityAdapter?.selectedId

        // Validate and notify activity.
        if (cityId != null && cityId != -1) {
            val activity = (getActivity() as? RegistrationDriverActivity)
            // With a city chosen but a different or missing host activity, nothing happens and no
            // toast is shown.
            activity?.onCitySelected(cityId)
        } else {
            // No city selected: show a hint.
            ToastHelper.showMessageRes(view.context, R.string.registration_choose_city_toast)
        }
    }

    /**
     * Refresh adapter with cities from the activity and redraw list.
     */
    fun refreshCities() {
        // Update adapter data if available.
        if (cityAdapter != null) {
            val activity = (getActivity() as? RegistrationDriverActivity)
            // Before onViewCreated the adapter is null and this does nothing. The search field
            // visibility is not recomputed here.
            cityAdapter?.setCities(activity?.getCities() ?: emptyList())
        }

        // Force redraw of RecyclerView.
        cityAdapter?.notifyDataSetChanged()
    }

    /**
     * Logs the screen view for analytics.
     */
    override fun onRetry() {
        super.onRetry()
        Analytics.trackFragmentScreen(this, "RegistrationSelectCityFragment")
    }

}
