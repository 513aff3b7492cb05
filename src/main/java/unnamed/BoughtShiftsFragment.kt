/*
 * Shows the bought shifts in a list and shows a message box in place of an empty list. The message
 * box's action asks the host activity to switch to its allowed tab. setShifts may be called before
 * the view exists: it then only stores the list, and onCreateView sets it again on the new
 * adapter. onRetry reports this screen to analytics.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.ui.activity.PaidShiftsActivity
import ru.seltetia.android.pult.ui.view.MMessageBox
import ru.seltetia.android.pult.ui.view.MMessageBox.MessageState

class BoughtShiftsFragment : BaseFragment() {
    private var recyclerView: RecyclerView? = null
    private var messageBox: MMessageBox? = null
    private var adapter: ShiftAdapter? = null

    /** The shifts last given; the view shows them when it is created after they came. */
    private var shifts: List<PaidShiftModel>? = null

    /**
     * Before the view is created every view field is null, so this only stores the list.
     * Afterwards it refreshes the whole list and shows or hides the EMPTY message to match.
     */
    fun setShifts(list: List<PaidShiftModel>) {
        shifts = list
        adapter?.setShifts(list)
        adapter?.notifyDataSetChanged()
        if (list.isEmpty()) {
            messageBox?.showState(MessageState.EMPTY)
        } else {
            messageBox?.dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_list, container, false)
        recyclerView = root.findViewById(R.id.mlist_list)
        messageBox = root.findViewById(R.id.mlist_message_box)
        messageBox?.putMessage(
            MMessageBox.MessageState.EMPTY,
            inflater.context.getString(R.string.no_bought_shifts),
            null,
            inflater.context.getString(R.string.label_show_allowed_list)
        )
        // The safe cast makes the click do nothing when the host is any activity other than
        // PaidShiftsActivity.
        messageBox?.setOnActionClick {
            (activity as? PaidShiftsActivity)?.showAllowedTab()
        }
        messageBox?.set_dismiss_automatically(false)
        // A new adapter is built on every view creation, so earlier shifts are set again below.
        adapter = ShiftAdapter(
            inflater.context,
            ShiftAdapter.ListMode.BOUGHT
        )
        recyclerView?.run {
            layoutManager = LinearLayoutManager(inflater.context)
        }
        recyclerView?.adapter = adapter
        recyclerView?.addItemDecoration(
            DividerDecoration(
                1,
                Color.parseColor("#bdbfc1")
            )
        )
        // This runs after the adapter and message box exist, so setShifts refreshes them instead
        // of only storing the list.
        shifts?.let { setShifts(it) }
        return root
    }

    override fun onRetry() {
        super.onRetry()
        // The screen is reported under a fixed name after the base retry has run.
        Analytics.trackFragmentScreen(this, "PaidShiftsBoughtFragment")
    }
}
