package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

/**
 * The filter name and filter button highlight use separate tags, so each keeps only its latest
 * state on re-attach. setSelectedTariffs and setBounds are skipped, so they are lost if no view is
 * attached and must be sent again after re-creation.
 */
interface LayerDriversMapView : MvpView {

    /**
     * Отмечает водителей на карте
     * @param drivers Список водителей
     */
    @AddToEndSingle
    fun showTariffs(drivers: List<LocationState>)

    /**
     * Выводит название фильтра в соответствующем поле вывода.
     * @param selectedValues Идентификаторы выбранных тарифов
     */
    @StateStrategyType(tag = "LayerDriversMapView_filter_typeauto_name", value = AddToEndSingleTagStrategy::class)
    fun showFilterName(selectedValues: Set<Int>)

    /**
     * Устанавливает выбранность пунктов в меню
     * @param selectedTariffIds Идентификаторы выбранных тарифов
     */
    @StateStrategyType(SkipStrategy::class)
    fun setSelectedTariffs(selectedTariffIds: Set<Int>)

    /**
     * Отобразить состояние ожидания в текущем вью
     */
    @StateStrategyType(tag = "LayerDriversMapView_progress", value = AddToEndSingleTagStrategy::class)
    fun showProgress()

    /**
     * Скрыть состояние ожидания в текущем вью
     */
    @StateStrategyType(tag = "LayerDriversMapView_progress", value = AddToEndSingleTagStrategy::class)
    fun hideProgress()

    /**
     * Подсветить кнопку фильтра
     */
    @StateStrategyType(tag = "LayerDriversMapView_filter_typeauto_filter_button", value = AddToEndSingleTagStrategy::class)
    fun highlightFilterButton()

    /**
     * Убрать подсветку с кнопки фильтра
     */
    @StateStrategyType(tag = "LayerDriversMapView_filter_typeauto_filter_button", value = AddToEndSingleTagStrategy::class)
    fun resetFilterButton()

    /**
     * Устанавливает границы видимой карты
     * @param bounds Точки, формирующие область карты
     */
    @StateStrategyType(SkipStrategy::class)
    fun setBounds(bounds: List<GeoPoint>)
}
