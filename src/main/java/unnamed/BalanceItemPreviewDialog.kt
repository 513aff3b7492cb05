package unnamed

import android.content.Context
import ru.seltetia.android.pult.R
import android.view.View
import java.util.TimeZone
import ru.seltetia.android.pult.ui.view.FontableTextView

/**
 * Dialog for previewing detailed transaction information.
 *
 * Shows breakdown of a TransferItem including:
 * - Date and time of operation
 * - Transaction type (refill, write-off, order payment)
 * - Amount
 * - Balance before and after
 * - Order details (if applicable): payment method, tea
 * - Itemized fee breakdown
 */
class BalanceItemPreviewDialog(
    /** Application context for string resources. */
    private val context: Context
) {

    /** Reference to the confirm dialog. */
    private var dialog: ConfirmDialog?

    // View references from dialog's custom view (resolved during init).
    private var titleView: FontableTextView?
    private var amountView: FontableTextView?
    private var typeView: FontableTextView?
    private var detailsView: FontableTextView?
    private var detailsDivider: FontableTextView?
    private var routeView: FontableTextView?
    private var breakdownView: FontableTextView?
    private var breakdownDivider: FontableTextView?

    /**
     * Initialize dialog with empty content and resolve view references.
     */
    init {
        // Build dialog with title and close button.
        val builder: ConfirmDialog.Builder = ConfirmDialog.builder(context)
        builder.setTitle(R.string.balance_balance_changing)
        builder.setNegativeButton(R.string.general_close)
        builder.setCustomView(R.layout.view_dialog_balance_info)

        // Initialize dialog and resolve all view references.
        dialog = builder.build()
        // build() inflates the custom layout, so lookups must come after it; an id absent from the
        // layout leaves its field null and later calls on it do nothing.
        titleView = dialog?.dialog?.findViewById<FontableTextView?>(R.id.dialog_title)
        amountView = dialog?.dialog?.findViewById<FontableTextView?>(R.id.dialog_amount)
        typeView = dialog?.dialog?.findViewById<FontableTextView?>(R.id.dialog_type)
        detailsView = dialog?.dialog?.findViewById<FontableTextView?>(R.id.dialog_details)
        detailsDivider = dialog?.dialog?.findViewById<FontableTextView?>(R.id.dialog_details_divider)
        routeView = dialog?.dialog?.findViewById<FontableTextView?>(R.id.dialog_route)
        breakdownView = dialog?.dialog?.findViewById<FontableTextView?>(R.id.dialog_breakdown)
        breakdownDivider = dialog?.dialog?.findViewById<FontableTextView?>(R.id.dialog_breakdown_divider)
    }

    /**
     * Close the dialog.
     *
     * Safe to call multiple times or if dialog not showing.
     * Catches any exceptions silently.
     */
    fun dismissDialog() {
        try {
            // Any exception from dismiss, such as when the window is already gone, is swallowed so
            // callers need no check first.
            dialog?.dismiss()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Populate dialog with transaction details from model.
     *
     * Formats all information in human-readable form:
     * - Date and time with timezone
     * - Transaction type based on filter type
     * - Amount
     * - Balance before and after
     * - Order details: payment methods, fees
     *
     * Fields are conditionally shown based on:
     * - Operation type in orderOpt bitmask
     * - Non-zero values for optional fields
     *
     * @param model Transaction details
     */
    fun bindModel(model: TransferItem) {
        Analytics.trackScreen(context, "GruzBalanceItemPreviewDialog")

        // Format and display operation date/time in device timezone.
        val deviceTimeZone: TimeZone = ServerTime.getDeviceTimeZone()
        // Date and time are formatted separately in the device zone and joined with ", ".
        titleView?.setText(
            (DateFormats.getDateFormat().format(model.getOperationDate(), deviceTimeZone) + ", "
            + DateFormats.getLongTimeFormat().format(model.getOperationDate(), deviceTimeZone))
        )

        // Format and display transaction amount.
        amountView?.setText(NumberFormatter.Price(model.getAmount()).withSpaced(false).toDisplayString())

        // Format and display transaction type based on filter.
        val type: String?
        when (model.getType()) {
            BalanceFilter.ORDER -> {
                // Checked in order and the first match wins: flag 4 (blocking) over flag 2
                // (ranking reset) over recalculation, so an operation with several flags shows one
                // label.
                if (BitOps.isBitSet(model.orderOpt, 4)) {
                    type = (context.getString(R.string.balance_blocking_order) + ": " + model.orderAddress)
                } else if (BitOps.isBitSet(model.orderOpt, 2)) {
                    type = (context.getString(R.string.balance_ranking_reset) + ": " + model.orderAddress)
                } else if (model.hadRecalculatedOrder) {
                    type = (context.getString(R.string.balance_after_punishment) + ": " + model.orderAddress)
                } else {
                    // A regular order shows its address with no label.
                    type = model.orderAddress
                }
            }

            BalanceFilter.REFILL -> type = context.getString(R.string.balance_refill)
            BalanceFilter.WRITE_OFF -> type = context.getString(R.string.balance_write_off_title)
            else -> type = ""
        }
        // Types other than the three filters set an empty string, clearing text left from an
        // earlier model.
        typeView?.setText(type)

        // Format and display balance before -> after transaction.
        // Format: "amount1 » amount2"
        routeView?.setText(
            (NumberFormatter.Price(model.getPreviousBalance()).withSpaced(false).toDisplayString() + " » "
            + NumberFormatter.Price(model.getNewBalance()).withSpaced(false).toDisplayString())
        )

        // Hide details sections for blocking transactions.
        if (BitOps.isBitSet(model.orderOpt, 4)) {
            // Every branch sets visibility on all four views because the same views are reused
            // across binds; hidden views keep their old text.
            breakdownView?.setVisibility(View.GONE)
            breakdownDivider?.setVisibility(View.GONE)
            detailsView?.setVisibility(View.GONE)
            detailsDivider?.setVisibility(View.GONE)
        } else {
            // Build list of order details (if available).
            val details: MutableList<String?> = ArrayList<String?>()

            // Additional date/time, if present.
            if (model.orderDate != null) {
                // The second date uses a combined date-time format in the same device zone.
                details.add(DateFormats.getDateTimeFormat().format(model.orderDate, ServerTime.getDeviceTimeZone()))
            }

            // Payment method with optional second payment (split payment).
            details.add(
                context.getString(R.string.order_order_header_payment) + ": " + " " + PaymentMethodHelper.getPaymentName(
                    context,
                    model.orderPayment
                )
                + (if (model.orderPaymentB != -1) " +  " + PaymentMethodHelper.getPaymentName(
                    context,
                    model.orderPaymentB
                ) else "")
            )

            // Tea (if paid).
            if (model.orderTea > 0) {
                // Only a positive tea amount is listed; zero or negative is left out.
                details.add(
                    context.getString(R.string.kiosk_tea) + ": " + NumberFormatter.Price(model.orderTea)
                        .withSpaced(false).toDisplayString()
                )
            }

            // Show details section only if there are items to display.
            if (!details.isEmpty()) {
                // Details are joined one per line; the view and its divider are always shown or
                // hidden together.
                detailsView?.setVisibility(View.VISIBLE)
                detailsDivider?.setVisibility(View.VISIBLE)
                detailsView?.setText(details.joinToString("\n"))
            } else {
                detailsView?.setVisibility(View.GONE)
                detailsDivider?.setVisibility(View.GONE)
            }

            // Build fee breakdown itemized list.
            // Collects pairs of heading + value for each service fee.
            val items: MutableList<Pair<String, String>> = ArrayList<Pair<String, String>>()

            // Auto service fee (if applicable).
            if (model.orderCostAutoFrom > 0) {
                // Fee lines read "base (percent%) = charged"; the charged amount comes from the
                // model and is not computed here. Base 1000 at 10% with charge 100 shows about
                // "1000 (10%) = 100", exact digits per NumberFormatter. A line appears only when
                // its base is positive.
                items.add(
                    Pair(
                        context.getString(R.string.paid_for_car_delivery) + ": ",
                        NumberFormatter.Price(model.orderCostAutoFrom)
                            .withSpaced(false).toDisplayString()
                            + " (" + model.orderCostAutoPercent + "%) = "
                            + NumberFormatter.Price(model.orderCostAuto)
                            .withSpaced(false).toDisplayString()
                    )
                )
            }

            // Porter service fee (if applicable).
            if (model.orderCostPorterFrom > 0) {
                items.add(
                    Pair(
                        context.getString(R.string.paid_for_porter_line) + ": ",
                        NumberFormatter.Price(model.orderCostPorterFrom)
                            .withSpaced(false).toDisplayString()
                            + " (" + model.orderCostPorterPercent + "%) = "
                            + NumberFormatter.Price(model.orderCostPorter)
                            .withSpaced(false).toDisplayString()
                    )
                )
            }

            // Expedition fee (if applicable).
            if (model.orderCostExpiditionFrom > 0) {
                items.add(
                    Pair(
                        context.getString(R.string.paid_for_expedition_line) + ": ",
                        NumberFormatter.Price(model.orderCostExpiditionFrom)
                            .withSpaced(false).toDisplayString()
                            + " (" + model.orderCostExpiditionPercent + "%) = "
                            + NumberFormatter.Price(model.orderCostExpidition)
                            .withSpaced(false).toDisplayString()
                    )
                )
            }

            // Assembly/disassembly fee (if applicable).
            if (model.orderCostAssembleDisassembleFrom > 0) {
                items.add(
                    Pair(
                        context.getString(R.string.paid_for_assemble_disassemble_line) + ": ",
                        NumberFormatter.Price(model.orderCostAssembleDisassembleFrom)
                            .withSpaced(false).toDisplayString()
                            + " (" + model.orderCostAssembleDisassemblePercent
                            + "%) = "
                            + NumberFormatter.Price(model.orderCostAssembleDisassemble)
                            .withSpaced(false).toDisplayString()
                    )
                )
            }

            // Packaging fee (if applicable).
            if (model.orderCostPackagingFrom > 0) {
                items.add(
                    Pair(
                        context.getString(R.string.paid_for_packaging_line) + ": ",
                        NumberFormatter.Price(model.orderCostPackagingFrom)
                            .withSpaced(false).toDisplayString()
                            + " (" + model.orderCostPackagingPercent + "%) = "
                            + NumberFormatter.Price(model.orderCostPackaging)
                            .withSpaced(false).toDisplayString()
                    )
                )
            }

            // Takelaj fee (if applicable).
            if (model.orderCostTakelajFrom > 0) {
                items.add(
                    Pair(
                        context.getString(R.string.paid_for_takelaj_line) + ": ",
                        NumberFormatter.Price(model.orderCostTakelajFrom)
                            .withSpaced(false).toDisplayString()
                            + " (" + model.orderCostTakelajPercent + "%) = "
                            + NumberFormatter.Price(model.orderCostTakelaj)
                            .withSpaced(false).toDisplayString()
                    )
                )
            }

            // Parking fee (if applicable).
            if (model.orderCostParking > 0) {
                // Parking has no base or percent, only the amount.
                items.add(
                    Pair(
                        context.getString(R.string.cargoexpedition_fragment_parking) + ": ",
                        NumberFormatter.Price(model.orderCostParking)
                            .withSpaced(false).toDisplayString()
                    )
                )
            }

            // Total income from order.
            if (model.orderTotalIncome > 0) {
                // Income is listed last and only when positive.
                items.add(
                    Pair(
                        context.getString(R.string.text_order_income) + ": ",
                        NumberFormatter.Price(model.orderTotalIncome)
                            .withSpaced(false).toDisplayString()
                    )
                )
            }

            // Display breakdown section if items exist.
            if (!items.isEmpty()) {
                breakdownView?.setVisibility(View.VISIBLE)
                breakdownDivider?.setVisibility(View.VISIBLE)

                // Style the headings and join each heading with its value,
                // fees separated by a blank line.
                breakdownView?.let {
                    // Headings, each ending in ": ", are passed to create for styling; the text is
                    // heading plus value per entry with a blank line between. Two entries give "A:
                    // x\n\nB: y".
                    SpannableBuilder(it)
                        .addSpan(
                            SpannableBuilder.bold(
                                *items.map { pair -> pair.first }.toTypedArray()
                            )
                        )
                        .setText(items.joinToString("\n\n") { txt -> txt.first + txt.second })
                }
            } else {
                // Hidden with its divider when no fee, parking or income is positive.
                breakdownView?.setVisibility(View.GONE)
                breakdownDivider?.setVisibility(View.GONE)
            }
        }

        // Runs after every view is filled, on both the blocking and non-blocking paths.
        dialog?.clear()
    }

}
