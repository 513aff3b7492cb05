/*
 * A choice from show goes through run. EDIT opens the order editor, PAYMENT opens a second list of
 * payment types, CANCEL only asks the server for the cancel state, and REFUSE asks for
 * confirmation before sending the refusal. The fields dialog and confirmDialog hold at most one
 * open list and one open confirmation. Opening a new one dismisses the old one, and dismissDialog
 * closes both. Requests go out through RequestSender and carry the order's updateVersion where the
 * request takes it.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.activity.create_order.CreateOrderActivity

/**
 * What the driver can do with an accepted order from its screens (details, closing): edit it,
 * change the payment, cancel it with a reason, refuse it. Each is offered only when its feature
 * flag allows it. Cancelling first asks the server for the reasons (CANCEL_OR_EDIT_ORDER); the
 * screen's presenter hands them back through showDialog.
 */
class OrderEditDialog(private val context: Context) {

    /**
     * title is the string resource that show places in the list.
     */
    enum class Action(val title: Int) {
        EDIT(R.string.order_action_edit),
        PAYMENT(R.string.order_action_payment),
        CANCEL(R.string.order_action_cancel),
        REFUSE(R.string.order_action_refuse)
    }

    /**
     * Replaced on every showList call. dismissDialog reads it to close the current list.
     */
    private var dialog: SelectionDialog? = null
    private var confirmDialog: ConfirmDialog? = null

    /** The actions offered for the order; a choice runs it. */
    fun show(order: OrderModel) {
        val actions = availableActions(order)
        // Any order that is not EXECUTING gets no actions, so it ends here with the
        // cannotShowRoute error toast.
        if (actions.isEmpty()) {
            ToastHelper.showError(context, ErrorCodes.ErrorInfo.cannotShowRoute())
            return
        }
        // map keeps the order of actions, so the chosen index points back at the matching Action.
        showList(R.string.order_actions_title, actions.map { context.getString(it.title) }) { run(order, actions[it]) }
    }

    /** The cancel reasons the server sent; the chosen one cancels the order. */
    fun showDialog(order: OrderModel, reasons: List<String>) {
        if (reasons.isEmpty()) {
            // Without reasons the driver only confirms, and the order is cancelled with an empty
            // reason text.
            confirm(R.string.order_cancel_question) { cancel(order, "") }
        } else {
            showList(R.string.order_cancel_reason_title, reasons) { cancel(order, reasons[it]) }
        }
    }

    /**
     * A dialog that was never created is skipped through the null checks.
     */
    fun dismissDialog() {
        dialog?.dismiss()
        confirmDialog?.dismiss()
    }

    private fun run(order: OrderModel, action: Action) {
        when (action) {
            // The order goes to CreateOrderActivity as an extra, marked with the edit type.
            Action.EDIT -> context.startActivity(
                Intent(context, CreateOrderActivity::class.java)
                    .putExtra("EXTRA_TYPE", "TYPE_EDIT_ORDER")
                    .putExtra("EXTRA_EDITING_ORDER", order)
            )
            Action.PAYMENT -> {
                // Payment IDs with no PaymentType are dropped, so list positions and payments stay
                // aligned. The chosen type is sent with the order's current updateVersion.
                val payments = PaymentMethodHelper.getPaymentIds().mapNotNull { PaymentType.fromInternalId(it) }
                showList(R.string.order_action_payment, payments.map { context.getString(PaymentMethodHelper.getPaymentNameRes(it)) }) {
                    RequestSender.send(PultRequests.OrderEditRequests.updatePaymentType(order.orderId, order.updateVersion, payments[it]))
                }
            }
            // No dialog opens yet. The reasons come back from this request through the screen's
            // presenter into showDialog.
            Action.CANCEL -> RequestSender.send(PultRequests.OrderRequests.getCancelOrEditState(order.orderId))
            Action.REFUSE -> confirm(R.string.order_refuse_question) { refuse(order) }
        }
    }

    /**
     * Uses the orderId and updateVersion that this order object holds when the choice is made.
     */
    private fun cancel(order: OrderModel, reason: String) {
        RequestSender.send(PultRequests.OrderRequests.cancelOrder(order.orderId, order.updateVersion, reason))
    }

    /** A taken refusal is told to the order's screens (REFUSE_ORDER), a refused one is shown. */
    private fun refuse(order: OrderModel) {
        // The response handling is posted to the main looper, where the toasts and the dispatch
        // run.
        val handler = Handler(Looper.getMainLooper())
        RequestSender.send(PultRequests.OrderRequests.refuseOrder(order.orderId, order.updateVersion), { response ->
            handler.post {
                // Only status 1 counts as taken. A missing status reads as 0 and takes the error
                // branch, which shows custom_msg.
                if (response.optInt("status", 0) == 1) {
                    TransactionCallbacks.dispatchResponse(RequestType.REFUSE_ORDER, RefuseOrderResult(1))
                } else {
                    ToastHelper.showErrorMessage(context, response.optString("custom_msg"))
                }
            }
        }, { _, _ -> handler.post { ToastHelper.showError(context, ErrorCodes.ErrorInfo.connectionError()) } })
    }

    private fun showList(title: Int, items: List<String>, onChosen: (Int) -> Unit) {
        dialog?.dismiss()
        dialog = SelectionDialog.create(context)
            .setTitle(title)
            .setItemsFromStrings(items)
            .setNegativeButton(R.string.choose) {
                // A negative index, which also covers a dialog already cleared to null, runs
                // nothing.
                val index = dialog?.consumeSelection() ?: -1
                if (index >= 0) onChosen(index)
            }
            .setPositiveButton(R.string.cancel)
            .build()
        dialog?.clear()
    }

    private fun confirm(message: Int, onYes: () -> Unit) {
        // The previous confirmation is dismissed first, so only one stays open.
        confirmDialog?.dismiss()
        confirmDialog = ConfirmDialog.builder(context)
            .setTitle(R.string.dialog_title_attention)
            .setMessage(message)
            .setPositiveButton(R.string.global_yes) { onYes() }
            .setNegativeButton(R.string.cancel)
            .build()
        confirmDialog?.show()
    }

    companion object {
        /**
         * The list is always ordered EDIT, PAYMENT, CANCEL, REFUSE. For example, an executing
         * order with only ALLOW_CANCEL_THE_ORDER enabled and a payment that cannot be edited gets
         * just CANCEL.
         */
        fun availableActions(order: OrderModel): List<Action> {
            if (order.type != OrderType.EXECUTING) return emptyList()
            val actions = ArrayList<Action>()
            if (FeatureFlags.isEnabled(FeatureFlags.Feature.EDIT_EXECUTING_ORDER) || FeatureFlags.isEnabled(FeatureFlags.Feature.FULL_ORDER_EDITING)) {
                actions.add(Action.EDIT)
            }
            if (PaymentMethodHelper.canEditPayment(order.paymentTypeFirst)) actions.add(Action.PAYMENT)
            if (FeatureFlags.isEnabled(FeatureFlags.Feature.ALLOW_CANCEL_THE_ORDER)) actions.add(Action.CANCEL)
            if (FeatureFlags.isEnabled(FeatureFlags.Feature.ALLOW_REFUSE_ACCEPTED_ORDER)) actions.add(Action.REFUSE)
            return actions
        }

        /**
         * This is the same test that show uses before it falls back to the error toast.
         */
        fun isAnyAvailable(order: OrderModel): Boolean = availableActions(order).isNotEmpty()
    }
}
