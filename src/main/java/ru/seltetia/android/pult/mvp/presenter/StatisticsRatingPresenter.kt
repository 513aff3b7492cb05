/*
 * Keeps the selected week for the rating screen. When a different week is set, it shows that week
 * and puts the view into its loading state. refresh does nothing until a week is set.
 */
package ru.seltetia.android.pult.mvp.presenter

import java.util.Calendar
import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.StatisticsRatingView

@InjectViewState
class StatisticsRatingPresenter : MvpPresenter<StatisticsRatingView>() {
    var currentWeek: Pair<Calendar, Calendar>? = null

    fun refresh() {
        if (currentWeek == null) {
            return
        }
        viewState.showLoading()
        viewState.showMessageBox()
    }

    fun setWeek(week: Pair<Calendar, Calendar>?) {
        // A week with the same start and end as the stored one, compared with Calendar equality,
        // causes no refresh.
        if (week == null || currentWeek != null && currentWeek!!.first == week.first && currentWeek!!.second == week.second) {
            return
        }
        currentWeek = week
        viewState.showWeek(currentWeek!!)
        refresh()
    }

    fun reload() {
        refresh()
    }
}
