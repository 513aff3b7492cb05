/*
 * Shows the order pool as a list that PoolOpenPresenter drives through the OrdersPoolView
 * callbacks. onCreate wires the toolbar, list, message box, offer warning and tariff filter
 * button. onStart and onStop switch a static visibility flag and start or stop the presenter's
 * refreshing. Sort choices, order taps and tariff filter picks go to the presenter, which answers
 * through methods such as showOrders, selectOrder and showOrderDetails. Order details open as a
 * separate activity with request code 1202, and their result is passed back to the presenter.
 */
package ru.seltetia.android.pult.ui.activity.pools

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.pools.PoolOpenPresenter
import ru.seltetia.android.pult.ui.dialog.PoolOrderViewerDialog
import ru.seltetia.android.pult.ui.view.MMessageBox
import unnamed.AlertDialog2
import unnamed.AnalyticsTracker
import unnamed.AppSettings
import unnamed.DriverAccount
import unnamed.BitmapUtils
import unnamed.CardTypes
import unnamed.OrderModel
import unnamed.OrderListAdapter
import unnamed.OrdersPoolView
import unnamed.PoolOpenBinding
import unnamed.ServiceGroup
import unnamed.TariffSelectDialog
import unnamed.ThemedActivity

class PoolOpenActivity : ThemedActivity(true), OrdersPoolView {

    /**
     * Inflated in onCreate, and every view callback below reads it, so it must be set before the
     * presenter calls back.
     */
    private lateinit var binding: PoolOpenBinding
    /**
     * Filled by the PresentersBinder field binding; onCreate first reads it after super.onCreate.
     */
    @InjectPresenter
    lateinit var presenter: PoolOpenPresenter
    /**
     * Stays null until onCreate builds it; callbacks use safe calls, so an update that arrives
     * earlier does nothing.
     */
    private var adapter: OrderListAdapter? = null
    /**
     * Built on the first sort menu click and reused after that; onDestroy dismisses it.
     */
    private var sortDialog: AlertDialog2? = null
    private var filterDialog: TariffSelectDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lets the layout extend under the status bar while the insets stay stable.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        binding = PoolOpenBinding.inflate(layoutInflater)
        setContentView(binding.root)

        AnalyticsTracker.trackActivityScreen(this, "PoolOpenActivity")

        // tool bar
        setSupportActionBar(binding.toolbar.root)
        supportActionBar?.setTitle(R.string.header_title_pools_view)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Runs before the list is built, so the filter from the launching intent or the saved
        // state is in place for the first load.
        presenter.restoreTariffFilter(intent, savedInstanceState)

        // The adapter passes back the tapped row view, and onOrderClick turns it into a list
        // position.
        adapter = OrderListAdapter(this, { view -> this.onOrderClick(view) })

        binding.recyclerView.setLayoutManager(LinearLayoutManager(this))
        binding.recyclerView.setAdapter(adapter)
        binding.recyclerView.setNestedScrollingEnabled(false)

        // The message box's action button asks the presenter to load the orders again.
        binding.viewMmesageBox.setOnActionClick { presenter.reloadOrders() }
        binding.viewMmesageBox.putMessage(MMessageBox.MessageState.EMPTY, this.getString(R.string.no_orders))


        //Статус офера
        val settings = AppSettings
        val regularEnabled = settings.regularOffer().get()
        val ramolEnabled = settings.ramolOffer().get()

        // Warning text: both offers enabled gives the "all" text, only regular gives the regular
        // text, only ramol gives the ramol text, and neither hides the warning.
        if (!regularEnabled && !ramolEnabled) {
            binding.offerWarning.visibility = View.GONE
        } else {
            binding.offerWarning.visibility = View.VISIBLE
            binding.offerWarning.setText(if (regularEnabled && ramolEnabled) R.string.map_warninig_offer_all else if (regularEnabled) R.string.map_warninig_offer_regular else R.string.map_warninig_offer_ramol)
        }

        // For the GRUZ service group the button is hidden, so the tariff filter dialog cannot be
        // opened from here.
        if (DriverAccount.isTypeOneOf(ServiceGroup.GRUZ)) {
            binding.fab.hide()
        } else {
            // показываем диалог выбора тарифа
            binding.fab.setOnClickListener { presenter.showTariffFilter() }
            binding.fab.setImageResource(BitmapUtils.defaultIconResId)
        }
    }

    override fun onStart() {
        super.onStart()
        // Set before refreshing starts, so isShown() is already true while the presenter
        // refreshes.
        visible = true
        presenter.startRefreshing()
    }

    override fun onStop() {
        super.onStop()
        visible = false
        presenter.stopRefreshing()
    }

    /**
     * Dismisses whichever dialogs were created so none outlives the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (sortDialog != null) {
            sortDialog!!.dismiss()
        }
        if (filterDialog != null) {
            filterDialog!!.dismiss()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.pool_options_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Any item other than action_sort, including the home/up arrow, finishes the activity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_sort) {
            showSortDialog()
        } else {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showSortDialog() {
        if (sortDialog == null) {
            // Инициализируем диалог
            val sortModes = PoolOpenPresenter.SortMode.values()
            val array = java.util.ArrayList<String>(sortModes.size)
            for (mode in sortModes) {
                array.add(this.getString(mode.getSortNameRes()))
            }

            sortDialog = AlertDialog2.builder(this)
                    .setTitle(R.string.label_menu_sort)
                    .setItemsFromStrings(array)
                    .setNegativeButton(R.string.action_apply) { presenter.selectSortByIndex(if (sortDialog != null) sortDialog!!.selectedIndex else -1) }
                    .setPositiveButton(R.string.action_cancel)
                    .build()
        }
        if (sortDialog != null) {
            sortDialog!!.setCheckedItem(presenter.sortMode.ordinal)
        }
        if (sortDialog != null) {
            sortDialog!!.clear()
        }
    }

    override fun close() {
        finish()
    }

    override fun refreshOrderDistances() {
        adapter?.notifyDataSetChanged()
    }

    override fun showLoading() {
        binding.progressBar.visibility = View.VISIBLE
    }

    override fun showProgress() {
        binding.progressBar.visibility = View.GONE
    }

    override fun showOrdersList() {
        binding.recyclerView.setVisibility(View.GONE)
    }

    /**
     * Shows the EMPTY state that onCreate prepared with the "no orders" text and the reload
     * action.
     */
    override fun showMessageBoxRetry() {
        binding.viewMmesageBox.showState(MMessageBox.MessageState.EMPTY)
    }

    /**
     * Fills the CUSTOM state with the message that a shift must be opened and its icon, then shows
     * it.
     */
    override fun showMessageBox() {
        binding.viewMmesageBox.putMessage(MMessageBox.MessageState.CUSTOM, this.getString(R.string.to_view_orders_mus_open_shift), null, null, R.drawable.ic_64_provider)
        binding.viewMmesageBox.showState(MMessageBox.MessageState.CUSTOM)
    }

    override fun showErrorMessage() {
        binding.viewMmesageBox.showState(MMessageBox.MessageState.CONNECTION_ERROR)
    }

    override fun clearMessageBox() {
        binding.viewMmesageBox.dismiss()
    }


    override fun updateOrdersList() {
        binding.recyclerView.setVisibility(View.VISIBLE)
    }

    /**
     * The presenter sees every result first, including the one from the order details request
     * 1202.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        presenter.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun showOrders(orders: List<OrderModel>) {
        adapter?.setOrders(orders)
        // The whole list is redrawn after the data is replaced.
        adapter?.notifyDataSetChanged()
    }

    override fun selectOrder(orderId: Long) {
        // Redrawing every row updates both the row that was highlighted before and the newly
        // selected one.
        adapter?.selectedOrderId = orderId
        adapter?.notifyDataSetChanged()
    }

    override fun showOrderDetails(order: OrderModel) {
        val intent = Intent(this, PoolOrderViewerDialog::class.java)
        intent.putExtra("EXTRA_ORDER", order)
        // The result returns through onActivityResult, which passes it to the presenter.
        startActivityForResult(intent, 1202)
    }

    private fun onOrderClick(v: View) {
        val position = binding.recyclerView.getChildAdapterPosition(v)
        // The position is negative when the view is no longer bound to an adapter item, so the tap
        // is ignored.
        if (position < 0) return

        val order = adapter?.getOrderAt(position)

        if (order != null) {
            // The order's timestamp serves as the id the presenter looks up.
            presenter.showOrderById(order.timestamp)
        }
    }

    override fun updateSelectedTariffs(selectedTariffIds: Set<Int>?) {
        // The dialog is made once; each confirmed selection goes to presenter.setTariffFilter.
        if (null == filterDialog) {
            filterDialog = TariffSelectDialog(this, { tariffFilter: Set<Int> -> presenter.setTariffFilter(tariffFilter) }, true)
        }
        // A null selection is shown as no tariffs checked.
        filterDialog?.show(selectedTariffIds ?: emptySet())
    }

    override fun resetSelectedFilterTariffs() {
        supportActionBar?.subtitle = null
    }

    override fun setSelectedFilterTariffs(filterTariffIds: Set<Int>) {
        // With 3 or more tariffs the subtitle is a plural count, such as the count string for 3.
        // With 1 or 2 it lists the type names joined by ", ", and an empty set gives an empty
        // subtitle.
        if (filterTariffIds.size > 2) {
            supportActionBar?.subtitle = resources.getQuantityString(R.plurals.notification_titles_tariff_filter_count, filterTariffIds.size, filterTariffIds.size)
        } else {
            supportActionBar?.subtitle = filterTariffIds.joinToString(", ") { tariffId: Int -> CardTypes.getTypeName(tariffId) }
        }
    }

    /**
     * visible is shared by all instances of this activity, and other code reads it through
     * isShown().
     */
    companion object {
        // true while the activity is between onStart and onStop
        private var visible = false

        fun isShown(): Boolean {
            return visible
        }
    }
}
