/*
 * Shows paid shifts in a two-page pager (page 0 for bought shifts, page 1 for offers) and acts as
 * the view that PaidShiftsPresenter drives. The presenter pushes lists through showShifts into the
 * pager's fragments, which are reached through the adapter's fragment cache. Messages appear in
 * reused dialogs. User choices go back through purchaseShift to selectShift, and through the buy
 * dialog's callback to buyShift. Each dialog is built on first use and dismissed in onDestroy only
 * if it was ever built.
 */
package ru.seltetia.android.pult.ui.activity

import unnamed.ErrorCodes

import android.graphics.Rect
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import java.util.Locale
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.PaidShiftsPresenter
import unnamed.Analytics
import unnamed.BoughtShiftsFragment
import unnamed.ConfirmDialog
import android.util.LruCache
import unnamed.PaidShiftBuyDialog
import unnamed.PaidShiftModel
import unnamed.PaidShiftsBinding
import unnamed.PaidShiftsDescriptionDialog
import unnamed.PaidShiftsOffersFragment
import unnamed.PaidShiftsView
import unnamed.ThemedActivity
import unnamed.ApiErrors
import unnamed.ToastHelper

class PaidShiftsActivity: ThemedActivity(), PaidShiftsView {
    companion object {
        /**
         * When this extra is true on a fresh start, the offers page opens and the presenter's
         * filter is enabled.
         */
        private const val EXTRA_SHOW_ALLOWED_SHIFTS = "EXTRA_SHOW_SRATES_SHIFTS_BOOL"
    }

    /**
     * Assigned by PaidShiftsActivity$$PresentersBinder, which creates the PaidShiftsPresenter.
     */
    @InjectPresenter
    lateinit var presenter: PaidShiftsPresenter

    private lateinit var binding: PaidShiftsBinding
    /**
     * Created at the end of onCreate, so calls that reach it earlier do nothing because of the
     * safe calls.
     */
    private var shiftsController: PaidShiftBuyDialog? = null
    private lateinit var confirmDialog: ConfirmDialog
    private lateinit var retryDialog: ConfirmDialog
    private lateinit var messageDialog: ConfirmDialog
    private lateinit var shiftsMenu: PaidShiftsDescriptionDialog

    override fun showNoShifts() {
        // Built on the first call only, then reused by later calls.
        if (!::confirmDialog.isInitialized) {
            confirmDialog = ConfirmDialog.builder(this)
                    .setTitle(R.string.paid_shift_a_pity)
                    .setMessage(R.string.paid_shift_no_shift_text)
                    .setPositiveButton(R.string.button_ok)
                    .build()!!
        }
        confirmDialog.clear()
    }

    /**
     * Hands the chosen shift to the presenter; what happens next is up to the presenter.
     */
    fun purchaseShift(item: PaidShiftModel) {
        presenter.selectShift(item)
    }

    override fun showPurchaseSuccess() {
        if (!::retryDialog.isInitialized) {
            retryDialog = ConfirmDialog.builder(this)
                    .setTitle(R.string.paid_shift_success)
                    .setMessage(R.string.paid_shift_confirm_success_message)
                    .setPositiveButton(R.string.button_ok)
                    .build()!!
        }
        retryDialog.clear()
    }

    override fun showError(error: ErrorCodes.ErrorInfo) {
        ToastHelper.showError(this, error)
    }

    override fun showConfirmation(item: PaidShiftModel) {
        shiftsController?.show(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These flags let the layout draw under the status bar, which is why the insets callback
        // below adds top padding.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        binding = PaidShiftsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Analytics.instance.trackActivityScreen(this, "PaidShiftsActivity")
        // Keep the top container below the system inset
        binding.insetsLayout.insets_callback = { r: Rect? -> binding.insetsLayout.setPadding(0, if (r == null) 0 else r.top, 0, 0) }
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.paid_shifts)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.viewPager.adapter = ShiftsPagerAdapter(supportFragmentManager)
        binding.tabLayout.setupWithViewPager(binding.viewPager)
        // Skipped when the activity is being restored, so a recreation does not reset the user's
        // tab or enable the filter again.
        if (savedInstanceState == null && intent.getBooleanExtra(EXTRA_SHOW_ALLOWED_SHIFTS, false)) {
            binding.viewPager.currentItem = 1
            presenter.enableFilter()
        }
        // The dialog's callback passes the chosen id, which may be null, straight to buyShift.
        shiftsController = PaidShiftBuyDialog(this) { id: Int? -> presenter.buyShift(id) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.paid_shifts_activity, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        shiftsController?.dismiss()
        // The isInitialized checks avoid touching a lateinit dialog that was never built, which
        // would throw.
        if (::confirmDialog.isInitialized) {
            confirmDialog.dismiss()
        }
        if (::retryDialog.isInitialized) {
            retryDialog.dismiss()
        }
        if (::messageDialog.isInitialized) {
            messageDialog.dismiss()
        }
        if (::shiftsMenu.isInitialized) {
            shiftsMenu.dismiss()
        }
    }

    /**
     * Any item other than help finishes the activity, including the up arrow enabled in onCreate.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.paidShiftsHelp) {
            if (!::shiftsMenu.isInitialized) {
                shiftsMenu = PaidShiftsDescriptionDialog(this)
            }
            shiftsMenu.show()
        } else {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

        /**
         * Each page's fragment comes from the adapter cache, and a cache miss creates a new
         * fragment. The offers page learns whether any shifts are bought: an empty bought list
         * passes false.
         */
        override fun showShifts(bought: List<PaidShiftModel>, allowed: List<PaidShiftModel>) {
        val adapter = binding.viewPager.adapter as? ShiftsPagerAdapter
        if (adapter != null) {
            val boughtFragment = adapter.boughtFragment
            boughtFragment?.setShifts(bought)
        }
        val adapter2 = binding.viewPager.adapter as? ShiftsPagerAdapter
        if (adapter2 != null) {
            val allowedFragment = adapter2.allowedFragment
            allowedFragment?.showOffers(allowed, bought.isNotEmpty())
        }
    }

        override fun showMessage(text: String) {
        // Only the first call builds the dialog. The message is set again on every call, so a
        // reused dialog shows the latest text.
        if (!::messageDialog.isInitialized) {
            messageDialog = ConfirmDialog.builder(this)
                    .setTitle(R.string.operation_info)
                    .setMessage(text)
                    .setPositiveButton(R.string.button_ok)
                    .build()!!
        }
        messageDialog.setMessage(text)
        messageDialog.clear()
    }

    override fun showConfirmationDialog() {
        shiftsController?.dismiss()
    }

    override fun showBuyProgress() {
        shiftsController?.showContent()
    }

    override fun hideBuyProgress() {
        shiftsController?.hideContent()
    }

    /**
     * Progress is shown by hiding the whole content view, and hideProgress makes it visible again.
     */
    override fun showProgress() {
        binding.content.visibility = View.GONE
    }

    override fun hideProgress() {
        binding.content.visibility = View.VISIBLE
    }

    /**
     * Page 1 is the offers fragment in ShiftsPagerAdapter.
     */
    fun showAllowedTab() {
        binding.viewPager.currentItem = 1
    }

    override fun showEmptyState() {
        // Page 0 is the bought-shifts fragment.
        binding.viewPager.currentItem = 0
    }

        override fun showMessageResId(text: Int) {
        showMessage(getString(text))
    }

    inner class ShiftsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val pageCount = 2
        /**
         * The capacity matches the page count, so both pages stay cached without eviction.
         */
        private val fragmentCache = FragmentCache(2)

        // Holds the page fragments by position so the activity can reach them
        inner class FragmentCache(maxSize: Int) : LruCache<Any, Any>(maxSize) {
            // LruCache calls this on a miss. Key 0 gives BoughtShiftsFragment and any other key
            // gives PaidShiftsOffersFragment.
            override fun create(key: Any): Any? {
                return if ((key as Int) == 0) BoughtShiftsFragment() else PaidShiftsOffersFragment()
            }
        }

        override fun getCount(): Int {
            return pageCount
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as Fragment
            // super may return a fragment the FragmentManager restored instead of one from
            // getItem. Caching the returned one keeps the getters pointing at the fragment
            // actually attached.
            fragmentCache.put(position, fragment)
            return fragment
        }

        override fun getPageTitle(position: Int): CharSequence {
            // Locale.ROOT keeps the uppercase mapping independent of the device locale.
            return getString(if (position == 0) R.string.paid_shifts_tab else R.string.offers).uppercase(Locale.ROOT)
        }

        override fun getItem(position: Int): Fragment {
            // get never returns null here, because a miss runs create, which always returns a
            // fragment.
            return fragmentCache.get(position)!! as Fragment
        }

        /**
         * The as? cast yields null if the object cached under key 0 is of another type.
         */
        val boughtFragment: BoughtShiftsFragment?
            get() = fragmentCache.get(0) as? BoughtShiftsFragment
        val allowedFragment: PaidShiftsOffersFragment?
            get() = fragmentCache.get(1) as? PaidShiftsOffersFragment

    }
}
