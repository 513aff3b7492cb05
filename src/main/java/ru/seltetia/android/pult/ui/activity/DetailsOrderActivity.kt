package ru.seltetia.android.pult.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.DetailsOrderPresenter
import ru.seltetia.android.pult.mvp.presenter.OrderDocumentsPresenter
import ru.seltetia.android.pult.ui.dialog.SendTicketDialog
import ru.seltetia.android.pult.ui.view.AddressView
import unnamed.ActivityDetailsOrderBinding
import unnamed.ConfirmDialog
import unnamed.DataAdapter
import unnamed.Dialer
import unnamed.ErrorCodes
import unnamed.ExecutingOrders
import unnamed.FeatureFlags
import unnamed.GeoPoint
import unnamed.MapNavigator
import unnamed.NumberFormatter
import unnamed.OrderDetailsDialog
import unnamed.OrderDetailsView
import unnamed.OrderEditDialog
import unnamed.OrderModel
import unnamed.OrderType
import unnamed.PaidWaitingHelper
import unnamed.PaymentType
import unnamed.RateOrderDialog
import unnamed.RatingPolicy
import unnamed.SelectionDialog
import unnamed.TaskState
import unnamed.ThemedActivity
import unnamed.ToastHelper

/**
 * An order's details and its execution: its points, price and payment, the order data, paid
 * waiting and the cargo timer, and the driver's actions (make it the executing order, call, the
 * order's actions, documents, payment check). Opened with EXTRA_ORDER (an OrderModel); the result
 * is RESULT_OK when the order changed.
 */
class DetailsOrderActivity : ThemedActivity(), OrderDetailsView {

    companion object {
        /** True while a details screen is started, so overlays stay out of its way. */
        private var onScreen = false

        fun isOnScreen(): Boolean = onScreen
    }

    @InjectPresenter
    lateinit var presenter: DetailsOrderPresenter

    private lateinit var binding: ActivityDetailsOrderBinding
    private lateinit var dataAdapter: DataAdapter
    private var order: OrderModel? = null

    private var editDialog: OrderEditDialog? = null
    private var infoDialog: ConfirmDialog? = null
    private var waitingDialog: ConfirmDialog? = null
    private var choiceDialog: SelectionDialog? = null
    private var detailsDialog: OrderDetailsDialog? = null
    private var rateDialog: RateOrderDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDetailsOrderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        dataAdapter = DataAdapter(this) { view ->
            val kind = dataAdapter.getItemType(binding.dataList.getChildAdapterPosition(view))
            if (kind != null) presenter.onItemClick(kind)
        }
        binding.dataList.layoutManager = LinearLayoutManager(this)
        binding.dataList.adapter = dataAdapter

        binding.orderNumberText.setOnClickListener { presenter.onOrderNumberClick() }
        binding.statusText.setOnClickListener { presenter.showStatus() }
        binding.priceText.setOnClickListener { order?.let { showCommissions(it) } }
        binding.waitingButton.setOnClickListener { presenter.onWaitingClick() }
        binding.timerButton.setOnClickListener { presenter.togglePause() }
        binding.setExecutingButton.setOnClickListener {
            order?.let { o ->
                showInfo(R.string.details_set_executing, getString(R.string.details_set_executing_question, o.orderId),
                    R.string.global_yes) { presenter.setExecutingOrder() }
            }
        }
        binding.sendTicketButton.setOnClickListener { presenter.selectOrder() }
        binding.callButton.setOnClickListener { presenter.onCancelClick() }
        binding.actionsButton.setOnClickListener { presenter.onOrderInfoClick() }
        binding.documentsButton.setOnClickListener { presenter.showDocumentsList() }
        binding.checkPaymentButton.setOnClickListener { presenter.checkPayment() }

        presenter.handleIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        onScreen = true
    }

    override fun onStop() {
        super.onStop()
        onScreen = false
    }

    override fun onDestroy() {
        super.onDestroy()
        editDialog?.dismissDialog()
        infoDialog?.dismiss()
        waitingDialog?.dismiss()
        choiceDialog?.dismiss()
        detailsDialog?.dismiss()
        rateDialog?.dismiss()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(0, R.id.menu_refresh, 0, R.string.refresh)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.menu_refresh -> presenter.refreshOrderFromServer()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onBackPressed() {
        // A changed order (parkings, reload) tells the list to refresh.
        if (presenter.isPendingReload()) setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.handleActivityResult(requestCode, resultCode, data)
    }

    private fun bindOrder(order: OrderModel) {
        this.order = order
        supportActionBar?.title = getString(R.string.details_title)
        binding.orderNumberText.text = getString(R.string.details_order_number, order.orderId)
        binding.statusText.setText(
            when (order.status) {
                TaskState.ACCEPTED -> R.string.details_status_accepted
                TaskState.EXECUTING -> R.string.details_status_executing
                TaskState.COMPLETED -> R.string.details_status_completed
                TaskState.CANCELED -> R.string.details_status_canceled
                else -> R.string.details_status_unknown
            }
        )

        binding.addressesLayout.removeAllViews()
        order.addresses.forEachIndexed { index, point ->
            val view = AddressView(this)
            view.bindAddress(index, point.displayText, point.parent, point.note)
            binding.addressesLayout.addView(view)
        }

        binding.priceText.text = NumberFormatter.Price(order.totalCost).toDisplayString()
        binding.paymentView.setPaymentType(order.paymentTypeFirst)
        val second = if (order.paymentTypeSecond == order.paymentTypeFirst) PaymentType.UNKNOWN else order.paymentTypeSecond
        binding.secondPaymentView.visibility = if (second == PaymentType.UNKNOWN) View.GONE else View.VISIBLE
        if (second != PaymentType.UNKNOWN) binding.secondPaymentView.setPaymentType(second)

        val executing = order.type == OrderType.EXECUTING
        binding.setExecutingButton.visibility =
            if (executing && order.orderId != ExecutingOrders.executingOrderId) View.VISIBLE else View.GONE
        binding.callButton.visibility = if (order.type != OrderType.COMPLETED) View.VISIBLE else View.GONE
        binding.actionsButton.visibility = if (OrderEditDialog.isAnyAvailable(order)) View.VISIBLE else View.GONE
        binding.sendTicketButton.visibility =
            if (order.type == OrderType.COMPLETED && FeatureFlags.isEnabled(FeatureFlags.Feature.ALLOWED_SEND_TICKET)) View.VISIBLE else View.GONE
        binding.checkPaymentButton.visibility =
            if (executing && order.isGruzOrTowTruck() && order.paymentTypeFirst == PaymentType.QR_CODE) View.VISIBLE else View.GONE
        bindData(order)
    }

    /** The order's data rows; those with an action lead to the presenter's onItemClick. */
    private fun bindData(order: OrderModel) {
        val items = ArrayList<DataAdapter.DataItem>()
        items.add(DataAdapter.CategoryItem(R.string.details_data_category))
        if (order.note.isNotEmpty()) items.add(DataAdapter.ValueItem(DataAdapter.ItemKind.ORDER_NOTE, order.note))
        if (order.planMinimalka > 0) {
            items.add(DataAdapter.ValueItem(DataAdapter.ItemKind.PRICE_MINIMALKA, NumberFormatter.Price(order.planMinimalka).toDisplayString()))
        }
        if (FeatureFlags.isEnabled(FeatureFlags.Feature.ORDER_PAID_WAITING_AVAILABLE)) {
            // The waiting button starts paid waiting on the way, or stops the running one.
            if (PaidWaitingHelper.isActiveFor(order.orderId)) hidePayWaiting() else showPayWaiting()
            val minutes = order.waiting4Mins + order.waiting21Mins
            val editable = FeatureFlags.isEnabled(FeatureFlags.Feature.ORDER_PAID_WAITING_EDITABLE_BY_DRIVER)
            items.add(DataAdapter.ValueItem(DataAdapter.ItemKind.PAID_WAITING, getString(R.string.details_minutes, minutes),
                if (editable) DataAdapter.ActionType.EDIT else null))
        }
        if (FeatureFlags.isEnabled(FeatureFlags.Feature.ORDER_PARKINGS_AVAILABLE)) {
            val editable = FeatureFlags.isEnabled(FeatureFlags.Feature.ORDER_PARKINGS_EDITABLE_BY_DRIVER)
            items.add(DataAdapter.ValueItem(DataAdapter.ItemKind.ADDITIONAL_SERVICES, NumberFormatter.Price(order.parkingPrice).toDisplayString(),
                if (editable) DataAdapter.ActionType.EDIT else null))
        }
        if (RatingPolicy.canRate(order)) {
            items.add(DataAdapter.ValueItem(DataAdapter.ItemKind.CLIENT_RATE, "", DataAdapter.ActionType.RATE))
        }
        dataAdapter.setItems(items)
    }

    private fun showCommissions(order: OrderModel) {
        if (detailsDialog == null) detailsDialog = OrderDetailsDialog(this)
        detailsDialog?.bindOrder(order)
    }

    private fun showInfo(title: Int, message: CharSequence, positive: Int? = null, onPositive: (() -> Unit)? = null) {
        infoDialog?.dismiss()
        infoDialog = ConfirmDialog.builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positive ?: R.string.ok, onPositive)
            .apply { if (positive != null) setNegativeButton(R.string.cancel) }
            .build()
        infoDialog?.show()
    }

    override fun showOrderDetails(order: OrderModel) = bindOrder(order)

    override fun showOrderStatus(order: OrderModel) {
        showInfo(R.string.details_status_title, binding.statusText.text)
    }

    override fun showOrder(order: OrderModel) = bindOrder(order)

    /** The view state runs this as its "show_send_ticket_dialog" command: the receipt goes to the client. */
    override fun showOrderSelected(orderId: Long) {
        startActivity(Intent(this, SendTicketDialog::class.java).putExtra("EXTRA_ORDER_ID", orderId))
    }

    override fun setEditEnabled(show: Boolean) {
        binding.callButton.setLoading(!show)
        binding.callButton.isEnabled = show
    }

    override fun setLoadingVisible(show: Boolean) {
        binding.waitingButton.setLoading(!show)
        binding.waitingButton.isEnabled = show
    }

    override fun setButtonEnabled(show: Boolean) {
        binding.timerButton.isEnabled = show
    }

    override fun showResult(result: Int) {
        setResult(result)
        finish()
    }

    override fun showWaitingCost(time: Long, cost: Int) {
        binding.paidWaitingLayout.visibility = View.VISIBLE
        binding.waitingText.text = getString(R.string.details_waiting_cost,
            NumberFormatter.TimeFormatter.formatClock(time), NumberFormatter.Price(cost).toDisplayString())
    }

    override fun showPaymentStatus(status: TaskState, orderId: Long, paymentType: PaymentType) {
        binding.paymentStatusText.visibility = View.VISIBLE
        binding.checkPaymentButton.visibility = View.GONE
    }

    override fun showOrderCard(order: OrderModel) = bindData(order)

    override fun showEditProgress() {
        binding.actionsButton.setLoading(false)
    }

    override fun showPaidWaitingEditProgress() {
        waitingDialog?.setProgressVisible(true)
    }

    override fun hidePaidWaitingEditProgress() {
        waitingDialog?.setProgressVisible(false)
    }

    override fun showOrderInfo(order: OrderModel) {
        if (editDialog == null) editDialog = OrderEditDialog(this)
        editDialog?.show(order)
    }

    override fun showNote(note: String) {
        showInfo(R.string.details_note_title, note)
    }

    override fun showPhone(phone: String) {
        Dialer.callNumber(this, phone)
    }

    /** An urgent order: offers the way to its first point. */
    override fun showLocation(aInLoc: GeoPoint?) {
        val point = aInLoc ?: return
        showInfo(R.string.details_urgent_title, getString(R.string.details_urgent_message), R.string.navigate) {
            MapNavigator.buildRoute(this, point, emptyList())
        }
    }

    /** Another passenger rides: the driver picks whom to call, the passenger or who ordered. */
    override fun closeView() {
        choiceDialog?.dismiss()
        choiceDialog = SelectionDialog.create(this)
            .setTitle(R.string.details_call_whom)
            .setItemsFromStrings(listOf(getString(R.string.details_call_passenger), getString(R.string.details_call_owner)))
            .setNegativeButton(R.string.call) {
                val index = choiceDialog?.consumeSelection() ?: -1
                if (index >= 0) presenter.requestPhone(index == 1)
            }
            .setPositiveButton(R.string.cancel)
            .build()
        choiceDialog?.clear()
    }

    override fun showError(error: ErrorCodes.ErrorInfo) {
        ToastHelper.showError(this, error)
    }

    override fun showMessage(message: String) {
        ToastHelper.showMessage(this, message)
    }

    override fun showTextRes(res: Int) {
        ToastHelper.showMessageRes(this, res)
    }

    /** Cancellable paid waiting before the client got in: asks to finish it. */
    override fun showOrderFinishedDialog() {
        showInfo(R.string.paid_waiting, getString(R.string.details_waiting_finish_question), R.string.global_yes) {
            presenter.subscribeCancelWaiting()
        }
    }

    /** The order's parkings, whose total comes back as RESULT_PARKING_PRICE. */
    override fun showCity(orderId: Long, newCityId: Int) {
        startActivityForResult(
            Intent(this, OrderParkingsActivity::class.java)
                .putExtra("EXTRA_ORDER_ID", orderId)
                .putExtra("EXTRA_ORDER_CITY_ID", newCityId),
            2015
        )
    }

    override fun showCancelReasons(order: OrderModel, cancelReasons: List<String>) {
        if (editDialog == null) editDialog = OrderEditDialog(this)
        editDialog?.showDialog(order, cancelReasons)
    }

    override fun showDocuments(orderId: Long, documents: List<OrderDocumentsPresenter.DocType>) {
        OrderDocumentsActivity.start(this, orderId, documents)
    }

    /** No paid waiting runs: the button offers to start it. */
    override fun showPayWaiting() {
        binding.paidWaitingLayout.visibility = View.VISIBLE
        binding.waitingButton.visibility = View.VISIBLE
        binding.waitingButton.set_text(R.string.taximeter_waiting_start)
    }

    /** Paid waiting runs: the button stops it. */
    override fun hidePayWaiting() {
        binding.paidWaitingLayout.visibility = View.VISIBLE
        binding.waitingButton.set_text(R.string.details_waiting_stop)
    }

    override fun showPaidWaitingEditDialog(ppMin4: Int, ppMin: Int) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_paid_waiting_edit, null)
        val before = view.findViewById<EditText>(R.id.waiting_before_input)
        val onWay = view.findViewById<EditText>(R.id.waiting_on_way_input)
        before.setText(ppMin4.toString())
        onWay.setText(ppMin.toString())
        waitingDialog?.dismiss()
        waitingDialog = ConfirmDialog.builder(this)
            .setTitle(R.string.paid_waiting)
            .setCustomView(view)
            .setDismissOnClick(false)
            .setPositiveButton(R.string.details_save) {
                presenter.editPaidWaiting(before.text.toString().toIntOrNull() ?: 0, onWay.text.toString().toIntOrNull() ?: 0)
            }
            .setNegativeButton(R.string.cancel) { presenter.hideWaitingDialogs() }
            .build()
        waitingDialog?.show()
    }

    override fun hidePaidWaitingEditDialog() {
        waitingDialog?.dismiss()
    }

    override fun setTimer(totalSecs: Long, onPauseSecs: Long) {
        binding.timerText.text = getString(R.string.details_timer,
            NumberFormatter.TimeFormatter.formatClock(totalSecs), NumberFormatter.TimeFormatter.formatClock(onPauseSecs))
    }

    override fun showLoadingOrderProgress() {
        binding.loadingProgress.visibility = View.VISIBLE
    }

    override fun hideLoadingOrderProgress() {
        binding.loadingProgress.visibility = View.GONE
    }

    override fun showUploadDocsButton() {
        binding.documentsButton.visibility = View.VISIBLE
    }

    override fun hideUploadDocsButton() {
        binding.documentsButton.visibility = View.GONE
    }

    override fun showExecutingProgress() {
        binding.setExecutingButton.setLoading(true)
    }

    override fun hideExecutingProgress() {
        binding.setExecutingButton.setLoading(false)
    }

    /** The client's rating (the rate row). */
    override fun showCancelledOrderId(orderId: Long) {
        if (rateDialog == null) rateDialog = RateOrderDialog(this) { order?.let { bindData(it) } }
        rateDialog?.showForOrder(orderId)
    }

    /** An order taken by phone: its number, to tell the client. */
    override fun showOrderNumber(orderId: Long) {
        showInfo(R.string.details_order_number_title, orderId.toString())
    }

    override fun showGruzOrderTimer() {
        binding.timerLayout.visibility = View.VISIBLE
    }

    override fun hideGruzOrderTimer() {
        binding.timerLayout.visibility = View.GONE
    }

    /** The timer runs: its button pauses it. */
    override fun showGruzOrderTimerState() {
        binding.timerButton.visibility = View.VISIBLE
        binding.timerButton.set_text(R.string.details_timer_pause)
    }

    /** The timer is paused: its button resumes it. */
    override fun hideGruzOrderTimerState() {
        binding.timerButton.visibility = View.VISIBLE
        binding.timerButton.set_text(R.string.details_timer_resume)
    }

    /** The timer has finished: nothing left to toggle. */
    override fun resetGruzOrderTimerState() {
        binding.timerButton.visibility = View.GONE
    }
}
