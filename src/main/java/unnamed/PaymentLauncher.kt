/*
 * Starts payment in an external app for orders that use card in car. pay records the order id,
 * picks the amount and builds a description holding the order id and the current time. It then
 * either opens a view URI for LIFEPAY or goes through startTap2GoPayment, which builds an
 * accept-payment intent with a one-item purchase JSON. getAvailablePaymentMethods decides which
 * methods are offered, adding TAP2GO only when the device reports an NFC adapter. Launch failures
 * become toasts and are not thrown.
 */
package unnamed

import ru.seltetia.android.pult.R

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.nfc.NfcAdapter
import java.util.Date

object PaymentLauncher {
    /**
     * Id of the last order passed to pay; it is set even when the order turns out not to use card
     * in car, and stays -1 until the first call.
     */
    var lastOrderId: Long = -1L

    fun pay(context: Context, order: OrderModel, payWith: PaymentMethod) {
        lastOrderId = order.orderId
        // If neither payment type is CARD_IN_CAR, nothing is launched.
        if (!isCardInCar(order)) return

        // If only the second payment type is CARD_IN_CAR, costB is charged instead of totalCost.
        val amount = if (order.paymentTypeFirst == PaymentType.CARD_IN_CAR) {
            order.totalCost
        } else {
            order.costB
        }
        val description = "ПримерТакси. ${order.orderId} (${DateFormats.dateTimeFormat.format(Date())})"

        when (payWith) {
            PaymentMethod.LIFEPAY -> {
                try {
                    val uri = "lifepay://?description=$description&amount=$amount&currency=643"
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
                } catch (e: Exception) {
                    // A missing handler app gets its own toast, and any other launch failure gets
                    // a generic one.
                    if (e is ActivityNotFoundException)
                        ToastHelper.showError(context, ErrorCodes.ErrorInfo.noActivityError())
                    else
                        ToastHelper.showError(context, ErrorCodes.ErrorInfo.unknownError())
                }
            }

            PaymentMethod.TAP2GO -> {
                val terminalMode = AppSettings.driverTerminalCompanyId.value
                val terminalLogin = AppSettings.driverTerminalLogin.value ?: ""
                // Only terminal mode 4 with a non-empty login goes straight to payment. Otherwise
                // an attention dialog is shown, both of its buttons continue to payment, and if
                // build() yields null payment starts at once.
                if (terminalMode == 4 && terminalLogin.isNotEmpty()) {
                    startTap2GoPayment(order, amount, description, context, terminalMode, terminalLogin)
                } else {
                    ConfirmDialog.create(context)
                        .setTitle(R.string.dialog_caption_attention)
                        .setMessage(R.string.message_tap2go_binding_alert)
                        .setPositiveButton(R.string.action_activate) {
                            startTap2GoPayment(order, amount, description, context, terminalMode, terminalLogin)
                        }
                        .setNegativeButton(R.string.ok) {
                            startTap2GoPayment(order, amount, description, context, terminalMode, terminalLogin)
                        }
                        .build()
                        ?.clear()
                        ?: startTap2GoPayment(order, amount, description, context, terminalMode, terminalLogin)
                }
            }
        }
        lastOrderId = order.orderId
    }

    fun isCardInCar(order: OrderModel): Boolean {
        return order.paymentTypeFirst == PaymentType.CARD_IN_CAR || order.paymentTypeSecond == PaymentType.CARD_IN_CAR
    }

    fun getAvailablePaymentMethods(context: Context): List<PaymentMethod> {
        val methods = ArrayList<PaymentMethod>()
        methods.add(PaymentMethod.LIFEPAY)
        // getDefaultAdapter returns null on devices without NFC hardware, so TAP2GO is offered
        // only where NFC exists.
        if (NfcAdapter.getDefaultAdapter(context) != null) {
            methods.add(PaymentMethod.TAP2GO)
        }
        return methods
    }

    private fun startTap2GoPayment(
        order: OrderModel,
        amount: Int,
        description: String,
        context: Context,
        mode: Int,
        login: String
    ) {
        try {
            val intent = Intent("com.tap2go.softpos.acceptpayment")
            // This is the same mode-4 check as in pay, so a launch that comes through the dialog
            // sends no Login extra.
            if (mode == 4 && login.isNotEmpty()) {
                intent.putExtra("Login", login)
            }
            intent.putExtra("Currency", 643)
            intent.putExtra("CardWaitingTimeout", 60)
            intent.putExtra("ExtID", order.orderId.toString())
            // Purchases holds a single line of quantity one, priced at the full amount, so it
            // agrees with the Amount extra.
            intent.putExtra(
                "Purchases",
                "{\"Purchases\":[{\"Title\":\"Услуги такси\",\"Price\":$amount,\"Quantity\":1}]}"
            )
            intent.putExtra("Amount", amount.toDouble())
            intent.putExtra("Description", description)
            context.startActivity(intent)
        } catch (e: Exception) {
            // When no installed app handles the action, the error toast is followed by openMarket
            // with the package name.
            if (e is ActivityNotFoundException) {
                ToastHelper.showError(context, ErrorCodes.ErrorInfo.noActivityError())
                AppConfig.LegalDocument.openMarket(context, "com.tap2go.softpos")
            } else {
                ToastHelper.showError(context, ErrorCodes.ErrorInfo.unknownError())
            }
        }
    }

    enum class PaymentMethod {
        LIFEPAY, TAP2GO
    }
}
