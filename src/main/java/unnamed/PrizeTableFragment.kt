/*
 * Shows a list of integer gifts for a league group, built from the arguments that newInstance
 * packs. onCreateView reads the gifts, the in-group flag and the driver's position. It attaches a
 * GiftsAdapter only when gifts are present and, for a driver in the group, scrolls to that
 * position once layout is done.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList

class PrizeTableFragment : BaseFragment() {
    companion object {
        private const val ARG_GIFTS = "ARG_GIFTS"
        private const val ARG_DRIVER_IN_THIS_GROUP = "ARG_DRIVER_IN_THIS_GROUP"
        private const val ARG_DRIVER_POSITION = "ARG_DRIVER_POSITION"

        /**
         * Does nothing unless the layout manager is a LinearLayoutManager, and any exception
         * thrown while scrolling is swallowed.
         */
        private fun scrollToPosition(recyclerView: RecyclerView, position: Int) {
            try {
                val manager = (recyclerView.layoutManager as? LinearLayoutManager)
                manager?.scrollToPosition(position)
            } catch (e: Exception) {}
        }

        fun newInstance(driver_in_this_group: Boolean,
                        driver_position: Int,
                        gifts: List<Int>? = null): PrizeTableFragment {
            val bundle = Bundle()
            bundle.putBoolean(ARG_DRIVER_IN_THIS_GROUP, driver_in_this_group)
            bundle.putInt(ARG_DRIVER_POSITION, driver_position)
            // A null or empty list stores no ARG_GIFTS key, so onCreateView later leaves the list
            // without an adapter.
            gifts?.let {
                if (it.isNotEmpty()) {
                    bundle.putIntegerArrayList(ARG_GIFTS, ArrayList(it))
                }
            }
            val fragment = PrizeTableFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_gifts, container, false).apply {
            val recyclerView = this.findViewById<RecyclerView>(R.id.recyclerView)
            val gifts = arguments?.getIntegerArrayList(ARG_GIFTS)
            val isDriverInThisGroup = arguments?.getBoolean(ARG_DRIVER_IN_THIS_GROUP) ?: false
            // Bundle.getInt returns 0 for a missing key, so -1 is used only when arguments itself
            // is null.
            val currentPosition = arguments?.getInt(ARG_DRIVER_POSITION) ?: -1
            if (gifts != null && gifts.isNotEmpty()) {
                recyclerView.adapter = GiftsAdapter(inflater.context, gifts, isDriverInThisGroup, currentPosition)
                recyclerView.layoutManager = LinearLayoutManager(inflater.context)
                recyclerView.clipToPadding = false
                if (isDriverInThisGroup) {
                    // The scroll is posted so it runs after the view has been attached and laid
                    // out, not during inflation.
                    post { scrollToPosition(recyclerView, currentPosition) }
                }
            }
    }

    override fun onRetry() {
        super.onRetry()
        Analytics.instance.trackFragmentScreen(this, "LeaguePrizeTableFragment")
    }
}
