/*
 * Displays one route point as a compound view with a numbered badge, the address and an optional
 * parent line, two optional notes with a divider between them, and a distance area. Construction
 * inflates the bound layout. Outside the layout editor it reads colors, typefaces and backgrounds
 * from the AddressView styleable once and applies them. Callers then fill in the text with
 * bindAddress and switch the distance area with showDistance or showPlaceholder; whichever of
 * those two runs last decides what the area shows. The styled address color is kept in a field so
 * bindAddress can restore it after showing an exact point.
 */
package ru.seltetia.android.pult.ui.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import ru.seltetia.android.pult.R
import unnamed.AddressFormatter
import unnamed.AddressViewBinding
import unnamed.TypefaceManager
import androidx.core.content.ContextCompat

class AddressView : FrameLayout {
    /**
     * Set by initView, which every constructor calls, so it exists before any bind or show method
     * runs.
     */
    private lateinit var binding: AddressViewBinding
    /**
     * Address color for the normal case. It is replaced by the styled value at construction and
     * reapplied by bindAddress, because the exact-point branch overwrites it with accentColor. It
     * stays black in the layout editor, where attributes are not read.
     */
    private var textColor = Color.BLACK
    private val accentColor = ContextCompat.getColor(context, R.color.colorPrimary)
    /**
     * Used by showDistance for both the icon filter and the distance text, overriding the distance
     * colors read from attributes.
     */
    private val iconColor = ContextCompat.getColor(context, R.color.secondaryTextLight)

    /**
     * Views built without an explicit default style fall back to the AddressView theme style.
     */
    constructor(context: Context) : super(context) {
        initView(context, null, R.style.AppTheme_AddressView)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs, R.style.AppTheme_AddressView)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context, attrs, defStyle)
    }

    fun initView(context: Context, attrs: AttributeSet?, defStyle: Int) {
        LayoutInflater.from(context).also {
            binding = AddressViewBinding.inflate(it, this, true)
        }

        // In the layout editor, styled attributes are skipped and sample values are bound so the
        // preview has content.
        if (isInEditMode) {
            bindAddress(0, "ул. Какая-то", "Город какой-то")
        } else {
            // defStyle is passed both as the default style attribute and as the default style
            // resource.
            val styledAttrs: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.AddressView, defStyle, defStyle)

            val textColorNumberPoint: Int = styledAttrs.getColor(3, Color.parseColor("#333333"))
            val numberBackgroundDrawable: Drawable? = styledAttrs.getDrawable(2)
            val dividierDrawable: Drawable? = styledAttrs.getDrawable(5)
            // For both typeface values, 1 selects the medium Roboto face and any other value,
            // including the default 0, selects the regular one.
            val typefaceNumberStyle: Int = styledAttrs.getInt(4, 0)
            val typefaceTextStyle: Int = styledAttrs.getInt(8, 0)
            val textColorAddress: Int = styledAttrs.getInt(7, Color.parseColor("#212121"))
            val textColorParentAddress: Int = styledAttrs.getInt(6, Color.parseColor("#a6a6a6"))
            val colorIcon: Int = styledAttrs.getInt(0, Color.parseColor("#757575"))
            val colorDistance: Int = styledAttrs.getInt(1, Color.parseColor("#333333"))

            textColor = textColorAddress

            binding.distanceText.apply {
                setTextColor(colorDistance)
                setDrawableTint(colorIcon)
            }

            binding.addressText.setTextColor(textColorAddress)
            binding.additionalNoteText.setTextColor(textColorAddress)
            binding.parentAddressText.apply {
                setTextColor(textColorParentAddress)
                setDrawableTint(textColorParentAddress)
            }

            binding.addressText.typeface = TypefaceManager.getTypeface(context, if (typefaceTextStyle == 1) TypefaceManager.RobotoFont.ROBOTO_MEDIUM else TypefaceManager.RobotoFont.ROBOTO_REGULAR)
            binding.pointNumberText.typeface = TypefaceManager.getTypeface(context, if (typefaceNumberStyle == 1) TypefaceManager.RobotoFont.ROBOTO_MEDIUM else TypefaceManager.RobotoFont.ROBOTO_REGULAR)
            binding.pointNumberText.setTextColor(textColorNumberPoint)

            // When a drawable attribute is missing, the badge and the divider fall back to the
            // bundled shapes.
            if (numberBackgroundDrawable != null) {
                binding.pointNumberText.background = numberBackgroundDrawable
            } else {
                binding.pointNumberText.setBackgroundResource(R.drawable.shape_point_background)
            }

            if (dividierDrawable != null) {
                binding.divider.background = dividierDrawable
            } else {
                binding.divider.setBackgroundResource(R.drawable.shape_gray_round)
            }

            // Recycled after the last read; the array must not be used afterwards.
            styledAttrs.recycle()
        }
    }

    fun bindAddress(
        numberOfPoint: Int, address: String, parent: String? = null, note: String? = null,
        additionalNote: String? = null, exactPoint: Boolean = false, isLocsOnly: Boolean = false) {
        binding.pointNumberText.text = AddressFormatter.formatPointNumber(context, numberOfPoint).toString()

        // An exact point replaces the address line with a fixed moved-marker message in the accent
        // color and moves the address to the second line, so parent is ignored in this branch.
        if (exactPoint) {
            binding.addressText.apply {
                setTextColor(accentColor)
                setText(R.string.marker_address_moved)
            }

            binding.parentAddressText.apply {
                visibility = View.VISIBLE
                // With isLocsOnly the address is shown as is; otherwise it is wrapped in the
                // near-by format.
                if (isLocsOnly) {
                    text = address
                } else {
                    // Formatting with an empty argument leaves only the fixed text of the near-by
                    // format. If the address already contains that text, ignoring case, it is
                    // shown unwrapped so it is not wrapped twice.
                    val term = context.getString(R.string.address_near_by, "")
                    if (address.contains(term, true)) {
                        text = address
                    } else {
                        text = context.getString(R.string.address_near_by, address)
                    }
                }
            }
        } else {
            // Restores the styled color in case an earlier exact-point bind left the accent color
            // in place.
            binding.addressText.setTextColor(textColor)
            binding.addressText.text = address
            // A null or empty parent hides the line with GONE, so it takes no space.
            if (parent.isNullOrEmpty()) {
                binding.parentAddressText.visibility = View.GONE
            } else {
                binding.parentAddressText.apply {
                    visibility = View.VISIBLE
                    text = parent
                }
            }
        }

        if (note.isNullOrEmpty()) {
            binding.noteText.visibility = GONE
        } else {
            binding.noteText.apply {
                visibility = View.VISIBLE
                text = note
            }
        }

        if (additionalNote.isNullOrEmpty()) {
            binding.additionalNoteText.visibility = GONE
        } else {
            binding.additionalNoteText.apply {
                visibility = View.VISIBLE
                text = additionalNote
            }
        }

        // Must run after both note visibilities are set, since the divider depends on them.
        updateDividerVisibility()
    }

    /**
     * Clears any placeholder background left by showPlaceholder and shows the text again; the icon
     * is the route graphic when isFullDistance is true and the point-A graphic otherwise.
     */
    fun showDistance(distance: String, isFullDistance: Boolean) {
        binding.distanceContainer.apply {
            visibility = View.VISIBLE
            background = null
        }

        binding.distanceIcon.apply {
            setColorFilter(iconColor)
            setImageResource(if (isFullDistance) R.drawable.ic_route else R.drawable.ic_point_a)
        }

        binding.distanceText.apply {
            visibility = View.VISIBLE
            setTextColor(iconColor)
            text = distance
        }
    }

    /**
     * Hides the distance text with GONE and leaves the icon color filter as an earlier
     * showDistance set it; calling showDistance undoes all of this.
     */
    fun showPlaceholder() {
        binding.distanceContainer.apply {
            visibility = View.VISIBLE
            setBackgroundResource(R.drawable.view_shape_placeholder)
        }

        binding.distanceIcon.setImageResource(R.drawable.ic_hourglass)

        binding.distanceText.visibility = View.GONE
    }

    /**
     * The divider is visible when at least one note line is visible and GONE when both are hidden,
     * judged from the current visibilities.
     */
    fun updateDividerVisibility() {
        binding.divider.visibility = when {
            binding.noteText.visibility == View.VISIBLE -> View.VISIBLE
            binding.additionalNoteText.visibility == View.VISIBLE -> View.VISIBLE
            else -> GONE
        }
    }
}
