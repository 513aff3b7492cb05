/*
 * Hosts a tabbed admin screen whose pages depend on the current user's role. getAccessLevel maps
 * the role to 2 for admin, 1 for tester and 0 otherwise, and that number is both the page count
 * and the switch for showing tabs. TabsPagerAdapter builds pages through an LruCache whose create
 * hook calls createFragment. getPageTitle and createFragment follow the same role order, so admins
 * get Connection and Data while testers get only Data.
 */
package ru.seltetia.android.pult.ui.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import unnamed.AdminBinding
import unnamed.AdminConnectionFragment
import unnamed.AdminDataFragment
import unnamed.Analytics
import unnamed.BaseActivity
import android.util.LruCache
import unnamed.RealtimeSettingsManager

class AdminActivity : BaseActivity() {

    private lateinit var binding: AdminBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //draw behind the system bars
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        binding = AdminBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Analytics.trackActivityScreen(this, "AdminActivity")

        // Applies only the top inset as padding so content sits below the top system bar while the
        // window draws behind it; null insets give zero padding.
        binding.container.insets_callback = {
            binding.container.setPadding(0, it?.top ?: 0, 0, 0)
        }

        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        binding.viewPager.adapter = TabsPagerAdapter(supportFragmentManager)
        // With one page or none, the tab strip is hidden; only admins, who have two pages, get
        // tabs.
        if (getAccessLevel() <= 1) {
            binding.tabLayout.visibility = View.GONE
        } else {
            binding.tabLayout.visibility = View.VISIBLE
            binding.tabLayout.setupWithViewPager(binding.viewPager)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return super.onOptionsItemSelected(item)
    }

    private inner class TabsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(
        fm
    ) {

        /**
         * Read once when the adapter is built, so a role change while the screen is open does not
         * change the page count.
         */
        private val pageCount: Int = getAccessLevel()

        inner class FragmentCache constructor(
            maxSize: Int
        ) : LruCache<Int, Fragment>(maxSize) {
            // LruCache calls this on a miss, so get returns a new fragment from createFragment for
            // any position not yet cached, and createFragment checks the role again for each new
            // page.
            override fun create(key: Int): Fragment {
                return createFragment(key)
            }
        }

        private val fragmentCache: FragmentCache = FragmentCache(pageCount)

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The fragment may be one the FragmentManager already holds rather than a fresh
            // getItem result; caching it keeps getItem returning the instance actually shown.
            val fragment = super.instantiateItem(container, position) as Fragment
            fragmentCache.put(position, fragment)
            return fragment
        }

        override fun getCount(): Int = pageCount

        override fun getPageTitle(position: Int): CharSequence = this@AdminActivity.getPageTitle(position)

        /**
         * The !! only satisfies the nullable return type of LruCache.get, since a miss is filled
         * by create.
         */
        override fun getItem(position: Int): Fragment = fragmentCache.get(position)!!
    }

    private fun getAccessLevel(): Int {
        // Admin is checked first, so a user with both roles gets level 2.
        return if (RealtimeSettingsManager.TesterRegistry.hasRole(RealtimeSettingsManager.TesterRegistry.UserRole.ADMIN)) 2
        else if (RealtimeSettingsManager.TesterRegistry.hasRole(RealtimeSettingsManager.TesterRegistry.UserRole.TESTER)) 1
        else 0
    }

    private fun getPageTitle(position: Int): String {
        // Uses the same role order as getAccessLevel; positions past the page count get an empty
        // title.
        if (RealtimeSettingsManager.TesterRegistry.hasRole(RealtimeSettingsManager.TesterRegistry.UserRole.ADMIN)) {
            return when (position) {
                0 -> "Connection"
                1 -> "Data"
                else -> ""
            }
        } else if (RealtimeSettingsManager.TesterRegistry.hasRole(RealtimeSettingsManager.TesterRegistry.UserRole.TESTER)) {
            return when (position) {
                0 -> "Data"
                else -> ""
            }
        }
        return ""
    }

    /**
     * For admins, position 0 is the connection page and 1 the data page, while for testers
     * position 0 is the data page; any other position or role gets a blank Fragment.
     */
    private fun createFragment(pageNum: Int): Fragment {
        return if (RealtimeSettingsManager.TesterRegistry.hasRole(RealtimeSettingsManager.TesterRegistry.UserRole.ADMIN)) {
            when (pageNum) {
                0 -> AdminConnectionFragment()
                1 -> AdminDataFragment()
                else -> Fragment()
            }
        } else if (RealtimeSettingsManager.TesterRegistry.hasRole(RealtimeSettingsManager.TesterRegistry.UserRole.TESTER)) {
            when (pageNum) {
                0 -> AdminDataFragment()
                else -> Fragment()
            }
        } else Fragment()
    }

}
