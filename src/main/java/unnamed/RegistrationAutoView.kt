/*
 * Declares the commands the registration presenter sends to its view through Moxy. showFragment
 * and showFields share one tag, so only whichever ran last, with its ApplicationStatus, is
 * restored on re-attach, and the fullscreen progress pair works the same way. Every other command
 * uses SkipStrategy: it acts once on an attached view and is not stored, so navigation, hints and
 * keyboard requests are never replayed.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType

import ru.seltetia.android.pult.mvp.presenter.registration.RegistrationDriverPresenter

interface RegistrationAutoView: MvpView {

    @StateStrategyType(tag = "RegistrationAutoView_current_fragment", value = AddToEndSingleTagStrategy::class)
    fun showFragment(state: RegistrationDriverPresenter.ApplicationStatus)

    @StateStrategyType(tag = "RegistrationAutoView_current_fragment", value = AddToEndSingleTagStrategy::class)
    fun showFields(fields: List<FieldForm.FormField>, state: RegistrationDriverPresenter.ApplicationStatus)

    @StateStrategyType(tag = "RegistrationAutoView_fullsreen_progress", value = AddToEndSingleTagStrategy::class)
    fun showFullscreenProgress()

    @StateStrategyType(tag = "RegistrationAutoView_fullsreen_progress", value = AddToEndSingleTagStrategy::class)
    fun hideFullscreenProgress()

    @StateStrategyType(SkipStrategy::class)
    fun showSuccess()

    /**
     * Because it is not stored, field visibility set here is not restored to a recreated view
     * unless the presenter sends it again.
     */
    @StateStrategyType(SkipStrategy::class)
    fun setFieldsVisible(indexes: Set<Int>, visible: Boolean)

    @StateStrategyType(SkipStrategy::class)
    fun showCancel()

    @StateStrategyType(SkipStrategy::class)
    fun showBack()

    @StateStrategyType(SkipStrategy::class)
    fun showHint()

    @StateStrategyType(SkipStrategy::class)
    fun showLoading()

    @StateStrategyType(SkipStrategy::class)
    fun showNext()

    @StateStrategyType(SkipStrategy::class)
    fun closeScreen()

    @StateStrategyType(SkipStrategy::class)
    fun showFinish()

    @StateStrategyType(SkipStrategy::class)
    fun showKeyboard()
}
