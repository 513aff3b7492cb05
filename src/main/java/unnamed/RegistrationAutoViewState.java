/*
 * Records each call made on the registration view as a Moxy command and forwards it to every
 * attached view. Each method builds one command and passes it to the queue's beforeApply. It
 * returns if no view is attached; otherwise it calls the same method on all views and then
 * afterApply. Only two tags keep state for views that attach later: current_fragment, shared by
 * showFields and showFragment, and the fullscreen progress tag, shared by show and hide. Every
 * other command uses SkipStrategy and reaches only the views attached at call time.
 */
package unnamed;

import java.util.List;
import java.util.Set;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

import ru.seltetia.android.pult.mvp.presenter.registration.RegistrationDriverPresenter;

/**
 * The views and viewCommands come from MvpViewState; every method here follows the same queue,
 * check, forward, afterApply order.
 */
public class RegistrationAutoViewState extends MvpViewState<RegistrationAutoView> implements RegistrationAutoView {

    @Override
    public void showFullscreenProgress() {
        // The fullscreen progress tag is shared with hideFullscreenProgress, so only the latest of
        // the two is queued and replayed to a view that attaches later.
        ShowFullscreenProgressCommand command = new ShowFullscreenProgressCommand();
        // Queueing happens before the view check so stored commands are not lost while no view is
        // attached.
        viewCommands.beforeApply(command);
        // Without a view the call stops here; tagged commands wait in the queue for a view, and
        // skipped ones are gone.
        if (hasNotView()) return;

        for (RegistrationAutoView view : views) {
            view.showFullscreenProgress();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showFields(List<? extends FieldForm.FormField> items, RegistrationDriverPresenter.ApplicationStatus callback) {
        // The items list and callback are kept by reference; because SetCurrentFragmentCommand
        // shares the tag, a later showFragment call drops this queued showFields, and the other
        // way round.
        ShowCurrentFragmentCommand command = new ShowCurrentFragmentCommand(items, callback);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for (RegistrationAutoView view : views) {
            view.showFields(items, callback);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showLoading() {
        // RedrawFormItemsCommand replays showLoading under SkipStrategy, so the loading call is
        // not repeated for a view that attaches later.
        RedrawFormItemsCommand command = new RedrawFormItemsCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for (RegistrationAutoView view : views) {
            view.showLoading();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showFragment(RegistrationDriverPresenter.ApplicationStatus callback) {
        // This command carries only the callback, and it replaces any queued showFields command,
        // including that command's items list.
        SetCurrentFragmentCommand command = new SetCurrentFragmentCommand(callback);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for (RegistrationAutoView view : views) {
            view.showFragment(callback);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showSuccess() {
        // ShowAlreadyHasAutoOnCheckingErrorCommand's apply calls showSuccess, so the command
        // matches this method.
        ShowAlreadyHasAutoOnCheckingErrorCommand command = new ShowAlreadyHasAutoOnCheckingErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for (RegistrationAutoView view : views) {
            view.showSuccess();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showFinish() {
        // LoadApplicationStatusErrorCommand's apply calls showFinish.
        LoadApplicationStatusErrorCommand command = new LoadApplicationStatusErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for (RegistrationAutoView view : views) {
            view.showFinish();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void hideFullscreenProgress() {
        HideFullscreenProgressCommand command = new HideFullscreenProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for (RegistrationAutoView view : views) {
            view.hideFullscreenProgress();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showNext() {
        // ShowApplicationSentCommand's apply calls showNext; like the other one-shot commands it
        // is not stored.
        ShowApplicationSentCommand command = new ShowApplicationSentCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for (RegistrationAutoView view : views) {
            view.showNext();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showBack() {
        // ShowUtOnlyThroughOperatorErrorCommand's apply calls showBack.
        ShowUtOnlyThroughOperatorErrorCommand command = new ShowUtOnlyThroughOperatorErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for (RegistrationAutoView view : views) {
            view.showBack();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showHint() {
        // ShowGenerateKeyErrorCommand's apply calls showHint.
        ShowGenerateKeyErrorCommand command = new ShowGenerateKeyErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for (RegistrationAutoView view : views) {
            view.showHint();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showKeyboard() {
        // ShowFoundExistingAutoErrorCommand's apply calls showKeyboard.
        ShowFoundExistingAutoErrorCommand command = new ShowFoundExistingAutoErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for (RegistrationAutoView view : views) {
            view.showKeyboard();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showCancel() {
        // ShowSendApplicationErrorCommand's apply calls showCancel.
        ShowSendApplicationErrorCommand command = new ShowSendApplicationErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for (RegistrationAutoView view : views) {
            view.showCancel();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void setFieldsVisible(Set<Integer> itemIds, boolean added) {
        // The id set is held by reference together with the flag; under SkipStrategy a view that
        // attaches later does not get this visibility change.
        OnItemsChangedCommand command = new OnItemsChangedCommand(itemIds, added);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for (RegistrationAutoView view : views) {
            view.setFieldsVisible(itemIds, added);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void closeScreen() {
        // ShowOfferToRegisterCarCommand's apply calls closeScreen, and under SkipStrategy the
        // close is not replayed to later views.
        ShowOfferToRegisterCarCommand command = new ShowOfferToRegisterCarCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for (RegistrationAutoView view : views) {
            view.closeScreen();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Holds both arguments of showFields for replay; it is the only command here that carries a
     * list.
     */
    public class ShowCurrentFragmentCommand extends ViewCommand<RegistrationAutoView> {
        public final List<? extends FieldForm.FormField> items;
        public final RegistrationDriverPresenter.ApplicationStatus callback;

        public ShowCurrentFragmentCommand(List<? extends FieldForm.FormField> items, RegistrationDriverPresenter.ApplicationStatus callback) {
            // The tag is shared with SetCurrentFragmentCommand, so AddToEndSingleTagStrategy
            // removes whichever of the two is queued when the other arrives.
            super("RegistrationAutoView_current_fragment", AddToEndSingleTagStrategy.class);
            this.items = items;
            this.callback = callback;
        }

        @Override
        public void apply(RegistrationAutoView view) {
            view.showFields(items, callback);
        }
    }

    public class SetCurrentFragmentCommand extends ViewCommand<RegistrationAutoView> {
        public final RegistrationDriverPresenter.ApplicationStatus callback;

        public SetCurrentFragmentCommand(RegistrationDriverPresenter.ApplicationStatus callback) {
            super("RegistrationAutoView_current_fragment", AddToEndSingleTagStrategy.class);
            this.callback = callback;
        }

        @Override
        public void apply(RegistrationAutoView view) {
            view.showFragment(callback);
        }
    }

    public class ShowFullscreenProgressCommand extends ViewCommand<RegistrationAutoView> {
        public ShowFullscreenProgressCommand() {
            // HideFullscreenProgressCommand passes the identical tag string; changing one without
            // the other would let a queued show survive a hide and be replayed.
            super("RegistrationAutoView_fullsreen_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RegistrationAutoView view) {
            view.showFullscreenProgress();
        }
    }

    public class HideFullscreenProgressCommand extends ViewCommand<RegistrationAutoView> {
        public HideFullscreenProgressCommand() {
            super("RegistrationAutoView_fullsreen_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RegistrationAutoView view) {
            view.hideFullscreenProgress();
        }
    }

    public class ShowUtOnlyThroughOperatorErrorCommand extends ViewCommand<RegistrationAutoView> {
        public ShowUtOnlyThroughOperatorErrorCommand() {
            // Under SkipStrategy the command is never stored, and its tag is used by no other
            // command.
            super("show_ut_only_through_operator_error", SkipStrategy. class);
        }

        @Override
        public void apply(RegistrationAutoView view) {
            view.showBack();
        }
    }

    public class LoadApplicationStatusErrorCommand extends ViewCommand<RegistrationAutoView> {
        public LoadApplicationStatusErrorCommand() {
            super("load_application_status_error", SkipStrategy. class);
        }

        @Override
        public void apply(RegistrationAutoView view) {
            view.showFinish();
        }
    }

    public class ShowSendApplicationErrorCommand extends ViewCommand<RegistrationAutoView> {
        public ShowSendApplicationErrorCommand() {
            super("show_send_application_error", SkipStrategy. class);
        }

        @Override
        public void apply(RegistrationAutoView view) {
            view.showCancel();
        }
    }

    public class ShowApplicationSentCommand extends ViewCommand<RegistrationAutoView> {
        public ShowApplicationSentCommand() {
            super("show_application_sent", SkipStrategy. class);
        }

        @Override
        public void apply(RegistrationAutoView view) {
            view.showNext();
        }
    }

    public class ShowGenerateKeyErrorCommand extends ViewCommand<RegistrationAutoView> {
        public ShowGenerateKeyErrorCommand() {
            super("show_generate_key_error", SkipStrategy. class);
        }

        @Override
        public void apply(RegistrationAutoView view) {
            view.showHint();
        }
    }

    public class ShowAlreadyHasAutoOnCheckingErrorCommand extends ViewCommand<RegistrationAutoView> {
        public ShowAlreadyHasAutoOnCheckingErrorCommand() {
            super("show_error_already_has_auto_on_checking", SkipStrategy. class);
        }

        @Override
        public void apply(RegistrationAutoView view) {
            view.showSuccess();
        }
    }

    public class ShowFoundExistingAutoErrorCommand extends ViewCommand<RegistrationAutoView> {
        public ShowFoundExistingAutoErrorCommand() {
            super("show_error_found_exist_auto", SkipStrategy. class);
        }

        @Override
        public void apply(RegistrationAutoView view) {
            view.showKeyboard();
        }
    }

    public class OnItemsChangedCommand extends ViewCommand<RegistrationAutoView> {
        public final Set<Integer> itemIds;
        public final boolean added;

        public OnItemsChangedCommand(Set<Integer> itemIds, boolean added) {
            // Also skipped, so only the views attached when setFieldsVisible is called see the
            // change.
            super("on_items_changed", SkipStrategy. class);
            this.itemIds = itemIds;
            this.added = added;
        }

        @Override
        public void apply(RegistrationAutoView view) {
            view.setFieldsVisible(itemIds, added);
        }
    }

    public class ShowOfferToRegisterCarCommand extends ViewCommand<RegistrationAutoView> {
        public ShowOfferToRegisterCarCommand() {
            super("no_application_show_offer_to_register_a_car", SkipStrategy. class);
        }

        @Override
        public void apply(RegistrationAutoView view) {
            view.closeScreen();
        }
    }

    public class RedrawFormItemsCommand extends ViewCommand<RegistrationAutoView> {
        public RedrawFormItemsCommand() {
            super("redraw_form_items", SkipStrategy. class);
        }

        @Override
        public void apply(RegistrationAutoView view) {
            view.showLoading();
        }
    }

}
