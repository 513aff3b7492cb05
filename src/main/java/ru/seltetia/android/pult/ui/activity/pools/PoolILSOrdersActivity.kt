/*
 * Shows a list of orders from a pool and passes user actions to an injected presenter:
 * pull-to-refresh, the refresh button, the tariff filter, the sort menu and taps on orders. The
 * presenter answers through the OrdersPoolHotView methods, which update the list, the swipe
 * progress indicator, the message box and the dialogs. During onCreate the presenter restores its
 * tariff filter from the launching intent and saved state before the adapter is created. A tap on
 * an order goes from adapter position to PurchaseInfo to presenter.openOrderById, and the
 * presenter's updateOrder opens a viewer screen whose result goes back to the presenter. Dialogs
 * are built on first use, reused after that and dismissed in onDestroy, and a companion flag
 * records whether the screen is between onStart and onStop.
 */
package ru.seltetia.android.pult.ui.activity.pools

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.LinearLayoutManager
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.pools.PoolILSOrdersPresenter
import ru.seltetia.android.pult.ui.dialog.PoolOrderViewerDialog
import ru.seltetia.android.pult.ui.view.MMessageBox
import unnamed.ActivityPoolsBinding
import unnamed.Analytics
import unnamed.AppVariant
import unnamed.BitmapUtils
import unnamed.ConfirmDialog
import unnamed.ContextColors
import unnamed.OrderListAdapter
import unnamed.OrderModel
import unnamed.OrdersPoolHotView
import unnamed.OrdersPoolLoader
import unnamed.PurchaseInfo
import unnamed.SelectionDialog
import unnamed.TariffSelectDialog
import unnamed.ThemedActivity
import unnamed.ServiceGroup
import unnamed.DriverAccount

@Suppress("UNUSED_ANONYMOUS_PARAMETER")
class PoolILSOrdersActivity : ThemedActivity(true), OrdersPoolHotView {
    /**
     * Reads the live switch state; binding is lateinit, so calling this before onCreate inflates
     * the layout throws.
     */
    fun isHotOnlyChecked() = binding.hotOnlySwitch.isChecked

    /**
     * Calls back at once with the hot-only switch state, without showing any dialog.
     */
    override fun requestConfirmation(callback: (Boolean) -> Unit) {
        callback(isHotOnlyChecked())
    }
    /**
     * Created in onCreate; the view methods reach it through ?. so they do nothing while it is
     * null.
     */
    var ordersAdapter: OrderListAdapter? = null
    lateinit var binding: ActivityPoolsBinding
    /**
     * Built on the first selectTariffs call and reused on later calls.
     */
    var tariffFilterDialog: TariffSelectDialog? = null
    /**
     * Assigned by the binder's bind method, with the instance created in providePresenter.
     */
    @InjectPresenter
    lateinit var presenter: PoolILSOrdersPresenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the content draw behind the system bars while insets stay stable.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        binding = ActivityPoolsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Analytics.trackActivityScreen(this, "OrdersPoolILSActivity")
        setSupportActionBar(binding.toolbar.root)
        supportActionBar?.setTitle(if (AppVariant.getVariant() == AppVariant.Variant.UL_BIRZHA)
            R.string.home_my_sourse_title_gruz
        else
            R.string.home_my_sourse_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Runs before the adapter and listeners are set up, so any view callback from the
        // presenter at this point finds ordersAdapter still null.
        presenter.restoreTariffFilter(intent, savedInstanceState)
        // The adapter passes the tapped row view, which onOrderItemClick turns back into a
        // position.
        ordersAdapter = OrderListAdapter(this, {view -> onOrderItemClick(view) })
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = ordersAdapter
        binding.recyclerView.isNestedScrollingEnabled = false
        // The message box action and swipe-to-refresh both call reloadManually, while the refresh
        // button calls refreshOrders.
        binding.viewMmesageBox.setOnActionClick({ presenter.reloadManually() })
        // Stores the empty-state text in the EMPTY slot so that a later showState(EMPTY) can
        // display it.
        binding.viewMmesageBox
                .putMessage(MMessageBox.MessageState.EMPTY,
                        getString(if (AppVariant.getVariant() == AppVariant.Variant.UL_BIRZHA) R.string.ul_birzha_no_orders else R.string.no_hot_orders))
        binding.swipeRefreshLayout.setOnRefreshListener({ presenter.reloadManually() })
        binding.swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent)
        binding.refreshButton.setOnClickListener({
            view -> presenter.refreshOrders()
        })
        // A tap anywhere on the row toggles the switch, not only a tap on the switch itself.
        binding.hotOnlyLayout.setOnClickListener({
            view -> binding.hotOnlySwitch.toggle()
        })

        // GRUZ accounts get a hidden filter button with no listener, so showTariffFilter cannot be
        // triggered from this screen.
        if (DriverAccount.isTypeOneOf(ServiceGroup.GRUZ)) {
            binding.tariffFilterButton.hide()
        } else {
            binding.tariffFilterButton.setOnClickListener({
                view -> presenter.showTariffFilter()
            })
            binding.tariffFilterButton.setImageResource(BitmapUtils.defaultIconResId)
        }
    }

    override fun onStart() {
        super.onStart()
        // The flag lives in the companion, so it is shared by every instance, and the most recent
        // onStart or onStop call sets it.
        started = true
    }

    override fun onStop() {
        super.onStop()
        started = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The presenter sees the result first, including REQUEST_VIEW_ORDER results from the
        // viewer opened by updateOrder.
        presenter.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun onOrderItemClick(v: View) {
        // Returns -1 (NO_POSITION) for a view that is no longer bound, and the check below drops
        // that case; a null order from getOrderAt also ends the method without doing anything.
        val position = binding.recyclerView.getChildAdapterPosition(v)
        if (position >= 0 && ordersAdapter != null) {
            val order: PurchaseInfo = ordersAdapter!!.getOrderAt(position)
                ?: return
            // The order's timestamp is the value passed as the id.
            presenter.openOrderById(order.timestamp)
        }
    }

    override fun updateOrder(order: OrderModel) {
        // The viewer receives the order under "EXTRA_ORDER", and its result comes back through
        // onActivityResult with code 120.
        startActivityForResult(
            Intent(this, PoolOrderViewerDialog::class.java).putExtra("EXTRA_ORDER", order),
            REQUEST_VIEW_ORDER
        )
    }

    override fun showOrders(orders: List<OrderModel>) {
        // Replaces the whole data set and rebinds every row, with no diffing.
        ordersAdapter?.setOrders(orders)
        ordersAdapter?.notifyDataSetChanged()
    }

    override fun showProgress() {
        binding.swipeRefreshLayout.setRefreshing(true)
    }

    override fun hideProgress() {
        binding.swipeRefreshLayout.setRefreshing(false)
    }

    override fun showRefreshButton() {
        binding.refreshButton.visibility = View.GONE
    }

    override fun showOrdersLoading() {
        binding.tariffFilterButton.hide()
    }

    override fun setSelectedTariffs(selected: Int, list: List<Int>) {
        // The dialog is built only once, and its OK handler reads the selected index when clicked,
        // sending -1 if the dialog reference is null by then.
        if (sortDialog == null) {
            sortDialog = SelectionDialog.builder(this)
                    .setTitle(R.string.orders_sort_title)
                    .setItemsFromStrings(list.map { getString(it) })
                    .setNegativeButton(R.string.cancel)
                    .setPositiveButton(R.string.ok, {
                        presenter.selectSortOrder(sortDialog?.getSelectedIndex() ?: -1)
                    })
                    .build()
        }
        // Items and selection are reset on every call, so the latest list replaces the one used at
        // build time; for example, two string ids with selected = 1 show two options with the
        // second one checked.
        sortDialog?.setItems(list.map { SelectionDialog.SelectionOption(getString(it)) })
        sortDialog?.setSelectedIndex(selected)
        sortDialog?.show()
    }

    override fun hideBottomCard() {
        // Asks any receiver registered for this action to switch the main screen to its "MAP" tab.
        sendBroadcast(Intent("ru.seltetia.android.pult.action.MAIN_ACTIVITY_OPEN_TAB").putExtra("extra_main_tab_name", "MAP"))
    }

    override fun clearMessageBox() {
        binding.viewMmesageBox.showState(MMessageBox.MessageState.CONNECTION_ERROR)
    }

    override fun showMessageBox() {
        binding.viewMmesageBox.dismiss()
    }

    override fun hideMessageBox() {
        binding.viewMmesageBox.showState(MMessageBox.MessageState.EMPTY)
    }

    override fun hideOrdersList() {
        binding.recyclerView.visibility = View.VISIBLE
    }

    override fun showOrdersList() {
        binding.recyclerView.visibility = View.GONE
    }

    override fun hideRefreshButton() {
        binding.refreshButton.visibility = View.VISIBLE
        val rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_indefinitely)
        binding.refreshButton.startAnimation(rotation)
    }

    override fun selectTariffs(selectedTariffIds: Set<Int>) {
        if (tariffFilterDialog == null) {
            // The presenter's setTariffFilter is the callback, and each call reopens the same
            // dialog with the given set of ids preselected.
            tariffFilterDialog = TariffSelectDialog(this, presenter::setTariffFilter, true)
        }
        tariffFilterDialog?.show(selectedTariffIds)
    }

    override fun showDetailingConfirm() {
        ordersAdapter?.notifyDataSetChanged()
    }

    override fun showMessageBoxWithReason(why: OrdersPoolLoader.IlsDisableReason) {
        // Each known reason puts its own text and icon into the CUSTOM slot and then shows that
        // slot; the shift-closed case passes no tint color, and any other reason leaves the
        // message box as it is.
        when (why) {
            OrdersPoolLoader.IlsDisableReason.NO_COORDINATES -> {
                binding.viewMmesageBox.putMessage(
                    MMessageBox.MessageState.CUSTOM,
                    getString(R.string.status_not_coordinates),
                    null, null, R.drawable.ic_gps, ContextColors.getColor(this, R.color.colorPrimary))
                binding.viewMmesageBox.showState(MMessageBox.MessageState.CUSTOM)
            }
            OrdersPoolLoader.IlsDisableReason.AUTOINSPECTION_REQUIRED -> {
                binding.viewMmesageBox.putMessage(
                    MMessageBox.MessageState.CUSTOM,
                    getString(R.string.status_need_auto_inspection),
                    null, null, R.drawable.ic_car_repair_24px, ContextColors.getColor(this, R.color.colorPrimary))
                binding.viewMmesageBox.showState(MMessageBox.MessageState.CUSTOM)
            }
            OrdersPoolLoader.IlsDisableReason.SHIFT_IS_CLOSED_AND_RATE_IS_LOW -> {
                binding.viewMmesageBox.putMessage(
                    MMessageBox.MessageState.CUSTOM,
                    getString(R.string.status_shift_closed),
                    null, null, R.drawable.ic_lock_disabled)
                binding.viewMmesageBox.showState(MMessageBox.MessageState.CUSTOM)
            }
            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each dialog is nullable, so dialogs that were never built are skipped.
        sortDialog?.dismiss()
        tariffFilterDialog?.dismiss()
        orderDialog?.dismiss()
    }

    override fun showFullDetailingUnavailable() {
        binding.fullDetailingBanner.visibility = View.GONE
    }

    override fun hideFullDetailingUnavailable() {
        binding.fullDetailingBanner.visibility = View.VISIBLE
    }

    /**
     * Built on the first hideDetailingHint call; its close button starts
     * presenter.beginSessionCheck with this activity.
     */
    var orderDialog: ConfirmDialog? = null
    override fun hideDetailingHint() {
        if (orderDialog == null) {
            orderDialog = ConfirmDialog.builder(this)
                .setTitle(R.string.ConfirmRatingRestriction_Title)
                .setMessage(R.string.ConfirmRatingRestriction_Content)
                .setNegativeButton(R.string.close, { presenter.beginSessionCheck(this) })
                .setPositiveButton(R.string.ok)
                .build()
        }
        orderDialog?.setProgressVisible(false)
        orderDialog?.clear()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_poolills, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any item other than sort, including home/up, finishes the activity, and super is called
        // in both cases.
        if (item.itemId == R.id.ordersMenuSort) {
            presenter.showSortOptions()
        } else {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Built on the first setSelectedTariffs call and reused after that.
     */
    private var sortDialog: SelectionDialog? = null

    override fun close() {
        finish()
    }

    override fun showOrderById(orderId: Long) {
        // Only sets the adapter property; this method asks for no redraw.
        ordersAdapter?.selectedOrderId = orderId
    }

    companion object {
        /**
         * Links the viewer launched in updateOrder to the result the presenter receives.
         */
        private const val REQUEST_VIEW_ORDER = 120
        // True while the activity is between onStart and onStop
        private var started: Boolean = false

        /**
         * Lets other code check, without an instance, whether this screen is currently started.
         */
        fun isShown() = started
    }
}
