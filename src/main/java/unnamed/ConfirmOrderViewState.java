/*
 * Records every command sent to the confirm-order screen and forwards it to each attached
 * ConfirmOrderActivityView, so that a view attaching later is brought up to date when Moxy replays
 * the kept commands. Each view method builds a matching inner ViewCommand, passes it to
 * viewCommands.beforeApply so the command's strategy decides what stays queued, calls the same
 * method on every view in views, and then calls afterApply. Commands that share a tag under
 * AddToEndSingleTagStrategy replace each other, so only the latest of each pair survives:
 * description, confirm button, progress and refuse slider. Commands under SkipStrategy reach only
 * the views attached at call time.
 */
package unnamed;

import java.util.Iterator;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;
import unnamed.ErrorCodes.ErrorInfo;

/**
 * Moxy view state that records commands and replays them on attached {@link ConfirmOrderActivityView} views.
 */
public class ConfirmOrderViewState extends MvpViewState<ConfirmOrderActivityView> implements ConfirmOrderActivityView {

    /**
     * Every method below follows this template, where the command is recorded first and then
     * delivered live. A value such as maxProgress 100 that is set while no view is attached is
     * therefore still replayed on the next attach. SetMaxProgressCommand uses
     * AddToEndSingleStrategy, so a later call with 120 drops the queued 100 command and only 120
     * is replayed.
     */
    @Override
    public void setMaxProgress(int maxProgress) {
        SetMaxProgressCommand command = new SetMaxProgressCommand(maxProgress);
        // This must run before the view check, or the command would be lost for views that attach
        // later.
        viewCommands.beforeApply(command);

        // With no attached view, both the live delivery and afterApply are skipped, and the queued
        // command waits for replay.
        if (hasNotView()) return;

        // views is iterated as a raw collection, so each element is cast before the call.
        Iterator iterator = views.iterator();
        while (iterator.hasNext()) {
            ((ConfirmOrderActivityView) iterator.next()).setMaxProgress(maxProgress);
        }
        // Gives the command's strategy its post-delivery step on the queue.
        viewCommands.afterApply(command);
    }

    /**
     * Queued as ShowAlertErrorAndFinishCommand under AddToEndSingleStrategy, so a re-attached view
     * sees only the last order error passed here.
     */
    @Override
    public void showOrderError(ErrorInfo error) {
        ShowAlertErrorAndFinishCommand command = new ShowAlertErrorAndFinishCommand(error);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        Iterator iterator = views.iterator();
        while (iterator.hasNext()) {
            ((ConfirmOrderActivityView) iterator.next()).showOrderError(error);
        }
        viewCommands.afterApply(command);
    }

    /**
     * Recorded as ShowExitConfirmationCommand under SkipStrategy, so hideConfirmDialog reaches
     * only views attached right now and is never replayed.
     */
    @Override
    public void hideConfirmDialog() {
        ShowExitConfirmationCommand command = new ShowExitConfirmationCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        Iterator iterator = views.iterator();
        while (iterator.hasNext()) {
            ((ConfirmOrderActivityView) iterator.next()).hideConfirmDialog();
        }
        viewCommands.afterApply(command);
    }

    /**
     * Shares the RefuseSlider tag with showRefuseAmount, so whichever of the two was called last
     * is the only one replayed.
     */
    @Override
    public void showRefuseSlider() {
        ShowRefuseSliderCommand command = new ShowRefuseSliderCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        Iterator iterator = views.iterator();
        while (iterator.hasNext()) {
            ((ConfirmOrderActivityView) iterator.next()).showRefuseSlider();
        }
        viewCommands.afterApply(command);
    }

    /**
     * The queued command holds this order model until the next showOrder call replaces it.
     */
    @Override
    public void showOrder(OrderToConfirmModel order) {
        ShowOrderDetailsCommand command = new ShowOrderDetailsCommand(order);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        Iterator iterator = views.iterator();
        while (iterator.hasNext()) {
            ((ConfirmOrderActivityView) iterator.next()).showOrder(order);
        }
        viewCommands.afterApply(command);
    }

    /**
     * Queued as ReceiveNewOrderCommand, whose apply calls showCongratulations on replay.
     */
    @Override
    public void showCongratulations() {
        ReceiveNewOrderCommand command = new ReceiveNewOrderCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        Iterator iterator = views.iterator();
        while (iterator.hasNext()) {
            ((ConfirmOrderActivityView) iterator.next()).showCongratulations();
        }
        viewCommands.afterApply(command);
    }

    /**
     * Shares the confirm-button tag with disableConfirmButton. After enable and then disable, only
     * disable is replayed.
     */
    @Override
    public void enableConfirmButton() {
        ShowConfirmButtonCommand command = new ShowConfirmButtonCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        Iterator iterator = views.iterator();
        while (iterator.hasNext()) {
            ((ConfirmOrderActivityView) iterator.next()).enableConfirmButton();
        }
        viewCommands.afterApply(command);
    }

    /**
     * Under SkipStrategy, an error raised while no view is attached is dropped rather than shown
     * on re-attach.
     */
    @Override
    public void showError(ErrorInfo error) {
        ShowErrorCommand command = new ShowErrorCommand(error);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        Iterator iterator = views.iterator();
        while (iterator.hasNext()) {
            ((ConfirmOrderActivityView) iterator.next()).showError(error);
        }
        viewCommands.afterApply(command);
    }

    /**
     * Under SkipStrategy, like showError, the message id reaches only the currently attached
     * views.
     */
    @Override
    public void showMessage(int messageId) {
        ShowToastCommand command = new ShowToastCommand(messageId);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        Iterator iterator = views.iterator();
        while (iterator.hasNext()) {
            ((ConfirmOrderActivityView) iterator.next()).showMessage(messageId);
        }
        viewCommands.afterApply(command);
    }

    /**
     * Recorded as HideConfirmButtonCommand, the counterpart of enableConfirmButton under the same
     * tag.
     */
    @Override
    public void disableConfirmButton() {
        HideConfirmButtonCommand command = new HideConfirmButtonCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        Iterator iterator = views.iterator();
        while (iterator.hasNext()) {
            ((ConfirmOrderActivityView) iterator.next()).disableConfirmButton();
        }
        viewCommands.afterApply(command);
    }

    /**
     * Recorded as HideProgressCommand, whose apply calls showProgress. It shares the
     * ConfirmOrderView_progress tag with hideProgress, so only the later of the two replays.
     */
    @Override
    public void showProgress() {
        HideProgressCommand command = new HideProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        Iterator iterator = views.iterator();
        while (iterator.hasNext()) {
            ((ConfirmOrderActivityView) iterator.next()).showProgress();
        }
        viewCommands.afterApply(command);
    }

    /**
     * Recorded as ShowProgressCommand, whose apply calls hideProgress, under the same progress tag
     * as showProgress.
     */
    @Override
    public void hideProgress() {
        ShowProgressCommand command = new ShowProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        Iterator iterator = views.iterator();
        while (iterator.hasNext()) {
            ((ConfirmOrderActivityView) iterator.next()).hideProgress();
        }
        viewCommands.afterApply(command);
    }

    /**
     * Queued as CloseCommand, which carries the error and calls showPaymentError on replay.
     */
    @Override
    public void showPaymentError(ErrorInfo error) {
        CloseCommand command = new CloseCommand(error);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        Iterator iterator = views.iterator();
        while (iterator.hasNext()) {
            ((ConfirmOrderActivityView) iterator.next()).showPaymentError(error);
        }
        viewCommands.afterApply(command);
    }

    /**
     * The slider position is kept under the RefuseSlider tag and is displaced by a later
     * showRefuseSlider call.
     */
    @Override
    public void showRefuseAmount(int progress) {
        SetRefuseSliderProgressCommand command = new SetRefuseSliderProgressCommand(progress);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        Iterator iterator = views.iterator();
        while (iterator.hasNext()) {
            ((ConfirmOrderActivityView) iterator.next()).showRefuseAmount(progress);
        }
        viewCommands.afterApply(command);
    }

    /**
     * Progress and max travel together in one command, and each tick replaces the last one. For
     * example, showTimer(5, 30) followed by showTimer(4, 30) leaves only (4, 30) to replay.
     */
    @Override
    public void showTimer(int progress, int max) {
        UpdateProgressCommand command = new UpdateProgressCommand(progress, max);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        Iterator iterator = views.iterator();
        while (iterator.hasNext()) {
            ((ConfirmOrderActivityView) iterator.next()).showTimer(progress, max);
        }
        viewCommands.afterApply(command);
    }

    /**
     * Queued as ShowConfirmationDialogCommand, whose apply calls showEmptyState.
     */
    @Override
    public void showEmptyState() {
        ShowConfirmationDialogCommand command = new ShowConfirmationDialogCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        Iterator iterator = views.iterator();
        while (iterator.hasNext()) {
            ((ConfirmOrderActivityView) iterator.next()).showEmptyState();
        }
        viewCommands.afterApply(command);
    }

    /**
     * Only the latest ResetOrderCommand is kept, and replay calls resetOrder again on a new view.
     */
    @Override
    public void resetOrder() {
        ResetOrderCommand command = new ResetOrderCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        Iterator iterator = views.iterator();
        while (iterator.hasNext()) {
            ((ConfirmOrderActivityView) iterator.next()).resetOrder();
        }
        viewCommands.afterApply(command);
    }

    /**
     * Pairs with hideDescription under one tag. showDescription("x") followed by hideDescription()
     * leaves only the hide command queued.
     */
    @Override
    public void showDescription(String description) {
        ShowDescriptionCommand command = new ShowDescriptionCommand(description);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        Iterator iterator = views.iterator();
        while (iterator.hasNext()) {
            ((ConfirmOrderActivityView) iterator.next()).showDescription(description);
        }
        viewCommands.afterApply(command);
    }

    /**
     * Replaces any queued ShowDescriptionCommand, so a re-attached view gets only hideDescription.
     */
    @Override
    public void hideDescription() {
        HideDescriptionCommand command = new HideDescriptionCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        Iterator iterator = views.iterator();
        while (iterator.hasNext()) {
            ((ConfirmOrderActivityView) iterator.next()).hideDescription();
        }
        viewCommands.afterApply(command);
    }

    public class ResetOrderCommand extends ViewCommand<ConfirmOrderActivityView> {
        public ResetOrderCommand() {
            super("resetOrder", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ConfirmOrderActivityView view) {
            view.resetOrder();
        }
    }

    /**
     * Tagged ConfirmOrderView_description, the same tag as HideDescriptionCommand.
     */
    public class ShowDescriptionCommand extends ViewCommand<ConfirmOrderActivityView> {
        /**
         * Captured at creation, so replay uses the text given at call time.
         */
        public final String description;

        public ShowDescriptionCommand(String description) {
            super("ConfirmOrderView_description", AddToEndSingleTagStrategy.class);
            this.description = description;
        }

        @Override
        public void apply(ConfirmOrderActivityView view) {
            view.showDescription(this.description);
        }
    }

    public class HideDescriptionCommand extends ViewCommand<ConfirmOrderActivityView> {
        public HideDescriptionCommand() {
            super("ConfirmOrderView_description", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ConfirmOrderActivityView view) {
            view.hideDescription();
        }
    }

    /**
     * AddToEndSingleStrategy removes the queued instance of this class before adding the new one.
     */
    public class ShowOrderDetailsCommand extends ViewCommand<ConfirmOrderActivityView> {
        public final OrderToConfirmModel order;

        public ShowOrderDetailsCommand(OrderToConfirmModel order) {
            super("show_order_details", AddToEndSingleStrategy.class);
            this.order = order;
        }

        @Override
        public void apply(ConfirmOrderActivityView view) {
            view.showOrder(this.order);
        }
    }

    public class HideConfirmButtonCommand extends ViewCommand<ConfirmOrderActivityView> {
        public HideConfirmButtonCommand() {
            super("ConfirmOrderView_confirm_button", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ConfirmOrderActivityView view) {
            view.disableConfirmButton();
        }
    }

    public class ShowConfirmButtonCommand extends ViewCommand<ConfirmOrderActivityView> {
        public ShowConfirmButtonCommand() {
            super("ConfirmOrderView_confirm_button", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ConfirmOrderActivityView view) {
            view.enableConfirmButton();
        }
    }

    /**
     * apply calls hideProgress, and its tag is shared with HideProgressCommand.
     */
    public class ShowProgressCommand extends ViewCommand<ConfirmOrderActivityView> {
        public ShowProgressCommand() {
            super("ConfirmOrderView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ConfirmOrderActivityView view) {
            view.hideProgress();
        }
    }

    /**
     * apply calls showProgress, and its tag is shared with ShowProgressCommand.
     */
    public class HideProgressCommand extends ViewCommand<ConfirmOrderActivityView> {
        public HideProgressCommand() {
            super("ConfirmOrderView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ConfirmOrderActivityView view) {
            view.showProgress();
        }
    }

    public class ReceiveNewOrderCommand extends ViewCommand<ConfirmOrderActivityView> {
        public ReceiveNewOrderCommand() {
            super("receive_new_order_rewrite", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ConfirmOrderActivityView view) {
            view.showCongratulations();
        }
    }

    /**
     * Keeps one payment error for replay, and apply passes it to showPaymentError.
     */
    public class CloseCommand extends ViewCommand<ConfirmOrderActivityView> {
        public final ErrorInfo error;

        public CloseCommand(ErrorInfo error) {
            super("close", AddToEndSingleStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(ConfirmOrderActivityView view) {
            view.showPaymentError(this.error);
        }
    }

    /**
     * Both fields are fixed at creation, so replay shows the timer exactly as last reported.
     */
    public class UpdateProgressCommand extends ViewCommand<ConfirmOrderActivityView> {
        public final int progress;
        public final int max;

        public UpdateProgressCommand(int progress, int max) {
            super("updateProgress", AddToEndSingleStrategy.class);
            this.progress = progress;
            this.max = max;
        }

        @Override
        public void apply(ConfirmOrderActivityView view) {
            view.showTimer(this.progress, this.max);
        }
    }


    public class SetMaxProgressCommand extends ViewCommand<ConfirmOrderActivityView> {
        public final int maxProgress;

        public SetMaxProgressCommand(int maxProgress) {
            super("setMaxProgress", AddToEndSingleStrategy.class);
            this.maxProgress = maxProgress;
        }

        @Override
        public void apply(ConfirmOrderActivityView view) {
            view.setMaxProgress(this.maxProgress);
        }
    }


    public class ShowConfirmationDialogCommand extends ViewCommand<ConfirmOrderActivityView> {
        public ShowConfirmationDialogCommand() {
            super("show_confiration_dialog", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ConfirmOrderActivityView view) {
            view.showEmptyState();
        }
    }

    /**
     * Under SkipStrategy, instances are never stored in the queue.
     */
    public class ShowErrorCommand extends ViewCommand<ConfirmOrderActivityView> {
        public final ErrorInfo error;

        public ShowErrorCommand(ErrorInfo error) {
            super("show_error", SkipStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(ConfirmOrderActivityView view) {
            view.showError(this.error);
        }
    }

    /**
     * messageId is delivered once to attached views and then discarded.
     */
    public class ShowToastCommand extends ViewCommand<ConfirmOrderActivityView> {
        public final int messageId;

        public ShowToastCommand(int messageId) {
            super("show_toast", SkipStrategy.class);
            this.messageId = messageId;
        }

        @Override
        public void apply(ConfirmOrderActivityView view) {
            view.showMessage(this.messageId);
        }
    }

    public class ShowAlertErrorAndFinishCommand extends ViewCommand<ConfirmOrderActivityView> {
        public final ErrorInfo error;

        public ShowAlertErrorAndFinishCommand(ErrorInfo error) {
            super("show_alert_error_and_finish", AddToEndSingleStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(ConfirmOrderActivityView view) {
            view.showOrderError(this.error);
        }
    }

    /**
     * apply calls hideConfirmDialog, and SkipStrategy keeps it out of replay.
     */
    public class ShowExitConfirmationCommand extends ViewCommand<ConfirmOrderActivityView> {
        public ShowExitConfirmationCommand() {
            super("showExitConfirmation", SkipStrategy.class);
        }

        @Override
        public void apply(ConfirmOrderActivityView view) {
            view.hideConfirmDialog();
        }
    }

    /**
     * Tagged RefuseSlider and stores the slider progress for replay.
     */
    public class SetRefuseSliderProgressCommand extends ViewCommand<ConfirmOrderActivityView> {
        public final int progress;

        public SetRefuseSliderProgressCommand(int progress) {
            super("RefuseSlider", AddToEndSingleTagStrategy.class);
            this.progress = progress;
        }

        @Override
        public void apply(ConfirmOrderActivityView view) {
            view.showRefuseAmount(this.progress);
        }
    }

    /**
     * Tagged RefuseSlider, so it removes a queued slider progress command.
     */
    public class ShowRefuseSliderCommand extends ViewCommand<ConfirmOrderActivityView> {
        public ShowRefuseSliderCommand() {
            super("RefuseSlider", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ConfirmOrderActivityView view) {
            view.showRefuseSlider();
        }
    }
}
