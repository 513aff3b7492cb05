/*
 * Hosts the tabbed order pages in a ViewPager whose adapter lists ACTIVE and COMPLETED, and adds
 * CANCELED when the setting is enabled. Page fragments come from an LruCache subclass that builds
 * the fragment for a position on its first lookup. The pager adapter writes every instantiated
 * fragment back into that cache under its position. A page-change listener walks a snapshot of the
 * cache to pause deselected order pages and reload the selected one, and activity results received
 * here are handed to every child fragment.
 */
package ru.seltetia.android.pult.ui.fragment.main.orders

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import ru.seltetia.android.pult.R
import unnamed.Analytics
import unnamed.BaseFragment
import android.util.LruCache
import unnamed.OrdersPagerBinding
import unnamed.PultSettings
import unnamed.DisplayUtils

class OrdersPagerFragment : BaseFragment() {

    private var binding: OrdersPagerBinding? = null

    private var pagerAdapter: OrdersPagerAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = OrdersPagerBinding.inflate(inflater, container, false)

        applyTopInset()

        // Uses childFragmentManager so that the page fragments belong to this fragment and not to
        // the activity.
        this.pagerAdapter = OrdersPagerAdapter(childFragmentManager)
        binding?.pager?.adapter = this.pagerAdapter

        // Tab titles are taken from the adapter's getPageTitle.
        binding?.tabs?.setupWithViewPager(binding?.pager)

        binding?.pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Each page's fragment, as the adapter recorded it by position, is compared with the
                // selected page position. The match is told to reload and the rest are told to pause.
                val snapshot = pagerAdapter?.stateAdapter?.snapshot()
                snapshot?.forEach { (index, fragment) ->
                    if (fragment is MainOtherOrdersChildFragment) {
                        if (index == position) {
                            fragment.onPageSelected()
                        } else {
                            fragment.onPageDeselected()
                        }
                    }
                }

                // The lookup is null when the selected position has not been cached yet, and then
                // no further call is made.
                val nextItem = snapshot?.get(position)

                if (nextItem is MainOtherOrdersChildFragment) {
                    nextItem.onPageSelected()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onRetry() {
        super.onRetry()

        Analytics.trackFragmentScreen(this, "MainOrdersFragment")
    }

    private fun applyTopInset() {
        // Worked example: with basic_spacing at 16px and a 24px status bar, the top padding
        // becomes 40px.
        val paddingTop = resources.getDimension(R.dimen.basic_spacing).toInt()

        val statusBarHeight = DisplayUtils.getStatusBarHeight(requireContext())

        val updatePadding = paddingTop + statusBarHeight

        val topInsetView = binding?.topInsetView
        topInsetView?.setPadding(0, updatePadding, 0, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Each child receives every result and filters by its own request code.
        childFragmentManager.fragments.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    enum class OrderCategory {
        ACTIVE, COMPLETED, CANCELED
    }

    /**
     * With this behaviour, only the visible page reaches the resumed state; the other pages stop
     * at started.
     */
    inner class OrdersPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        val categories: ArrayList<OrderCategory>
        val stateAdapter: OrdersStateAdapter

        init {
            val categories = ArrayList<OrderCategory>()
            categories.add(OrderCategory.ACTIVE)
            categories.add(OrderCategory.COMPLETED)
            // The category list is fixed when the adapter is constructed. A later change to this
            // setting only takes effect once a new adapter is created.
            if (PultSettings.showCanceledOrders.isEnabled()) {
                categories.add(OrderCategory.CANCELED)
            }
            this.categories = categories

            // The cache size equals the page count and the keys are the positions 0 to count-1, so
            // no page fragment is evicted.
            stateAdapter = OrdersStateAdapter(this.categories.size)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            val order = categoryAt(position)

            val title = when (order) {
                OrderCategory.ACTIVE -> getString(R.string.order_category_active)
                OrderCategory.COMPLETED -> getString(R.string.order_category_completed)
                OrderCategory.CANCELED -> getString(R.string.order_category_canceled)
                else -> getString(R.string.orders)
            }

            return title
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The superclass may return a fragment that the FragmentManager already holds, for
            // example after re-creation, without calling getItem. Recording it keeps the cache
            // pointing at the fragment actually displayed.
            val fragment = super.instantiateItem(container, position) as Fragment

            stateAdapter.put(position, fragment)

            return fragment
        }

        override fun getCount(): Int = categories.size

        override fun getItem(position: Int): Fragment {
            // LruCache.get calls create on a miss, so the result is not null here. The first
            // request for a position builds the fragment.
            return stateAdapter.get(position)!! as Fragment
        }

        /**
         * Returns null for an index outside the category list.
         */
        fun categoryAt(index: Int): OrderCategory? {
            return categories.getOrNull(index)
        }
    }

    inner class OrdersStateAdapter(maxSize: Int) : LruCache<Any, Any>(maxSize) {

        fun createFragment(position: Int): Fragment {
            val category = pagerAdapter?.categoryAt(position)

            // Position 0 is ACTIVE and gets MainActiveOrdersChildFragment. Positions 1 and 2 get
            // MainOtherOrdersChildFragment for COMPLETED or CANCELED, and a null category falls
            // back to COMPLETED.
            return if (category == OrderCategory.ACTIVE) {
                MainActiveOrdersChildFragment()
            } else {
                MainOtherOrdersChildFragment.newInstance(category ?: OrderCategory.COMPLETED)
            }
        }

        /**
         * The shown code uses Int page positions as keys, which this cast expects.
         */
        override fun create(key: Any): Any {
            return createFragment(key as Int)
        }
    }
}
