/*
 * Lets the user pick one vehicle type from the ids given by CardTypes and returns that id to the
 * caller. onCreate marks the incoming or default id as selected, then fills the adapter from
 * CardTypes.getTypeIds, keeping the same ids in typeIds so that a clicked position can be mapped
 * back to an id. The done item returns the adapter's selected id, falling back to the default; any
 * other item finishes without setting a result.
 */
package ru.seltetia.android.pult.ui.activity.create_order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import ru.seltetia.android.pult.R
import unnamed.ActivityOrderBinding
import unnamed.Analytics
import unnamed.BaseActivity
import unnamed.CardTypes
import unnamed.DriverAccount
import unnamed.TypeSelectAdapter

class OrderSelectTypeAutoActivity : BaseActivity() {

    private lateinit var binding: ActivityOrderBinding

    /**
     * Mirrors the adapter's item order; onItemClicked relies on this to turn a list position into
     * a type id.
     */
    private val typeIds = ArrayList<Int>()

    private var adapter: TypeSelectAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        binding = ActivityOrderBinding.inflate(layoutInflater)
        setContentView(binding.root)

        Analytics.instance.trackActivityScreen(this, "OrderSelectTypeAutoActivity")

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.order_types_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        adapter = TypeSelectAdapter(this) { onItemClicked(it) }
        // Without the extra, the default type id from DriverAccount.Defaults starts selected.
        adapter?.selectType(intent.getIntExtra("EXTRA_TYPE_AUTO_ID", DriverAccount.Defaults.getDefaultTypeAutoId()))
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        (binding.recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        // Filled only once, in onCreate, so the list does not change while the screen is open.
        typeIds.addAll(CardTypes.getTypeIds())
        adapter?.setItems(typeIds)
        adapter?.notifyDataSetChanged()
    }

    private fun onItemClicked(view: View) {
        val adapterPosition = binding.recyclerView.getChildAdapterPosition(view)
        if (adapterPosition >= 0) {
            // getOrNull returns null for a position beyond typeIds, so such a click selects
            // nothing.
            typeIds.getOrNull(adapterPosition)?.let {
                adapter?.selectType(it)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_action, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_done -> {
                val intent = Intent()
                // If the adapter is null or its selectedId is null, the default type id is
                // returned instead.
                intent.putExtra("EXTRA_TYPE_AUTO_ID", adapter?.selectedId ?: DriverAccount.Defaults.getDefaultTypeAutoId())
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            else -> {
                // Home-up and any other item finish with no result set, so the caller receives a
                // cancelled result.
                finish()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    companion object

}
