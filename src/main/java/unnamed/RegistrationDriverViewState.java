/*
 * Turns every call the presenter makes on RegistrationDriverView into a ViewCommand and forwards
 * it to the views attached at that moment, so Moxy can replay the commands it stores to a view
 * that attaches later. Each public method builds its command, lets viewCommands file it by the
 * command's strategy, and then, only if at least one view is attached, calls the same method on
 * each view and finishes with afterApply. Commands using SkipStrategy are never stored, so only
 * views attached at call time receive them. Commands that share a tag replace one another in the
 * queue, so each such group keeps only its latest call for replay.
 */
package unnamed;

import java.util.List;

import kotlin.Pair;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

import ru.seltetia.android.pult.mvp.presenter.registration.RegistrationDriverPresenter;

/**
 * views and viewCommands are inherited from MvpViewState; every method here queues its command
 * before it looks at views, so calls made while the screen is detached still leave the stored
 * state ready for the next attach.
 */
public class RegistrationDriverViewState extends MvpViewState<RegistrationDriverView> implements RegistrationDriverView {

    /**
     * Uses SkipStrategy, so a view that attaches after this call never receives showMainScreen.
     */
    @Override
    public void showMainScreen() {
        RedrawFormItemsCommand command = new RedrawFormItemsCommand();
        // beforeApply runs before the view check, so a strategy that stores commands does so even
        // when no view is attached; with SkipStrategy nothing is kept.
        viewCommands.beforeApply(command);
        // hasNotView is true when no view is attached; returning here skips both delivery and
        // afterApply, so a stored command waits for the next attach and a skipped one is lost.
        if (hasNotView()) {
            return;
        }
        // Every attached view gets the call; with two views attached, both run showMainScreen
        // once.
        for (RegistrationDriverView view : views) {
            view.showMainScreen();
        }
        viewCommands.afterApply(command);
    }

    /**
     * A non-static inner class, so each instance keeps a reference to the enclosing view state;
     * under SkipStrategy its tag selects nothing in the queue.
     */
    public class RedrawFormItemsCommand extends ViewCommand<RegistrationDriverView> {
        public RedrawFormItemsCommand() {
            super("redraw_form_items", SkipStrategy.class);
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.showMainScreen();
        }
    }


    @Override
    public void restoreRegistrationData(String name, String num, int idx, ServiceType service) {
        // The four arguments are held in the command's final fields in the order given, so name,
        // num, idx and service map to firstValue, secondValue, number and serviceType.
        ShowCarRegistrationCommand command = new ShowCarRegistrationCommand(name, num, idx, service);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.restoreRegistrationData(name, num, idx, service);
        }
        viewCommands.afterApply(command);
    }

    public class ShowCarRegistrationCommand extends ViewCommand<RegistrationDriverView> {
        /**
         * These fields hold the references and values passed in at call time and are never
         * reassigned, so apply hands the view exactly what the presenter sent.
         */
        public final String firstValue;
        public final String secondValue;
        public final int number;
        public final ServiceType serviceType;

        public ShowCarRegistrationCommand(String firstValue, String secondValue, int number, ServiceType serviceType) {
            super("show_registration_of_car", SkipStrategy.class);
            this.firstValue = firstValue;
            this.secondValue = secondValue;
            this.number = number;
            this.serviceType = serviceType;
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.restoreRegistrationData(firstValue, secondValue, number, serviceType);
        }
    }


    @Override
    public void showLoginError() {
        // Like the other SkipStrategy methods, calling this while no view is attached has no
        // lasting effect, because nothing is queued and nothing is delivered.
        ShowGenerateKeyErrorCommand command = new ShowGenerateKeyErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.showLoginError();
        }
        viewCommands.afterApply(command);
    }

    public class ShowGenerateKeyErrorCommand extends ViewCommand<RegistrationDriverView> {
        public ShowGenerateKeyErrorCommand() {
            super("show_generate_key_error", SkipStrategy.class);
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.showLoginError();
        }
    }


    /**
     * A view attaching after this call is not told that the application was sent, because
     * SkipStrategy keeps no copy.
     */
    @Override
    public void onApplicationSent() {
        ShowApplicationSentCommand command = new ShowApplicationSentCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.onApplicationSent();
        }
        viewCommands.afterApply(command);
    }

    public class ShowApplicationSentCommand extends ViewCommand<RegistrationDriverView> {
        public ShowApplicationSentCommand() {
            super("show_application_sent", SkipStrategy.class);
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.onApplicationSent();
        }
    }


    @Override
    public void showSendError() {
        ShowSendApplicationErrorCommand command = new ShowSendApplicationErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.showSendError();
        }
        viewCommands.afterApply(command);
    }

    public class ShowSendApplicationErrorCommand extends ViewCommand<RegistrationDriverView> {
        public ShowSendApplicationErrorCommand() {
            super("show_send_application_error", SkipStrategy.class);
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.showSendError();
        }
    }


    @Override
    public void showOperatorSelection() {
        // SkipStrategy again: showOperatorSelection reaches only the views attached right now.
        ShowCitiesErrorCommand command = new ShowCitiesErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.showOperatorSelection();
        }
        viewCommands.afterApply(command);
    }

    public class ShowCitiesErrorCommand extends ViewCommand<RegistrationDriverView> {
        public ShowCitiesErrorCommand() {
            super("load_cities_error", SkipStrategy.class);
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.showOperatorSelection();
        }
    }


    @Override
    public void showRetry() {
        // A view that attaches later will not see showRetry unless the presenter calls it again.
        ShowApplicationStatusErrorCommand command = new ShowApplicationStatusErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.showRetry();
        }
        viewCommands.afterApply(command);
    }

    public class ShowApplicationStatusErrorCommand extends ViewCommand<RegistrationDriverView> {
        public ShowApplicationStatusErrorCommand() {
            super("load_application_status_error", SkipStrategy.class);
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.showRetry();
        }
    }


    @Override
    public void showRegistrationForm() {
        // Because this command is not stored, showRegistrationForm is not restored on re-attach; a
        // re-attached view gets only what the tagged commands left in the queue.
        ShowSmsCodeAlreadySentErrorCommand command = new ShowSmsCodeAlreadySentErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.showRegistrationForm();
        }
        viewCommands.afterApply(command);
    }

    public class ShowSmsCodeAlreadySentErrorCommand extends ViewCommand<RegistrationDriverView> {
        public ShowSmsCodeAlreadySentErrorCommand() {
            super("show_sms_code_already_sent_error", SkipStrategy.class);
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.showRegistrationForm();
        }
    }


    @Override
    public void clearFields() {
        // Calling clearFields with no attached view does nothing at all, not even later.
        ShowSmsCodeIncorrectErrorCommand command = new ShowSmsCodeIncorrectErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.clearFields();
        }
        viewCommands.afterApply(command);
    }

    public class ShowSmsCodeIncorrectErrorCommand extends ViewCommand<RegistrationDriverView> {
        public ShowSmsCodeIncorrectErrorCommand() {
            super("show_sms_code_incorrect_error", SkipStrategy.class);
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.clearFields();
        }
    }


    @Override
    public void showNextStep() {
        // showNextStep is also a one-time call that reaches only the views present now.
        ShowSmsCodeExpiredErrorCommand command = new ShowSmsCodeExpiredErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.showNextStep();
        }
        viewCommands.afterApply(command);
    }

    public class ShowSmsCodeExpiredErrorCommand extends ViewCommand<RegistrationDriverView> {
        public ShowSmsCodeExpiredErrorCommand() {
            super("show_sms_code_expired_error", SkipStrategy.class);
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.showNextStep();
        }
    }


    @Override
    public void goBack() {
        // If goBack is called while the screen is detached, the navigation is dropped rather than
        // postponed.
        ShowRequestSmsCodeErrorCommand command = new ShowRequestSmsCodeErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.goBack();
        }
        viewCommands.afterApply(command);
    }

    public class ShowRequestSmsCodeErrorCommand extends ViewCommand<RegistrationDriverView> {
        public ShowRequestSmsCodeErrorCommand() {
            super("show_request_sms_code_error", SkipStrategy.class);
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.goBack();
        }
    }


    @Override
    public void showFullscreenProgress() {
        // The show and hide fullscreen progress commands share one tag, so only the latest is
        // kept; for example, show followed by hide with no view attached leaves only the hide
        // command, and a view attaching later gets just hideFullscreenProgress.
        ShowFullscreenProgressCommand command = new ShowFullscreenProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.showFullscreenProgress();
        }
        viewCommands.afterApply(command);
    }

    public class ShowFullscreenProgressCommand extends ViewCommand<RegistrationDriverView> {
        public ShowFullscreenProgressCommand() {
            // This tag must stay equal to the one in HideFullscreenProgressCommand; if they
            // differ, both stay queued and a returning view replays show and hide in call order.
            super("RegistrationDriverView_fullsreen_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.showFullscreenProgress();
        }
    }


    @Override
    public void hideFullscreenProgress() {
        HideFullscreenProgressCommand command = new HideFullscreenProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.hideFullscreenProgress();
        }
        viewCommands.afterApply(command);
    }

    public class HideFullscreenProgressCommand extends ViewCommand<RegistrationDriverView> {
        public HideFullscreenProgressCommand() {
            // Shares the fullscreen progress tag, so it removes any stored
            // ShowFullscreenProgressCommand when it is queued.
            super("RegistrationDriverView_fullsreen_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.hideFullscreenProgress();
        }
    }


    @Override
    public void disableConfirmButton() {
        // Disable and enable of the confirm button share a tag, so a re-attaching view gets only
        // the state from the most recent of the two calls.
        DisableConfirmButtonCommand command = new DisableConfirmButtonCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.disableConfirmButton();
        }
        viewCommands.afterApply(command);
    }

    public class DisableConfirmButtonCommand extends ViewCommand<RegistrationDriverView> {
        public DisableConfirmButtonCommand() {
            // Matches the tag in EnableConfirmButtonCommand; the two replace each other in the
            // queue.
            super("RegistrationDriverView_request_code_confirm_button", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.disableConfirmButton();
        }
    }


    @Override
    public void enableConfirmButton() {
        EnableConfirmButtonCommand command = new EnableConfirmButtonCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.enableConfirmButton();
        }
        viewCommands.afterApply(command);
    }

    public class EnableConfirmButtonCommand extends ViewCommand<RegistrationDriverView> {
        public EnableConfirmButtonCommand() {
            super("RegistrationDriverView_request_code_confirm_button", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.enableConfirmButton();
        }
    }


    @Override
    public void blockSmsCodeEditing() {
        // Lock and unlock of SMS code editing share a tag; after block then unblock, only the
        // unblock command is stored for replay.
        LockSmsCodeEditingCommand command = new LockSmsCodeEditingCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.blockSmsCodeEditing();
        }
        viewCommands.afterApply(command);
    }

    public class LockSmsCodeEditingCommand extends ViewCommand<RegistrationDriverView> {
        public LockSmsCodeEditingCommand() {
            // Must match the tag in UnlockSmsCodeEditingCommand for the two to replace each other.
            super("RegistrationDriverView_request_code_block_sms_code_editing", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.blockSmsCodeEditing();
        }
    }


    @Override
    public void unblockSmsCodeEditing() {
        UnlockSmsCodeEditingCommand command = new UnlockSmsCodeEditingCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.unblockSmsCodeEditing();
        }
        viewCommands.afterApply(command);
    }

    public class UnlockSmsCodeEditingCommand extends ViewCommand<RegistrationDriverView> {
        public UnlockSmsCodeEditingCommand() {
            super("RegistrationDriverView_request_code_block_sms_code_editing", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.unblockSmsCodeEditing();
        }
    }


    @Override
    public void showPhoneInput() {
        // RegistrationDriverView_current_fragment is shared by every command that switches what
        // the screen shows, including the country, cities, fields, state, service, error and
        // hide-fragment commands; queuing any of them drops the stored one, so showCountry
        // followed by showPhoneInput leaves only ShowPhoneInputCommand.
        ShowPhoneInputCommand command = new ShowPhoneInputCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.showPhoneInput();
        }
        viewCommands.afterApply(command);
    }

    public class ShowPhoneInputCommand extends ViewCommand<RegistrationDriverView> {
        public ShowPhoneInputCommand() {
            super("RegistrationDriverView_current_fragment", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.showPhoneInput();
        }
    }


    @Override
    public void showValidationError(RegistrationErrorFragment.ErrorType errorType) {
        // The error type is kept in the command, so a view attaching later is shown the same
        // validation error, as long as no other current_fragment command has replaced it.
        ShowRegistrationStateCommand command = new ShowRegistrationStateCommand(errorType);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.showValidationError(errorType);
        }
        viewCommands.afterApply(command);
    }

    public class ShowRegistrationStateCommand extends ViewCommand<RegistrationDriverView> {
        public final RegistrationErrorFragment.ErrorType errorType;

        public ShowRegistrationStateCommand(RegistrationErrorFragment.ErrorType errorType) {
            super("RegistrationDriverView_current_fragment", AddToEndSingleTagStrategy.class);
            this.errorType = errorType;
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.showValidationError(errorType);
        }
    }


    @Override
    public void blockPhoneEditing() {
        // Phone editing lock and unlock share a tag, so only the last of the two is replayed.
        LockPhoneEditingCommand command = new LockPhoneEditingCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.blockPhoneEditing();
        }
        viewCommands.afterApply(command);
    }

    public class LockPhoneEditingCommand extends ViewCommand<RegistrationDriverView> {
        public LockPhoneEditingCommand() {
            // Must match the tag in UnlockPhoneEditingCommand; the pair relies on replacing each
            // other.
            super("RegistrationDriverView_request_code_block_phone_editing", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.blockPhoneEditing();
        }
    }


    @Override
    public void unblockPhoneEditing() {
        UnlockPhoneEditingCommand command = new UnlockPhoneEditingCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.unblockPhoneEditing();
        }
        viewCommands.afterApply(command);
    }

    public class UnlockPhoneEditingCommand extends ViewCommand<RegistrationDriverView> {
        public UnlockPhoneEditingCommand() {
            super("RegistrationDriverView_request_code_block_phone_editing", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.unblockPhoneEditing();
        }
    }


    @Override
    public void showCodeRequestProgress() {
        // Show and hide of the code request progress share a tag; hide after show leaves only
        // HideRequestProgressCommand in the queue.
        ShowRequestProgressCommand command = new ShowRequestProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.showCodeRequestProgress();
        }
        viewCommands.afterApply(command);
    }

    public class ShowRequestProgressCommand extends ViewCommand<RegistrationDriverView> {
        public ShowRequestProgressCommand() {
            // Same tag as HideRequestProgressCommand, so at most one of the pair is stored.
            super("RegistrationDriverView_request_code_requesting_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.showCodeRequestProgress();
        }
    }


    @Override
    public void hideCodeRequestProgress() {
        HideRequestProgressCommand command = new HideRequestProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.hideCodeRequestProgress();
        }
        viewCommands.afterApply(command);
    }

    public class HideRequestProgressCommand extends ViewCommand<RegistrationDriverView> {
        public HideRequestProgressCommand() {
            super("RegistrationDriverView_request_code_requesting_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.hideCodeRequestProgress();
        }
    }


    @Override
    public void showResendTimer(long timeout) {
        // timeout is stored unchanged, so a replay hands the view the same number, not one
        // adjusted for time passed since the call; this command also shares its tag with the
        // request code button commands, so showResendTimer(30) followed by
        // enableRequestCodeButton() leaves only the enable command.
        SetRequestCodeTimeoutCommand command = new SetRequestCodeTimeoutCommand(timeout);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.showResendTimer(timeout);
        }
        viewCommands.afterApply(command);
    }

    public class SetRequestCodeTimeoutCommand extends ViewCommand<RegistrationDriverView> {
        public final long timeout;

        public SetRequestCodeTimeoutCommand(long timeout) {
            // This tag is shared with DisableRequestCodeButtonCommand and
            // EnableRequestCodeButtonCommand; changing it here would let the timer command and the
            // button state both be replayed.
            super("RegistrationDriverView_request_code_request_code_button", AddToEndSingleTagStrategy.class);
            this.timeout = timeout;
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.showResendTimer(timeout);
        }
    }


    @Override
    public void disableRequestCodeButton() {
        // Queuing this removes a stored SetRequestCodeTimeoutCommand or
        // EnableRequestCodeButtonCommand, since all three use the same tag.
        DisableRequestCodeButtonCommand command = new DisableRequestCodeButtonCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.disableRequestCodeButton();
        }
        viewCommands.afterApply(command);
    }

    public class DisableRequestCodeButtonCommand extends ViewCommand<RegistrationDriverView> {
        public DisableRequestCodeButtonCommand() {
            super("RegistrationDriverView_request_code_request_code_button", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.disableRequestCodeButton();
        }
    }


    @Override
    public void enableRequestCodeButton() {
        // Queuing this removes a stored timeout or disable command of the same tag, so the
        // button's replayed state is always the latest one set.
        EnableRequestCodeButtonCommand command = new EnableRequestCodeButtonCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.enableRequestCodeButton();
        }
        viewCommands.afterApply(command);
    }

    public class EnableRequestCodeButtonCommand extends ViewCommand<RegistrationDriverView> {
        public EnableRequestCodeButtonCommand() {
            super("RegistrationDriverView_request_code_request_code_button", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.enableRequestCodeButton();
        }
    }


    @Override
    public void showError(ErrorCodes.ErrorInfo message) {
        // SkipStrategy, so the error is shown only to views attached now.
        ShowErrorTextCommand command = new ShowErrorTextCommand(message);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.showError(message);
        }
        viewCommands.afterApply(command);
    }

    public class ShowErrorTextCommand extends ViewCommand<RegistrationDriverView> {
        public final ErrorCodes.ErrorInfo message;

        public ShowErrorTextCommand(ErrorCodes.ErrorInfo message) {
            // The tag show_error also appears on ShowErrorCommand, but under SkipStrategy neither
            // command is stored, so the shared tag does not make one replace the other.
            super("show_error", SkipStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.showError(message);
        }
    }


    @Override
    public void showRegistrationSuccess() {
        // This command uses AddToEndSingleStrategy, which removes earlier commands of the same
        // class rather than of the same tag, so repeated showRegistrationSuccess calls keep one
        // entry at the end of the queue, and that entry is replayed on attach.
        UnblockConfirmButtonCommand command = new UnblockConfirmButtonCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.showRegistrationSuccess();
        }
        viewCommands.afterApply(command);
    }

    public class UnblockConfirmButtonCommand extends ViewCommand<RegistrationDriverView> {
        public UnblockConfirmButtonCommand() {
            // Under AddToEndSingleStrategy the tag does not decide what gets replaced; only the
            // command class does.
            super("request_code_unblock_confirm_button", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.showRegistrationSuccess();
        }
    }


    @Override
    public void hideKeyboard() {
        // hideKeyboard is not stored, so a view that attaches later gets no keyboard call from
        // this.
        FocusSmsCodeCommand command = new FocusSmsCodeCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.hideKeyboard();
        }
        viewCommands.afterApply(command);
    }

    public class FocusSmsCodeCommand extends ViewCommand<RegistrationDriverView> {
        public FocusSmsCodeCommand() {
            super("request_code_focus_on_sms_code", SkipStrategy.class);
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.hideKeyboard();
        }
    }


    @Override
    public void showToast(String str) {
        // The string lives only in this command, which SkipStrategy does not store, so the toast
        // is shown once to the attached views and never replayed.
        ShowErrorCommand command = new ShowErrorCommand(str);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.showToast(str);
        }
        viewCommands.afterApply(command);
    }

    public class ShowErrorCommand extends ViewCommand<RegistrationDriverView> {
        public final String str;

        public ShowErrorCommand(String str) {
            super("show_error", SkipStrategy.class);
            this.str = str;
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.showToast(str);
        }
    }


    @Override
    public void showState(RegistrationDriverPresenter.ApplicationStatus status) {
        // status is kept for replay under the current_fragment tag, so a later showFields,
        // showCities or other command with that tag discards it.
        ShowDriverStateCommand command = new ShowDriverStateCommand(status);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.showState(status);
        }
        viewCommands.afterApply(command);
    }

    public class ShowDriverStateCommand extends ViewCommand<RegistrationDriverView> {
        public final RegistrationDriverPresenter.ApplicationStatus status;

        public ShowDriverStateCommand(RegistrationDriverPresenter.ApplicationStatus status) {
            super("RegistrationDriverView_current_fragment", AddToEndSingleTagStrategy.class);
            this.status = status;
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.showState(status);
        }
    }


    @Override
    public void showFields(List<? extends FieldForm.FormField> driverFormDataList, RegistrationDriverPresenter.ApplicationStatus status) {
        // The list reference is stored as given, so changes made to that list after this call are
        // what a later replay would deliver.
        ShowDriverListCommand command = new ShowDriverListCommand(driverFormDataList, status);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.showFields(driverFormDataList, status);
        }
        viewCommands.afterApply(command);
    }

    public class ShowDriverListCommand extends ViewCommand<RegistrationDriverView> {
        /**
         * The wildcard lets the presenter pass a list of any FormField subtype; the command only
         * reads it back in apply.
         */
        public final List<? extends FieldForm.FormField> driverFormDataList;
        public final RegistrationDriverPresenter.ApplicationStatus status;

        public ShowDriverListCommand(List<? extends FieldForm.FormField> driverFormDataList, RegistrationDriverPresenter.ApplicationStatus status) {
            super("RegistrationDriverView_current_fragment", AddToEndSingleTagStrategy.class);
            this.driverFormDataList = driverFormDataList;
            this.status = status;
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.showFields(driverFormDataList, status);
        }
    }


    @Override
    public void showService(ServiceType service) {
        // The service value replaces whatever current_fragment command was stored, so a view
        // attaching later sees the service screen only if no later command with that tag was
        // queued.
        SetCurrentFragmentCommand command = new SetCurrentFragmentCommand(service);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.showService(service);
        }
        viewCommands.afterApply(command);
    }

    public class SetCurrentFragmentCommand extends ViewCommand<RegistrationDriverView> {
        public final ServiceType service;

        public SetCurrentFragmentCommand(ServiceType service) {
            super("RegistrationDriverView_current_fragment", AddToEndSingleTagStrategy.class);
            this.service = service;
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.showService(service);
        }
    }


    @Override
    public void showCountry(CountryCode country) {
        // showCountry and showCountrySelection both use the current_fragment tag, so calling one
        // replaces the stored command from the other.
        ShowCountryCommand command = new ShowCountryCommand(country);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.showCountry(country);
        }
        viewCommands.afterApply(command);
    }

    public class ShowCountryCommand extends ViewCommand<RegistrationDriverView> {
        public final CountryCode country;

        public ShowCountryCommand(CountryCode country) {
            super("RegistrationDriverView_current_fragment", AddToEndSingleTagStrategy.class);
            this.country = country;
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.showCountry(country);
        }
    }


    @Override
    public void showCountrySelection(CountryCode country) {
        // After showCountry(c) and then showCountrySelection(c), only the selection command stays
        // queued for a returning view.
        ShowCountrySelectionCommand command = new ShowCountrySelectionCommand(country);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.showCountrySelection(country);
        }
        viewCommands.afterApply(command);
    }

    public class ShowCountrySelectionCommand extends ViewCommand<RegistrationDriverView> {
        public final CountryCode country;

        public ShowCountrySelectionCommand(CountryCode country) {
            super("RegistrationDriverView_current_fragment", AddToEndSingleTagStrategy.class);
            this.country = country;
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.showCountrySelection(country);
        }
    }


    @Override
    public void showCities(List<Pair<Integer, String>> cities) {
        // Each pair couples an Integer with a String; the list is stored as given and replayed
        // under the current_fragment tag.
        ShowCitiesCommand command = new ShowCitiesCommand(cities);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            view.showCities(cities);
        }
        viewCommands.afterApply(command);
    }

    public class ShowCitiesCommand extends ViewCommand<RegistrationDriverView> {
        public final List<Pair<Integer, String>> cities;

        public ShowCitiesCommand(List<Pair<Integer, String>> cities) {
            super("RegistrationDriverView_current_fragment", AddToEndSingleTagStrategy.class);
            this.cities = cities;
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.showCities(cities);
        }
    }


    /**
     * Delegates to the private apply helper, which runs the same queue, view check and afterApply
     * sequence as the inline methods above.
     */
    @Override
    public void hideDialog() {
        apply(new HideDialogCommand());
    }

    public class HideDialogCommand extends ViewCommand<RegistrationDriverView> {
        public HideDialogCommand() {
            super("hide_dialog", SkipStrategy.class);
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.hideDialog();
        }
    }


    /**
     * SkipStrategy through the helper: if no view is attached, the loader is not hidden later by a
     * replay.
     */
    @Override
    public void hideLoader() {
        apply(new HideLoaderCommand());
    }

    public class HideLoaderCommand extends ViewCommand<RegistrationDriverView> {
        public HideLoaderCommand() {
            super("hide_loader", SkipStrategy.class);
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.hideLoader();
        }
    }


    /**
     * A closeScreen call made while no view is attached is dropped, because SkipStrategy stores
     * nothing.
     */
    @Override
    public void closeScreen() {
        apply(new CloseScreenCommand());
    }

    public class CloseScreenCommand extends ViewCommand<RegistrationDriverView> {
        public CloseScreenCommand() {
            super("close_screen", SkipStrategy.class);
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.closeScreen();
        }
    }


    /**
     * HideFragmentCommand carries the current_fragment tag, so queuing it removes the stored
     * screen command; for example, showCities(list) followed by hideFragment() leaves only the
     * hide, and a view attaching later gets hideFragment alone.
     */
    @Override
    public void hideFragment() {
        apply(new HideFragmentCommand());
    }

    public class HideFragmentCommand extends ViewCommand<RegistrationDriverView> {
        public HideFragmentCommand() {
            super("RegistrationDriverView_current_fragment", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RegistrationDriverView mvpView) {
            mvpView.hideFragment();
        }
    }


    /** Queues the command by its strategy and hands it to every attached view. */
    private void apply(ViewCommand<RegistrationDriverView> command) {
        // Queues first so that tagged strategies store the command even when the next check
        // returns early.
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RegistrationDriverView view : views) {
            // command.apply calls the matching method on the view, which is the same call the
            // inline methods make directly.
            command.apply(view);
        }
        // Reached only after delivery; when no view is attached, the method has already returned
        // and afterApply is never called.
        viewCommands.afterApply(command);
    }
}
