/*
 * Shows a list of ParkingZone entries filtered by weekday, district and an optional card-class
 * spinner, along with progress, message-box and blacklist indicators. onCreate wires the three
 * spinners so that each selection is forwarded to the Moxy-injected presenter. The presenter in
 * turn calls the view methods below to switch visibility and refill the adapters. The list and
 * district adapters are created once in onCreate and refilled later by showMinimalkas and
 * showDistricts, so those calls rely on onCreate having run. List and message-box updates are
 * posted through runOnUiThread, while the other view methods touch views directly.
 */
package ru.seltetia.android.pult.ui.activity

import unnamed.ErrorCodes

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import androidx.recyclerview.widget.LinearLayoutManager
import java.util.Calendar
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.MinimalkasPresenter
import ru.seltetia.android.pult.ui.view.MMessageBox
import unnamed.AddressParser
import unnamed.AnalyticsTracker
import unnamed.ApiErrors
import unnamed.ParkingZone
import unnamed.MinimalkasBinding
import unnamed.MinimalkasView
import unnamed.ParamsDescriptionDialogHolder
import unnamed.StepAdapter
import unnamed.StringSpinnerAdapter
import unnamed.ThemedActivity
import unnamed.ToastHelper
import unnamed.CardTypes

class MinimalkasActivity : ThemedActivity(true), MinimalkasView {
    private lateinit var binding: MinimalkasBinding

    private var listAdapter: StepAdapter? = null
    /**
     * After showDistricts runs, position 0 of this adapter holds the caption, so positions are one
     * higher than in the presenter's district list.
     */
    private var spinnerAdapter: StringSpinnerAdapter? = null
    /**
     * Created on the first help tap and reused for later taps.
     */
    private var progressDialog: ParamsDescriptionDialogHolder? = null

    @InjectPresenter
    lateinit var presenter: MinimalkasPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lays the content out behind the system bars while keeping the layout stable when those
        // bars change.
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

        binding = MinimalkasBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AnalyticsTracker.instance.trackActivityScreen(this, "MinimalkasActivity")
        setSupportActionBar(binding.toolbar.root)

        supportActionBar?.setTitle(R.string.minimalkas)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The message box action asks the presenter to load the data again.
        binding.messageBox.setOnActionClick { presenter.reload() }

        listAdapter = StepAdapter(this)
        // Auto-measure lets the RecyclerView size itself to its items instead of a fixed height.
        binding.recyclerView.layoutManager = LinearLayoutManager(this).apply {
            isAutoMeasureEnabled = true
        }
        binding.recyclerView.adapter = listAdapter
        binding.recyclerView.isNestedScrollingEnabled = false

        // Dayes
        val daysSpinnerAdapter = StringSpinnerAdapter(this)
        // Capitalises only the first character of each day name, e.g. "monday" becomes "Monday".
        val dayesCaptions = AddressParser.getDayNames().map {
            it.replaceFirstChar { v -> v.uppercaseChar() }
        }
        daysSpinnerAdapter.setData(dayesCaptions)
        binding.daySpinner.adapter = daysSpinnerAdapter
        // Calendar numbers days from Sunday = 1 to Saturday = 7, so Sunday is remapped to 8. Then
        // day - 2 runs from 0 for Monday to 6 for Sunday; for example, Wednesday (4) selects
        // position 2.
        val day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK).let {
            if (it == 1) {
                8
            } else {
                it
            }
        }
        // The list starts with Monday, so Sunday is moved to the end
        binding.daySpinner.setSelection(day - 2)

        // Districts
        spinnerAdapter = StringSpinnerAdapter(this)
        binding.districtSpinner.adapter = spinnerAdapter
        binding.districtSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                // Position 0 is the caption inserted by showDistricts, so choosing it clears the
                // district filter. Any other position sends that district's name, e.g. position 3
                // sends the third district from the presenter's list.
                if (i == 0) {
                    presenter.setDistrict(null)
                } else {
                    presenter.setDistrict((binding.districtSpinner.adapter as? StringSpinnerAdapter)?.getItem(i))
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                //nop
            }
        }

        // Days selector
        binding.daySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                i: Int,
                l: Long
            ) {
                // Turns the zero-based position into a one-based weekday with Monday = 1 and
                // Sunday = 7, which differs from Calendar's numbering.
                presenter.setDay(i + 1)
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }

        binding.classSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                // The position matches the order of the ids list built in setClassesFilterType.
                presenter.selectItem(i)
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                // nop
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.help_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // Dismisses the description dialog before the activity's own teardown so it is not left
        // attached to a destroyed window.
        progressDialog?.dismissDialog()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The help item reuses showEmptyState, which opens the parameter description dialog; every
        // other item, including the Up arrow, closes the screen.
        if (item.itemId == R.id.action_help) {
            showEmptyState()
        } else {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showEmptyState() {
        if (progressDialog == null) {
            progressDialog = ParamsDescriptionDialogHolder(this)
        }
        progressDialog?.showParamsDescription()
    }

    override fun showError(error: ErrorCodes.ErrorInfo) {
        ToastHelper.showError(this, error)
    }

    override fun showBlackListError() {
        binding.blackListError.visibility = View.VISIBLE
    }

    override fun hideBlackListError() {
        binding.blackListError.visibility = View.GONE
    }

    override fun showClassesFilter() {
        binding.classFilterLayout.visibility = View.GONE
    }

    override fun setClassesFilterType(type: Int) {
        // The spinner names follow the order of these ids, so spinner positions map back to ids.
        // If type is not among them, the spinner keeps its default selection; an empty result
        // hides the filter.
        val ids = CardTypes.getTypeIdsWith(type)
        if (ids.isNotEmpty()) {
            binding.classFilterLayout.visibility = View.VISIBLE
            val adapter = StringSpinnerAdapter(this)
            adapter.setData(ids.map { id -> CardTypes.getTypeName(id) })
            binding.classSpinner.adapter = adapter
            val position = ids.indexOf(type)
            if (position >= 0) {
                binding.classSpinner.setSelection(position)
            }
        } else {
            binding.classFilterLayout.visibility = View.GONE
        }
    }

    override fun showProgress() {
        binding.progress.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        binding.progress.visibility = View.GONE
    }

    override fun showDistricts(districts: List<String>?) {
        // The caption goes first so that position 0 means "no district"; a null list leaves only
        // the caption.
        val list = ArrayList<String>()
        list.add(getString(R.string.districts_spinner_caption))
        districts?.let {
            list.addAll(it)
        }
        spinnerAdapter?.setData(list)
        spinnerAdapter?.notifyDataSetChanged()
    }

    override fun showMinimalkas(minimalkas: List<ParkingZone>?) {
        // Posted to the UI thread so the presenter may call this from any thread; the same holds
        // for showMessageBox and hideMessageBox.
        runOnUiThread { updateList(this, minimalkas) }
    }

    override fun showMessageBox() {
        runOnUiThread { showEmptyMessage(this) }
    }

    override fun showContent() {
        binding.content.visibility = View.VISIBLE
    }

    override fun hideContent() {
        binding.content.visibility = View.GONE
    }

    override fun hideMessageBox() {
        runOnUiThread { clearMessageBox(this) }
    }

    /**
     * These helpers take the activity explicitly and are called only from the runOnUiThread blocks
     * above.
     */
    companion object {
        private fun clearMessageBox(activity: MinimalkasActivity) {
            getBinding(activity).messageBox.dismiss()
        }

        private fun showEmptyMessage(activity: MinimalkasActivity) {
            getBinding(activity).messageBox.showState(MMessageBox.MessageState.EMPTY)
        }

        /**
         * A null list is passed to the adapter as is, and the whole list is rebound.
         */
        private fun updateList(activity: MinimalkasActivity, list: List<ParkingZone>?) {
            activity.listAdapter?.setItems(list)
            activity.listAdapter?.notifyDataSetChanged()
        }

        private fun getBinding(activity: MinimalkasActivity): MinimalkasBinding
            = activity.binding
    }

}
