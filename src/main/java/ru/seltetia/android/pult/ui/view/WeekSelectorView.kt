/*
 * Shows one of the last eight calendar weeks as a "start - end" date range with previous and next
 * arrows, and reports selection changes to a listener. The init block reads optional colour
 * attributes and fills the weeks list from the current date backwards. It then reverses the list
 * so index 0 is the oldest week and the last index is the current one, inflates the layout and
 * selects that last week. Every selection change, whether from the arrows, selectWeek or
 * set_selected_week, goes through selectWeek, which owns selectedIndex and the arrow tints.
 */
package ru.seltetia.android.pult.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import java.text.SimpleDateFormat
import java.util.Calendar
import ru.seltetia.android.pult.R
import unnamed.ContextColors
import unnamed.LocaleManager
import unnamed.copyCalendar

class WeekSelectorView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attributeSet, defStyleAttr) {

    private var rangeText: FontableTextView? = null
    private var nextButton: ImageView? = null
    private var prevButton: ImageView? = null

    private val weekCount = 8
    private val dateFormat = SimpleDateFormat("dd MMM yyyy", LocaleManager.resolveLocale(context))

    /**
     * The loop in init moves this back one week per pass, so after construction it points seven
     * weeks before today rather than at the current date.
     */
    private val calendar = Calendar.getInstance(LocaleManager.resolveLocale(context))
    private val weeks = mutableListOf<Pair<Calendar, Calendar>>()
    /**
     * Starts at -1 so the equality check never skips the first selectWeek call in init.
     */
    private var selectedIndex = -1

    @ColorInt
    private var activeColor = ContextColors.resolveColor(context, R.color.white)

        @ColorInt
        private var inactiveColor = ContextColors.resolveColor(context, R.color.colorBackground)

        @ColorInt
        private var textColor = ContextColors.resolveColor(context, R.color.colorPrimary)

    private var onWeekChangedListener: OnWeekChangedListener? = null

    init {
        // Each colour keeps its resource default unless its attribute is present, and the
        // attribute array is recycled once read.
        if (attributeSet != null) {
            val attrs = context.obtainStyledAttributes(attributeSet, R.styleable.WeekSelectorView)
            if (attrs.hasValue(R.styleable.WeekSelectorView_weekViewTextColor)) {
                textColor = attrs.getColor(
                    R.styleable.WeekSelectorView_weekViewTextColor,
                    ContextColors.resolveColor(context, R.color.colorPrimary)
                )
            }
            if (attrs.hasValue(R.styleable.WeekSelectorView_weekViewActiveColor)) {
                activeColor = attrs.getColor(
                    R.styleable.WeekSelectorView_weekViewActiveColor,
                    ContextColors.resolveColor(context, R.color.white)
                )
            }
            if (attrs.hasValue(R.styleable.WeekSelectorView_weekViewInactiveColor)) {
                inactiveColor = attrs.getColor(
                    R.styleable.WeekSelectorView_weekViewInactiveColor,
                    ContextColors.resolveColor(context, R.color.colorBackground)
                )
            }
            attrs.recycle()
        }
        // Builds the last weekCount weeks (Monday to Sunday), oldest first after reversing
        for (i in 0 until weekCount) {
            if (i != 0)
                // The first pass keeps today's week, and every later pass steps back one week from
                // the previous pass.
                calendar.add(Calendar.WEEK_OF_YEAR, -1)
            val start = calendar.copyCalendar()
            start.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            start.set(Calendar.HOUR_OF_DAY, 0)
            start.set(Calendar.MINUTE, 0)
            start.set(Calendar.SECOND, 0)
            // Copied from start so the end lands six days after that Monday, e.g. Monday the 3rd
            // gives Sunday the 9th at 23:59:59.
            val end = start.copyCalendar()
            end.add(Calendar.DAY_OF_WEEK, 6)
            end.set(Calendar.HOUR_OF_DAY, 23)
            end.set(Calendar.MINUTE, 59)
            end.set(Calendar.SECOND, 59)
            weeks.add(start to end)
        }
        weeks.reverse()
        LayoutInflater.from(context).inflate(R.layout.view_week_selector, this, true)
        rangeText = findViewById(R.id.text_week_range)
        rangeText?.setTextColor(textColor)
        nextButton = findViewById(R.id.imageview_next_week)
        prevButton = findViewById(R.id.imageview_previous_week)
        nextButton?.setOnClickListener { selectWeek(selectedIndex + 1) }
        prevButton?.setOnClickListener { selectWeek(selectedIndex - 1) }
        // Runs before any listener can be set, so this first selection is not reported.
        selectWeek(weeks.size - 1)
    }

    fun selectWeek(index: Int) {
        // Repeating the current selection does nothing, not even a listener call.
        if (selectedIndex == index) return
        // An out-of-range index, such as 8 from the next arrow on the newest week, keeps the
        // current selection but still refreshes the arrow tints below.
        if (index in weeks.indices) {
            selectedIndex = index
            val selectedWeek = weeks[selectedIndex]
            rangeText?.text = dateFormat.format(selectedWeek.first.time) + " - " + dateFormat.format(
                selectedWeek.second.time
            )
            onWeekChangedListener?.onWeekChanged(selectedWeek, selectedIndex)
        }
        // Each arrow is drawn inactive at its end of the list: previous at index 0, next at the
        // last index.
        prevButton?.setColorFilter(if (selectedIndex > 0) activeColor else inactiveColor)
        nextButton?.setColorFilter(if (selectedIndex < weeks.size - 1) activeColor else inactiveColor)
    }

    fun setOnWeekChangedListener(listener: OnWeekChangedListener) {
        onWeekChangedListener = listener
    }

    fun set_selected_week(week: Pair<Calendar, Calendar>) {
        // Matches on the day of year of both ends only, ignoring year and time, and a week not in
        // the list leaves the selection unchanged.
        val selectedWeek = weeks.find {
            it.first.get(Calendar.DAY_OF_YEAR) == week.first.get(Calendar.DAY_OF_YEAR)
                    && it.second.get(Calendar.DAY_OF_YEAR) == week.second.get(Calendar.DAY_OF_YEAR)
        }
        if (selectedWeek != null)
            selectWeek(weeks.indexOf(selectedWeek))
    }

    /**
     * Null only while selectedIndex is outside the list, which cannot happen once init has
     * selected a week.
     */
    fun get_current_week(): Pair<Calendar, Calendar>? = weeks.getOrNull(selectedIndex)

    interface OnWeekChangedListener {
        fun onWeekChanged(week: Pair<Calendar, Calendar>, index: Int)
    }
}
