/*
 * Shows an order's time in a rounded label, formatted in the city time zone from ServerTime. When
 * the date isn't today, it adds a smaller second line naming the day.
 */
package ru.seltetia.android.pult.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import java.util.Calendar
import kotlin.jvm.JvmOverloads
import ru.seltetia.android.pult.R
import unnamed.DateFormats
import unnamed.DateUtils
import unnamed.ServerTime
import unnamed.SpannableBuilder

class OrderTimeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
) : FrameLayout(context, attrs) {

    /**
     * With attachToRoot true, inflate returns this FrameLayout, so the cast gives null and init
     * looks the label up by id instead.
     */
    private var timeLabel = LayoutInflater.from(context).inflate(R.layout.view_order_time, this, true) as? TextView

    init {
        timeLabel = findViewById(R.id.timeLabel)

        if (isInEditMode) {
            // The editor preview uses a time tomorrow so the two-line form is visible.
            val cal = Calendar.getInstance()
            cal.add(Calendar.DAY_OF_MONTH, 1)
            set_time(cal)
        }
    }

    fun set_time(date: Calendar) {
        val dateFormats = DateFormats
        val time = dateFormats.getShortTimeFormat().formatWithZone(date, ServerTime.city_tmz())
        val dateFormatted =
            when (DateUtils.getDayRelation(date)) {
                DateUtils.DayRelation.TODAY -> null
                DateUtils.DayRelation.TOMORROW -> context.getString(R.string.today_tomorrow)
                DateUtils.DayRelation.YESTERDAY -> context.getString(R.string.today_yesterday)
                else -> dateFormats.getDateFormat().formatWithZone(date, ServerTime.city_tmz())
            }

        if (dateFormatted == null) {
            timeLabel?.text = time
            timeLabel?.setBackgroundResource(R.drawable.round_dark)
        } else {
            timeLabel?.setBackgroundResource(R.drawable.round_dark_long)
            val textWithDate = "$time\n$dateFormatted"
            // The date line is sized to 70% of the label's text size, so 40 px text gives a 28 px
            // date.
            timeLabel?.let { tl -> SpannableBuilder(tl).addSpan(SpannableBuilder.size(arrayOf(dateFormatted), (tl.textSize * 0.7).toInt())).applySpans(textWithDate) }
        }
    }
}
