/*
 * Moxy view contract for a coefficients layer: hexagon areas, tariff and class filters,
 * coefficient values, map points and progress. Each method's strategy decides what a newly
 * attached view has replayed to it.
 */
package unnamed

import moxy.MvpView
import unnamed.HexoDataDecoder.ItemType
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.Skip

interface LayerCoefficientsView : MvpView {
    /**
     * Skip commands are not stored in the view state, so a view attached later never receives
     * them.
     */
    @Skip
    fun showHexos(hexos: List<HexoModel>?)

    /**
     * AddToEndSingle keeps only the latest call of this method for replay.
     */
    @AddToEndSingle
    fun showCount(count: Int)

    @Skip
    fun showTariffType(current_type_auto: Int, selectedTariffId: Int?)

    /**
     * Show and hide share a tag, so only the later of the pair is replayed and the filter is
     * restored in its last state.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "LayerCoefficientsView_classes_filter")
    fun showClassesFilter()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "LayerCoefficientsView_classes_filter")
    fun hideClassesFilter()

    @AddToEndSingle
    fun showCoefficients(max_k: Double, max_fix: Long, max_minimalka: Long, k2: Double, k2_fix: Long)

    @AddToEndSingle
    fun showFilterItems(items: List<ItemType>)

    @Skip
    fun showHexoSelection(all: List<ItemType>, selected: List<ItemType>)

    @AddToEndSingle
    fun showItems(items: List<GeoPoint>?)

    /**
     * Progress uses its own tag, so progress and filter states never replace each other.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "LayerCoefficientsView_progress")
    fun showProgress()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "LayerCoefficientsView_progress")
    fun hideProgress()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "LayerCoefficientsView_hexo_filter_btn")
    fun showHexoFilterButton()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "LayerCoefficientsView_hexo_filter_btn")
    fun hideHexoFilterButton()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "LayerCoefficientsView_hexo_filter_badge")
    fun showHexoFilterBadge()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "LayerCoefficientsView_hexo_filter_badge")
    fun hideHexoFilterBadge()

    @Skip
    fun showName(name: String)
}
