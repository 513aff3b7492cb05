/*
 * Shows the pool of pre-orders as a Moxy view. The presenter pushes orders, progress, block
 * reasons and dialog contents through the OrdersPoolPreView callbacks, and the fragment sends
 * clicks, dialog choices and activity results back to the presenter. Views are looked up once in
 * onCreateView and kept in nullable fields, so every callback does nothing harmful if it runs
 * before the layout exists. Dialogs are built on first use, reused on later calls and dismissed in
 * onDestroyView. A main-thread Handler ends the swipe-refresh spinner after a random delay, unless
 * showProgress cancels that message first.
 */
package ru.seltetia.android.pult.ui.fragment.pools

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.pools.PoolPreOrdersPresenter
import ru.seltetia.android.pult.ui.activity.pools.PoolPreOrdersActivity
import ru.seltetia.android.pult.ui.dialog.PoolOrderViewerDialog
import ru.seltetia.android.pult.ui.view.MMessageBox
import ru.seltetia.android.pult.ui.view.NonSwipableSwitch
import unnamed.Analytics
import unnamed.BitmapUtils
import unnamed.ContextColors
import unnamed.DriverRatingSettings
import unnamed.MvpFragmentBase
import unnamed.OrderListAdapter
import unnamed.OrdersPoolPreView
import unnamed.PreOrdersFilter
import unnamed.TariffSelectDialog
import unnamed.OrdersPoolLoader2
import unnamed.OrderModel
import unnamed.TimeOfDay
import unnamed.SelectionDialog
import unnamed.PreOrdersFilterDialog
import java.util.Random

class PoolPreOrdersFragment : MvpFragmentBase(), OrdersPoolPreView {

    companion object {
        /**
         * Bundle key for the PreOrdersFilter argument, which onCreateView reads only on first
         * creation.
         */
        private const val ARG_ORDERS_FILTER = "ARG_ORDERS_FILTER"
    }

    private var recyclerView: RecyclerView? = null
    private var messageBox: MMessageBox? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var adapter: OrderListAdapter? = null
    private var scrollTopButton: FloatingActionButton? = null
    private var filterButton: FloatingActionButton? = null
    /**
     * toggleView is the clickable row, while checkableToggle holds the state that isToggleChecked
     * and setResultCallback read.
     */
    private var toggleView: View? = null
    private var checkableToggle: NonSwipableSwitch? = null
    private var loadingView: View? = null

    private var rangeText: TextView? = null
    /**
     * The three dialogs are created lazily by the view callbacks and kept for reuse, and
     * onDestroyView dismisses them without clearing these references.
     */
    private var filterDialog: PreOrdersFilterDialog? = null
    private var optionsDialog: SelectionDialog? = null
    /**
     * Assigned by the presenter binder, and reading it before that throws, which is why
     * handleTimestamp checks isInitialized.
     */
    @InjectPresenter
    lateinit var presenter: PoolPreOrdersPresenter
    private var tariffDialog: TariffSelectDialog? = null

    private val random = Random()
    /**
     * Messages run handleStopRefresh on the UI thread. Only what = 0 is ever sent, so
     * removeMessages(0) in showProgress cancels any pending stop.
     */
    private val handler = Handler(
        Looper.getMainLooper(),
        ::handleStopRefresh
    )

    /**
     * Answers synchronously with the switch state, or false when the switch has not been bound
     * yet.
     */
    override fun setResultCallback(callback: (Boolean) -> Unit) {
        callback.invoke(
            isToggleChecked()
        )
    }

    /**
     * Each pair becomes "start - end" and pairs are joined by ", ", so two pairs give "a - b, c -
     * d" inside the debug string.
     */
    override fun showPairedOrders(list: List<Pair<TimeOfDay, TimeOfDay>>) {
        rangeText?.visibility = View.VISIBLE
        val str = list.joinToString(", ") {
            it.first.formatTime() + " - " + it.second.formatTime()
        }
        rangeText?.text = getString(R.string.debug_order_pairs, str)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The presenter receives every result first, whatever its request code.
        presenter.onActivityResult(requestCode, resultCode, data)

        // 127 is the same request code that showOrderDetails uses, so only an OK result from the
        // order viewer marks the host activity's checklist.
        if (requestCode == 127 && resultCode == Activity.RESULT_OK) {
            val activity = activity as? PoolPreOrdersActivity
            activity?.markChecklistRefresh()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.m_fragment_pool_list3, container, false)
            .apply {
                recyclerView = findViewById(R.id.recycler_view)
                messageBox = findViewById(R.id.message_box)
                swipeRefreshLayout = findViewById(R.id.swipe_container)
                loadingView = findViewById(R.id.loading_view)
                toggleView = findViewById(R.id.toggle_view)
                filterButton = findViewById(R.id.filter_button)
                scrollTopButton = findViewById(R.id.scroll_top_button)
                checkableToggle = findViewById(R.id.checkable_toggle)
                rangeText = findViewById(R.id.range_text)

                // The adapter hands over the clicked item view, and onItemClicked resolves its
                // position.
                adapter = OrderListAdapter(inflater.context, ::onItemClicked)

                recyclerView?.layoutManager = LinearLayoutManager(inflater.context)
                recyclerView?.adapter = adapter

                messageBox?.setOnActionClick {
                    presenter.refreshView()
                }
                // Registers the text for the EMPTY state, which hideMessageBox later shows.
                messageBox?.putMessage(MMessageBox.MessageState.EMPTY, getString(R.string.no_pre_orders))

                // A swipe does not call the presenter. It only schedules the spinner to stop after
                // a random delay.
                swipeRefreshLayout?.setOnRefreshListener {
                    scheduleRefresh()
                }
                swipeRefreshLayout?.setColorSchemeResources(R.color.accent)

                loadingView?.setOnClickListener(::onReloadClick)
                toggleView?.setOnClickListener(::onToggleClick)

                filterButton?.setOnClickListener(::onFilterButtonClick)
                scrollTopButton?.setOnClickListener(::onScrollTopClick)
                scrollTopButton?.setImageResource(BitmapUtils.defaultIconResId)

                // Фильтр из аргументов применяется только при первом создании
                if (null == savedInstanceState) {
                    // A missing key or a value of another type casts to null, and that null is
                    // passed to restoreFilter.
                    presenter.restoreFilter(arguments?.getParcelable<Parcelable>(ARG_ORDERS_FILTER) as? PreOrdersFilter)
                }
            }
    }

    fun handleTimestamp(timestamp: Long) {
        // Prevents an UninitializedPropertyAccessException when this is called before the
        // presenter is bound.
        if (::presenter.isInitialized) {
            presenter.reloadIfStale(timestamp)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The dialog instances stay in their fields, so later setFilter, setSelectedTariffs and
        // showTariffSelection calls reuse them.
        filterDialog?.dismissDialogs()
        optionsDialog?.dismiss()
        tariffDialog?.dismiss()
    }

    override fun showOrderDetails(order: OrderModel) {
        context?.let {
            // The result arrives in onActivityResult under request code 127. When the fragment is
            // detached, the call is skipped.
            startActivityForResult(
                Intent(it, PoolOrderViewerDialog::class.java)
                    .putExtra("EXTRA_ORDER", order),
                127
            )
        }
    }

    override fun onScreenShown() {
        super.onScreenShown()
        Analytics.trackFragmentScreen(this, "PreOrdersPoolFragment")
    }

    // ==============================================================================================
    // Section: Handlers
    // ==============================================================================================
    /**
     * Событие клика на элемент ресайклервью
     */
    fun onItemClicked(view: View) {
        // getChildAdapterPosition returns -1 for a view without an adapter position, and the >= 0
        // check filters that case out.
        val itemPosition = recyclerView?.getChildAdapterPosition(view)
        if (itemPosition != null && itemPosition >= 0) {
            val order = adapter?.getOrderAt(itemPosition)
            // Orders with a null timestamp are ignored, because the timestamp is the key that
            // highlightOrder receives.
            order?.timestamp?.let {
                presenter.highlightOrder(it)
            }
        }
    }

    fun reloadOrders() {
        presenter.showSortOptions()
    }

    fun isToggleChecked(): Boolean {
        return checkableToggle?.isChecked ?: false
    }

    // ==============================================================================================
    // Section: Internal
    // ==============================================================================================
    /**
     * Устанавливает список заказов
     */
    override fun showOrders(orders: List<OrderModel>) {
        // A full notify rebinds every visible row, since no item-level change information is
        // given.
        adapter?.setOrders(orders)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Снимает индикатор обновления после случайной задержки
     */
    private fun scheduleRefresh() {
        // nextInt(8) yields 0 to 7, so the delay is 500 to 4000 ms in 500 ms steps. For example, 3
        // gives (1 + 3) * 500 = 2000 ms.
        handler.sendEmptyMessageDelayed(0, (1 + random.nextInt(8)) * 500L)
    }

    private fun handleStopRefresh(message: Message): Boolean {
        swipeRefreshLayout?.isRefreshing = false
        // Returning true marks the message as handled by this callback.
        return true
    }

    override fun showProgress() {
        // Drops a pending stop so that a delayed swipe message cannot clear the spinner turned on
        // below.
        handler.removeMessages(0)
        swipeRefreshLayout?.isRefreshing = true
    }

    override fun showErrorReason(reason: OrdersPoolLoader2.BlockReason?) {
        // Each handled reason first fills the CUSTOM slot and then shows it. SHIFT_IS_CLOSED
        // passes no colour, the others use the secondary text colour, and null or any other reason
        // leaves the box unchanged.
        when (reason) {
            OrdersPoolLoader2.BlockReason.SHIFT_IS_CLOSED -> {
                messageBox?.putMessage(
                    MMessageBox.MessageState.CUSTOM,
                    getString(R.string.status_shift_closed),
                    null,
                    null,
                    R.drawable.ic_block_grey_400_24dp
                )
                messageBox?.showState(MMessageBox.MessageState.CUSTOM)
            }

            OrdersPoolLoader2.BlockReason.NO_COORDINATES -> {
                messageBox?.let {
                    val message = getString(R.string.status_not_coordinates)
                    it.putMessage(
                        MMessageBox.MessageState.CUSTOM,
                        message,
                        null,
                        null,
                        R.drawable.ic_gps_off_black_24dp,
                        ContextColors.getColor(it.context, R.color.text_light_secondary)
                    )
                    it.showState(MMessageBox.MessageState.CUSTOM)
                }
            }

            OrdersPoolLoader2.BlockReason.AUTOINSPECTION_REQUIRED -> {
                messageBox?.let {
                    val message = getString(R.string.status_need_auto_inspection)
                    it.putMessage(
                        MMessageBox.MessageState.CUSTOM,
                        message,
                        null,
                        null,
                        R.drawable.ic_description_black_24dp,
                        ContextColors.getColor(it.context, R.color.text_light_secondary)
                    )
                    it.showState(MMessageBox.MessageState.CUSTOM)
                }
            }

            OrdersPoolLoader2.BlockReason.AP_RATE_IS_LOW -> {
                messageBox?.let {
                    // The rating threshold is read from settings each time the message is built,
                    // so the text follows its current value.
                    val message = getString(
                        R.string.pool_min_rating_ap_message,
                        DriverRatingSettings.ratingApBlockPoolLess.get().toString()
                    )
                    it.putMessage(
                        MMessageBox.MessageState.CUSTOM,
                        message,
                        null,
                        null,
                        R.drawable.ic_stars_black_24dp,
                        ContextColors.getColor(it.context, R.color.text_light_secondary)
                    )
                    it.showState(MMessageBox.MessageState.CUSTOM)
                }
            }

            else -> {
                // nop
            }
        }
    }

    override fun hideProgress() {
        swipeRefreshLayout?.isRefreshing = false
    }

    override fun showEmptyState() {
        scrollTopButton?.hide()
    }

    override fun showFilterDialog() {
        adapter?.notifyDataSetChanged()
    }

    override fun showMessageBox() {
        messageBox?.dismiss()
    }

    override fun hideMessageBox() {
        messageBox?.showState(MMessageBox.MessageState.EMPTY)
    }

    override fun showRefreshButton() {
        loadingView?.visibility = View.GONE
    }

    override fun hideRefreshButton() {
        loadingView?.let {
            it.visibility = View.VISIBLE
            it.startAnimation(AnimationUtils.loadAnimation(it.context, R.anim.rotate_indefinitely))
        }
    }

    override fun clearMessageBox() {
        messageBox?.showState(MMessageBox.MessageState.CONNECTION_ERROR)
    }

    override fun showOrdersList() {
        recyclerView?.visibility = View.GONE
    }

    override fun hideOrdersList() {
        recyclerView?.visibility = View.VISIBLE
    }

    // --- Handlers ---
    private fun onReloadClick(view: View) {
        presenter.forceReload()
    }

    private fun onToggleClick(view: View) {
        // A tap anywhere on the toggle row flips the switch.
        checkableToggle?.toggle()
    }

    private fun onFilterButtonClick(view: View) {
        presenter.pushFilterToView()
    }

    private fun onScrollTopClick(view: View) {
        presenter.pushTariffsToView()
    }

    override fun setFilter(filter: PreOrdersFilter) {
        // Built once, and only when a context is available. If the first call comes while
        // detached, nothing is shown.
        if (null == filterDialog) {
            context?.let { c ->
                filterDialog = PreOrdersFilterDialog(
                    c,
                    childFragmentManager,
                    { presenter.onFilterSelected(it) }
                )
            }
        }
        // Later calls reuse the same dialog and only pass in the new filter.
        filterDialog?.showWithFilter(filter)
    }

    override fun setSelectedTariffs(selectedTariffIds: Set<Int>) {
        // The whole call is skipped while detached. The chosen tariff ids go to
        // presenter.setTariffIds.
        context?.let { c ->
            if (null == tariffDialog) {
                tariffDialog = TariffSelectDialog(
                    c,
                    presenter::setTariffIds, true)
            }
            tariffDialog?.show(selectedTariffIds)
        }
    }

    override fun showTariffSelection(
        selectedIndex: Int,
        options: List<Int>
    ) {
        // The dialog is built only on the first call, so the builder's items come from that call's
        // options.
        if (null == optionsDialog) {
            context?.let { c ->
                optionsDialog = SelectionDialog
                    .builder(c)
                    .setTitle(R.string.dialog_pool_sort_title)
                    .setItemsFromStrings(
                        options.map {
                            // Options are string resource ids, resolved to text here.
                            getString(it)
                        }
                    )
                    .setPositiveButton(R.string.button_ok) {
                        // Falls back to -1 if the dialog reference is null when the button fires.
                        val index = optionsDialog?.getSelectedIndex() ?: -1
                        presenter.onSortSelected(index)
                    }
                    .setNegativeButton(R.string.button_cancel)
                    .build()
            }
        }

        // The items are replaced on every call, so the dialog always shows the options passed this
        // time, not those from the first build.
        optionsDialog?.setItems(
            options.map {
                SelectionDialog.SelectionOption(getString(it))
            }
        )
        // Preselects the index the presenter supplied before showing the dialog.
        optionsDialog?.setSelectedIndex(selectedIndex)
        optionsDialog?.show()
    }
}
