/*
 * Moxy view state for ConfirmOrderView. Each interface method wraps its arguments in a command
 * object, records it in viewCommands, forwards the call to every attached view, and then lets the
 * queue finish applying it. Each command carries a tag and a strategy. The library uses them to
 * decide which earlier commands a new one replaces and which are kept for replay, and on replay it
 * calls the command's apply. Commands are recorded even when no view is attached, so an update
 * made in the background still reaches a view that attaches later if its strategy keeps it.
 */
package unnamed;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

/**
 * Records the commands of ConfirmOrderF2Presenter for ConfirmOrderView and replays them to a view
 * that attaches, by the strategies the interface declares.
 */
public class ConfirmOrderF2ViewState extends MvpViewState<ConfirmOrderView> implements ConfirmOrderView {
    @Override
    public void showProgress() {
        ShowProgressCommand command = new ShowProgressCommand();
        viewCommands.beforeApply(command);

        // With no view attached the call ends here, so afterApply runs only when at least one view
        // has received the call.
        if (hasNotView())
            return;

        for (ConfirmOrderView view : views) {
            view.showProgress();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void hideProgress() {
        HideProgressCommand command = new HideProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (ConfirmOrderView view : views) {
            view.hideProgress();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showErrorMessage(ErrorCodes.ErrorInfo error) {
        ShowErrorMessageCommand command = new ShowErrorMessageCommand(error);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (ConfirmOrderView view : views) {
            view.showErrorMessage(error);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showErrorOnce(ErrorCodes.ErrorInfo error) {
        ShowErrorOnceCommand command = new ShowErrorOnceCommand(error);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (ConfirmOrderView view : views) {
            view.showErrorOnce(error);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void closeWithError(ErrorCodes.ErrorInfo error) {
        CloseWithErrorCommand command = new CloseWithErrorCommand(error);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (ConfirmOrderView view : views) {
            view.closeWithError(error);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showOrder(OrderToConfirmModel order) {
        ShowOrderCommand command = new ShowOrderCommand(order);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (ConfirmOrderView view : views) {
            view.showOrder(order);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showTimer(int sec) {
        ShowTimerCommand command = new ShowTimerCommand(sec);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (ConfirmOrderView view : views) {
            view.showTimer(sec);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showPaymentDone() {
        ShowPaymentDoneCommand command = new ShowPaymentDoneCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (ConfirmOrderView view : views) {
            view.showPaymentDone();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Shares the ConfirmOrderView_progress tag with HideProgressCommand, so under the tag strategy
     * a new show or hide removes the other from the queue: after showProgress and then
     * hideProgress, only the hide is replayed.
     */
    public class ShowProgressCommand extends ViewCommand<ConfirmOrderView> {

        ShowProgressCommand() {
            super("ConfirmOrderView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ConfirmOrderView view) {
            view.showProgress();
        }
    }

    public class HideProgressCommand extends ViewCommand<ConfirmOrderView> {

        HideProgressCommand() {
            super("ConfirmOrderView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ConfirmOrderView view) {
            view.hideProgress();
        }
    }

    /**
     * Stored with the single strategy, so a later showErrorMessage replaces an earlier one and the
     * latest error is replayed to a view that reattaches, unlike ShowErrorOnceCommand.
     */
    public class ShowErrorMessageCommand extends ViewCommand<ConfirmOrderView> {
        public final ErrorCodes.ErrorInfo error;

        ShowErrorMessageCommand(ErrorCodes.ErrorInfo error) {
            super("showErrorMessage", AddToEndSingleStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(ConfirmOrderView view) {
            view.showErrorMessage(error);
        }
    }

    /**
     * SkipStrategy keeps nothing in the queue, so this error reaches only the views attached at
     * the moment of the call and is never shown again.
     */
    public class ShowErrorOnceCommand extends ViewCommand<ConfirmOrderView> {
        public final ErrorCodes.ErrorInfo error;

        ShowErrorOnceCommand(ErrorCodes.ErrorInfo error) {
            super("showErrorOnce", SkipStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(ConfirmOrderView view) {
            view.showErrorOnce(error);
        }
    }

    /**
     * Kept for replay, so a view that attaches after the call still receives closeWithError.
     */
    public class CloseWithErrorCommand extends ViewCommand<ConfirmOrderView> {
        public final ErrorCodes.ErrorInfo error;

        CloseWithErrorCommand(ErrorCodes.ErrorInfo error) {
            super("closeWithError", AddToEndSingleStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(ConfirmOrderView view) {
            view.closeWithError(error);
        }
    }

    /**
     * Only the latest order passed to showOrder is replayed.
     */
    public class ShowOrderCommand extends ViewCommand<ConfirmOrderView> {
        public final OrderToConfirmModel order;

        ShowOrderCommand(OrderToConfirmModel order) {
            super("showOrder", AddToEndSingleStrategy.class);
            this.order = order;
        }

        @Override
        public void apply(ConfirmOrderView view) {
            view.showOrder(order);
        }
    }

    /**
     * Each new value replaces the previous one in the queue: after showTimer(30) and then
     * showTimer(29), a reattaching view gets only 29.
     */
    public class ShowTimerCommand extends ViewCommand<ConfirmOrderView> {
        public final int sec;

        ShowTimerCommand(int sec) {
            super("showTimer", AddToEndSingleStrategy.class);
            this.sec = sec;
        }

        @Override
        public void apply(ConfirmOrderView view) {
            view.showTimer(sec);
        }
    }

    /**
     * Kept with the single strategy like the others, so a view attaching after the payment still
     * gets showPaymentDone.
     */
    public class ShowPaymentDoneCommand extends ViewCommand<ConfirmOrderView> {

        ShowPaymentDoneCommand() {
            super("showPaymentDone", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ConfirmOrderView view) {
            view.showPaymentDone();
        }
    }
}
