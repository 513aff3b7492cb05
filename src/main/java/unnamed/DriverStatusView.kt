package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

/**
 * Moxy view for driver status. AddToEndSingle commands are replayed when a view re-attaches, and
 * only the latest call of each method is kept.
 */
interface DriverStatusView : MvpView {

    /**
     * Включить/выключить элементы управления
     */
    @AddToEndSingle
    fun setAvailable(enabled: Boolean)

    /**
     * Отметить/снять чек-бокс
     * @param checked Отмечен или нет
     */
    @AddToEndSingle
    fun setChecked(checked: Boolean)

    /**
     * Закрыть представление
     */
    @AddToEndSingle
    fun close()

    /**
     * Skip strategy: the call is dropped if no view is attached and is not replayed later.
     */
    @StateStrategyType(SkipStrategy::class)
    fun showDriverState(
            driverLoader: Boolean,
            driverHelp: Boolean,
            loaderCount: Int
    )

    /**
     * Прокрутить к указанной позиции
     * @param position Позиция
     */
    @AddToEndSingle
    fun scrollToPosition(position: Int)

    /**
     * Показать сообщение
     * @param message Текст сообщения
     */
    @StateStrategyType(SkipStrategy::class)
    fun showMessage(message: String)

    /**
     * Показать ошибку
     * @param error Ошибка
     */
    @StateStrategyType(SkipStrategy::class)
    fun showError(error: ErrorCodes.ErrorInfo)

    /**
     * Отображение ожидания
     */
    @StateStrategyType(tag = "GruzOpenShiftView_progress", value = AddToEndSingleTagStrategy::class)
    fun showProgress()

    /**
     * Скрыть ожидание
     */
    @StateStrategyType(tag = "GruzOpenShiftView_progress", value = AddToEndSingleTagStrategy::class)
    fun hideProgress()
}
