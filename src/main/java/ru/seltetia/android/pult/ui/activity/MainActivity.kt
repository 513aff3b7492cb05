/*
 * Hosts the main screen: a bottom navigation bar with four tabs, each backed by one fragment in
 * the main container that is tagged with its NavTab name, plus a layer-picker overlay fragment.
 * Menu selection, selectTab and a tab-switch broadcast all set the navigation's selected item id,
 * whose listener calls showPage to show or add that tab's fragment and remove other visible
 * fragments. Back presses unwind in order: close the overlay, let the visible tab consume it,
 * return to the map tab, then require a second press to exit.
 */
package ru.seltetia.android.pult.ui.activity

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.MainPresenter
import ru.seltetia.android.pult.ui.fragment.main.MainMapFragment
import ru.seltetia.android.pult.ui.fragment.main.MainMessagesFragment
import ru.seltetia.android.pult.ui.fragment.main.MainProfileFragment
import ru.seltetia.android.pult.ui.fragment.main.orders.OrdersPagerFragment
import unnamed.ActivityMainBinding
import unnamed.AnalyticsTracker
import unnamed.ColorResolver
import unnamed.DriverAccount
import unnamed.InfoDialog
import unnamed.RealtimeSettingsManager
import unnamed.Logger
import unnamed.MainActivityView
import unnamed.MainSelectLayerFragment
import unnamed.MapLayer
import unnamed.MvpFragmentBase
import unnamed.NewFeaturesHelper
import unnamed.PromoDialog
import unnamed.ReceiverRegistrar
import unnamed.DisplayUtils
import unnamed.ServiceGroup
import unnamed.ThemedActivity
import unnamed.ToastHelper
import unnamed.ViewsHelper

class MainActivity : ThemedActivity(true), MainActivityView {
    /**
     * Window in milliseconds for the second back press on the map tab: presses at t=0 and t=1500
     * exit, but presses at t=0 and t=2500 only show the toast again.
     */
    private val backPressIntervalMs = 2000
    private val tag = "MainActivity"

    private lateinit var binding: ActivityMainBinding

    /**
     * Time of the last back press that showed the exit toast; starting at -1 makes the first press
     * on the map tab always show the toast.
     */
    private var lastBackPressTime = -1L

    @InjectPresenter
    lateinit var presenter: MainPresenter

    /**
     * Maps each tab to its bottom navigation menu item id; the constant name doubles as the
     * fragment tag that showPage and onBackPressed use to find that tab's fragment.
     */
    enum class NavTab(val navigationItemId: Int) {
        MAP(R.id.page_map),
        ORDERS(R.id.page_orders),
        MESSAGES(R.id.page_messages),
        PROFILE(R.id.page_profile);
    }

    override fun onBackPressed() {
        // A visible layer overlay takes priority, and back only removes it.
        val selectLayer = supportFragmentManager.fragments.firstOrNull { it is MainSelectLayerFragment }
        if (selectLayer?.isVisible == true) {
            removeOverlayFragment()
            return
        }

        // If no tab matches the selected item, back falls through to the default behaviour.
        val navigationTab = NavTab.values().firstOrNull { it.navigationItemId == binding.bottomNavigation.selectedItemId }
        if (navigationTab != null) {
            val selectedPageFragment = supportFragmentManager.fragments.firstOrNull { it.tag == navigationTab.name }
            // A visible tab fragment may consume the press through shouldHandleBack.
            if (selectedPageFragment is MvpFragmentBase && selectedPageFragment.isVisible && selectedPageFragment.shouldHandleBack()) {
                return
            }

            // Non-map tabs go back to the map instead of leaving; setting selectedItemId fires the
            // navigation listener, which calls showPage.
            if (navigationTab != NavTab.MAP) {
                binding.bottomNavigation.selectedItemId = NavTab.MAP.navigationItemId
                return
            } else if (System.currentTimeMillis() - lastBackPressTime > backPressIntervalMs) {
                // Exit only on a second back press within the interval
                lastBackPressTime = System.currentTimeMillis()
                ToastHelper.showMessageRes(this, R.string.toast_exit_on_back)
                return
            }
        }

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the screen on while this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Without a registered account the activity finishes, starts EnterActivity in a fresh task
        // and returns before binding is initialised.
        if (!DriverAccount.Defaults.isRegistered()) {
            finish()
            startActivity(Intent(this, EnterActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            return
        }

        // Lets content draw under the status bar; the overlay container then gets 50 dp of top
        // padding.
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        AnalyticsTracker.trackActivityScreen(this, "MainActivity")

        val topContainer = findViewById<View>(R.id.overlay_container)
        if (topContainer != null) {
            ViewsHelper.setTopPadding(topContainer, DisplayUtils.intDpToPixels(this, 50))
        }

        setupBottomNavigation()

        // Only a fresh start adds the map page; after recreation the fragment manager restores the
        // existing fragments.
        if (savedInstanceState == null) {
            showPage(NavTab.MAP)
        }
        RealtimeSettingsManager.sync(this)

        setupExtras()

        // Paired with the unregister call in onDestroy; lets other components switch the selected
        // tab.
        tabSwitchReceiver.register(this, IntentFilter("ru.seltetia.android.pult.action.MAIN_ACTIVITY_OPEN_TAB"))
    }

    override fun onDestroy() {
        // Commits with state loss allowed, because the instance state may already be saved by the
        // time the activity is destroyed.
        for (fragment in supportFragmentManager.fragments) {
            supportFragmentManager.beginTransaction().detach(fragment).commitAllowingStateLoss()
        }
        super.onDestroy()
        tabSwitchReceiver.unregister(this)
    }

    protected fun setupExtras() {
    }

    override fun showProgress() = InfoDialog(this).showDialog()

    override fun showNoInternet() = NewFeaturesHelper.showFeaturesDialogOnce(this)

    override fun showDialog() = PromoDialog(this).show()

    /**
     * Reacts only to the tab-switch action, and only when the extra exactly matches a NavTab name
     * such as "ORDERS"; a missing, empty or unknown name is ignored.
     */
    private val tabSwitchReceiver = object : ReceiverRegistrar() {
        override fun onReceive2(context: Context, intent: Intent) {
            if (intent.action == "ru.seltetia.android.pult.action.MAIN_ACTIVITY_OPEN_TAB") {
                val tabName = intent.getStringExtra("extra_main_tab_name")
                if (!tabName.isNullOrEmpty()) {
                    val tab = NavTab.values().firstOrNull { it.name == tabName }
                    if (tab != null) {
                        binding.bottomNavigation.selectedItemId = tab.navigationItemId
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs the presenter's promo dialog check on every resume, not just on creation.
        presenter.checkPromoDialogs()
    }

    /**
     * Shows the existing layer overlay if there is one, or adds a new one to the overlay
     * container, then passes it the current layer.
     */
    fun showLayerOverlay(current_layer: MapLayer) {
        var selectLayerFragment = supportFragmentManager.fragments.firstOrNull { it is MainSelectLayerFragment } as? MainSelectLayerFragment
        if (selectLayerFragment != null) {
            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.open_enter, R.anim.open_leave)
                .show(selectLayerFragment)
                .commit()
        } else {
            selectLayerFragment = MainSelectLayerFragment()
            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.open_enter, R.anim.open_leave)
                .add(R.id.overlay_container, selectLayerFragment)
                .commit()
        }
        selectLayerFragment.setLayer(current_layer)
    }

    /**
     * Does nothing when no map fragment is currently in the fragment manager.
     */
    fun setMapLayer(layer: MapLayer) {
        val mainMapFragment = supportFragmentManager.fragments
            .firstOrNull { it is MainMapFragment } as? MainMapFragment

        mainMapFragment?.selectLayer(layer)
    }

    /**
     * Removes the overlay rather than hiding it, so showLayerOverlay creates a new fragment next
     * time.
     */
    fun removeOverlayFragment() {
        val fragment = supportFragmentManager.fragments.firstOrNull { it is MainSelectLayerFragment }
        if (fragment != null) {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.open_enter, R.anim.open_leave)
                .remove(fragment)
                .commit()
        }
    }

    /**
     * The when is exhaustive, so adding a NavTab constant requires a branch here.
     */
    private fun createFragment(fragment: NavTab): Fragment = when (fragment) {
        NavTab.ORDERS -> OrdersPagerFragment()
        NavTab.MESSAGES -> MainMessagesFragment()
        NavTab.MAP -> MainMapFragment()
        NavTab.PROFILE -> MainProfileFragment()
    }

    /**
     * Sets the badge on the given tab's menu item: non-empty text shows the badge with that text,
     * and empty text hides it.
     */
    override fun showFragment(fragment: NavTab, text: String) {
        val itemId = when (fragment) {
            NavTab.MAP -> R.id.page_map
            NavTab.ORDERS -> R.id.page_orders
            NavTab.MESSAGES -> R.id.page_messages
            NavTab.PROFILE -> R.id.page_profile
        }
        val badge = binding.bottomNavigation.getOrCreateBadge(itemId)
        if (text.isNotEmpty()) {
            badge.isVisible = true
            badge.text = text
        } else {
            badge.isVisible = false
        }
    }

    fun selectTab(what: NavTab) {
        binding.bottomNavigation.selectedItemId = what.navigationItemId
    }

    private fun setupBottomNavigation() {
        // Accounts of type GRUZ or TOW_TRUCK get a different orders icon.
        if (DriverAccount.Defaults.isTypeOneOf(ServiceGroup.GRUZ, ServiceGroup.TOW_TRUCK)) {
            binding.bottomNavigation.menu.findItem(NavTab.ORDERS.navigationItemId)
                .setIcon(ColorResolver.getDrawable(this, R.drawable.ic_businessman_green_500_24dp))
        }

        binding.bottomNavigation.setOnItemSelectedListener { onNavItemSelected(it) }
    }

    /**
     * Returning true lets the navigation bar mark the item as selected; an unknown id returns
     * false and leaves the selection unchanged.
     */
    private fun onNavItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.page_map -> {
                showPage(NavTab.MAP)
                return true
            }
            R.id.page_messages -> {
                showPage(NavTab.MESSAGES)
                return true
            }
            R.id.page_orders -> {
                showPage(NavTab.ORDERS)
                return true
            }
            R.id.page_profile -> {
                showPage(NavTab.PROFILE)
                return true
            }
        }
        return false
    }

    private fun showPage(fragment: NavTab) {
        Logger.logDebug(tag, "show page $fragment")
        // Tab fragments are looked up by the NavTab name tag, so this path adds at most one
        // instance per tab.
        val existsFragment = supportFragmentManager.findFragmentByTag(fragment.name)
        if (existsFragment != null) {
            supportFragmentManager.beginTransaction().show(existsFragment).commit()
        } else {
            supportFragmentManager.beginTransaction()
                .add(R.id.container_main, createFragment(fragment), fragment.name)
                .commit()
        }

        // Every other visible fragment, including a visible layer overlay, is removed rather than
        // hidden, so returning to a tab builds it again through createFragment.
        val toRemove = supportFragmentManager.fragments
            .filterNot { it.tag == fragment.name }
            .filter { it.isVisible }

        toRemove.forEach {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
    }
}
