package unnamed

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Moxy view state for PTKDiscountView: each call becomes a command that reaches the attached views now and is
 * kept, by its strategy, for views that attach later.
 */
class PTKDiscountViewState : MvpViewState<PTKDiscountView>(), PTKDiscountView {
    override fun setButtonEnabled(flag: Boolean) = apply(Command("setButtonEnabled", AddToEndSingleStrategy::class.java) { it.setButtonEnabled(flag) })

    override fun setLoadingVisible(flag: Boolean) = apply(Command("setLoadingVisible", AddToEndSingleStrategy::class.java) { it.setLoadingVisible(flag) })

    override fun showCode(code: String?) = apply(Command("showCode", AddToEndSingleStrategy::class.java) { it.showCode(code) })

    private fun apply(command: ViewCommand<PTKDiscountView>) {
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) command.apply(view)
        viewCommands.afterApply(command)
    }

    private class Command(tag: String, strategy: Class<out StateStrategy>, val call: (PTKDiscountView) -> Unit) :
        ViewCommand<PTKDiscountView>(tag, strategy) {
        override fun apply(mvpView: PTKDiscountView) = call(mvpView)
    }
}
