/*
 * Declares the commands a presenter sends to the sign-in screen, and through Moxy strategy
 * annotations decides what a recreated or reattached view gets replayed. One-shot events such as
 * navigation, errors, messages and success notices use OneExecutionStateStrategy. Paired show/hide
 * calls share a tag so only the latest of the pair is kept, and @AddToEndSingle setters keep only
 * their last call. Changing a tag or strategy changes what a restored view shows.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle
import ru.seltetia.android.pult.mvp.presenter.EnterPresenter

interface EnterView: MvpView {
    /**
     * Runs once on the attached view and is not replayed after recreation, so the success event
     * does not repeat when the screen rotates.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showEnterSuccess()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showFailure(errorMessage: ErrorCodes.ErrorInfo)

    /**
     * Shares its tag with hideLoadSettingsProgress, so a later hide drops the stored show and a
     * restored view sees only whichever of the two came last.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "EnterView_load_settings_progress")
    fun showLoadSettingsProgress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "EnterView_load_settings_progress")
    fun hideLoadSettingsProgress()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showSettingsLoaded()

    /**
     * Uses the same tag as showPolicyService, so calling either one removes the other from the
     * replay queue.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "EnterView_dialog_confirm_policy")
    fun showConfirmPolicyDialog()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "EnterView_dialog_confirm_policy")
    fun showPolicyService(service: AppType?)

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "EnterView_enter_progress")
    fun showEnterProgress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "EnterView_enter_progress")
    fun hideEnterProgress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "EnterView_enter_activation_code_dialog")
    fun showActivationCodeDialog()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "EnterView_enter_activation_code_dialog")
    fun hideActivationCodeDialog()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showPolicyAccepted()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showMessage(title: Int, text: String)

    /**
     * Only the most recent sign-in type is kept for replay.
     */
    @AddToEndSingle
    fun showAuthType(type: EnterPresenter.SignInType)

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "EnterView_dialog_confirm_policy_progress")
    fun hideConfirmPolicyProgress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "EnterView_dialog_confirm_policy_progress")
    fun showConfirmPolicyProgress()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun navigateToMain()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showPolicyRequired()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showEmptyState()

    @AddToEndSingle
    fun setLoading(flag: Boolean)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showLoginForm()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showRegistration()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showAuthSuccess()

    @AddToEndSingle
    fun setButtonEnabled(flag: Boolean)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showLoginScreen()

    @AddToEndSingle
    fun showTemplate(template: PhoneCountry)

    /**
     * Error codes are one-shot, so a recreated view does not show the same error again.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showErrorCode(error: Int)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showLoginType(loginType: EnterPresenter.SignInType)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showSupport()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun openUrl(id: String, url: String)

    @AddToEndSingle
    fun showRetry()

    /**
     * Only the latest seconds value is stored, so a restored view shows the current count rather
     * than replaying every tick.
     */
    @AddToEndSingle
    fun showCountdown(sec: Int)

    @AddToEndSingle
    fun showResendTimer(sec: Int)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun openMainScreen()

    @AddToEndSingle
    fun showNoInternet()

    @AddToEndSingle
    fun showWelcome()
}
