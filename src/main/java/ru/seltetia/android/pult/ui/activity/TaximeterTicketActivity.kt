/*
 * Shows the trip's cost breakdown and takes payment for it, passing each tap to
 * TaximeterTicketPresenter and drawing what the presenter sends back through TaximeterTicketView.
 * The presenter gets the intent once in onCreate and drives the screen from there. showData fills
 * the lines and the total, showPriceEditor the one or two payments, and the QR methods switch
 * buttons, the image and progress. ticketMode, set only by showConfirmation, turns the pay button
 * into a plain exit and keeps the timer and edit button hidden afterwards. The payment method is
 * chosen on OrderPaymentMethodActivity, whose result goes straight to the presenter.
 */
package ru.seltetia.android.pult.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.TaximeterTicketPresenter
import ru.seltetia.android.pult.ui.activity.create_order.OrderPaymentMethodActivity
import ru.seltetia.android.pult.ui.view.BaseButton
import unnamed.TaximeterTicketView
import unnamed.ErrorCodes
import unnamed.NumberFormatter
import unnamed.PaymentMethodHelper
import unnamed.PaymentType
import unnamed.ThemedActivity
import unnamed.ToastHelper
import unnamed.TripCostSummary

/**
 * The taximeter's ticket: the final price of the trip and what it is made of, the split between two
 * payments, QR payment, and the close of the order with the status of EXTRA_SET_STATUS. With
 * EXTRA_IS_TICKET it shows a closed order's ticket for reading. EXTRA_DATA_MODEL is the
 * TripCostSummary; EXTRA_PAYMENT_METHOD(2) and EXTRA_PAYMENT2_PRICE come back from the payment
 * method screen.
 */
class TaximeterTicketActivity : ThemedActivity(), TaximeterTicketView {

    companion object {
        const val EXTRA_IS_TICKET = "EXTRA_IS_TICKET"
        const val EXTRA_DATA_MODEL = "EXTRA_DATA_MODEL"
        const val EXTRA_SET_STATUS = "EXTRA_SET_STATUS"
        const val EXTRA_PAYMENT_METHOD = "EXTRA_PAYMENT_METHOD"
        const val EXTRA_PAYMENT_METHOD2 = "EXTRA_PAYMENT_METHOD2"
        const val EXTRA_PAYMENT2_PRICE = "EXTRA_PAYMENT2_PRICE"
        /**
         * The activity never checks this code itself: onActivityResult hands every code to the
         * presenter, which must tell 427 apart.
         */
        private const val REQUEST_PAYMENT_METHOD = 427

        /** True while a ticket is started, so the floating price stays hidden. */
        private var onScreen = false

        /**
         * One companion value shared by all instances, true from onStart to onStop.
         */
        fun isOnScreen(): Boolean = onScreen
    }

    @InjectPresenter
    lateinit var presenter: TaximeterTicketPresenter

    private lateinit var timerText: TextView
    private lateinit var detailsText: TextView
    private lateinit var totalText: TextView
    private lateinit var payment1Text: TextView
    private lateinit var payment2Text: TextView
    private lateinit var editPaymentButton: BaseButton
    private lateinit var payQrButton: BaseButton
    private lateinit var qrStatusButton: BaseButton
    private lateinit var qrImage: ImageView
    private lateinit var paidCheck: CheckBox
    private lateinit var payButton: BaseButton
    private lateinit var fullscreenProgress: View
    /**
     * Read by the pay button, showPriceEditor and showTimer; once set to true it is never set back
     * to false here.
     */
    private var ticketMode = false
    /**
     * At most one dialog is kept: showDialog dismisses the old one before making another, and
     * onDestroy dismisses the last.
     */
    private var dialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_taximeter_ticket)
        supportActionBar?.setTitle(R.string.taximeter_ticket_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        timerText = findViewById(R.id.timer_text)
        detailsText = findViewById(R.id.details_text)
        totalText = findViewById(R.id.total_text)
        payment1Text = findViewById(R.id.payment1_text)
        payment2Text = findViewById(R.id.payment2_text)
        editPaymentButton = findViewById(R.id.edit_payment_button)
        payQrButton = findViewById(R.id.pay_qr_button)
        qrStatusButton = findViewById(R.id.qr_status_button)
        qrImage = findViewById(R.id.qr_image)
        paidCheck = findViewById(R.id.paid_check)
        payButton = findViewById(R.id.pay_button)
        fullscreenProgress = findViewById(R.id.fullscreen_progress)

        editPaymentButton.setOnClickListener { presenter.showPriceInfo() }
        payQrButton.setOnClickListener { presenter.showPaymentOptions() }
        qrStatusButton.setOnClickListener { presenter.checkPayment() }
        // In ticket mode the button only closes the screen; otherwise pay gets the paid box's
        // state, read at the tap even while setVisible(false) hides the box.
        payButton.setOnClickListener { if (ticketMode) finish() else presenter.pay(paidCheck.isChecked) }

        // The whole screen starts from the intent; savedInstanceState is not read.
        presenter.onIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        onScreen = true
    }

    override fun onStop() {
        super.onStop()
        onScreen = false
    }

    override fun onDestroy() {
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed first.
        dialog?.dismiss()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code, cancelled results and null data included, goes to the presenter
        // unfiltered.
        presenter.onPaymentMethodResult(requestCode, resultCode, data)
    }

    /**
     * Every price on this screen is formatted through this one helper.
     */
    private fun price(value: Int) = NumberFormatter.Price(value).toDisplayString()

    /**
     * onOk runs only from the OK button; closing the dialog any other way runs nothing.
     */
    private fun showDialog(message: String, onOk: (() -> Unit)? = null) {
        dialog?.dismiss()
        dialog = AlertDialog.Builder(this).setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> onOk?.invoke() }
            .show()
    }

    override fun showData(data: TripCostSummary) {
        // These six lines are listed even when their amounts are zero.
        val lines = mutableListOf(
            getString(R.string.taximeter_ticket_time, NumberFormatter.TimeFormatter.formatClock(data.totalTime)),
            getString(R.string.taximeter_ticket_distance, NumberFormatter.formatDecimal(data.totalDistance, 2)),
            getString(R.string.taximeter_ticket_supply, price(data.supplyAutoPrice)),
            getString(R.string.taximeter_ticket_by_km, price(data.priceKm)),
            getString(R.string.taximeter_ticket_by_min, price(data.priceMin)),
            getString(R.string.taximeter_ticket_waiting, NumberFormatter.TimeFormatter.formatClock(data.totalWaitingSec), price(data.priceWait))
        )
        // Each of these lines appears only for a positive amount: priceOpt 50 with priceParking 0
        // gives an options line and no parking line.
        if (data.priceOpt > 0) lines.add(getString(R.string.taximeter_ticket_options, price(data.priceOpt)))
        if (data.priceParking > 0) lines.add(getString(R.string.taximeter_ticket_parking, price(data.priceParking)))
        if (data.operPay > 0) lines.add(getString(R.string.taximeter_ticket_oper_pay, price(data.operPay)))
        if (data.accelerationPrice > 0) lines.add(getString(R.string.taximeter_ticket_acceleration, price(data.accelerationPrice)))
        if (data.promoDiscountPrice > 0) lines.add(getString(R.string.taximeter_ticket_promo, price(data.promoDiscountPrice)))
        // This line depends on the minimalkaUsed flag, not on the amount.
        if (data.minimalkaUsed) lines.add(getString(R.string.taximeter_ticket_minimal, price(data.minimalka)))
        // The parts are joined into one TextView; the total comes from totalCost and is not summed
        // from them.
        detailsText.text = lines.joinToString("\n")
        totalText.text = price(data.totalCost)
    }

    /** A closed order's ticket: nothing to pay, the button leaves. */
    override fun showConfirmation() {
        ticketMode = true
        payButton.set_text(R.string.taximeter_ticket_done)
        editPaymentButton.visibility = View.GONE
        paidCheck.visibility = View.GONE
        // showTimer also checks ticketMode, so later timer updates keep the timer hidden.
        timerText.visibility = View.GONE
    }

    override fun showResult(result: Boolean) {
        // Without RESULT_OK the caller gets the default, RESULT_CANCELED.
        if (result) setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showPriceEditor(price1: Int, price2: Int, payment1: PaymentType?, payment2: PaymentType?, can_edit_payment: Boolean) {
        // A null first payment is shown as cash.
        payment1Text.text = getString(R.string.taximeter_ticket_payment, PaymentMethodHelper.getPaymentName(this, payment1 ?: PaymentType.CASH), price(price1))
        // The second payment is listed only with a known type and a positive price: payment2 CASH
        // with price2 0 shows no second line.
        val second = payment2 != null && payment2 != PaymentType.UNKNOWN && price2 > 0
        payment2Text.visibility = if (second) View.VISIBLE else View.GONE
        // The !! cannot fail, because second is true only when payment2 is not null.
        if (second) payment2Text.text = getString(R.string.taximeter_ticket_payment, PaymentMethodHelper.getPaymentName(this, payment2!!), price(price2))
        // Ticket mode keeps editing hidden even when the presenter allows it.
        editPaymentButton.visibility = if (can_edit_payment && !ticketMode) View.VISIBLE else View.GONE
    }

    private fun openPaymentMethods(totalPrice: Int, price2: Int, payment1: PaymentType?, payment2: PaymentType?, price1Min: Int) {
        // A null first payment is sent as CASH and a null or UNKNOWN second one as -1; the edit
        // and split flags are always true.
        startActivityForResult(Intent(this, OrderPaymentMethodActivity::class.java)
            .putExtra(EXTRA_PAYMENT_METHOD, (payment1 ?: PaymentType.CASH).internalId)
            .putExtra("EXTRA_IS_EDIT_ORDER", true)
            .putExtra(EXTRA_PAYMENT_METHOD2, if (payment2 == null || payment2 == PaymentType.UNKNOWN) -1 else payment2.internalId)
            .putExtra(EXTRA_PAYMENT2_PRICE, price2)
            .putExtra("EXTRA_ORDER_PRICE", totalPrice)
            .putExtra("EXTRA_MIN_PRICE1", price1Min)
            .putExtra("EXTRA_HARD_TURN_ON_SPLIT", true), REQUEST_PAYMENT_METHOD)
    }

    override fun showPayments(order_id: Long, up_v: Int, total_price: Int, price2: Int, payment1: PaymentType?, payment2: PaymentType?) {
        // Opens the same screen as showPaymentsFocused, with 0 as the minimum for the first
        // payment.
        openPaymentMethods(total_price, price2, payment1, payment2, 0)
    }

    override fun showPaymentsFocused(order_id: Long, up_v: Int, total_price: Int, price2: Int, price1_min: Int, payment1: PaymentType?, payment2: PaymentType?, focus_on_1: Boolean) {
        openPaymentMethods(total_price, price2, payment1, payment2, price1_min)
    }

    override fun showTimer(sec: Long) {
        timerText.visibility = if (ticketMode) View.GONE else View.VISIBLE
        // sec goes into the string resource as a plain number, not as clock text like the time
        // lines in showData.
        timerText.text = getString(R.string.taximeter_ticket_timer, sec)
    }

    override fun setVisible(isVisible: Boolean) {
        paidCheck.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun showSum(sum: Int) {
        // OK asks the presenter to recalculate; dismissing the dialog otherwise does not.
        showDialog(getString(R.string.taximeter_ticket_sum_limit, price(sum))) { presenter.recalculate() }
    }

    override fun showTripLimitSum(trip_limit_sum: Int) {
        // A message only: its OK button runs nothing.
        showDialog(getString(R.string.taximeter_ticket_trip_limit_sum, price(trip_limit_sum)))
    }

    override fun showTripLimitDialog(trip_limit_sum: Int) {
        // OK opens the price editor through showPriceInfo, the same call as the edit payment
        // button.
        showDialog(getString(R.string.taximeter_ticket_trip_limit, price(trip_limit_sum))) { presenter.showPriceInfo() }
    }

    override fun showError(error: ErrorCodes.ErrorInfo?) {
        ToastHelper.showError(this, error ?: ErrorCodes.ErrorInfo.commonError())
    }

    override fun showErrorMessage(error: String?) {
        // A null message becomes an empty string, so the toast call always gets a String.
        ToastHelper.showErrorMessage(this, error ?: "")
    }

    override fun close(error: ErrorCodes.ErrorInfo?) {
        // The error toast comes first, then the screen closes; a null error closes it with no
        // toast.
        if (error != null) showError(error)
        finish()
    }

    override fun openUrl(url: String) {
        // An exception from startActivity, such as ActivityNotFoundException when no app opens the
        // link, is dropped and nothing is shown.
        runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    }

    override fun showPayWithQrButton(now_payment_is_qr: Boolean) {
        payQrButton.visibility = View.VISIBLE
        // The button is shown either way; its label depends on whether the current payment is
        // already QR.
        payQrButton.set_text(if (now_payment_is_qr) R.string.taximeter_ticket_show_qr else R.string.taximeter_ticket_pay_qr)
    }

    override fun hidePayWithQrButton() {
        payQrButton.visibility = View.GONE
    }

    override fun showQrCode(image: Bitmap) {
        qrImage.setImageBitmap(image)
        // The image stays visible until hideDialog hides it once the payment has come in.
        qrImage.visibility = View.VISIBLE
    }

    override fun showQrCodeProgress() {
        // QR loading is shown on the pay-by-QR button itself.
        payQrButton.setLoading(true)
    }

    override fun hideQrCodeProgress() {
        payQrButton.setLoading(false)
    }

    override fun showQrPayStatusButton() {
        qrStatusButton.visibility = View.VISIBLE
    }

    override fun hideQrPayStatusButton() {
        qrStatusButton.visibility = View.GONE
    }

    override fun showQrPayStatusProgress() {
        qrStatusButton.setLoading(true)
    }

    override fun hideQrPayStatusProgress() {
        qrStatusButton.setLoading(false)
    }

    override fun showFullscreenProgress() {
        fullscreenProgress.visibility = View.VISIBLE
    }

    override fun hideFullscreenProgress() {
        fullscreenProgress.visibility = View.GONE
    }

    /** The QR payment has come in. */
    override fun hideDialog() {
        qrImage.visibility = View.GONE
        // The image is hidden as well, so a QR code that has been paid leaves the screen.
        ToastHelper.showMessageRes(this, R.string.taximeter_ticket_qr_paid)
    }

    /** The QR payment has not come in yet. */
    override fun showNothing() {
        ToastHelper.showMessageRes(this, R.string.taximeter_ticket_qr_waiting)
    }

    /** No QR payment was found for the order. */
    override fun hideOrderDetails() {
        // Unlike the waiting result, which is a toast, this one is a dialog that stays until it is
        // dismissed.
        showDialog(getString(R.string.taximeter_ticket_qr_not_found))
    }
}
