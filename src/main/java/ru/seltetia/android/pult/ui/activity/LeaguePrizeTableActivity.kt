/*
 * Shows prizes per league group as a pager with one tab per group, opening on the driver's group.
 * Its inputs come from intent extras written by LeagueActivity.showGifts under the companion
 * object's keys; unusable data closes the screen before the toolbar or pager is set up. Each page
 * is a PrizeTableFragment built from that group's prize list, whether the group is the driver's,
 * and the driver's position, and pages are cached by index the same way as in LeagueActivity.
 */
package ru.seltetia.android.pult.ui.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import ru.seltetia.android.pult.R
import unnamed.AnalyticsTracker
import android.util.LruCache
import unnamed.PagerLayoutBinding
import unnamed.PermissionActivity
import unnamed.PrizeTableFragment

class LeaguePrizeTableActivity : PermissionActivity(true) {

    private lateinit var binding: PagerLayoutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        binding = PagerLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AnalyticsTracker.instance.trackActivityScreen(this, "LeaguePrizeTableActivity")
        // Defaults mark a missing extra: -1 for group and position and 0 groups, which the check
        // below rejects.
        val driverGroup: Int = intent.getIntExtra(EXTRA_DRIVER_GROUP_INT, -1)
        val driverPosition: Int = intent.getIntExtra(EXTRA_DRIVER_POSITION_INT, -1)
        val totalGroupsCount: Int = intent.getIntExtra(EXTRA_TOTAL_GROUPS_COUNT_INT, 0)
        // The safe cast turns a value of another type into null, which also closes the screen.
        val gifts : HashMap<Int, List<Int>>? = intent.getSerializableExtra(EXTRA_GIFTS_MAP) as? HashMap<Int, List<Int>>

        if (totalGroupsCount <= 0 || gifts == null || gifts.isEmpty()) {
            finish()
            return
        }

        setSupportActionBar(binding.toolbar)

        supportActionBar?.setTitle(R.string.gifts)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.viewPager.adapter = GiftsPagerAdapter(totalGroupsCount, driverGroup, driverPosition, gifts, supportFragmentManager)
        binding.tabLayout.setupWithViewPager(binding.viewPager)
        // Only a valid index is selected: with 3 groups, driverGroup 2 opens the third tab, while
        // the default -1 leaves the first tab.
        if (driverGroup in 0 until totalGroupsCount) {
            binding.viewPager.currentItem = driverGroup
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return super.onOptionsItemSelected(item)
    }

    inner class GiftsPagerAdapter(private val groupCount: Int, val driverGroup: Int, val driverPosition: Int, val gifts: HashMap<Int, List<Int>>, fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Sized to the group count, so every page fits and none is evicted and rebuilt.
         */
        private val fragmentCache = GroupFragmentCache(groupCount)

        private inner class GroupFragmentCache(maxSize: Int) : LruCache<Int, Fragment>(maxSize) {
            override fun create(key: Int): PrizeTableFragment {
                // gifts[key] is null for a group the map lacks; key == driverGroup marks only the
                // driver's page, e.g. page 1 when driverGroup is 1.
                return PrizeTableFragment.newInstance(key == driverGroup, driverPosition, gifts[key])
            }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as Fragment
            fragmentCache.put(position, fragment)
            return fragment
        }

        /**
         * Groups are numbered from one: with driverGroup 1, tab 1 reads as group 2 followed by the
         * current_driver text in parentheses.
         */
        override fun getPageTitle(position: Int): String {
            return (getString(R.string.driver_group, position + 1)
                    + if (position == driverGroup) " (" + getString(R.string.current_driver) + ")" else "")
        }

        override fun getCount(): Int {
            return groupCount
        }

        override fun getItem(position: Int): Fragment {
            // LruCache.get calls create on a miss, so the !! always receives a fragment.
            return fragmentCache[position]!!
        }
    }

    companion object {
        const val EXTRA_DRIVER_GROUP_INT = "EXTRA_DRIVER_GROUP_INT"
        const val EXTRA_DRIVER_POSITION_INT = "EXTRA_DRIVER_POSITION_INT"
        const val EXTRA_TOTAL_GROUPS_COUNT_INT = "EXTRA_TOTAL_GROUPS_COUNT_INT"
        const val EXTRA_GIFTS_MAP = "EXTRA_GIFTS_MAP"
    }
}
