/*
 * Records every call made to the enter screen's view as a Moxy command and forwards it to each
 * attached view, so that a view attaching later is brought back to the right state. Each interface
 * method builds a command and lets viewCommands.beforeApply place it in the queue under that
 * command's strategy. If no view is attached the method returns early; otherwise it calls the same
 * method on every attached view, and afterApply then drops commands that are meant to run only
 * once. The strategy chosen in each inner command's constructor decides what survives for replay:
 * one-shot events, the latest value of a setting, or the latest of a show/hide pair sharing a tag.
 */
package unnamed;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

import ru.seltetia.android.pult.mvp.presenter.EnterPresenter;

public class EnterViewState extends MvpViewState<EnterView> implements EnterView {
    /**
     * Every interface method below follows this same sequence. The order matters because the queue
     * must be updated before the early return; otherwise a view attaching afterwards would not
     * receive the call.
     */
    @Override
    public void showActivationCodeDialog() {
        // A fresh command is built for each call. Its tag is shared with
        // HideActivationCodeDialogCommand, so only whichever of the two ran last is kept.
        ShowActivationCodeDialogCommand showActivationCodeDialogCommand = new ShowActivationCodeDialogCommand();
        // beforeApply runs the strategy on the queue first. For this tag strategy, it removes any
        // earlier command with the same tag and then appends this one.
        viewCommands.beforeApply(showActivationCodeDialogCommand);

        // With no view attached the call ends here, and afterApply is skipped. The command is
        // already in the queue, so it is applied when a view attaches.
        if (hasNotView())
            return;

        // views holds the currently attached views, so with two attached views the dialog is shown
        // on both.
        for (EnterView EnterView : views) {
            EnterView.showActivationCodeDialog();
        }

        // afterApply lets the strategy finish. Tag-strategy commands stay queued; one-execution
        // commands are removed at this point after being delivered.
        viewCommands.afterApply(showActivationCodeDialogCommand);
    }

    /**
     * Queues ShowLoadSettingsProgressCommand, whose tag is shared with the matching hide command.
     * A show followed by a hide therefore leaves only the hide command for a newly attached view.
     */
    @Override
    public void showLoadSettingsProgress() {
        ShowLoadSettingsProgressCommand showLoadSettingsProgressCommand = new ShowLoadSettingsProgressCommand();
        viewCommands.beforeApply(showLoadSettingsProgressCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.showLoadSettingsProgress();
        }

        viewCommands.afterApply(showLoadSettingsProgressCommand);
    }

    /**
     * Delivers showLoginScreen through ShowOwnerSettingsCommand, a one-execution command. With a
     * view attached it is removed again in afterApply; with none attached it waits and runs once
     * when a view attaches.
     */
    @Override
    public void showLoginScreen() {
        ShowOwnerSettingsCommand showOwnerSettingsCommand = new ShowOwnerSettingsCommand();
        viewCommands.beforeApply(showOwnerSettingsCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.showLoginScreen();
        }

        viewCommands.afterApply(showOwnerSettingsCommand);
    }

    /**
     * Example of the shared tag: calling showEnterProgress and then hideEnterProgress while
     * detached leaves only HideEnterProgressCommand queued, so the attaching view receives only
     * hideEnterProgress.
     */
    @Override
    public void showEnterProgress() {
        ShowEnterProgressCommand showEnterProgressCommand = new ShowEnterProgressCommand();
        viewCommands.beforeApply(showEnterProgressCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.showEnterProgress();
        }

        viewCommands.afterApply(showEnterProgressCommand);
    }

    /**
     * SetLoginTypeCommand uses AddToEndSingleStrategy, which removes earlier commands of the same
     * class. After showAuthType(A) and then showAuthType(B), only the command holding B is
     * replayed.
     */
    @Override
    public void showAuthType(EnterPresenter.SignInType loginType) {
        SetLoginTypeCommand setLoginTypeCommand = new SetLoginTypeCommand(loginType);
        viewCommands.beforeApply(setLoginTypeCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.showAuthType(loginType);
        }

        viewCommands.afterApply(setLoginTypeCommand);
    }

    /**
     * showConfirmPolicyDialog is recorded as HideConfirmPolicyCommand, which carries the same tag
     * as the command created by showPolicyService. Between these two calls, only the latest one is
     * restored.
     */
    @Override
    public void showConfirmPolicyDialog() {
        HideConfirmPolicyCommand hideConfirmPolicyCommand = new HideConfirmPolicyCommand();
        viewCommands.beforeApply(hideConfirmPolicyCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.showConfirmPolicyDialog();
        }

        viewCommands.afterApply(hideConfirmPolicyCommand);
    }

    /**
     * ShowErrorCodeCommand shares the tag "show_error" with ShowErrorWithCauseCommand, but the
     * one-execution strategy only appends and never replaces by tag. Several codes sent while
     * detached are therefore each replayed once.
     */
    @Override
    public void showErrorCode(int code) {
        ShowErrorCodeCommand showErrorCodeCommand = new ShowErrorCodeCommand(code);
        viewCommands.beforeApply(showErrorCodeCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.showErrorCode(code);
        }

        viewCommands.afterApply(showErrorCodeCommand);
    }

    /**
     * The timer value is kept by SetConfirmPolicyResendTimerCommand, which is kept once per class.
     * Calls with 60 and then 59 leave only 59 for replay.
     */
    @Override
    public void showResendTimer(int timer) {
        SetConfirmPolicyResendTimerCommand setConfirmPolicyResendTimerCommand = new SetConfirmPolicyResendTimerCommand(timer);
        viewCommands.beforeApply(setConfirmPolicyResendTimerCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.showResendTimer(timer);
        }

        viewCommands.afterApply(setConfirmPolicyResendTimerCommand);
    }

    /**
     * Sent through the one-shot ShowIncorrectPhoneErrorCommand, so a reattached view does not
     * receive showEnterSuccess again after it has run once.
     */
    @Override
    public void showEnterSuccess() {
        ShowIncorrectPhoneErrorCommand showIncorrectPhoneErrorCommand = new ShowIncorrectPhoneErrorCommand();
        viewCommands.beforeApply(showIncorrectPhoneErrorCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.showEnterSuccess();
        }

        viewCommands.afterApply(showIncorrectPhoneErrorCommand);
    }

    /**
     * FocusOnLoginTextFieldCommand is kept once per class, and afterApply does not remove it. Each
     * later attach therefore replays showRetry.
     */
    @Override
    public void showRetry() {
        FocusOnLoginTextFieldCommand focusOnLoginTextFieldCommand = new FocusOnLoginTextFieldCommand();
        viewCommands.beforeApply(focusOnLoginTextFieldCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.showRetry();
        }

        viewCommands.afterApply(focusOnLoginTextFieldCommand);
    }

    /**
     * showCountdown is stored by SetActivationCodeCloseBtnTimerCommand, so only the latest seconds
     * value survives. For example, 10, 9 and 8 sent while detached are restored as a single call
     * with 8.
     */
    @Override
    public void showCountdown(int seconds) {
        SetActivationCodeCloseBtnTimerCommand setActivationCodeCloseBtnTimerCommand = new SetActivationCodeCloseBtnTimerCommand(seconds);
        viewCommands.beforeApply(setActivationCodeCloseBtnTimerCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.showCountdown(seconds);
        }

        viewCommands.afterApply(setActivationCodeCloseBtnTimerCommand);
    }

    /**
     * The sign-in type goes into the one-shot ShowOfferToRegisterCommand. This differs from
     * showAuthType, whose command keeps its value for later attaches.
     */
    @Override
    public void showLoginType(EnterPresenter.SignInType loginType) {
        ShowOfferToRegisterCommand showOfferToRegisterCommand = new ShowOfferToRegisterCommand(loginType);
        viewCommands.beforeApply(showOfferToRegisterCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.showLoginType(loginType);
        }

        viewCommands.afterApply(showOfferToRegisterCommand);
    }

    /**
     * Recorded by the one-shot ShowIncorrectNickErrorCommand, so it is delivered once.
     */
    @Override
    public void showSettingsLoaded() {
        ShowIncorrectNickErrorCommand showIncorrectNickErrorCommand = new ShowIncorrectNickErrorCommand();
        viewCommands.beforeApply(showIncorrectNickErrorCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.showSettingsLoaded();
        }

        viewCommands.afterApply(showIncorrectNickErrorCommand);
    }

    /**
     * ShowEnterErrorCommand is kept once per class, so after showNoInternet has been called it is
     * replayed on each attach.
     */
    @Override
    public void showNoInternet() {
        ShowEnterErrorCommand showEnterErrorCommand = new ShowEnterErrorCommand();
        viewCommands.beforeApply(showEnterErrorCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.showNoInternet();
        }

        viewCommands.afterApply(showEnterErrorCommand);
    }

    /**
     * RegisterSmsReceiverCommand keeps showWelcome in the queue as a single entry. That entry is
     * replayed on every attach, however many times the method was called.
     */
    @Override
    public void showWelcome() {
        RegisterSmsReceiverCommand registerSmsReceiverCommand = new RegisterSmsReceiverCommand();
        viewCommands.beforeApply(registerSmsReceiverCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.showWelcome();
        }

        viewCommands.afterApply(registerSmsReceiverCommand);
    }

    /**
     * openMainScreen is one-shot through CallToPersonnelDepartmentCommand. It reaches a view once
     * and is then dropped from the queue.
     */
    @Override
    public void openMainScreen() {
        CallToPersonnelDepartmentCommand callToPersonnelDepartmentCommand = new CallToPersonnelDepartmentCommand();
        viewCommands.beforeApply(callToPersonnelDepartmentCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.openMainScreen();
        }

        viewCommands.afterApply(callToPersonnelDepartmentCommand);
    }

    /**
     * showConfirmPolicyProgress is stored as HideConfirmPolicyProgressCommand under a tag that
     * hideConfirmPolicyProgress also uses, so only the later of the two calls is restored.
     */
    @Override
    public void showConfirmPolicyProgress() {
        HideConfirmPolicyProgressCommand hideConfirmPolicyProgressCommand = new HideConfirmPolicyProgressCommand();
        viewCommands.beforeApply(hideConfirmPolicyProgressCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.showConfirmPolicyProgress();
        }

        viewCommands.afterApply(hideConfirmPolicyProgressCommand);
    }

    /**
     * The service type is held in the confirmPolicy field of ShowConfirmPolicyCommand, and a
     * reattached view receives that value. If showConfirmPolicyDialog was called later, its
     * command replaces this one under the shared tag.
     */
    @Override
    public void showPolicyService(ServiceType serviceType) {
        ShowConfirmPolicyCommand showConfirmPolicyCommand = new ShowConfirmPolicyCommand(serviceType);
        viewCommands.beforeApply(showConfirmPolicyCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.showPolicyService(serviceType);
        }

        viewCommands.afterApply(showConfirmPolicyCommand);
    }

    /**
     * Delivered once through the one-shot ShowPultDisabledErrorCommand.
     */
    @Override
    public void showPolicyAccepted() {
        ShowPultDisabledErrorCommand showPultDisabledErrorCommand = new ShowPultDisabledErrorCommand();
        viewCommands.beforeApply(showPultDisabledErrorCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.showPolicyAccepted();
        }

        viewCommands.afterApply(showPultDisabledErrorCommand);
    }

    /**
     * navigateToMain goes through the one-shot ShowConnectionErrorCommand, so a view attached
     * afterwards is not told to navigate again.
     */
    @Override
    public void navigateToMain() {
        ShowConnectionErrorCommand showConnectionErrorCommand = new ShowConnectionErrorCommand();
        viewCommands.beforeApply(showConnectionErrorCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.navigateToMain();
        }

        viewCommands.afterApply(showConnectionErrorCommand);
    }

    /**
     * SetPhoneTemplateCommand keeps only the latest PhoneCountry. A restored view receives the
     * most recent template rather than each one in turn.
     */
    @Override
    public void showTemplate(PhoneCountry phoneTemplate) {
        SetPhoneTemplateCommand setPhoneTemplateCommand = new SetPhoneTemplateCommand(phoneTemplate);
        viewCommands.beforeApply(setPhoneTemplateCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.showTemplate(phoneTemplate);
        }

        viewCommands.afterApply(setPhoneTemplateCommand);
    }

    /**
     * This is the counterpart of showActivationCodeDialog under the same tag. Calling it removes
     * the queued show command, so an attaching view gets hideActivationCodeDialog instead.
     */
    @Override
    public void hideActivationCodeDialog() {
        HideActivationCodeDialogCommand hideActivationCodeDialogCommand = new HideActivationCodeDialogCommand();
        viewCommands.beforeApply(hideActivationCodeDialogCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.hideActivationCodeDialog();
        }

        viewCommands.afterApply(hideActivationCodeDialogCommand);
    }

    /**
     * Through the shared tag "EnterView_enter_progress", this replaces any queued
     * ShowEnterProgressCommand.
     */
    @Override
    public void hideEnterProgress() {
        HideEnterProgressCommand hideEnterProgressCommand = new HideEnterProgressCommand();
        viewCommands.beforeApply(hideEnterProgressCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.hideEnterProgress();
        }

        viewCommands.afterApply(hideEnterProgressCommand);
    }

    /**
     * The ErrorInfo reference is held in a one-shot command. It is delivered once, in queue order
     * with any other error commands that are waiting.
     */
    @Override
    public void showFailure(ErrorCodes.ErrorInfo cause) {
        ShowErrorWithCauseCommand showErrorWithCauseCommand = new ShowErrorWithCauseCommand(cause);
        viewCommands.beforeApply(showErrorWithCauseCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.showFailure(cause);
        }

        viewCommands.afterApply(showErrorWithCauseCommand);
    }

    /**
     * Both code and message travel in ShowErrorDialogCommand. Because the command is one-shot,
     * each call made while detached adds its own entry, so two messages are both shown on attach.
     */
    @Override
    public void showMessage(int code, String message) {
        ShowErrorDialogCommand showErrorDialogCommand = new ShowErrorDialogCommand(code, message);
        viewCommands.beforeApply(showErrorDialogCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.showMessage(code, message);
        }

        viewCommands.afterApply(showErrorDialogCommand);
    }

    /**
     * showEmptyState is delivered once through the one-shot ShowNeedActivationErrorCommand.
     */
    @Override
    public void showEmptyState() {
        ShowNeedActivationErrorCommand showNeedActivationErrorCommand = new ShowNeedActivationErrorCommand();
        viewCommands.beforeApply(showNeedActivationErrorCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.showEmptyState();
        }

        viewCommands.afterApply(showNeedActivationErrorCommand);
    }

    /**
     * ShowRegistrationCommand is one-shot, so each call produces exactly one showRegistration on a
     * view.
     */
    @Override
    public void showRegistration() {
        ShowRegistrationCommand showRegistrationCommand = new ShowRegistrationCommand();
        viewCommands.beforeApply(showRegistrationCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.showRegistration();
        }

        viewCommands.afterApply(showRegistrationCommand);
    }

    /**
     * showLoginForm is carried by the one-shot ShowRegistrationUlBirzhaCommand.
     */
    @Override
    public void showLoginForm() {
        ShowRegistrationUlBirzhaCommand showRegistrationUlBirzhaCommand = new ShowRegistrationUlBirzhaCommand();
        viewCommands.beforeApply(showRegistrationUlBirzhaCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.showLoginForm();
        }

        viewCommands.afterApply(showRegistrationUlBirzhaCommand);
    }

    /**
     * showSupport is delivered once through EnteredCommand.
     */
    @Override
    public void showSupport() {
        EnteredCommand enteredCommand = new EnteredCommand();
        viewCommands.beforeApply(enteredCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.showSupport();
        }

        viewCommands.afterApply(enteredCommand);
    }

    /**
     * The enabled flag is kept by SetActivationCodeCloseBtnEnabledCommand. Calling with true and
     * then false leaves only false for a restored view.
     */
    @Override
    public void setButtonEnabled(boolean enabled) {
        SetActivationCodeCloseBtnEnabledCommand setActivationCodeCloseBtnEnabledCommand = new SetActivationCodeCloseBtnEnabledCommand(enabled);
        viewCommands.beforeApply(setActivationCodeCloseBtnEnabledCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.setButtonEnabled(enabled);
        }

        viewCommands.afterApply(setActivationCodeCloseBtnEnabledCommand);
    }

    /**
     * openUrl passes title and text, in that order, through the one-shot
     * ShowConfirmOfertaDialogCommand.
     */
    @Override
    public void openUrl(String title, String text) {
        ShowConfirmOfertaDialogCommand showConfirmOfertaDialogCommand = new ShowConfirmOfertaDialogCommand(title, text);
        viewCommands.beforeApply(showConfirmOfertaDialogCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.openUrl(title, text);
        }

        viewCommands.afterApply(showConfirmOfertaDialogCommand);
    }

    /**
     * HideKeyboardCommand is one-shot, so showAuthSuccess reaches a view once.
     */
    @Override
    public void showAuthSuccess() {
        HideKeyboardCommand hideKeyboardCommand = new HideKeyboardCommand();
        viewCommands.beforeApply(hideKeyboardCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.showAuthSuccess();
        }

        viewCommands.afterApply(hideKeyboardCommand);
    }

    /**
     * hideConfirmPolicyProgress is recorded as ShowConfirmPolicyProgressCommand. That command
     * shares its tag with the one created by showConfirmPolicyProgress and so replaces it in the
     * queue.
     */
    @Override
    public void hideConfirmPolicyProgress() {
        ShowConfirmPolicyProgressCommand showConfirmPolicyProgressCommand = new ShowConfirmPolicyProgressCommand();
        viewCommands.beforeApply(showConfirmPolicyProgressCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.hideConfirmPolicyProgress();
        }

        viewCommands.afterApply(showConfirmPolicyProgressCommand);
    }

    /**
     * Before queuing itself, this removes any queued ShowLoadSettingsProgressCommand through their
     * shared tag.
     */
    @Override
    public void hideLoadSettingsProgress() {
        HideLoadSettingsProgressCommand hideLoadSettingsProgressCommand = new HideLoadSettingsProgressCommand();
        viewCommands.beforeApply(hideLoadSettingsProgressCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.hideLoadSettingsProgress();
        }

        viewCommands.afterApply(hideLoadSettingsProgressCommand);
    }

    /**
     * setLoading stores its flag in SetConfirmPolicyResendEnabledCommand, and only the latest
     * value is replayed.
     */
    @Override
    public void setLoading(boolean enabled) {
        SetConfirmPolicyResendEnabledCommand setConfirmPolicyResendEnabledCommand = new SetConfirmPolicyResendEnabledCommand(enabled);
        viewCommands.beforeApply(setConfirmPolicyResendEnabledCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.setLoading(enabled);
        }

        viewCommands.afterApply(setConfirmPolicyResendEnabledCommand);
    }

    /**
     * showPolicyRequired is delivered once through ShowConfirmPolicyIncorrectCodeCommand.
     */
    @Override
    public void showPolicyRequired() {
        ShowConfirmPolicyIncorrectCodeCommand showConfirmPolicyIncorrectCodeCommand = new ShowConfirmPolicyIncorrectCodeCommand();
        viewCommands.beforeApply(showConfirmPolicyIncorrectCodeCommand);

        if (hasNotView())
            return;

        for (EnterView EnterView : views) {
            EnterView.showPolicyRequired();
        }

        viewCommands.afterApply(showConfirmPolicyIncorrectCodeCommand);
    }

    /**
     * This is the queued command for showFailure. The first constructor argument is the tag and
     * the second is the strategy class that beforeApply and afterApply consult.
     */
    public class ShowErrorWithCauseCommand extends ViewCommand<EnterView> {
        /**
         * cause is final and set once, so a replay delivers the exact ErrorInfo that was given to
         * showFailure.
         */
        public final ErrorCodes.ErrorInfo cause;

        public ShowErrorWithCauseCommand(ErrorCodes.ErrorInfo cause) {
            super("show_error", OneExecutionStateStrategy.class);
            this.cause = cause;
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.showFailure(cause);
        }
    }

    public class ShowErrorCodeCommand extends ViewCommand<EnterView> {
        /**
         * The code is fixed at construction, so a replay delivers the value from the original call
         * even if later calls passed other codes.
         */
        public final int code;

        public ShowErrorCodeCommand(int code) {
            super("show_error", OneExecutionStateStrategy.class);
            this.code = code;
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.showErrorCode(code);
        }
    }

    public class ShowErrorDialogCommand extends ViewCommand<EnterView> {
        public final int code;
        /**
         * message is stored exactly as given, null included, and apply passes it on unchanged.
         */
        public final String message;

        public ShowErrorDialogCommand(int code, String message) {
            super("show_error_dialog", OneExecutionStateStrategy.class);
            this.code = code;
            this.message = message;
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.showMessage(code, message);
        }
    }

    /**
     * apply is what the view state invokes when it replays the queue to a newly attached view;
     * here it calls showLoginScreen.
     */
    public class ShowOwnerSettingsCommand extends ViewCommand<EnterView> {
        public ShowOwnerSettingsCommand() {
            super("show_owner_settings", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.showLoginScreen();
        }
    }

    public class ShowIncorrectPhoneErrorCommand extends ViewCommand<EnterView> {
        public ShowIncorrectPhoneErrorCommand() {
            super("show_incorrect_phone_error", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.showEnterSuccess();
        }
    }

    public class ShowIncorrectNickErrorCommand extends ViewCommand<EnterView> {
        public ShowIncorrectNickErrorCommand() {
            super("show_incorrect_nick_error", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.showSettingsLoaded();
        }
    }

    public class ShowOfferToRegisterCommand extends ViewCommand<EnterView> {
        public final EnterPresenter.SignInType loginType;

        public ShowOfferToRegisterCommand(EnterPresenter.SignInType loginType) {
            super("show_offer_to_register", OneExecutionStateStrategy.class);
            this.loginType = loginType;
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.showLoginType(loginType);
        }
    }

    public class EnteredCommand extends ViewCommand<EnterView> {
        public EnteredCommand() {
            super("entered", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.showSupport();
        }
    }

    public class ShowRegistrationUlBirzhaCommand extends ViewCommand<EnterView> {
        public ShowRegistrationUlBirzhaCommand() {
            super("show_registration_ul_birzha", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.showLoginForm();
        }
    }

    public class ShowRegistrationCommand extends ViewCommand<EnterView> {
        public ShowRegistrationCommand() {
            super("show_registration", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.showRegistration();
        }
    }

    public class CallToPersonnelDepartmentCommand extends ViewCommand<EnterView> {
        public CallToPersonnelDepartmentCommand() {
            super("call_to_personnel_department", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.openMainScreen();
        }
    }

    public class HideKeyboardCommand extends ViewCommand<EnterView> {
        public HideKeyboardCommand() {
            super("hide_keyboard", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.showAuthSuccess();
        }
    }

    /**
     * The hide and show enter-progress commands share a tag, which lets the tag strategy keep only
     * the latest of the pair.
     */
    public class HideEnterProgressCommand extends ViewCommand<EnterView> {
        public HideEnterProgressCommand() {
            super("EnterView_enter_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.hideEnterProgress();
        }
    }

    public class ShowEnterProgressCommand extends ViewCommand<EnterView> {
        public ShowEnterProgressCommand() {
            super("EnterView_enter_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.showEnterProgress();
        }
    }

    public class HideActivationCodeDialogCommand extends ViewCommand<EnterView> {
        public HideActivationCodeDialogCommand() {
            super("EnterView_enter_activation_code_dialog", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.hideActivationCodeDialog();
        }
    }

    public class ShowActivationCodeDialogCommand extends ViewCommand<EnterView> {
        public ShowActivationCodeDialogCommand() {
            super("EnterView_enter_activation_code_dialog", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.showActivationCodeDialog();
        }
    }

    /**
     * Uses AddToEndSingleStrategy, which matches queued entries by class. The tag string here
     * plays no part in replacement.
     */
    public class RegisterSmsReceiverCommand extends ViewCommand<EnterView> {
        public RegisterSmsReceiverCommand() {
            super("register_sms_receiver", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.showWelcome();
        }
    }

    public class ShowConnectionErrorCommand extends ViewCommand<EnterView> {
        public ShowConnectionErrorCommand() {
            super("show_connection_error", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.navigateToMain();
        }
    }

    public class ShowNeedActivationErrorCommand extends ViewCommand<EnterView> {
        public ShowNeedActivationErrorCommand() {
            super("show_need_activation_error", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.showEmptyState();
        }
    }

    public class ShowEnterErrorCommand extends ViewCommand<EnterView> {
        public ShowEnterErrorCommand() {
            super("show_enter_error", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.showNoInternet();
        }
    }

    public class FocusOnLoginTextFieldCommand extends ViewCommand<EnterView> {
        public FocusOnLoginTextFieldCommand() {
            super("focus_on_login_text_field", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.showRetry();
        }
    }

    public class SetLoginTypeCommand extends ViewCommand<EnterView> {
        /**
         * loginType is captured in each command, so every replay uses the value from the call that
         * created it.
         */
        public final EnterPresenter.SignInType loginType;

        public SetLoginTypeCommand(EnterPresenter.SignInType loginType) {
            super("set_login_type", AddToEndSingleStrategy.class);
            this.loginType = loginType;
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.showAuthType(loginType);
        }
    }

    public class SetActivationCodeCloseBtnEnabledCommand extends ViewCommand<EnterView> {
        public final boolean enabled;

        public SetActivationCodeCloseBtnEnabledCommand(boolean enabled) {
            super("set_dialog_activation_code_close_btn_enabled", AddToEndSingleStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.setButtonEnabled(enabled);
        }
    }

    public class SetActivationCodeCloseBtnTimerCommand extends ViewCommand<EnterView> {
        public final int timer;

        public SetActivationCodeCloseBtnTimerCommand(int timer) {
            super("set_dialog_activation_code_close_btn_timer", AddToEndSingleStrategy.class);
            this.timer = timer;
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.showCountdown(timer);
        }
    }

    public class SetConfirmPolicyResendEnabledCommand extends ViewCommand<EnterView> {
        public final boolean enabled;

        public SetConfirmPolicyResendEnabledCommand(boolean enabled) {
            super("set_dialog_confirm_policy_resend_enabled", AddToEndSingleStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.setLoading(enabled);
        }
    }

    public class SetConfirmPolicyResendTimerCommand extends ViewCommand<EnterView> {
        public final int timer;

        public SetConfirmPolicyResendTimerCommand(int timer) {
            super("set_dialog_confirm_policy_resend_timer", AddToEndSingleStrategy.class);
            this.timer = timer;
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.showResendTimer(timer);
        }
    }

    /**
     * Tagged "EnterView_dialog_confirm_policy_progress", the same tag as
     * ShowConfirmPolicyProgressCommand, so the queue keeps at most one of the two.
     */
    public class HideConfirmPolicyProgressCommand extends ViewCommand<EnterView> {
        public HideConfirmPolicyProgressCommand() {
            super("EnterView_dialog_confirm_policy_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.showConfirmPolicyProgress();
        }
    }

    public class ShowConfirmPolicyProgressCommand extends ViewCommand<EnterView> {
        public ShowConfirmPolicyProgressCommand() {
            super("EnterView_dialog_confirm_policy_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.hideConfirmPolicyProgress();
        }
    }

    public class ShowConfirmPolicyCommand extends ViewCommand<EnterView> {
        /**
         * Holds the ServiceType passed to showPolicyService; apply hands it to the view unchanged.
         */
        public final ServiceType confirmPolicy;

        public ShowConfirmPolicyCommand(ServiceType confirmPolicy) {
            super("EnterView_dialog_confirm_policy", AddToEndSingleTagStrategy.class);
            this.confirmPolicy = confirmPolicy;
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.showPolicyService(confirmPolicy);
        }
    }

    /**
     * This command stores no arguments. When it replaces ShowConfirmPolicyCommand under the shared
     * tag, the queued service type is discarded.
     */
    public class HideConfirmPolicyCommand extends ViewCommand<EnterView> {
        public HideConfirmPolicyCommand() {
            super("EnterView_dialog_confirm_policy", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.showConfirmPolicyDialog();
        }
    }

    public class ShowConfirmPolicyIncorrectCodeCommand extends ViewCommand<EnterView> {
        public ShowConfirmPolicyIncorrectCodeCommand() {
            super("show_confirm_policy_incorrect_code", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.showPolicyRequired();
        }
    }

    /**
     * The load-settings progress pair shares "EnterView_load_settings_progress", so at most one of
     * them is queued.
     */
    public class ShowLoadSettingsProgressCommand extends ViewCommand<EnterView> {
        public ShowLoadSettingsProgressCommand() {
            super("EnterView_load_settings_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.showLoadSettingsProgress();
        }
    }

    public class HideLoadSettingsProgressCommand extends ViewCommand<EnterView> {
        public HideLoadSettingsProgressCommand() {
            super("EnterView_load_settings_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.hideLoadSettingsProgress();
        }
    }

    /**
     * title and text are captured at construction. The command is one-shot, so they are passed to
     * openUrl once.
     */
    public class ShowConfirmOfertaDialogCommand extends ViewCommand<EnterView> {
        public final String title;
        public final String text;

        public ShowConfirmOfertaDialogCommand(String title, String text) {
            super("show_confirm_oferta_dialog", OneExecutionStateStrategy.class);
            this.title = title;
            this.text = text;
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.openUrl(title, text);
        }
    }

    public class ShowPultDisabledErrorCommand extends ViewCommand<EnterView> {
        public ShowPultDisabledErrorCommand() {
            super("show_pult_disabled_error", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.showPolicyAccepted();
        }
    }

    public class SetPhoneTemplateCommand extends ViewCommand<EnterView> {
        /**
         * phoneTemplate is the value that is replayed, and only the newest command of this class
         * stays queued.
         */
        public final PhoneCountry phoneTemplate;

        public SetPhoneTemplateCommand(PhoneCountry phoneTemplate) {
            super("setPhoneTemplate", AddToEndSingleStrategy.class);
            this.phoneTemplate = phoneTemplate;
        }

        @Override
        public void apply(EnterView EnterView) {
            EnterView.showTemplate(phoneTemplate);
        }
    }
}
