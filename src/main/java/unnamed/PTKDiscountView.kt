package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle

/** The fuel cards screen's PTK discount block: the dynamic code, its loading and its retry. */
interface PTKDiscountView : MvpView {
    /** True while a code is being loaded. */
    @AddToEndSingle
    fun setButtonEnabled(flag: Boolean)

    /** True when the code could not be had: the retry is offered. */
    @AddToEndSingle
    fun setLoadingVisible(flag: Boolean)

    @AddToEndSingle
    fun showCode(code: String?)
}
