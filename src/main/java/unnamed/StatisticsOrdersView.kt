package unnamed

import java.util.Calendar
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle
import ru.seltetia.android.pult.mvp.presenter.StatisticsOrdersPresenter
import ru.seltetia.android.pult.ui.activity.statistics.StatisticsOrdersActivity

/**
 * Loading and the message box each have their own tag, so only the latest show or hide of each is
 * replayed. Payment, week, order data and the no-data state keep only their latest call per
 * method.
 */
interface StatisticsOrdersView : MvpView {

    /**
     * Отображение загрузки
     */
    @StateStrategyType(tag = "StatisticsOrdersView_loading_progress", value = AddToEndSingleTagStrategy::class)
    fun showLoading()

    /**
     * Скрыть загрузку
     */
    @StateStrategyType(tag = "StatisticsOrdersView_loading_progress", value = AddToEndSingleTagStrategy::class)
    fun hideLoading()

    /**
     * Показать полосу сообщения
     */
    @StateStrategyType(tag = "StatisticsOrdersView_message_box", value = AddToEndSingleTagStrategy::class)
    fun showMessageBox()

    /**
     * Скрыть полосу сообщения
     */
    @StateStrategyType(tag = "StatisticsOrdersView_message_box", value = AddToEndSingleTagStrategy::class)
    fun hideMessageBox()

    /**
     * Показать тип оплаты
     * @param paymentType Тип оплаты
     */
    @AddToEndSingle
    fun showPayment(paymentType: StatisticsOrdersActivity.PaymentType)

    /**
     * Показать неделю
     * @param week Период
     */
    @AddToEndSingle
    fun showWeek(week: Pair<Calendar, Calendar>)

    /**
     * Вывести данные о заказах
     * @param data Список данных
     * @param totalOrders Общее количество
     */
    @AddToEndSingle
    fun showWeeklyOrders(data: List<StatisticsOrdersPresenter.WeekTotal>, totalOrders: Int)

    /** Показать содержимое после первой загрузки */
    @AddToEndSingle
    fun showContent()

    /** Вывести сообщение о том, что нет данных  */
    @AddToEndSingle
    fun showNoData()
}
