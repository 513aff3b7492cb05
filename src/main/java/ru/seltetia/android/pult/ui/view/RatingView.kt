/*
 * Shows a numeric rating as text next to a row of star icons, with the text, stars and background
 * all tinted by a colour that depends on the rating. The layout is inflated in init, and
 * references to its background, text and star container are kept. set_rating clamps the value and
 * computes the colour. It then adjusts how many star views the container holds, reusing existing
 * ones, and applies the colour everywhere.
 */
package ru.seltetia.android.pult.ui.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import ru.seltetia.android.pult.R
import unnamed.ContextColors
import unnamed.childViews

class RatingView : LinearLayout {

    /**
     * Pixel size of each star; zero or less makes new stars use wrap_content.
     */
    private var starSize = -1
    private var ratingBackground: View? = null
    private var ratingText: FontableTextView? = null
    private var starsContainer: LinearLayout? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs, 0)
    }

    fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        LayoutInflater.from(context).inflate(R.layout.view_rating, this, true)
        starSize = context.resources.getDimensionPixelSize(R.dimen.rating_star_size)
        ratingBackground = findViewById(R.id.rating_bg)
        ratingText = findViewById(R.id.rating_text)
        starsContainer = findViewById(R.id.rating_stars)
        if (isInEditMode) {
            // In the layout editor a sample rating of 5 is shown.
            set_rating(5f)
        }
    }

    fun set_rating(rate: Float) {
        var newRate = rate
        if (context == null) {
            return
        }
        if (newRate > 5) {
            newRate = 5f
        } else if (newRate < 0) newRate = 0f
        // The star count and colour use the integer part of the clamped value, so 4.7 shows "4.7"
        // in text but four stars and the rating-4 colour.
        var stars = newRate.toInt()
        val color = colorForRate(stars)
        ratingText?.text = newRate.toString()
        ratingText?.setTextColor(color)
        // Existing star views are reused, only the missing ones are added
        val size = starsContainer?.childCount ?: 0
        // With five stars present and three needed, the first two are removed and none are added;
        // with two present and four needed, two are added.
        if (size > 0) {
            if (size >= stars) {
                if (size >= stars) {
                    starsContainer?.removeViews(0, size - stars)
                }
                stars = 0
            } else {
                stars -= size
            }
        }
        if (stars > 0) {
            repeat(stars) {
                val iv = ImageView(context)
                iv.layoutParams = ll
                iv.setImageResource(R.drawable.ic_rating_star)
                starsContainer?.addView(iv)
            }
        }
        ratingBackground?.run {
            // The background is mutated before tinting so the colour change stays on this view's
            // copy of the drawable; the alpha of 25 out of 255 keeps the tint faint.
            val gradientDrawable = background?.mutate() as? GradientDrawable
            gradientDrawable?.setColor(color)
            gradientDrawable?.alpha = 25
            background = gradientDrawable
        }
        starsContainer?.childViews?.forEach {
            val iv = it as? ImageView
            iv?.setColorFilter(color)
        }
    }

    /**
     * Builds fresh layout params on every read, so each star gets its own instance.
     */
    private val ll: LinearLayout.LayoutParams
        get() = LinearLayout.LayoutParams(if (starSize <= 0) LayoutParams.WRAP_CONTENT else starSize,
                if (starSize <= 0) LayoutParams.WRAP_CONTENT else starSize)

    fun colorForRate(rate: Int): Int {
        // Ratings of 0 and 1 both fall through to the rating_1 colour.
        val resource = when (rate) {
            2 -> R.color.rating_2
            3 -> R.color.rating_3
            4 -> R.color.rating_4
            5 -> R.color.rating_5
            else -> R.color.rating_1
        }
        return ContextColors.getColor(context, resource)
    }
}
