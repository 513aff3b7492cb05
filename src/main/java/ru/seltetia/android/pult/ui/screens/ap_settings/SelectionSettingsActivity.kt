/*
 * Hosts the selection settings screen as a toolbar plus a ViewPager2 whose pages are fragments
 * built by the inner TabPagerAdapter, with tabs shown only when there is more than one page. A
 * page-change callback and the toolbar action item both reach page fragments through the
 * ActionCallbacks interface, locating them by their index in supportFragmentManager.fragments and
 * treating that index as the pager position. isCurrentFragment lets a fragment ask, by the same
 * index match, whether it is the page on screen.
 */
package ru.seltetia.android.pult.ui.screens.ap_settings

import android.graphics.Rect
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.screens.ap_settings.gruz.APSettGruzFragment
import ru.seltetia.android.pult.ui.screens.ap_settings.gruz.APSettGruzTomorrowFragment
import ru.seltetia.android.pult.ui.screens.ap_settings.taxi.APSettTaxiReservationFragment
import ru.seltetia.android.pult.ui.screens.ap_settings.v2.APSettTaxiFragmentV2
import unnamed.ActionCallbacks
import moxy.MvpAppCompatActivity
import unnamed.ActivitySelectionSettingsBinding
import unnamed.Analytics
import unnamed.AccountManager
import unnamed.AppVariant
import unnamed.BaseActivity
import unnamed.logDebug

class SelectionSettingsActivity : BaseActivity() {

    /**
     * One page for the LUULUU variant and two otherwise; both the adapter's item count and the tab
     * setup below read it.
     */
    private val pageCount = if (AppVariant.variant == AppVariant.Variant.LUULUU) 1 else 2

    private lateinit var binding: ActivitySelectionSettingsBinding
    private lateinit var pagerCallback: ViewPager2.OnPageChangeCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lets the layout draw under the status bar, and the insets callback below then pads the
        // content back down.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        binding = ActivitySelectionSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        Analytics.instance.trackActivityScreen(this, "SelectionSettingsActivity")

        // Only the top inset is applied, so content starts below the status bar; a null inset
        // gives zero padding.
        binding.insetsLayout.insets_callback = { insets: Rect? ->
            binding.insetsLayout.setPadding(0, insets?.top ?: 0, 0, 0)
        }

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(
            if (AppVariant.variant == AppVariant.Variant.UL_BIRZHA) R.string.settings_default else R.string.selection_settings
        )
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Kept in a field so that onDestroy can unregister the same instance that is registered
        // below.
        pagerCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                logDebug("sadSDf3245", "onPageSelected $position")
                val fragments = supportFragmentManager.fragments
                // Assumes the fragment manager lists page fragments in page order, so that a list
                // index stands for a pager position; fragments that do not implement
                // ActionCallbacks are skipped by the safe cast. The selected index gets onStop2
                // and every other index gets onStart2.
                fragments.forEachIndexed { index, fragment ->
                    val callback = fragment as? ActionCallbacks
                    if (index == position) {
                        callback?.onStop2()
                    } else {
                        callback?.onStart2()
                    }
                }
            }
        }

        val pagerAdapter = TabPagerAdapter(this)
        binding.viewPager.adapter = pagerAdapter
        binding.viewPager.registerOnPageChangeCallback(pagerCallback)
        // With a single page the mediator is never attached and the tab strip is hidden, so
        // getTabTitle is only called for two-page setups.
        if (pageCount > 1) {
            TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
                tab.text = pagerAdapter.getTabTitle(position)
            }.attach()
            binding.tabLayout.isVisible = true
        } else {
            binding.tabLayout.isGone = true
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.form_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.viewPager.unregisterOnPageChangeCallback(pagerCallback)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action item goes to the fragment at the current pager index; getOrNull yields null
        // when there are fewer fragments than that index, and then nothing runs.
        if (item.itemId == R.id.action_menu_action) {
            val fragments = supportFragmentManager.fragments
            val currFrag = fragments.getOrNull(binding.viewPager.currentItem)
            val callback = currFrag as? ActionCallbacks
            callback?.onAction()
        } else {
            // Any other item, including the home-up arrow, closes the screen.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    fun isCurrentFragment(fragment: Fragment): Boolean {
        // indexOf returns -1 for a fragment not held by the manager, which never equals the
        // current item, so the result is then false.
        val index = supportFragmentManager.fragments.indexOf(fragment)
        return index == binding.viewPager.currentItem
    }

    /**
     * Taxi or tow-truck accounts get the taxi fragments and all other accounts get the gruz
     * fragments. Position 0 maps to the first fragment of the pair, and any other position maps to
     * the second.
     */
    inner class TabPagerAdapter(activity: MvpAppCompatActivity) : FragmentStateAdapter(activity) {

        /**
         * Read once when the adapter is built, so a later change of account type does not swap the
         * pages.
         */
        private val taxiMode = AccountManager.isTaxi() || AccountManager.isTowTruck()

        override fun createFragment(position: Int): Fragment {
            return if (taxiMode) {
                when (position) {
                    0 -> APSettTaxiFragmentV2()
                    else -> APSettTaxiReservationFragment()
                }
            } else {
                when (position) {
                    0 -> APSettGruzFragment()
                    else -> APSettGruzTomorrowFragment()
                }
            }
        }

        override fun getItemCount(): Int = pageCount

        /**
         * Position 0 always gets the orders title; any other position gets the tomorrow title in
         * taxi mode and the today title otherwise.
         */
        fun getTabTitle(position: Int): String {
            return getString(when (position) {
                0 -> R.string.selection_settings_orders_tab
                else -> if (taxiMode) R.string.for_tomorrow_settings_tab else R.string.selection_settings_today_tab
            })
        }
    }

}
