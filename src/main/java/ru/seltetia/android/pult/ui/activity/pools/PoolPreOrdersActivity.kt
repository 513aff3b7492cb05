/*
 * Shows the order pool screen as a ViewPager with one or two pages: pre-orders on page 0 and, when
 * the checklist setting is on, checklist orders on page 1 with tabs. Outside the booking range,
 * only a warning message box is shown and the pager gets no adapter. Refresh requests made through
 * requestPendingRefresh and markChecklistRefresh are stored and only carried out when the matching
 * page is selected. The menu shows the refresh action on page 0 and the orders action on page 1. A
 * filter from the launching intent reaches the pre-orders fragment through the adapter's fragment
 * factory.
 */
package ru.seltetia.android.pult.ui.activity.pools

import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.fragment.pools.PoolChecklistOrdersFragment
import ru.seltetia.android.pult.ui.fragment.pools.PoolPreOrdersFragment
import ru.seltetia.android.pult.ui.view.MMessageBox
import unnamed.Analytics
import unnamed.BaseActivity
import unnamed.ConfirmDialog
import unnamed.ContextColors
import android.util.LruCache
import unnamed.PreOrdersFilter
import unnamed.PultSettings
import unnamed.ToolbarTabsBinding

class PoolPreOrdersActivity : BaseActivity(true) {

    companion object {

        const val EXTRA_ORDERS_FILTER = "EXTRA_ORDERS_FILTER"
    }

    private lateinit var binding: ToolbarTabsBinding
    /**
     * Read once when the activity is built. It fixes both the page count and whether the tab strip
     * is shown.
     */
    private val tabsEnabled = PultSettings.preOrdersChecklistEnabled.value()
    private var optionsMenu: Menu? = null

    private var checklistRefresh = false
    private var loadingDialog: ConfirmDialog? = null

    /**
     * The flag and the time of the request. A value of false with -1 means no refresh is waiting.
     */
    private var pendingRefresh: Pair<Boolean, Long> = false to -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE

        binding = ToolbarTabsBinding.inflate(layoutInflater)
        setContentView(binding.rootView)

        Analytics.trackActivityScreen(this, "OrdersPoolPreActivity")

        setSupportActionBar(binding.toolbar)

        supportActionBar?.setTitle(R.string.activity_title_orders_pool)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (!PultSettings.BookingRanges.isInBookingRange()) {
            val color = ContextColors.getColor(this, R.color.orange)
            binding.messageBox.putMessage(
                MMessageBox.MessageState.CUSTOM,
                getString(R.string.page_temprorary_unavailable), getString(R.string.booking_inout,
                    PultSettings.BookingRanges.describe()),
                img = R.drawable.ic_warning, imgTint = color
            )
            binding.messageBox.showState(MMessageBox.MessageState.CUSTOM)
        } else {
            var filter: PreOrdersFilter? = null
            // The filter is taken only on first creation. After recreation it stays null, so newly
            // built fragments get no filter arguments.
            if (savedInstanceState == null) {
                filter = intent.getParcelableExtra<Parcelable>(EXTRA_ORDERS_FILTER) as? PreOrdersFilter
            }

            binding.viewPager.adapter = PagerAdapter(
                supportFragmentManager, filter
            )
            binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) { }

                override fun onPageSelected(position: Int) {
                    updateMenuItems(position)

                    if (position == 0 && pendingRefresh.first) {

                        // This lookup assumes that the fragment manager's list index matches the
                        // pager position. If the cast fails, nothing happens.
                        supportFragmentManager.fragments
                            .getOrNull(position)
                            ?.let { it as? PoolPreOrdersFragment }
                            ?.handleTimestamp(pendingRefresh.second)

                        // Reset so the same request is delivered once only.
                        pendingRefresh = false to -1L
                    }

                    if (position == 1 && checklistRefresh) {
                        // Cleared before loading, so a later markChecklistRefresh call queues a
                        // new load.
                        checklistRefresh = false

                        supportFragmentManager.fragments
                            .getOrNull(position)
                            ?.let { it as? PoolChecklistOrdersFragment }
                            ?.loadOrders()
                    }
                }

                override fun onPageScrollStateChanged(state: Int) { }
            })
            if (tabsEnabled) {
                binding.tabLayout.setupWithViewPager(binding.viewPager)
            } else {
                binding.tabLayout.visibility = View.GONE
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.optionsMenu = menu

        menuInflater.inflate(R.menu.activity_orders_pre_pool, menu)
        // The menu can be created after a page is already selected, so visibility is synced to the
        // current page here.
        updateMenuItems(binding.viewPager.currentItem)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingDialog?.dismiss()
    }

    private fun showLoadingDialog() {
        // An existing dialog is reused rather than built again. clear() runs on each call.
        loadingDialog = loadingDialog ?: ConfirmDialog.builder(this)
            .setTitle(R.string.loading_dialog_tile)
            .setMessage(R.string.processing_dots)
            .setNegativeButton(R.string.cancel)
            .build()
        loadingDialog?.clear()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Refresh is forwarded only when the current page holds a PoolPreOrdersFragment.
            R.id.action_refresh -> {
                val currentIndex = binding.viewPager.currentItem
                supportFragmentManager.fragments
                    .getOrNull(currentIndex)
                    ?.let { it as? PoolPreOrdersFragment }
                    ?.reloadOrders()
            }
            R.id.action_orders -> {
                showLoadingDialog()
            }
            else -> finish()
        }

        return super.onOptionsItemSelected(item)
    }

    private fun updateMenuItems(position: Int) {
        optionsMenu?.findItem(R.id.action_refresh)?.apply {
            // Exactly one of the two actions is visible on page 0 or 1. On any other position,
            // both are hidden.
            isVisible = position == 0
        }
        optionsMenu?.findItem(R.id.action_orders)?.apply {
            isVisible = position == 1
        }
    }

    /**
     * Records the current time, which is passed to handleTimestamp the next time page 0 is
     * selected.
     */
    fun requestPendingRefresh() {
        pendingRefresh = true to System.currentTimeMillis()
    }

    fun markChecklistRefresh() {
        checklistRefresh = true
    }


    inner class PagerAdapter constructor(
            fm: FragmentManager,
            val filter: PreOrdersFilter?
    ) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Two pages with the checklist enabled, otherwise only the pre-orders page.
         */
        private val pageCount = if (tabsEnabled) 2 else 1
        /**
         * The cache size equals the page count, so every page's fragment fits without eviction.
         */
        private val fragmentFactory = FragmentFactory(pageCount)

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as Fragment
            // Stores the fragment the pager actually attached, which may be a restored one, so
            // that the cache matches what is on screen.
            fragmentFactory.put(position, fragment)
            return fragment
        }

        override fun getCount(): Int {
            return pageCount
        }

        override fun getPageTitle(position: Int): CharSequence {
            return getString(if (position == 0) R.string.title_pool_pre_orders else R.string.title_checklist_orders)
        }

        override fun getItem(position: Int): Fragment {
            // LruCache.get calls create on a miss, and create never returns null, so the non-null
            // assertion holds for valid positions.
            return fragmentFactory[position]!!
        }

        inner class FragmentFactory(cacheSize: Int) : LruCache<Int, Fragment>(cacheSize) {

            override fun create(key: Int): Fragment {
                return createFragment(key)
            }

            fun createFragment(key: Int): Fragment {
                // Key 0 gives the pre-orders fragment. Any other key, for example 1, gives the
                // checklist fragment.
                val fragment = if (key == 0) {
                    PoolPreOrdersFragment()
                } else {
                    PoolChecklistOrdersFragment()
                }

                // Only the pre-orders fragment receives the filter, under ARG_ORDERS_FILTER. With
                // no filter, it gets no arguments.
                if (fragment is PoolPreOrdersFragment && filter != null) {
                    val args = Bundle()
                    args.putParcelable("ARG_ORDERS_FILTER", filter)
                    fragment.arguments = args
                }

                return fragment
            }
        }

    }
}
