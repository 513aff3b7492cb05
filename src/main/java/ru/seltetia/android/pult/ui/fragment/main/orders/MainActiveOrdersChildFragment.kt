/*
 * Fragment that shows a list of orders and acts as the Moxy view for
 * MainActiveOrdersChildPresenter. The presenter pushes orders and UI states into the view methods,
 * and the fragment sends user actions back to it: item clicks, payment-terminal choice, rating,
 * reload and the message box action. Clicked rows are mapped to adapter positions before anything
 * is done with them. Order screens are opened for a result, and a successful result forces a
 * refresh. The binding exists only between onCreateView and onDestroyView, so view calls outside
 * that window do nothing because of the safe calls.
 */
package ru.seltetia.android.pult.ui.fragment.main.orders

import unnamed.ErrorCodes

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.mvp.presenter.MainActiveOrdersChildPresenter
import ru.seltetia.android.pult.ui.activity.DetailsOrderActivity
import ru.seltetia.android.pult.ui.dialog.PoolOrderViewerDialog
import ru.seltetia.android.pult.ui.view.MMessageBox
import unnamed.ApiErrors
import unnamed.FragmentRegistrationDriverBinding
import unnamed.MvpFragmentBase
import unnamed.OrderModel
import unnamed.OrderAdapter
import unnamed.OrderType
import unnamed.OrdersView
import unnamed.PaymentLauncher
import unnamed.RatingDialog
import unnamed.TaskState
import unnamed.ToastHelper

class MainActiveOrdersChildFragment : MvpFragmentBase(), OrdersView {
    @InjectPresenter
    lateinit var presenter : MainActiveOrdersChildPresenter

    /**
     * Set in onCreateView and cleared in onDestroyView; every access uses a safe call, so
     * presenter callbacks that arrive without a view do nothing.
     */
    private var binding : FragmentRegistrationDriverBinding? = null

    private var adapter : OrderAdapter? = null

    // Request code for the order details screens; a successful result triggers a refresh
    private val requestCode = 124

    /**
     * Created on the first rating click, then reused for later ratings, and dismissed when the
     * view is destroyed.
     */
    private var ratingDialog : RatingDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentRegistrationDriverBinding.inflate(inflater, container, false)
        // Each callback receives the clicked row view rather than an order; the handlers below
        // turn that view into an adapter position.
        adapter = OrderAdapter(inflater.context, {view -> handleItemClick(view)},
                {view, terminal -> handleTerminalClick(view, terminal)},
                {view, rating -> handleRatingClick(view, rating)})

        binding?.recyclerView?.layoutManager = LinearLayoutManager(inflater.context)
        binding?.recyclerView?.adapter = adapter


        // The message box action skips any conditional loading and asks the presenter for a forced
        // refresh.
        binding?.messageBox?.setOnActionClick { presenter.forceRefresh() }
        binding?.button?.setOnClickListener{ view -> onReloadClick(view) }

        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        // Closes a rating dialog that may still be showing, since it was built from this
        // fragment's context.
        ratingDialog?.dismiss()
    }

    override fun onDismiss() {
        super.onDismiss()
        // After a dismiss, only the order subscription is restored, while a retry below
        // re-subscribes everything.
        presenter.subscribeToOrders()
    }

    override fun onRetry() {
        super.onRetry()
        presenter.subscribeAll()
    }

    private fun handleItemClick(view: View) {
        openOrder(view)
    }

    private fun handleTerminalClick(view: View, terminal: PaymentLauncher.PaymentMethod) {
        chooseTerminal(view, terminal)
    }

    private fun handleRatingClick(view: View, rating: Int) {
        rateOrder(view, rating)
    }

    private fun onReloadClick(view: View) {
        presenter.loadConditionallyFree()
    }

    private fun openOrder(view: View) {
        // getChildAdapterPosition returns -1 for a view that is no longer bound, and the elvis
        // also gives -1 when the binding is gone, so one check covers both cases.
        val itemPosition = binding?.recyclerView?.getChildAdapterPosition(view) ?: -1
        if (itemPosition >= 0) {
            adapter?.getItem(itemPosition)?.let {
                // Clicks on canceled orders are ignored. BOOK orders open PoolOrderViewerDialog
                // and all other types open DetailsOrderActivity, both with the order under
                // "EXTRA_ORDER" and the same request code.
                if (it.status != TaskState.CANCELED) {
                    if (it.type == OrderType.BOOK) {
                        val intent = Intent(view.context, PoolOrderViewerDialog::class.java)
                                .putExtra("EXTRA_ORDER", it)
                        startActivityForResult(intent, requestCode)
                    } else {
                        val intent = Intent(view.context, DetailsOrderActivity::class.java)
                                .putExtra("EXTRA_ORDER", it)
                        startActivityForResult(intent, requestCode)
                    }
                }
            }
        }
    }

    private fun chooseTerminal(view: View, terminal: PaymentLauncher.PaymentMethod) {
        val itemPosition = binding?.recyclerView?.getChildAdapterPosition(view) ?: -1
        if (itemPosition >= 0) {
            // Only the position is passed, so the presenter resolves the order itself; nothing
            // happens while the fragment is detached from an activity.
            activity?.let { presenter.openTerminal(it, itemPosition, terminal) }
        }
    }

    private fun rateOrder(view: View, rating: Int) {
        val itemPosition = binding?.recyclerView?.getChildAdapterPosition(view) ?: -1
        if (itemPosition >= 0) {
            val order = adapter?.getItem(itemPosition) ?: return
            // For example, a first click with rating 4 creates the dialog and rates that order; a
            // second click on another row reuses the same dialog.
            if (ratingDialog == null) {
                // After rating, the dialog hands back an order id, and the list scrolls to that
                // order.
                ratingDialog = RatingDialog(requireContext()) { orderId -> adapter?.scrollToOrder(orderId) }
            }
            ratingDialog?.rate(order.orderId , rating)
        }
    }

    override fun showError(error: ErrorCodes.ErrorInfo) {
        ToastHelper.showError(requireContext(), error)
    }

    override fun showOrder(id: Long) {
        adapter?.setCurrentOrderId(id)
    }

    override fun showOrders(orders: List<OrderModel>) {
        adapter?.setOrders(orders)
        // The whole list is replaced, so a full data-set notification redraws every row.
        adapter?.notifyDataSetChanged()
    }

    override fun showList() {
        binding?.recyclerView?.visibility = View.GONE
    }

    override fun showNoOrders() {
        adapter?.notifyDataSetChanged()
    }

    override fun showMessageBox() {
        binding?.messageBox?.dismiss()
    }

    override fun showProgress() {
        binding?.progressView?.visibility = View.GONE
    }

    override fun showFreeProgress() {
        binding?.button?.setLoading(true)
    }

    override fun showFreeVisibility() {
        binding?.button?.visibility = View.VISIBLE
    }

    override fun hideList() {
        binding?.recyclerView?.visibility = View.VISIBLE
    }

    override fun removeOrder(id: Long) {
        adapter?.scrollToOrder(id)
    }

    override fun hideMessageBox() {
        binding?.messageBox?.showState(MMessageBox.MessageState.EMPTY)
    }

    override fun hideProgress() {
        binding?.progressView?.visibility = View.VISIBLE
    }

    override fun hideFreeProgress() {
        binding?.button?.setLoading(false)
    }

    override fun hideFreeVisibility() {
        binding?.button?.visibility = View.GONE
    }

    override fun clearMessageBox() {
        binding?.messageBox?.showState(MMessageBox.MessageState.CONNECTION_ERROR)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results for request code 124 that end with RESULT_OK refresh the list; canceled
        // results and other request codes are ignored.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            presenter.forceRefresh()
        }
    }
}
