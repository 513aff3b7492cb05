/*
 * An activity that lists orders in a RecyclerView and lets the user select, remove, view and take
 * them through ILSOrdersPresenter. Row clicks are turned into adapter positions and then into the
 * timestamp of a PurchaseInfo, which is the id passed to the presenter. The presenter drives the
 * view back through ILSOrdersView: it fills the list, marks the selection, shows the take-order
 * confirmation and the cancel dialog, and counts down the select button. Viewing details starts
 * PoolOrderViewerDialog for a result, and a RESULT_OK from it closes this list. A receiver
 * registered in onCreate and unregistered in onDestroy finishes the activity when the close action
 * is broadcast.
 */
package ru.seltetia.android.pult.ui.dialog

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.ILSOrdersPresenter
import unnamed.Analytics
import unnamed.ApiError
import unnamed.ConfirmDialog
import unnamed.ILSOrdersBinding
import unnamed.ILSOrdersView
import unnamed.LocalizedActivity2
import unnamed.OrderListAdapter
import unnamed.OrderModel
import unnamed.PurchaseInfo
import unnamed.ReceiverRegistrar
import unnamed.ToastHelper
import unnamed.logDebug

class ILSOrdersDialog : LocalizedActivity2(), ILSOrdersView {
    @InjectPresenter
    lateinit var presenter: ILSOrdersPresenter
    /**
     * Registered in onCreate with an IntentFilter for ACTION_CLOSE and unregistered in onDestroy,
     * so it lives exactly as long as the activity.
     */
    private val closeReceiver = CloseReceiver()
    private lateinit var binding: ILSOrdersBinding

    /**
     * Nullable, so every view callback reaches it through safe calls and does nothing before it is
     * set.
     */
    private var adapter: OrderListAdapter? = null
    private var confirmDialog: ConfirmDialog? = null
    private var cancelDialog: ConfirmDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        logDebug(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        binding = ILSOrdersBinding.inflate(layoutInflater)
        setContentView(binding.root)
        presenter.readIntent(intent)
        // Both cancel buttons here and below run the same presenter call.
        binding.cancelButton.setOnClickListener { presenter.closeIfNotTaking() }
        binding.selectButton.setOnClickListener { presenter.showSelectedOrder() }
        binding.secondaryCancelButton.setOnClickListener { presenter.closeIfNotTaking() }
        adapter = OrderListAdapter(
            this,
            { v: View -> onOrderSelectClick(v) },
            { v: View -> onOrderRemoveClick(v) }
        )
        binding.ordersList.layoutManager = LinearLayoutManager(this)
        binding.ordersList.adapter = adapter
        closeReceiver.register(this, IntentFilter(ACTION_CLOSE))
    }

    /**
     * getChildAdapterPosition returns a negative value for a view that is no longer bound to a
     * position, so such clicks are ignored. The toast is shown right after the presenter is asked
     * to remove the order, without waiting for any result.
     */
    private fun onOrderRemoveClick(view: View) {
        val index = binding.ordersList.getChildAdapterPosition(view)
        if (index >= 0) {
            val order: PurchaseInfo? = adapter?.getOrderAt(index)
            if (order != null) {
                presenter.removeOrder(order.timestamp)
                ToastHelper.showMessageRes(this, R.string.global_order_canceled)
            }
        }
    }

    /**
     * The presenter chooses what to do with the selection and reports it back through setSelected.
     */
    private fun onOrderSelectClick(view: View) {
        val index = binding.ordersList.getChildAdapterPosition(view)
        if (index >= 0) {
            val order: PurchaseInfo? = adapter?.getOrderAt(index)
            if (order != null) {
                presenter.selectOrder(order.timestamp)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        presenter.readIntent(intent)
    }

    /**
     * Only a RESULT_OK from the order viewer closes the list; a cancelled or different result
     * leaves it open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_ORDER_VIEWER) {
            if (resultCode == RESULT_OK) {
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        logDebug(TAG, "onResume")
        Analytics.instance.trackActivityScreen(this, "ILSOrdersDialog")
    }

    override fun onDestroy() {
        super.onDestroy()
        confirmDialog?.dismiss()
        cancelDialog?.dismiss()
        closeReceiver.unregister(this)
    }

    override fun showError(error: ApiError) {
        ToastHelper.showError(this, error)
    }

    /**
     * A full notifyDataSetChanged redraws every row, so the old and the new selected rows both
     * update.
     */
    override fun setSelected(selected_order_id: Long) {
        adapter?.selectedOrderId = selected_order_id
        adapter?.notifyDataSetChanged()
    }

    override fun removeOrder(order_id: Long) {
        adapter?.removeOrder(order_id)
    }

    override fun showOrders(orders: List<OrderModel>) {
        adapter?.setOrders(orders)
        adapter?.notifyDataSetChanged()
    }

    /**
     * A new dialog is built on each call and stored in confirmDialog. Take calls
     * presenter.takeOrder() and reject calls presenter.resetView(). The dialog is dismissed by
     * showConfirmationDialog or onDestroy.
     */
    override fun showConfirmationDialogText(first_address: String) {
        confirmDialog = ConfirmDialog.builder(this)
            .setTitle(R.string.confirm_order_dialog_confirm_title)
            .setMessage(getString(R.string.ils_confirm_take_order_message, first_address))
            .setPositiveButton(R.string.global_take) { presenter.takeOrder() }
            .setNegativeButton(R.string.global_reject) { presenter.resetView() }
            .setDismissOnClick(false)
            .build()
        confirmDialog?.clear()
    }

    /**
     * The order travels as the EXTRA_ORDER extra, and the result comes back under
     * REQUEST_ORDER_VIEWER.
     */
    override fun showOrderDetails(order: OrderModel) {
        startActivityForResult(
            Intent(this, PoolOrderViewerDialog::class.java)
                .putExtra("EXTRA_ORDER", order), REQUEST_ORDER_VIEWER
        )
    }

    override fun showConfirmProgress() {
        binding.selectButton.setLoading(true)
    }

    override fun hideConfirmProgress() {
        binding.selectButton.setLoading(false)
    }

    /**
     * A positive value shows a countdown, so 12 fills action_select_with_timer with 12; zero or a
     * negative value shows the plain select label.
     */
    override fun refreshConfirmTimer(sec: Int) {
        binding.selectButton.set_text(
            if (sec > 0) getString(R.string.action_select_with_timer, sec)
            else getString(R.string.action_select)
        )
    }

    /**
     * Built once and reused, and its progress is hidden each time it is shown. The positive button
     * passes this activity to presenter.checkLocation, and showPoolProgress and hidePoolProgress
     * toggle progress on this same instance.
     */
    override fun showOpenShiftDialog() {
        if (cancelDialog == null) {
            cancelDialog = ConfirmDialog.builder(this)
                .setTitle(R.string.placeorder_dialog_error_title)
                .setMessage(R.string.pool_order_cancel)
                .setPositiveButton(R.string.global_cancel) { presenter.checkLocation(this) }
                .setNegativeButton(R.string.global_reject)
                .build()
        }
        cancelDialog?.setProgressVisible(false)
        cancelDialog?.clear()
    }

    /**
     * Does nothing if showOpenShiftDialog has not yet built the dialog.
     */
    override fun showPoolProgress() {
        cancelDialog?.setProgressVisible(true)
    }

    override fun hidePoolProgress() {
        cancelDialog?.setProgressVisible(false)
    }

    override fun hideOpenShiftDialog() {
        cancelDialog?.dismiss()
    }

    /**
     * Dismisses the current confirmation dialog, if one has been built.
     */
    override fun showConfirmationDialog() {
        confirmDialog?.dismiss()
    }

    override fun close() {
        logDebug(TAG, "close")
        finish()
    }

    /**
     * An inner class, so it can call finish() on the enclosing activity.
     */
    private inner class CloseReceiver : ReceiverRegistrar(true) {
        public override fun onReceive2(context: Context, intent: Intent) {
            if (intent != null) {
                if (intent.action == ACTION_CLOSE) {
                    // runCatching drops any exception thrown by finish().
                    runCatching { finish() }
                }
            }
        }
    }

    companion object {
        private const val TAG = "ILSOrdersAlert"
        /**
         * Matched in onActivityResult to recognise the result from PoolOrderViewerDialog.
         */
        private const val REQUEST_ORDER_VIEWER = 0x356
        private const val ACTION_CLOSE = "ru.seltetia.android.pult.action.CLOSE_ILS_ORDERS_DIALOG"
    }
}
