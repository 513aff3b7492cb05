/*
 * Shows the order options list for the user to tick and returns the chosen ids to the calling
 * activity. onCreate sets up the adapter and reads the preselected ids and the mode from the
 * intent. It then fills the list from the cached city tariffs, or, when that cache is null or
 * empty, requests settings and fills it in the callback. Clicks toggle items through the adapter,
 * restricted when both edit mode and the feature flag are on. The done item puts the adapter's
 * selected ids into the result; any other item just finishes.
 */
package ru.seltetia.android.pult.ui.activity.create_order

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import ru.seltetia.android.pult.R
import unnamed.ActivityOrderBinding
import unnamed.PultSettings
import unnamed.Analytics
import unnamed.BaseActivity
import unnamed.FeatureFlags
import unnamed.RequirementAdapter

class OrderSelectRequirementsActivity : BaseActivity() {

    /**
     * Read once when the activity is constructed. It is passed to the adapter on every load and,
     * together with editMode, limits which items may be toggled.
     */
    private val editOnlyCanDelete = FeatureFlags.isEnabled(FeatureFlags.Feature.EDIT_ORDER_ONLY_CAN_DELETE_OPTIONS_NOT_ADD)

    private lateinit var binding: ActivityOrderBinding

    private var adapter: RequirementAdapter? = null

    private var editMode = false
    /**
     * Ids preselected by the caller. When the extra is absent this stays null, and under the edit
     * restriction no item can then be toggled.
     */
    private var selectedIds: IntArray? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        binding = ActivityOrderBinding.inflate(layoutInflater)
        setContentView(binding.root)

        Analytics.instance.trackActivityScreen(this, "OrderSelectRequirementsActivity")

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.order_autooptions_select)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        adapter = RequirementAdapter(this) {
            onItemClicked(it)
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        (binding.recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        selectedIds = intent.getIntArrayExtra(EXTRA_SELECTED_OPTIONS_IDS)
        // Edit mode is on only when the string equals MODE_EDIT_ORDER exactly; a missing extra
        // leaves it off.
        editMode = intent.getStringExtra("EXTRA_MODE") == "MODE_EDIT_ORDER"

        // Must run after selectedIds is read, because both load paths hand selectedIds to the
        // adapter.
        loadRequirements()
    }

    private fun loadRequirements() {
        val cachedOptions = PultSettings.getCityTariffs()
        // If the request callback still finds no options, nothing is pushed to the adapter and the
        // list stays empty.
        if (!cachedOptions.isNullOrEmpty()) {
            adapter?.updateItems(cachedOptions.filter { it.enabled && !it.hidden }, selectedIds, editOnlyCanDelete)
            adapter?.notifyDataSetChanged()
        } else {
            PultSettings.requestSettings {
                val options = PultSettings.getCityTariffs()
                if (options != null && options.isNotEmpty()) {
                    // Disabled and hidden options are dropped on this path, as on the cached one.
                    adapter?.updateItems(options.filter { it.enabled && !it.hidden }, selectedIds, editOnlyCanDelete)
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    private fun onItemClicked(view: View) {
        // A negative position means the view is not bound to an adapter item, so such clicks are
        // ignored.
        val adapterPosition = binding.recyclerView.getChildAdapterPosition(view)
        if (adapterPosition >= 0) {
            if (editMode && editOnlyCanDelete) {
                // While editing an order, only options that were already selected may be toggled
                val optionId = adapter?.getIdAt(adapterPosition)
                // Example: with selectedIds of 3 and 7, tapping the option with id 5 does nothing,
                // while tapping id 3 toggles it.
                if (optionId != null && selectedIds?.contains(optionId) == true) {
                    adapter?.toggleItem(adapterPosition)
                }
            } else {
                adapter?.toggleItem(adapterPosition)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_action, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_done) {
            val intent = Intent()
            // The empty-array fallback still puts the extra into the result when the adapter is
            // null.
            intent.putExtra(EXTRA_SELECTED_OPTIONS_IDS, adapter?.getSelectedIds() ?: intArrayOf())
            setResult(RESULT_OK, intent)
            finish()
        } else {
            // This also covers the home-up arrow; finishing without setResult leaves the caller
            // with a cancelled result.
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * The same key carries the incoming preselection and the returned selection.
         */
        const val EXTRA_SELECTED_OPTIONS_IDS = "EXTRA_SELECTED_OPTIONS_IDS"
    }
}
