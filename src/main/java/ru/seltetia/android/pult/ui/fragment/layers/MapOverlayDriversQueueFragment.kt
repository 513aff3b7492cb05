/*
 * Shows the driver queue as a card on the map overlay, with a horizontal list of queue positions,
 * a caption, a subtitle clock and optional header and footer areas.
 * MapOverlayDriversQueuePresenter drives the card through the DroversQueueView callbacks, but only
 * between onRetry, which subscribes, and onDismiss, which unsubscribes. A tap on the card or on
 * any list item goes to openDetailing. That method opens DriversQueueDetailingActivity unless the
 * busy flag is set; hideBlockedMessage sets the flag and showBlockedMessage clears it.
 */
package ru.seltetia.android.pult.ui.fragment.layers

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.MapOverlayDriversQueuePresenter
import ru.seltetia.android.pult.ui.activity.DriversQueueDetailingActivity
import unnamed.Analytics
import unnamed.CardListBinding
import unnamed.DriversQueueAdapter
import unnamed.DroversQueueView
import unnamed.MapPositions
import unnamed.MvpFragmentBase
import unnamed.NumberFormatter
import unnamed.WorkStatusManager

class MapOverlayDriversQueueFragment : MvpFragmentBase(), DroversQueueView {
    /**
     * Set in onCreateView and cleared in onDestroyView; every access uses ?., so a presenter
     * callback that arrives after the view is gone changes nothing.
     */
    private var binding: CardListBinding? = null

    // While true, taps on the card do not open the detailing screen
    private var busy: Boolean = false

    /**
     * Moxy fills this through the PresenterBinder for this fragment, which creates a
     * MapOverlayDriversQueuePresenter.
     */
    @InjectPresenter
    lateinit var presenter: MapOverlayDriversQueuePresenter

    private var queueAdapter: DriversQueueAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = CardListBinding.inflate(inflater, container, false)
        // The item click callback leads to the same busy check as a tap on the whole card.
        queueAdapter = DriversQueueAdapter(inflater.context) { navigateToDetailing() }
        binding?.recyclerView?.layoutManager = LinearLayoutManager(inflater.context, LinearLayoutManager.HORIZONTAL, false)
        binding?.recyclerView?.adapter = queueAdapter
        // The first caption takes the queue name from WorkStatusManager; showDrovers later
        // replaces it with the name the presenter sends.
        binding?.captionText?.text = getString(R.string.place_queue, WorkStatusManager.QueueState.getQueueName())
        binding?.root?.setOnClickListener { openDetailing() }
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Records the screen for analytics, then starts the presenter subscription that onDismiss
     * ends.
     */
    override fun onRetry() {
        super.onRetry()
        Analytics.instance.trackFragmentScreen(this, TAG)
        presenter.subscribe()
    }

    override fun onDismiss() {
        super.onDismiss()
        presenter.unsubscribe()
    }

    override fun hideBlockedMessage() {
        binding?.titleText?.visibility = View.VISIBLE
        // While the title is shown and the icon hidden, busy makes openDetailing ignore taps.
        busy = true
        binding?.iconImage?.visibility = View.GONE
    }

    override fun hideBlockedTimer() {
        binding?.footerLayout?.visibility = View.VISIBLE
    }

    override fun showBlockedMessage() {
        binding?.titleText?.visibility = View.GONE
        // Clearing busy lets taps open the detailing screen again.
        busy = false
        binding?.iconImage?.visibility = View.VISIBLE
    }

    override fun showBlockedTimer() {
        binding?.footerLayout?.visibility = View.GONE
    }

    override fun hideSubdata() {
        binding?.headerLayout?.visibility = View.GONE
        binding?.divider?.visibility = View.GONE
    }

    override fun showSubdata() {
        binding?.headerLayout?.visibility = View.VISIBLE
        binding?.divider?.visibility = View.VISIBLE
    }

    override fun showDrovers(name: String, positions: MapPositions.PositionsData) {
        binding?.captionText?.text = getString(R.string.place_queue, name)
        queueAdapter?.setPositions(positions)
        // Redraws every item, because no finer change notice is sent after the positions are
        // replaced.
        queueAdapter?.notifyDataSetChanged()
    }

    override fun showQueueTime(sec: Long) {
        binding?.run {
            subtitleText.text = NumberFormatter.TimeFormatter.formatClock(sec)
        }
    }

    private fun navigateToDetailing() {
        openDetailing()
    }

    /**
     * Both click paths end here; requireContext throws if the fragment is not attached, so this
     * must run only while it is attached.
     */
    private fun openDetailing() {
        if (!busy) {
            startActivity(Intent(requireContext(), DriversQueueDetailingActivity::class.java))
        }
    }

    companion object {
        /**
         * Screen name passed to analytics in onRetry.
         */
        const val TAG: String = "MapOverlayDriversQueueFragment"
    }
}
