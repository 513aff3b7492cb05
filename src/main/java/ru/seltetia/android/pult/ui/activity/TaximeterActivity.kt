/*
 * Shows the running taximeter for the current order and turns taps into TaximeterPresenter calls.
 * The waiting button calls requestCloseCheck, the order button calls calculate, and the close
 * button calls onCloseConfirmed with the state of the completed-and-paid box. The presenter writes
 * back through TaximeterView: the tariff and running totals as formatted text, progress and the
 * GPS warning by visibility, and the ticket screen once there is a result. The companion's
 * onScreen flag is one value for all instances. readIntent runs on creation and on each new
 * intent, while onAttachOrder runs once per creation and unsubscribeOrder once per destruction.
 */
package ru.seltetia.android.pult.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.TaximeterPresenter
import ru.seltetia.android.pult.ui.view.BaseButton
import unnamed.ErrorCodes
import unnamed.NumberFormatter
import unnamed.TaxiTariff
import unnamed.TaximeterHelper
import unnamed.TaximeterView
import unnamed.ThemedActivity
import unnamed.ToastHelper
import unnamed.TripCostSummary

/**
 * The taximeter of the executing order: time, distance, waiting and price as TaximeterHelper
 * counts them from the service's locations by the server's tariff, paid waiting in transit, and the
 * close, which goes on to TaximeterTicketActivity. The int extra under SET_STATUS_EXTRA_KEY is the
 * status the order is closed with.
 */
class TaximeterActivity : ThemedActivity(), TaximeterView {

    companion object {
        const val SET_STATUS_EXTRA_KEY = "EXTRA_SET_STATUS"

        /**
         * key() returns SET_STATUS_EXTRA_KEY itself, so both name the same extra.
         */
        fun key(): String = SET_STATUS_EXTRA_KEY

        /** True while the taximeter is started, so the floating price stays hidden. */
        private var onScreen = false

        /**
         * The flag lives in the companion, so it is shared by every instance and outlives any
         * single activity.
         */
        fun isOnScreen(): Boolean = onScreen
    }

    @InjectPresenter
    lateinit var presenter: TaximeterPresenter

    private lateinit var tariffText: TextView
    private lateinit var timeText: TextView
    private lateinit var distanceText: TextView
    private lateinit var waitingText: TextView
    private lateinit var priceText: TextView
    private lateinit var gpsErrorText: TextView
    private lateinit var waitingButton: BaseButton
    private lateinit var orderButton: BaseButton
    private lateinit var orderForm: View
    private lateinit var completedPaidCheck: CheckBox
    private lateinit var fullscreenProgress: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_taximeter)
        supportActionBar?.setTitle(R.string.taximeter_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        tariffText = findViewById(R.id.tariff_text)
        timeText = findViewById(R.id.time_text)
        distanceText = findViewById(R.id.distance_text)
        waitingText = findViewById(R.id.waiting_text)
        priceText = findViewById(R.id.price_text)
        gpsErrorText = findViewById(R.id.gps_error_text)
        waitingButton = findViewById(R.id.waiting_button)
        orderButton = findViewById(R.id.order_button)
        orderForm = findViewById(R.id.order_form)
        completedPaidCheck = findViewById(R.id.completed_paid_check)
        fullscreenProgress = findViewById(R.id.fullscreen_progress)

        waitingButton.setOnClickListener { presenter.requestCloseCheck() }
        orderButton.setOnClickListener { presenter.calculate() }
        // The box is read at the moment of the tap; while setOrderCompletedAndPaidCheckBox(false)
        // hides it, its isChecked value is still sent.
        findViewById<View>(R.id.close_order_button).setOnClickListener { presenter.onCloseConfirmed(completedPaidCheck.isChecked) }

        // The intent goes to the presenter before onAttachOrder, and again from onNewIntent.
        presenter.readIntent(intent)
        presenter.onAttachOrder()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // onNewIntent does not replace getIntent(), so only the presenter sees the newer extras.
        presenter.readIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        // Set here and cleared in onStop, so the flag stays true while the screen is paused but
        // still started.
        onScreen = true
        // The close form's commands are not kept for a view that is not attached yet.
        presenter.updateCloseButton()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so TaximeterHelper hears of each return to the
        // foreground.
        TaximeterHelper.onResume()
    }

    override fun onStop() {
        super.onStop()
        onScreen = false
    }

    override fun onDestroy() {
        // Pairs with onAttachOrder in onCreate and runs before super.onDestroy.
        presenter.unsubscribeOrder()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    override fun showTariff(tariff: TaxiTariff?, priceDiscMult: Double) {
        // Every tariff figure is multiplied by priceDiscMult before formatting: supply 100 with
        // priceDiscMult 0.9 gives Price(90.0). A null tariff gets the no-tariff string instead.
        tariffText.text = if (tariff == null) getString(R.string.taximeter_tariff_none) else getString(
            R.string.taximeter_tariff,
            NumberFormatter.Price(tariff.supply * priceDiscMult).toDisplayString(),
            NumberFormatter.Price(tariff.priceKm * priceDiscMult).toDisplayString(),
            NumberFormatter.Price(tariff.priceMin * priceDiscMult).toDisplayString(),
            NumberFormatter.Price(tariff.minFinalPrice * priceDiscMult).toDisplayString()
        )
    }

    /**
     * Time and waiting come in whole seconds, distance in kilometres, and both prices as whole
     * Ints; the waiting line shows the waiting time and its price together.
     */
    override fun showTripTotals(timeSeconds: Long, waitingSeconds: Long, distanceKm: Double, waitingPrice: Int, totalPrice: Int) {
        timeText.text = NumberFormatter.TimeFormatter.formatClock(timeSeconds)
        distanceText.text = getString(R.string.taximeter_km, NumberFormatter.formatDecimal(distanceKm, 2))
        waitingText.text = getString(R.string.taximeter_waiting, NumberFormatter.TimeFormatter.formatClock(waitingSeconds),
            NumberFormatter.Price(waitingPrice).toDisplayString())
        priceText.text = NumberFormatter.Price(totalPrice).toDisplayString()
    }

    /** The order is closed: its ticket is shown for reading. */
    override fun showData(data: TripCostSummary) {
        // No status extra is sent, so the ticket opens only for reading, and this screen stays
        // open behind it.
        startActivity(Intent(this, TaximeterTicketActivity::class.java)
            .putExtra(TaximeterTicketActivity.EXTRA_IS_TICKET, true)
            .putExtra(TaximeterTicketActivity.EXTRA_DATA_MODEL, data))
    }

    /** The server's total: the ticket takes the payment and closes the order with the status. */
    override fun setStatus(status: Int, data: TripCostSummary) {
        // Unlike showData, EXTRA_IS_TICKET is not put, so the ticket can take payment; the status
        // goes under the ticket's own EXTRA_SET_STATUS key.
        startActivity(Intent(this, TaximeterTicketActivity::class.java)
            .putExtra(TaximeterTicketActivity.EXTRA_DATA_MODEL, data)
            .putExtra(TaximeterTicketActivity.EXTRA_SET_STATUS, status))
    }

    override fun showError(error: ErrorCodes.ErrorInfo?) {
        // A null error falls back to the common error, so a toast is always shown.
        ToastHelper.showError(this, error ?: ErrorCodes.ErrorInfo.commonError())
    }

    override fun showGpsDisabledError() {
        gpsErrorText.visibility = View.VISIBLE
    }

    override fun hideGpsDisabledError() {
        gpsErrorText.visibility = View.GONE
    }

    override fun showWaitingProgress() {
        waitingButton.setLoading(true)
    }

    override fun hideWaitingProgress() {
        waitingButton.setLoading(false)
    }

    override fun showFullscreenProgress() {
        fullscreenProgress.visibility = View.VISIBLE
    }

    override fun hideFullscreenProgress() {
        fullscreenProgress.visibility = View.GONE
    }

    override fun close() {
        finish()
    }

    /** True while the server counts paid waiting in transit. */
    override fun setRunning(enabled: Boolean) {
        // One button toggles: its label offers stop while waiting is counted and start otherwise.
        waitingButton.set_text(if (enabled) R.string.taximeter_waiting_stop else R.string.taximeter_waiting_start)
    }

    override fun setOrderCompletedAndPaidCheckBox(addOrderCompletedAndPaidCheckBox: Boolean) {
        // Setting the check box also shows the whole close form; in this class only hideOrderForm
        // hides it again.
        orderForm.visibility = View.VISIBLE
        completedPaidCheck.visibility = if (addOrderCompletedAndPaidCheckBox) View.VISIBLE else View.GONE
    }

    override fun hideOrderForm() {
        orderForm.visibility = View.GONE
    }

    override fun hideOrderButton() {
        orderButton.visibility = View.GONE
    }

    override fun showOrderButton() {
        orderButton.visibility = View.VISIBLE
    }
}
