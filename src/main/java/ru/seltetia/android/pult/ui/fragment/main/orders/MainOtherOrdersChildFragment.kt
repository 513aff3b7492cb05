/*
 * Shows the order list for one category page, which it rebuilds from the category name stored in
 * the fragment arguments. onCreateView inflates the binding, wires the adapter's click callbacks
 * and reload buttons, and passes the category to the presenter, which then drives the screen
 * through the OtherOrdersView callbacks such as showOrders. Tapping an order opens a detail screen
 * for a result, and a RESULT_OK reply under the same request code makes the presenter reload. The
 * binding and adapter exist only between onCreateView and onDestroyView, so view access goes
 * through null-safe calls.
 */
package ru.seltetia.android.pult.ui.fragment.main.orders

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.mvp.presenter.MainOtherOrdersChildPresenter
import ru.seltetia.android.pult.ui.activity.DetailsOrderActivity
import ru.seltetia.android.pult.ui.dialog.PoolOrderViewerDialog
import ru.seltetia.android.pult.ui.view.MMessageBox
import unnamed.MainOtherOrdersChildBinding
import unnamed.MvpFragmentBase
import unnamed.OrderAdapter
import unnamed.OrderModel
import unnamed.OrderType
import unnamed.OtherOrdersView
import unnamed.RatingDialog
import unnamed.TaskState

class MainOtherOrdersChildFragment : MvpFragmentBase(), OtherOrdersView {

    private var binding: MainOtherOrdersChildBinding? = null

    private var adapter: OrderAdapter? = null

    private var ratingDialog: RatingDialog? = null

    @InjectPresenter
    lateinit var presenter: MainOtherOrdersChildPresenter

    /**
     * Shared by startActivityForResult in onOrderClick and the check in onActivityResult. The
     * pager parent forwards every result to its children, so this value filters out results meant
     * for other fragments.
     */
    private val REQUEST_CODE = 124

    companion object {
        private const val ARG_PAGE_STR = "ARG_PAGE_STR"

        /**
         * The category is stored as its enum name string in the arguments, so it survives fragment
         * re-creation. onCreateView maps it back to the enum.
         */
        fun newInstance(page: OrdersPagerFragment.OrderCategory): Fragment {
            val fragment = MainOtherOrdersChildFragment()
            val args = Bundle()
            args.putString(ARG_PAGE_STR, page.name)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Replaces the whole list and redraws every row. Before onCreateView has built the adapter,
     * the call does nothing.
     */
    override fun showOrders(orders: List<OrderModel>) {
        adapter?.let {
            it.setOrders(orders)
            it.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                presenter.forceReload()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = MainOtherOrdersChildBinding.inflate(inflater, container, false)

        val context = inflater.context

        // The second callback takes two arguments and ignores both.
        this.adapter = OrderAdapter(
            context, this::onOrderClick, { _, _ -> }, this::onRatingClick
        )

        binding?.list?.layoutManager = LinearLayoutManager(inflater.context)
        binding?.list?.adapter = adapter
        binding?.messageBox?.setOnActionClick {
            presenter.forceReload()
        }
        binding?.refreshButton?.setOnClickListener {
            presenter.forceReload()
        }

        // A missing or unknown name resolves to COMPLETED. For example, a fragment created without
        // arguments shows the COMPLETED page.
        val orderStr = arguments?.getString(ARG_PAGE_STR);

        val order = OrdersPagerFragment.OrderCategory.values().find { it.name == orderStr }
            ?: OrdersPagerFragment.OrderCategory.COMPLETED

        presenter.setPage(order)

        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null

        // Dismissing here keeps the rating dialog from outliving the view. The field still holds
        // the instance, so a later rating tap reuses it.
        ratingDialog?.dismiss()
    }

    private fun onOrderClick(view: View) {
        // The position comes from the tapped row view. It is -1 when the view is not attached to
        // the list or the binding is already cleared, and in that case the method returns early.
        val position = binding?.list?.getChildAdapterPosition(view) ?: -1
        if (position < 0) return
        val order = adapter?.getItem(position)
        // Canceled orders open nothing. BOOK orders go to PoolOrderViewerDialog and all others go
        // to DetailsOrderActivity, both receiving the order under "EXTRA_ORDER".
        if (order != null && order.status != TaskState.CANCELED) {
            val intent: Intent = if (order.type === OrderType.BOOK) {
                Intent(view.context, PoolOrderViewerDialog::class.java)
                    .putExtra("EXTRA_ORDER", order)
            } else {
                Intent(view.context, DetailsOrderActivity::class.java)
                    .putExtra("EXTRA_ORDER", order)
            }
            startActivityForResult(intent, REQUEST_CODE)
        }
    }

    private fun onRatingClick(view: View, rating: Int) {
        val position = binding?.list?.getChildAdapterPosition(view) ?: -1
        if (position < 0) return
        val order = adapter?.getItem(position)
        if (order != null) {
            // The dialog is created lazily on the first rating tap and reused afterwards. Its
            // callback scrolls the list to the order it reports.
            if (ratingDialog == null) {
                val context = this.requireContext()
                ratingDialog = RatingDialog(context) { adapter?.scrollToOrder(it) }
            }
            // Passes the order id and the tapped rating value to the dialog.
            ratingDialog?.rate(order.orderId, rating)
        }
    }

    /**
     * Called by the pager's page listener when a different tab becomes selected.
     */
    fun onPageDeselected() {
        presenter.pause()
    }

    fun onPageSelected() {
        presenter.requestReload()
    }

    override fun showRefreshButton() {
        binding?.refreshButton?.visibility = View.GONE
    }

    override fun hideRefreshButton() {
        binding?.refreshButton?.visibility = View.VISIBLE
    }

    override fun showMessageBox() {
        binding?.messageBox?.dismiss()
    }

    override fun showProgress() {
        binding?.progressView?.visibility = View.GONE
    }

    override fun hideProgress() {
        binding?.progressView?.visibility = View.VISIBLE
    }

    override fun hideMessageBox() {
        binding?.messageBox?.showState(MMessageBox.MessageState.EMPTY)
    }

    override fun showOrderList() {
        binding?.list?.visibility = View.GONE
    }

    override fun hideOrderList() {
        binding?.list?.visibility = View.VISIBLE
    }

    override fun showEmptyMessage() {
        binding?.messageBox?.showState(MMessageBox.MessageState.CONNECTION_ERROR)
    }
}
