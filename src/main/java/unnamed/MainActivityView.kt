/*
 * Main screen contract for a Moxy presenter: the tab and its text are replayed to a recreated
 * view, progress and dialog run once, and the no-internet notice reaches only a view attached at
 * that moment.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle
import ru.seltetia.android.pult.ui.activity.MainActivity.NavTab

@StateStrategyType(AddToEndSingleStrategy::class)
interface MainActivityView : MvpView {
    @AddToEndSingle
    fun showFragment(fragment: NavTab, text: String)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showProgress()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showDialog()

    @StateStrategyType(SkipStrategy::class)
    fun showNoInternet()
}
