/*
 * Checks the auto-assign settings rules on one OrderSettings built by settings(): three tariff
 * classes and three options. RulesPresenter drives the base presenter's toggling and records which
 * class asked for required options. SelectionSettingsStorage builds the summary string, and
 * MenuBuilder groups the tariffs into menu items. The ViewStateProvider at the end lets Moxy
 * create the presenter without a real view.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.seltetia.android.pult.ui.screens.ap_settings.taxi.APSettTaxiFragment.Category
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import ru.seltetia.android.pult.ui.screens.ap_settings.common.APSettBasePresenter

/** The rules the auto-assign settings rest on: exclusive options, required options, the summary sent, the tariff groups. */
@RunWith(RobolectricTestRunner::class)
class SelectionSettingsRulesTest {

    private val child = Product(7, "Детское кресло", 0, true, false)

    /**
     * Only class 1 and option dis_beznal start checked. Class 4 lists the child product with id 7,
     * the same id as the child option; the defaults map holds false for every option.
     */
    private fun settings() = OrderSettings(
        3000, 3000, true,
        arrayListOf(
            OrderSettings.TariffClass(1, "Эконом", true, emptyList(), true, false, null),
            OrderSettings.TariffClass(4, "Детский", false, listOf(child), true, false, 39),
            OrderSettings.TariffClass(5, "Бизнес", false, emptyList(), true, false, 45)
        ),
        listOf(
            OrderSettings.TariffOption("dis_nal", 1, "Без наличных", false, true),
            OrderSettings.TariffOption("dis_beznal", 2, "Без безнала", true, true),
            OrderSettings.TariffOption("child", 7, "Детское кресло", false, true)
        ),
        mapOf("dis_nal" to false, "dis_beznal" to false, "child" to false), null
    )

    @Test
    fun exclusiveOptionsAndMissingRequiredOptionsHoldBackTheToggle() {
        val presenter = RulesPresenter()
        val required = presenter.required
        presenter.state = settings()

        // Turning dis_nal on is refused.
        assertFalse(presenter.onOptionSelected(Category.OPTIONS, "dis_nal"))
        // Class 4 is refused while child is off, and showRequiredOptions is called once, with id
        // 4.
        assertFalse(presenter.onOptionSelected(Category.CAR_CLASSES, "4"))
        assertEquals(listOf(4), required)
        // Once child is on, class 4 can be turned on and stays checked in state.
        assertTrue(presenter.onOptionSelected(Category.OPTIONS, "child"))
        assertTrue(presenter.onOptionSelected(Category.CAR_CLASSES, "4"))
        assertTrue(presenter.state.classes.first { it.id == 4 }.isChecked)
    }

    @Test
    fun theSummaryNamesTheCheckedClassesAndOnlyTheChangedOptions() {
        val sett = settings()
        sett.options.first { it.uniqName == "child" }.isChecked = true
        // Class ids come first ("1", the only checked class), then "|", then name:1 for each
        // option whose checked state differs from its default. dis_beznal started checked and
        // child was set above, while dis_nal is unchanged and left out.
        assertEquals("1|dis_beznal:1,child:1", SelectionSettingsStorage.buildSelectionSummary(sett).toString())
    }

    @Test
    fun tariffsAreGroupedByCategoryInGroupOrder() {
        val groups = MenuBuilder.buildItems(settings()).filterIsInstance<ApSettGroupItem>()
        // Groups are compared by title resource in the order MAIN, PREMIUM, KIDS. Only the first
        // group counts a selection, since class 1 is the only checked class.
        assertEquals(listOf(TariffGroup.MAIN, TariffGroup.PREMIUM, TariffGroup.KIDS).map { it.titleRes }, groups.map { it.name })
        assertEquals(listOf(1, 0, 0), groups.map { it.selectedCount })
    }
}

/** The base presenter's rules alone; Moxy looks its view state up by the presenter's class name. */
class RulesPresenter : APSettBasePresenter<MvpView>() {
    /**
     * Type ids passed to showRequiredOptions, in call order.
     */
    val required = ArrayList<Int>()
    override fun showRequiredOptions(typeAutoId: Int, options: List<Product>, selectedIds: List<Int>) {
        required.add(typeAutoId)
    }
    /**
     * No-ops: the tests only look at return values, state and required.
     */
    override fun onIlsOrdersChanged(value: Boolean) {}
    override fun onCarClassSelected(at: Int) {}
    override fun onIlsEnabled() {}
}

/**
 * The backquoted name is RulesPresenter with the $$ViewStateProvider suffix. getViewState hands
 * back an empty state that is itself the view.
 */
class `RulesPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = object : MvpViewState<MvpView>(), MvpView {}
}
