/*
 * Lists paid shift offers in a RecyclerView and asks the hosting PaidShiftsActivity to buy the one
 * that is tapped. showOffers may come before or after the view exists: it stores the last list and
 * flag, and onCreateView replays them into the new adapter. When the user already has bought
 * shifts, a tap records the offer and prepares a single reused dialog whose negative button buys
 * it; otherwise the purchase starts at once.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.activity.PaidShiftsActivity
import ru.seltetia.android.pult.ui.view.MMessageBox

class PaidShiftsOffersFragment : BaseFragment() {
    private var offersList: RecyclerView? = null
    private var emptyMessageBox: MMessageBox? = null
    private var adapter: ShiftAdapter? = null

    private var hasBoughtShifts = false
    private var selectedOffer: PaidShiftModel? = null
    private var confirmDialog: AppDialog? = null

    fun onOfferClick(view: View) {
        // getChildAdapterPosition gives -1 for a view with no adapter position, and the elvis
        // gives -1 when the list is gone; both end here.
        val position = offersList?.getChildAdapterPosition(view) ?: -1
        if (position < 0) return
        val item = adapter?.getShift(position) ?: return
        this.selectedOffer = item
        
        if (hasBoughtShifts) {
            if (confirmDialog == null) {
                val context = view.context
                // The dialog is built once and its button reads selectedOffer when pressed, so it
                // buys the offer tapped last, not the one tapped when it was built.
                confirmDialog = AppDialog.builder(context)
                    .setTitle(R.string.order_add_confirmation)
                    .setMessage(R.string.tips)
                    .setNegativeButton(R.string.retry) {
                        val currentOffer = selectedOffer
                        if (currentOffer != null) {
                            // The safe cast means that under any other host activity the button
                            // does nothing.
                            val parentActivity = activity
                            (parentActivity as? PaidShiftsActivity)?.purchaseShift(currentOffer)
                        }
                    }
                    .setPositiveButton(R.string.cancel)
                    .build()
            }
            confirmDialog?.clear()
        } else {
            val parentActivity = activity
            (parentActivity as? PaidShiftsActivity)?.purchaseShift(item)
        }
    }

    /** The offers last given; the view shows them when it is created after they came. */
    private var offers: List<PaidShiftModel?>? = null

    fun showOffers(list: List<PaidShiftModel?>, hasBoughtShifts: Boolean) {
        this.hasBoughtShifts = hasBoughtShifts
        // The raw list, nulls included, is kept so that onCreateView can replay it unchanged.
        offers = list
        adapter?.setShifts(list.filterNotNull())
        adapter?.notifyDataSetChanged()
        // all is true for an empty list too, so [] and [null, null] both give the adapter no items
        // and show the empty state.
        if (list.all { it == null }) {
            emptyMessageBox?.showState(MMessageBox.MessageState.EMPTY)
        } else {
            emptyMessageBox?.dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_white_list, container, false)
        offersList = view.findViewById(R.id.list)
        // The empty message is registered once per view and told not to dismiss itself, so only
        // showOffers hides it.
        emptyMessageBox = view.findViewById<MMessageBox>(R.id.message_box).also { box ->
            box?.putMessage(MMessageBox.MessageState.EMPTY, inflater.context.getString(R.string.no_shift_offers_to_buy))
            box?.set_dismiss_automatically(false)
        }
        adapter = ShiftAdapter(inflater.context, ShiftAdapter.ListMode.OFFERS) { onOfferClick(it) }
        offersList?.layoutManager = LinearLayoutManager(inflater.context)
        offersList?.adapter = adapter
        // Stays null until showOffers is first called, so a fresh view waits for data.
        offers?.let { showOffers(it, hasBoughtShifts) }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The dialog is dismissed with the view but kept, and the next click reuses it.
        confirmDialog?.dismiss()
    }

    override fun onRetry() {
        super.onRetry()
        AnalyticsTracker.trackFragmentScreen(this, "PaidShiftsOffersFragment")
    }
}
