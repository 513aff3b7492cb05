/*
 * Shows a payment method next to a price, the method as its name with an icon drawn as the
 * background. XML attributes set the text sizes, the price colour and an icon-only mode that hides
 * the price. setPaymentType or set_payment_type picks the method, and set_price fills and shows
 * the price. An unknown payment type hides the whole view.
 */
package ru.seltetia.android.pult.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import kotlin.jvm.JvmOverloads
import ru.seltetia.android.pult.R
import unnamed.NumberFormatter
import unnamed.PaymentMethodHelper
import unnamed.PaymentType
import unnamed.ViewPaymentBinding
import androidx.core.content.ContextCompat

class PaymentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
) : LinearLayout(context, attrs) {

    private val binding: ViewPaymentBinding

    init {
        binding = ViewPaymentBinding.inflate(LayoutInflater.from(context), this, true)

        var iconOnly = false
        if (attrs != null) {
            val arr = context.obtainStyledAttributes(attrs, R.styleable.PaymentView)

            // -1 marks a missing value. applyDimension with pixel units returns the size
            // unchanged, so the dimension read in pixels is applied as it is.
            if (arr.hasValue(R.styleable.PaymentView_textSize)) {
                val textSize = arr.getDimension(R.styleable.PaymentView_textSize, -1f)
                if (textSize != -1f) {
                    val sizePixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize, resources.displayMetrics)
                    binding.payment.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePixels)
                }
            }

            if (arr.hasValue(R.styleable.PaymentView_priceSize)) {
                val textSize = arr.getDimension(R.styleable.PaymentView_priceSize, -1f)
                if (textSize != -1f) {
                    val sizePixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize, resources.displayMetrics)
                    binding.price.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePixels)
                }
            }

            if (arr.hasValue(R.styleable.PaymentView_priceColor)) {
                val priceColor = arr.getColor(R.styleable.PaymentView_priceColor, ContextCompat.getColor(context, R.color.primary))
                binding.price.setTextColor(priceColor)
            }

            // Hides the price only at inflation. A later set_price call shows it again.
            iconOnly = arr.getBoolean(R.styleable.PaymentView_iconOnly, false)
            if (iconOnly) {
                binding.price.setVisibility(View.GONE)
            }

            arr.recycle()
        }

        // The editor preview uses payment id 0 and a sample price unless the view is icon-only.
        if (isInEditMode) {
            set_payment_type(0)
            if (!iconOnly) {
                set_price("1240 ₽")
            }
        }
    }

    fun setPaymentType(type: PaymentType) {
        // UNKNOWN hides the whole view, not just the icon. Any other type also makes the name
        // visible again after hideIcon.
        if (type == PaymentType.UNKNOWN) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            binding.payment.visibility = View.VISIBLE
            binding.payment.setText(PaymentMethodHelper.getPaymentNameRes(type, true))
            setPaymentIcon(type)
        }
    }

    /**
     * Maps a numeric id to a PaymentType through PaymentMethodHelper before display.
     */
    fun set_payment_type(payment_type: Int) {
        setPaymentType(PaymentMethodHelper.getPaymentById(payment_type))
    }

    /**
     * Formats the amount through NumberFormatter.Price into display text.
     */
    fun set_price(price: Int) {
        set_price(NumberFormatter.Price(price).toDisplayString())
    }

    fun set_price(price: String) {
        binding.price.text = price
        binding.price.visibility = View.VISIBLE
    }

    fun hideIcon() {
        binding.payment.visibility = View.GONE
    }

    fun hidePrice() {
        binding.price.visibility = View.GONE
    }

    /**
     * The drawable is set as the name view's background. QR code and Kaspi share one drawable, and
     * any type without its own case, UNKNOWN included, gets the unknown-payment icon.
     */
    private fun setPaymentIcon(payment: PaymentType) {
        val icon = binding.payment
        icon.setBackgroundResource(
            when (payment) {
                PaymentType.CASH -> R.drawable.ic_cash
                PaymentType.CARD_IN_CAR -> R.drawable.ic_card_in_car
                PaymentType.QR_CODE -> R.drawable.ic_spb_card
                PaymentType.KASPI -> R.drawable.ic_spb_card
                else -> R.drawable.ic_unknown_payment
            },
        )
    }
}
