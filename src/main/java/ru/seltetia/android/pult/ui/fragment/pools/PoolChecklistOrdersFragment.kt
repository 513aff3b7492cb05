/*
 * Shows a list of orders with pull-to-refresh and a message box, and serves as the view that
 * PoolChecklistOrdersPresenter drives. onCreateView builds the widgets and routes the refresh
 * gesture and the message-box retry to presenter.reloadChecklist; row clicks reach onOrderClick
 * through the adapter. The presenter then calls back into the ChecklistView methods to fill the
 * list, toggle the spinner or show a message state. Tapping an order opens PoolOrderViewerDialog
 * for a result, and every result is handed on to the presenter. View fields are nullable and
 * reached only through safe calls, so view callbacks made before onCreateView do nothing.
 */
package ru.seltetia.android.pult.ui.fragment.pools

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.pools.PoolChecklistOrdersPresenter
import ru.seltetia.android.pult.ui.activity.pools.PoolPreOrdersActivity
import ru.seltetia.android.pult.ui.dialog.PoolOrderViewerDialog
import ru.seltetia.android.pult.ui.view.MMessageBox
import unnamed.Analytics
import unnamed.ChecklistView
import unnamed.ContextColors
import unnamed.MvpFragmentBase
import unnamed.OrderModel
import unnamed.OrderListAdapter

class PoolChecklistOrdersFragment : MvpFragmentBase(), ChecklistView {
    var recyclerView: RecyclerView? = null
    var refreshLayout: SwipeRefreshLayout? = null
    var messageBox: MMessageBox? = null
    var adapter: OrderListAdapter? = null

    @InjectPresenter
    lateinit var presenter: PoolChecklistOrdersPresenter

    fun onOrderClick(view: View) {
        // getChildAdapterPosition returns -1 for a view that is no longer bound, and the elvis
        // gives -1 when recyclerView is null, so both cases fail the check below.
        val position = recyclerView?.getChildAdapterPosition(view) ?: -1
        if (position >= 0) {
            val obj = adapter?.getOrderAt(position)
            // Also rejects a null from the adapter, so only an OrderModel is put into the intent.
            if (obj !is OrderModel) return
            // getContext is null once the fragment is detached, and then no dialog is started.
            getContext()?.let {
                startActivityForResult(
                        Intent(it, PoolOrderViewerDialog::class.java)
                                .putExtra("EXTRA_ORDER", obj),
                        REQUEST_PREVIEW
                )
            }
        }
    }

    fun loadOrders() {
        // The presenter is lateinit and set by the binder, so an earlier call would throw
        // UninitializedPropertyAccessException; the check turns such a call into a no-op.
        if (this::presenter.isInitialized) {
            presenter.reloadChecklist()
        }
    }

    // Checklist
    override fun showOrders(orders: List<OrderModel>) {
        adapter?.setOrders(orders, true)
        // Redraws every row, since the whole list may have been replaced.
        adapter?.notifyDataSetChanged()
    }

    override fun showChecklistList() {
        recyclerView?.visibility = View.GONE
    }

    override fun hideChecklistList() {
        recyclerView?.visibility = View.VISIBLE
    }

    /**
     * Hides the list and shows the EMPTY state when there are no orders.
     */
    override fun showInfoMessage() {
        recyclerView?.visibility = View.GONE
        messageBox?.showState(MMessageBox.MessageState.EMPTY)
    }

    override fun hideLoadingProgress() {
        refreshLayout?.isRefreshing = false
    }

    override fun showWarningMessage() {
        messageBox?.dismiss()
    }

    override fun hideInfoMessage() {
        recyclerView?.visibility = View.GONE
        messageBox?.showState(MMessageBox.MessageState.CONNECTION_ERROR)
    }

    override fun showLoadingProgress() {
        refreshLayout?.isRefreshing = true
    }

    override fun reloadOrdersPool() {
        // The safe cast yields null under any other host activity, and then no refresh is
        // requested.
        val activity = activity as? PoolPreOrdersActivity

        activity?.requestPendingRefresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded without filtering, so any check on requestCode such as
        // REQUEST_PREVIEW is left to the presenter.
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun showMessageWithTitle(min_group: Int) {
        // putMessage must store the text, icon and yellow tint for CUSTOM before showState
        // displays that state; min_group goes into the format string as an Int.
        messageBox?.let { box ->
            box.putMessage(
                    MMessageBox.MessageState.CUSTOM, getString(R.string.checklist_min_group_message, min_group),
                    null, null, R.drawable.ic_grade_40dp,
                    ContextColors.getColor(box.context, R.color.warning_yellow)
            )
            messageBox?.showState(MMessageBox.MessageState.CUSTOM)
        }
    }

    /**
     * Same sequence as showMessageWithTitle, but the rating is passed to the format string as
     * text.
     */
    override fun showMessageWithCode(min_rating_ap: Int) {
        messageBox?.let { box ->
            box.putMessage(
                    MMessageBox.MessageState.CUSTOM, getString(R.string.pool_min_rating_ap_message, min_rating_ap.toString()),
                    null, null, R.drawable.ic_portrait_40dp,
                    ContextColors.getColor(box.context, R.color.warning_yellow)
            )
            messageBox?.showState(MMessageBox.MessageState.CUSTOM)
        }
    }

    public override fun onRetry() {
        super.onRetry()
        // Logs the screen under a fixed name after the base retry runs.
        Analytics.trackFragmentScreen(this, "PreOrdersChecklistFragment")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_orders, container, false)
        recyclerView = rootView.findViewById(R.id.orderListView)
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout)
        messageBox = rootView.findViewById(R.id.messageBox)
        // A new adapter is made on each view creation, and its click lambda routes the tapped row
        // view to onOrderClick.
        adapter = OrderListAdapter(inflater.context, { view ->
            onOrderClick(
                view
            )
        })
        recyclerView?.layoutManager = LinearLayoutManager(inflater.context)
        recyclerView?.adapter = adapter
        // The spinner stays on until the presenter calls hideLoadingProgress.
        refreshLayout?.setOnRefreshListener { presenter.reloadChecklist() }
        refreshLayout?.setColorSchemeResources(R.color.primary_dark)
        messageBox?.setOnActionClick {
            // The action button reloads only from CONNECTION_ERROR; in the EMPTY or CUSTOM state a
            // click does nothing.
            if (messageBox?.current_state == MMessageBox.MessageState.CONNECTION_ERROR) {
                presenter.reloadChecklist()
            }
        }
        return rootView
    }

    companion object {
        /**
         * Request code for the order preview dialog, passed back through onActivityResult.
         */
        const val REQUEST_PREVIEW = 140
    }
}
