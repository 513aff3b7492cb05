/*
 * Shows the league screen: a header with score, position and group, plus a two-tab pager holding a
 * points page and a statistic page. LeaguePresenter drives it through the LeagueView callbacks,
 * which write straight into the binding, forward data to the matching pager fragment, open another
 * activity, or show one of four ConfirmDialogs. binding and pagerAdapter are set in onCreate, so
 * the callbacks rely on running after it. User input goes back to the presenter: the message box
 * action reloads settings, the action button asks for gift rates, and dialog buttons start
 * purchases.
 */
package ru.seltetia.android.pult.ui.activity

import unnamed.ErrorCodes

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.LeaguePresenter
import ru.seltetia.android.pult.ui.view.MMessageBox
import unnamed.ConfirmDialog
import unnamed.AnalyticsTracker
import unnamed.ApiErrors
import unnamed.DeviceUtils
import unnamed.LeagueFeaturesFragment
import unnamed.LeagueLayoutBinding
import unnamed.LeagueStatisticFragment
import unnamed.LeagueView
import android.util.LruCache
import unnamed.ThemedActivity
import unnamed.ToastHelper

class LeagueActivity : ThemedActivity(true), LeagueView {

    /**
     * Created in onCreate; showItems and showOrderScores reach the pager fragments through it, and
     * do nothing while it is null.
     */
    private var pagerAdapter: TabsAdapter? = null

    /**
     * Each dialog is built by its show method on first use and kept, so later calls reuse one
     * instance; onDestroy dismisses all four.
     */
    private var infoDialog: ConfirmDialog? = null
    private var featureOnDialog: ConfirmDialog? = null
    private var featureOffDialog: ConfirmDialog? = null
    private var messageDialog: ConfirmDialog? = null

    private lateinit var binding: LeagueLayoutBinding

    /**
     * Filled by the Moxy binder in LeagueActivity$$PresentersBinder; being lateinit, it must be
     * bound before any click or dialog button reaches it.
     */
    @InjectPresenter
    lateinit var presenter: LeaguePresenter

    override fun showLoading() {
        binding.progressBar.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        binding.progressBar.visibility = View.GONE
    }

    override fun clearState() {
        binding.messageBox.dismiss()
    }

    override fun showNetworkError() {
        binding.messageBox.showState(MMessageBox.MessageState.CONNECTION_ERROR)
    }

    override fun showCustomMessage(error: String) {
        ToastHelper.showErrorMessage(this, error)
    }

    /**
     * Title and message are fixed at build time, so repeat calls only reuse the existing dialog.
     */
    fun showInfoDialog() {
        if (infoDialog == null) {
            infoDialog = ConfirmDialog.builder(this)
                .setTitle(R.string.points)
                .setMessage(R.string.info_about_points)
                .setNeutralButton(R.string.text_ok)
                .build()
        }
        infoDialog?.clear()
    }

    override fun showError(error: ErrorCodes.ErrorInfo) {
        ToastHelper.logError(error)
    }

    fun showToast(text: String) {
        DeviceUtils.shareText(this, text)
    }

    private fun onActionClicked(view: View) {
        presenter.showGiftRates()
    }

    fun onFeatureOn(id: String) {
        presenter.selectItem(id)
    }

    fun onFeatureOff(id: String) {
        presenter.selectPendingItem(id)
    }

    /**
     * The dialog is built without a message, so the message is set on every call; a reused dialog
     * would otherwise keep the first offer's name. buyPendingItem takes no argument, so the
     * presenter itself decides which item is bought.
     */
    override fun showPendingItemDetails(feature: LeaguePresenter.Offer) {
        if (featureOnDialog == null) {
            featureOnDialog = ConfirmDialog.builder(this)
                .setTitle(R.string.points_up)
                .setPositiveButton(R.string.ok) { presenter.buyPendingItem() }
                .setNegativeButton(R.string.close)
                .build()
        }
        featureOnDialog?.setMessage(getString(R.string.buy_game_item_message, feature.name))
        featureOnDialog?.clear()
    }

    override fun showItemDetails(feature: LeaguePresenter.Offer) {
        if (featureOffDialog == null) {
            featureOffDialog = ConfirmDialog.builder(this)
                .setTitle(R.string.points_up)
                .setMessage(getString(R.string.sale_game_item_message, feature.name))
                .setPositiveButton(R.string.go_to_shop) { presenter.buyItem() }
                .setNegativeButton(R.string.close)
                .build()
        }
        // The builder sets this message only on the first call; setting it again keeps a reused
        // dialog in step with the current offer.
        featureOffDialog?.setMessage(getString(R.string.sale_game_item_message, feature.name))
        featureOffDialog?.clear()
    }

    override fun showShifts() {
        startActivity(Intent(this, PaidShiftsActivity::class.java).putExtra("EXTRA_SHOW_SRATES_SHIFTS_BOOL", true))
    }

    override fun close() {
        finish()
    }

    /**
     * Any item other than the info action, including the toolbar's up arrow, closes the screen;
     * the superclass result is still returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.actionInfo) {
            showInfoDialog()
        } else {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Dismissing here keeps a showing dialog from outliving the activity's window.
     */
    override fun onDestroy() {
        super.onDestroy()
        featureOffDialog?.dismiss()
        featureOnDialog?.dismiss()
        infoDialog?.dismiss()
        messageDialog?.dismiss()
    }

    /**
     * Built with a title only; the message resource is replaced on each call.
     */
    override fun showMessage(res: Int) {
        if (messageDialog == null) {
            messageDialog = ConfirmDialog.builder(this)
                .setTitle(R.string.message)
                .build()
        }
        messageDialog?.setMessage(res)
        messageDialog?.clear()
    }

    /**
     * Sent to the points page; leagueFragment decides which instance receives it.
     */
    override fun showItems(score: Int, maxScoresLimit: Int, list: List<LeaguePresenter.Offer>) {
        val fragment = pagerAdapter?.leagueFragment
        fragment?.setLeagueData(score, maxScoresLimit, list)
    }

    override fun showSettings(cPosition: Int, cGroup: Int, groupsCount: Int, movingCnt: Int, score: Int, exchangeRate: String) {
        binding.scoreText.text = score.toString()
        binding.scoreLabel.text = resources.getQuantityString(R.plurals.game_points_2, score)
        // A negative position means unknown: -1 shows "?", while 4 shows "4".
        binding.positionText.text = getString(
            R.string.current_driving_position,
            if (cPosition < 0) "?" else cPosition.toString()
        )
        // cGroup is zero-based, so 0 displays as group 1. groupsCount is both the plural quantity
        // and its format argument, so 12 picks the form for 12 and inserts 12, and the result is
        // appended in parentheses.
        binding.groupText.text = getString(R.string.driver_group, cGroup + 1) + " (" + getString(
            R.string.players_in_group, resources.getQuantityString(
                R.plurals.game_players_2,
                groupsCount,
                groupsCount
            )
        ) + ")"
    }

    override fun showOrderScores(statistic: LeaguePresenter.OrderScores) {
        val fragment = pagerAdapter?.statisticFragment
        fragment?.showStatistic(statistic)
    }

    /**
     * Extras use the keys LeaguePrizeTableActivity declares; the HashMap travels as a Serializable
     * extra, and that activity closes at once unless the map is non-empty and the group count
     * positive.
     */
    override fun showGifts(driverGroup: Int, driverPosition: Int, totalGroupsCount: Int, gifts: HashMap<Int, List<Int>>) {
        startActivity(Intent(this, LeaguePrizeTableActivity::class.java)
            .putExtra(
                LeaguePrizeTableActivity.EXTRA_DRIVER_GROUP_INT,
                driverGroup
            )
            .putExtra(
                LeaguePrizeTableActivity.EXTRA_DRIVER_POSITION_INT,
                driverPosition
            )
            .putExtra(
                LeaguePrizeTableActivity.EXTRA_TOTAL_GROUPS_COUNT_INT,
                totalGroupsCount
            )
            .putExtra(LeaguePrizeTableActivity.EXTRA_GIFTS_MAP, gifts))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets content draw behind the status bar, with the layout kept stable as system bars show
        // or hide.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        binding = LeagueLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AnalyticsTracker.instance.trackActivityScreen(this, "LeagueActivity")

        setSupportActionBar(binding.toolbar)

        supportActionBar?.setTitle(R.string.game)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The action of the message box, which showNetworkError puts in its connection error
        // state, asks the presenter to reload settings.
        binding.messageBox.setOnActionClick {
            presenter.loadSettings()
        }

        binding.actionButton.setOnClickListener { view -> onActionClicked(view) }

        // The adapter must be on the pager before setupWithViewPager, so the tabs are created from
        // its page titles.
        pagerAdapter = TabsAdapter(supportFragmentManager)
        binding.viewPager.adapter = pagerAdapter
        binding.tabLayout.setupWithViewPager(binding.viewPager)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_half_info, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Two fixed pages: position 0 holds LeagueFeaturesFragment and 1 LeagueStatisticFragment; with
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed.
     */
    private inner class TabsAdapter(fm: FragmentManager) : FragmentPagerAdapter(
        fm,
        BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
    ) {
        private val count = 2
        /**
         * LruCache counts entries by default, so a size of 2 holds both pages and neither is
         * evicted.
         */
        private val fragmentCache = FragmentCache(count)

        /**
         * The superclass returns the fragment the FragmentManager already holds for this position
         * or calls getItem; recording the result lets leagueFragment and statisticFragment find
         * the instance the pager actually uses.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as Fragment
            fragmentCache.put(position, fragment)
            return fragment
        }

        override fun getCount(): Int {
            return count
        }

        override fun getPageTitle(position: Int): CharSequence {
            return getString(if (position == 0) R.string.league_points else R.string.statistic)
        }

        /**
         * LruCache.get calls create on a miss, so this is never null: position 1 on an empty cache
         * creates and stores a LeagueStatisticFragment.
         */
        override fun getItem(position: Int): Fragment {
            return fragmentCache[position]!!
        }

        /**
         * A page the FragmentManager already holds (restored after recreation, before the pager
         * instantiates it) comes first, so data reaches the page shown, not a new copy.
         */
        val leagueFragment: LeagueFeaturesFragment?
            get() = supportFragmentManager.fragments.filterIsInstance<LeagueFeaturesFragment>().firstOrNull()
                ?: fragmentCache[0] as? LeagueFeaturesFragment

        /**
         * Same lookup as leagueFragment; the cache fallback creates a fragment on a miss, so a
         * value is returned even before the pager has added the page.
         */
        val statisticFragment: LeagueStatisticFragment?
            get() = supportFragmentManager.fragments.filterIsInstance<LeagueStatisticFragment>().firstOrNull()
                ?: fragmentCache[1] as? LeagueStatisticFragment

        private inner class FragmentCache(maxSize: Int) :
            LruCache<Int, Fragment>(maxSize) {
            /**
             * Every key other than 0 yields the statistic page.
             */
            override fun create(key: Int): Fragment {
                return if (key == 0) LeagueFeaturesFragment() else LeagueStatisticFragment()
            }
        }
    }
}
