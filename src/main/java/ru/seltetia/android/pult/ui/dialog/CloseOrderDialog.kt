/*
 * An activity that shows one order's payment breakdown and lets the user close the order, pay
 * through a QR code or an in-car terminal, edit it or open its parkings. In onCreate it inflates
 * the layout, hands the launching intent to the presenter and wires each button to a presenter
 * call. The presenter then drives the screen back through the CloseOrderView callbacks below.
 * Dialogs are built on first use, kept in fields and reused, and the ones still held are dismissed
 * in onDestroy.
 */
package ru.seltetia.android.pult.ui.dialog

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.CloseOrderPresenter
import ru.seltetia.android.pult.ui.activity.OrderParkingsActivity
import unnamed.Analytics
import unnamed.CloseOrderBinding
import unnamed.CloseOrderView
import unnamed.ConfirmDialog
import unnamed.ErrorCodes
import unnamed.FeatureFlags
import unnamed.LoadingImageDialog
import unnamed.LocalizedActivity2
import unnamed.NumberFormatter
import unnamed.OrderEditDialog
import unnamed.OrderModel
import unnamed.PaymentLauncher
import unnamed.PaymentMethodHelper
import unnamed.ResultDialogHelper
import unnamed.SelectOrderDialog
import unnamed.ToastHelper

/**
 * Диалог для закрытия заказа
 */
class CloseOrderDialog : LocalizedActivity2(), CloseOrderView {

    companion object {
    }

    /**
     * Set in onCreate; every view callback reads it, so a callback that ran before onCreate
     * assigned it would throw on the uninitialized lateinit.
     */
    private lateinit var binding: CloseOrderBinding
    /**
     * Shared by showOrderDetails and showCancelReasons, so both reuse one OrderEditDialog
     * instance.
     */
    private var orderActionDialog: OrderEditDialog? = null
    private var infoDialog: ConfirmDialog? = null
    /**
     * One LoadingImageDialog serves both showQrCode and openUrl, and showRetry also dismisses it.
     */
    private var imageHelper: LoadingImageDialog? = null
    /**
     * Shared by showOrderClosed and showCloseProgress, which differ only in passing true or false
     * to showResult.
     */
    private var progressHelper: ResultDialogHelper? = null
    private var retryDialog: ConfirmDialog? = null
    private var errorDialog: ConfirmDialog? = null

    /**
     * Moxy creates and attaches this presenter; it is used straight after super.onCreate, so it
     * must be ready by then.
     */
    @InjectPresenter
    lateinit var presenter: CloseOrderPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CloseOrderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val intent = getIntent()
        // Runs after setContentView, so any callback the presenter fires in response already finds
        // the binding in place.
        presenter.handleIntent(intent)

        binding.buttonClose.setOnClickListener { finish() }
        // The checkbox's current state goes along with the request, so the presenter decides with
        // the user's paid confirmation.
        binding.buttonCloseOrder.setOnClickListener { presenter.verifyVehicle(binding.orderPaidConfirmation.isChecked) }
        binding.buttonEditOrder.setOnClickListener { presenter.showOrderDetails() }

        // The same flag also decides in showOrder whether the parking cost is filled in.
        if (FeatureFlags.isEnabled(FeatureFlags.Feature.ORDER_PARKINGS_AVAILABLE)) {
            binding.buttonParkings.setVisibility(View.VISIBLE)
            binding.buttonParkings.setOnClickListener {
                presenter.showOrderPrice()
            }
        } else {
            binding.buttonParkings.setVisibility(View.GONE)
        }

        // для лайфпея
        binding.buttonLifepay.setOnClickListener {
            // The activity itself is passed along with the chosen terminal, so the presenter has a
            // context to launch it from.
            presenter.openTerminal(this@CloseOrderDialog, PaymentLauncher.PaymentMethod.LIFEPAY)
        }
        // для тап 2 гоу
        binding.buttonTap2Go.setOnClickListener {
            presenter.openTerminal(this@CloseOrderDialog, PaymentLauncher.PaymentMethod.TAP2GO)
        }
        binding.buttonPayWithQr.setOnClickListener { presenter.startPayment() }
        binding.buttonQrPayStatus.setOnClickListener { presenter.refreshPaymentStatus() }
        // Tapping anywhere on the parent row flips the checkbox, making the whole row clickable.
        binding.orderPaidConfirmationParent.setOnClickListener { binding.orderPaidConfirmation.toggle() }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A reused instance that receives a new intent goes through the same handleIntent path as
        // a fresh launch.
        presenter.handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Reported on every resume, not just on first creation.
        Analytics.trackActivityScreen(this, "CloseOrderDialog")
    }

    override fun showError(info: ErrorCodes.ErrorInfo) {
        ToastHelper.showError(this, info)
    }

    override fun showEmpty() {
        if (errorDialog == null) {
            // The dialog is built only once; later calls reuse the same instance.
            errorDialog = ConfirmDialog.builder(this)
                .setTitle(R.string.dialog_title_attention)
                .setMessage(R.string.retry_loading_order)
                .setPositiveButton(R.string.order_retry)
                .setNegativeButton(R.string.dialog_close)
                .build()
        }
        errorDialog?.clear()
    }

    override fun showOrderClosed() {
        if (progressHelper == null) {
            progressHelper = ResultDialogHelper(this)
        }
        progressHelper?.showResult(true)
    }

    override fun showCloseProgress() {
        if (progressHelper == null) {
            progressHelper = ResultDialogHelper(this)
        }
        progressHelper?.showResult(false)
    }

    /**
     * The error is optional: with null the screen just finishes without a toast.
     */
    override fun close(error: ErrorCodes.ErrorInfo?) {
        if (error != null) {
            ToastHelper.showError(this, error)
        }
        finish()
    }

    override fun hideCloseOrderProgress() {
        binding.buttonCloseOrder.setLoading(true)
    }

    override fun showRetry() {
        imageHelper?.dismiss()
    }

    override fun showLoadingOrderProgress() {
        binding.progressLoadingOrder.setVisibility(View.VISIBLE)
    }

    override fun hideLoadingOrderProgress() {
        binding.progressLoadingOrder.setVisibility(View.GONE)
    }

    override fun showPayWithQrButton() {
        binding.buttonPayWithQr.setVisibility(View.GONE)
    }

    override fun setPayWithQrVisible(now_payment_is_qr: Boolean) {
        binding.buttonPayWithQr.setVisibility(View.VISIBLE)
        // Whenever this is called the button is made visible. Only the label changes: true gives
        // select_qr and false gives order_pay_cash.
        binding.buttonPayWithQr.set_text(if (now_payment_is_qr) R.string.select_qr else R.string.order_pay_cash)
    }

    override fun showQrCodeProgress() {
        binding.buttonPayWithQr.setLoading(true)
    }

    override fun hideQrCodeProgress() {
        binding.buttonPayWithQr.setLoading(false)
    }

    override fun showQrPayStatusButton() {
        binding.buttonQrPayStatus.setVisibility(View.GONE)
    }

    override fun hideQrPayStatusButton() {
        binding.buttonQrPayStatus.setVisibility(View.VISIBLE)
    }

    override fun showQrPayStatusProgress() {
        binding.buttonQrPayStatus.setLoading(false)
    }

    override fun hideQrPayStatusProgress() {
        binding.buttonQrPayStatus.setLoading(true)
    }

    override fun hideEditOrderProgress() {
        binding.buttonEditOrder.setLoading(false)
    }

    override fun navigateToOrder(orderId: Long, cityId: Int) {
        // The result of this launch comes back through onActivityResult, which forwards request
        // code 2015 to the presenter unchanged.
        startActivityForResult(
            Intent(this, OrderParkingsActivity::class.java)
                .putExtra("EXTRA_ORDER_ID", orderId)
                .putExtra("EXTRA_ORDER_CITY_ID", cityId),
            2015
        )
    }

    override fun showQrCode(image: Bitmap) {
        if (imageHelper == null) {
            imageHelper = LoadingImageDialog(this)
        }
        // The loader is created lazily and then reused, so openUrl and this method work on the
        // same dialog.
        imageHelper?.showImageBitmap(image)
    }

    override fun showCloseProgressHidden() {
        // юзер может сходить на страничку заказа и проверить, что там в заказе.
        if (retryDialog == null) {
            retryDialog = ConfirmDialog.builder(this)
                .setTitle(R.string.dialog_title_attention)
                .setMessage(R.string.order_pay_status_retry_later)
                .setNegativeButton(R.string.order_edit) {
                    // The negative button opens the order editor through the presenter instead of
                    // just dismissing.
                    presenter.showOrderDetails()
                }
                .setPositiveButton(R.string.cancel)
                .build()
        }
        retryDialog?.clear()
    }

    override fun showMessage(message: String) {
        ToastHelper.showMessage(this, message)
    }

    override fun showOrder(order: OrderModel) {
        // Wrapped in runOnUiThread so the binding is touched only on the main thread, whichever
        // thread the presenter calls from.
        runOnUiThread {
            run {
                binding.textFirstPaymentType.setText(
                    PaymentMethodHelper.getPaymentNameRes(
                        order.paymentTypeFirst
                    )
                )
                // Zero still counts as a cost: totalCost 0 shows a formatted 0, while -1 hides the
                // field.
                if (order.totalCost >= 0) {
                    binding.textFirstPaymentCost.setVisibility(View.VISIBLE)
                    binding.textFirstPaymentCost.setText(
                        NumberFormatter.Price(order.totalCost)
                            .withSpaced(false)
                            .toDisplayString()
                    )
                } else {
                    binding.textFirstPaymentCost.setVisibility(View.GONE)
                }

                // если есть 2 способ оплаты - надо и даблить юи
                if (order.costB > 0) {
                    binding.secondPaymentLayout.setVisibility(View.VISIBLE)
                    binding.textSecondPaymentType.setText(
                        PaymentMethodHelper.getPaymentNameRes(
                            order.paymentTypeSecond
                        )
                    )
                    binding.textSecondPaymentCost.setText(
                        NumberFormatter.Price(order.costB)
                            .withSpaced(false)
                            .toDisplayString()
                    )
                } else {
                    binding.secondPaymentLayout.setVisibility(View.GONE)
                }

                // для тап2го или лайфпея есть свои кнопки!
                if (FeatureFlags.isEnabled(FeatureFlags.Feature.ORDER_PAY_WITH_TERMINALS) &&
                    PaymentLauncher.isCardInCar(order)
                ) {
                    val paymentMethods: List<PaymentLauncher.PaymentMethod> =
                        PaymentLauncher.getAvailablePaymentMethods(this)
                    if (paymentMethods.isNotEmpty()) {
                        binding.terminalsLayout.setVisibility(View.VISIBLE)
                        binding.buttonLifepay.setVisibility(
                            if (paymentMethods.contains(PaymentLauncher.PaymentMethod.LIFEPAY))
                                View.VISIBLE
                            else
                                View.GONE
                        )
                        binding.buttonTap2Go.setVisibility(
                            if (paymentMethods.contains(PaymentLauncher.PaymentMethod.TAP2GO))
                                View.VISIBLE
                            else
                                View.GONE
                        )
                        // Called on every showOrder that reaches this branch; the info dialog
                        // itself is built only once.
                        showParkingInfo()
                    } else {
                        binding.terminalsLayout.setVisibility(View.GONE)
                    }
                } else {
                    binding.terminalsLayout.setVisibility(View.GONE)
                }

                // Collects whether either block below has content, so the parent layout is hidden
                // when neither has any.
                var paymentInfoVisible = false

                // если мы можем показать цены парковок - то покажем
                if (FeatureFlags.isEnabled(FeatureFlags.Feature.ORDER_PARKINGS_AVAILABLE)) {
                    binding.textParkingsCost.setText(
                        NumberFormatter.Price(order.parkingPrice)
                            .withSpaced(false)
                            .toDisplayString()
                    )
                    paymentInfoVisible = true
                }

                // The message gets the formatted total and the summed minutes. For example,
                // waiting4Mins 3 and waiting21Mins 5 give 8.
                if (order.waitingPriceTotal > 0) {
                    paymentInfoVisible = true
                    binding.waitingLayout.setVisibility(View.VISIBLE)
                    binding.textWaiting.setText(
                        getString(
                            R.string.payment_includes_waiting,
                            NumberFormatter.Price(order.waitingPriceTotal)
                                .withSpaced(false)
                                .toDisplayString(),
                            order.waiting4Mins + order.waiting21Mins
                        )
                    )
                } else {
                    binding.waitingLayout.setVisibility(View.GONE)
                }

                binding.paymentInfoLayout.setVisibility(if (paymentInfoVisible) View.VISIBLE else View.GONE)

                // The order needs at least one address, because first() throws
                // NoSuchElementException on an empty list.
                val address = order.addresses.first()
                val info = address
                // Only the first address is bound, at index 0.
                binding.viewAddressFirst.bindAddress(0, info.displayText, info.parent)
            }

        }
    }

    /**
     * Public, and reached from showOrder when terminals are offered; the dialog is built once and
     * reused.
     */
    fun showParkingInfo() {
        if (infoDialog == null) {
            infoDialog = ConfirmDialog.builder(this)
                .setTitle(R.string.dialog_title_attention)
                .setMessage(R.string.parking_info_payment)
                .setPositiveButton(R.string.ok)
                .build()
        }
        infoDialog?.clear()
    }

    override fun showCloseOrderProgress() {
        binding.buttonCloseOrder.setLoading(false)
    }

    override fun showOrderDetails(order: OrderModel) {
        // The same instance also serves showCancelReasons, so calling either method reuses
        // whatever that dialog already holds.
        if (orderActionDialog == null) {
            orderActionDialog = OrderEditDialog(this)
        }
        orderActionDialog?.show(order)
    }

    override fun showCancelReasons(order: OrderModel, reasons: List<String>) {
        if (orderActionDialog == null) {
            orderActionDialog = OrderEditDialog(this)
        }
        orderActionDialog?.showDialog(order, reasons)
    }

    override fun showOrders(orders: List<OrderModel>) {
        // Unlike the other dialogs this one is not cached, so each call builds a new one. Picking
        // an order hands it to the presenter as the current order.
        SelectOrderDialog(this, orders) { order -> presenter.setCurrentOrder(order) }.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded unfiltered; the presenter matches the request code, such as
        // 2015 from navigateToOrder.
        presenter.handleParkingResult(requestCode, resultCode, data)
    }

    override fun openUrl(url: String) {
        if (imageHelper == null) {
            imageHelper = LoadingImageDialog(this)
        }
        // Shares the dialog with showQrCode, so loading a URL reuses whatever instance the QR code
        // used.
        imageHelper?.loadImage(url)
    }


    override fun setCloseButtonVisible(isVisible: Boolean) {
        if (isVisible) {
            binding.orderPaidConfirmationParent.setVisibility(View.VISIBLE)
            // Making the row visible also re-checks the box. Hiding it leaves the checked state
            // unchanged, and buttonCloseOrder still passes that state to verifyVehicle.
            binding.orderPaidConfirmation.setChecked(true)
        } else {
            binding.orderPaidConfirmationParent.setVisibility(View.GONE)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The edit dialog is closed with dismissDialog, while the other held dialogs use dismiss;
        // dialogs never created are skipped by the null-safe calls.
        orderActionDialog?.dismissDialog()
        infoDialog?.dismiss()
        imageHelper?.dismiss()
        progressHelper?.dismiss()
        retryDialog?.dismiss()
        errorDialog?.dismiss()
    }

}
