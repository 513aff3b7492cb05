/*
 * Shows a modal summary of priority percentages: one total bar plus five category bars, each
 * tinted by its value. The constructor builds the dialog and caches its views once. show tracks
 * the screen and displays the dialog, then refreshProgress copies the current AppSettings values
 * into the texts and bars, so every show reflects fresh settings. Categories whose enabled flag is
 * off are hidden along with their label. close and the close button dismiss the dialog without
 * releasing it, so the same instance can be shown again.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import kotlin.math.min

internal class ProgressSummaryDialog(private val context: Context) {

    /**
     * Five tones, lowest band first. setBarProgress picks one per 20-point band, so the order here
     * maps to rising values.
     */
    private val colors = arrayOf(
        ContextColors.resolve(context, R.color.rating_1),
        ContextColors.resolve(context, R.color.rating_2),
        ContextColors.resolve(context, R.color.rating_3),
        ContextColors.resolve(context, R.color.rating_4),
        ContextColors.resolve(context, R.color.rating_5)
    )

    private var dialog: Dialog? = null

    /**
     * These views are cached in init. The row order follows the field names rather than the layout
     * ids; for example, firstProgress is pr4.
     */
    private var mainProgress: ProgressBar? = null
    private var mainText: TextView? = null
    private var firstProgress: ProgressBar? = null
    private var firstText: TextView? = null
    private var secondProgress: ProgressBar? = null
    private var secondText: TextView? = null
    private var thirdProgress: ProgressBar? = null
    private var thirdText: TextView? = null
    private var fourthProgress: ProgressBar? = null
    private var fourthText: TextView? = null
    private var fifthProgress: ProgressBar? = null
    private var fifthText: TextView? = null

    init {
        // A transparent window background lets the layout draw its own shape. The no-title feature
        // is requested before setContentView, as the platform requires.
        dialog = Dialog(context, R.style.FilterDialog).apply {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.windowAnimations = R.style.PromoDialogAnimation
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_priority_summary)
            // Gravity is written back through the attributes setter so the window applies it.
            window?.also {
                val lp = it.attributes
                lp?.gravity = Gravity.CENTER
                it.attributes = lp
            }

            mainProgress = findViewById(R.id.main_progress)
            mainText = findViewById(R.id.main_progress_text)

            firstProgress = findViewById(R.id.pr4)
            firstText = findViewById(R.id.pr4_pos)

            secondProgress = findViewById(R.id.pr0)
            secondText = findViewById(R.id.pr0_pos)

            thirdProgress = findViewById(R.id.pr6)
            thirdText = findViewById(R.id.pr6_pos)

            fourthProgress = findViewById(R.id.pr2)
            fourthText = findViewById(R.id.pr2_pos)

            fifthProgress = findViewById(R.id.pr1)
            fifthText = findViewById(R.id.pr1_pos)

            findViewById<View>(R.id.close)?.setOnClickListener { v -> onCloseClick(v) }
        }
    }

    private fun onCloseClick(view: View) {
        close()
    }

    /**
     * Clamps the value to 0..100 and tints the progress layer by band. 45 gives 45 / 20 = 2, the
     * third tone, and 100 gives 5, which min caps to index 4. mutate gives this bar its own
     * drawable state so the tint does not spread to other bars sharing the resource. A null bar,
     * or a progress drawable that is not a LayerDrawable, skips the tint but still gets max and
     * progress set.
     */
    private fun setBarProgress(bar: ProgressBar?, progress: Int) {
        var value = progress
        val palette = bar?.progressDrawable?.mutate().let {
            if (it is LayerDrawable) {
                it
            } else {
                null
            }
        }

        if (value < 0) value = 0 else if (value > 100) value = 100

        val fill = palette?.findDrawableByLayerId(android.R.id.progress)

        if (fill != null) {
            // one color per 20 percent step
            val tone = colors.getOrNull(
                min(value / 20, colors.size - 1))
            if (tone != null) {
                fill.setTint(tone)
            }
        }

        // The mutated copy is assigned back so the bar displays the tinted drawable.
        if (palette != null) bar?.progressDrawable = palette
        bar?.max = 100
        bar?.progress = value

    }

    /**
     * Errors from show are swallowed. Progress is refreshed afterwards even if the dialog was
     * already showing or failed to show.
     */
    fun show() {
        Analytics.instance.trackScreen(context, "WorkExperienceDetailsDialog")
        try {
            val item = dialog
            if (item != null) {
                if (!item.isShowing) {
                    item.show()
                }
            }
        } catch (e: Throwable) {
            // ignore it
        }

        refreshProgress()
    }

    /**
     * The total line's text uses priorityTotalProc with a 0 default, the bar uses its raw value,
     * and the line also shows the point total. Each of the five rows then follows the same
     * pattern: visible and filled when its enabled flag is true, otherwise label and bar are both
     * set to GONE so the layout collapses.
     */
    private fun refreshProgress() {
        val st = AppSettings.instance

        mainText?.text = context.getString(R.string.priority_total) + " ${st.priorityTotalProc.getOrDefault(0)}% (${st.priorityTotal.value} ${context.getString(R.string.priority_points)})"
        setBarProgress(mainProgress, st.priorityTotalProc.value)

        if (st.priorityDriverRatingEn.value) {
            firstText?.visibility = View.VISIBLE
            firstProgress?.visibility = View.VISIBLE
            firstText?.text = context.getString(R.string.priority_driver_rating) + " ${st.priorityDriverRatingProc.getOrDefault(0)}%"
            setBarProgress(firstProgress, st.priorityDriverRatingProc.getOrDefault(0))
        } else {
            firstText?.visibility = View.GONE
            firstProgress?.visibility = View.GONE
        }

        if (st.priorityApRatingEn.value) {
            secondText?.visibility = View.VISIBLE
            secondProgress?.visibility = View.VISIBLE
            secondText?.text = context.getString(R.string.priority_ap_rating) + " ${st.priorityApRatingProc.getOrDefault(0)}%"
            setBarProgress(secondProgress, st.priorityApRatingProc.getOrDefault(0))
        } else {
            secondText?.visibility = View.GONE
            secondProgress?.visibility = View.GONE
        }

        if (st.priorityExperienceEn.value) {
            thirdText?.visibility = View.VISIBLE
            thirdProgress?.visibility = View.VISIBLE
            thirdText?.text = context.getString(R.string.priority_experience) + " ${st.priorityExperienceProc.getOrDefault(0)}%"
            setBarProgress(thirdProgress, st.priorityExperienceProc.getOrDefault(0))
        } else {
            thirdText?.visibility = View.GONE
            thirdProgress?.visibility = View.GONE
        }

        if (st.priorityBrendEn.value) {
            fourthText?.visibility = View.VISIBLE
            fourthProgress?.visibility = View.VISIBLE
            fourthText?.text = context.getString(R.string.priority_brend) + " ${st.priorityBrendProc.getOrDefault(0)}%"
            setBarProgress(fourthProgress, st.priorityBrendProc.getOrDefault(0))
        } else {
            fourthText?.visibility = View.GONE
            fourthProgress?.visibility = View.GONE
        }

        if (st.priorityAutoEn.value) {
            fifthText?.visibility = View.VISIBLE
            fifthProgress?.visibility = View.VISIBLE
            fifthText?.text = context.getString(R.string.priority_auto) + " ${st.priorityAutoProc.getOrDefault(0)}%"
            setBarProgress(fifthProgress, st.priorityAutoProc.getOrDefault(0))
        } else {
            fifthText?.visibility = View.GONE
            fifthProgress?.visibility = View.GONE
        }

    }

    /**
     * Errors from dismiss are ignored. The dialog reference is kept, so show can reopen it.
     */
    fun close() {
        try {
            val item = dialog
            if (item != null) {
                item.dismiss()
            }
        } catch (e: Throwable) {
            // ignore it
        }
    }

}
