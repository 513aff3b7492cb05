/*
 * Moxy view state that stands between a presenter and its NewMotivationView instances. Every view
 * method becomes a ViewCommand, is recorded in the command queue according to its strategy, and is
 * forwarded to each attached view. When no view is attached the command stays queued, so a view
 * that attaches later has the retained commands replayed through their apply methods. Commands
 * that share a tag replace one another, which keeps only the latest progress, message box and
 * black list error state.
 */
package unnamed;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

public class NewMotivationViewState extends MvpViewState<NewMotivationView> implements NewMotivationView {

    /**
     * Shares the progress tag with HideProgressCommand, so only the latest of the two is kept; for
     * example, showProgress then hideProgress with no view attached leaves just the hide command
     * to replay.
     */
    public class ShowProgressCommand extends ViewCommand<NewMotivationView> {
        public ShowProgressCommand() {
            super("NewMotivationView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(NewMotivationView mvpView) {
            mvpView.showProgress();
        }
    }

    @Override
    public void showProgress() {
        ShowProgressCommand showProgressCommand = new ShowProgressCommand();
        // beforeApply records the command before the attached-view check, so it is kept even when
        // no view can receive it now.
        viewCommands.beforeApply(showProgressCommand);

        // With no attached view the method stops after queuing; afterApply is not reached, and the
        // command waits for a view to attach.
        if (hasNotView()) {
            return;
        }

        // The views are called directly instead of through apply; apply is used when queued
        // commands are replayed to a view.
        for (NewMotivationView view : views) {
            view.showProgress();
        }

        // afterApply runs only once the command has reached the current views, letting the
        // strategy adjust the queue after delivery.
        viewCommands.afterApply(showProgressCommand);
    }

    public class HideProgressCommand extends ViewCommand<NewMotivationView> {
        public HideProgressCommand() {
            super("NewMotivationView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(NewMotivationView mvpView) {
            mvpView.hideProgress();
        }
    }

    @Override
    public void hideProgress() {
        HideProgressCommand hideProgressCommand = new HideProgressCommand();
        viewCommands.beforeApply(hideProgressCommand);

        if (hasNotView()) {
            return;
        }

        for (NewMotivationView view : views) {
            view.hideProgress();
        }

        viewCommands.afterApply(hideProgressCommand);
    }

    /**
     * Show, reset and hide of the message box share one tag, so the queue keeps only the last of
     * these three.
     */
    public class ShowMessageBoxCommand extends ViewCommand<NewMotivationView> {
        public ShowMessageBoxCommand() {
            super("NewMotivationView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(NewMotivationView mvpView) {
            mvpView.showMessageBox();
        }
    }

    @Override
    public void showMessageBox() {
        ShowMessageBoxCommand showMessageBoxCommand = new ShowMessageBoxCommand();
        viewCommands.beforeApply(showMessageBoxCommand);

        if (hasNotView()) {
            return;
        }

        for (NewMotivationView view : views) {
            view.showMessageBox();
        }

        viewCommands.afterApply(showMessageBoxCommand);
    }

    public class ResetMessageBoxCommand extends ViewCommand<NewMotivationView> {
        public ResetMessageBoxCommand() {
            super("NewMotivationView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(NewMotivationView mvpView) {
            mvpView.resetMessageBox();
        }
    }

    @Override
    public void resetMessageBox() {
        ResetMessageBoxCommand resetMessageBoxCommand = new ResetMessageBoxCommand();
        viewCommands.beforeApply(resetMessageBoxCommand);

        if (hasNotView()) {
            return;
        }

        for (NewMotivationView view : views) {
            view.resetMessageBox();
        }

        viewCommands.afterApply(resetMessageBoxCommand);
    }

    public class HideMessageBoxCommand extends ViewCommand<NewMotivationView> {
        public HideMessageBoxCommand() {
            super("NewMotivationView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(NewMotivationView mvpView) {
            mvpView.hideMessageBox();
        }
    }

    @Override
    public void hideMessageBox() {
        HideMessageBoxCommand hideMessageBoxCommand = new HideMessageBoxCommand();
        viewCommands.beforeApply(hideMessageBoxCommand);

        if (hasNotView()) {
            return;
        }

        for (NewMotivationView view : views) {
            view.hideMessageBox();
        }

        viewCommands.afterApply(hideMessageBoxCommand);
    }

    /**
     * AddToEndSingleStrategy keeps at most one command of this class in the queue, so a later
     * setData replaces an earlier one together with both its lists.
     */
    public class SetDataCommand extends ViewCommand<NewMotivationView> {
        public final List<Plan> oldData;

        public final List<Plan> newData;

        /**
         * A replay hands the view the same pair of list references that were given to setData.
         */
        public SetDataCommand(List<Plan> oldData, List<Plan> newData) {
            super("set_data", AddToEndSingleStrategy.class);
            this.oldData = oldData;
            this.newData = newData;
        }

        @Override
        public void apply(NewMotivationView mvpView) {
            mvpView.setData(oldData, newData);
        }
    }

    @Override
    public void setData(List<Plan> oldData, List<Plan> newData) {
        SetDataCommand setDataCommand = new SetDataCommand(oldData, newData);
        viewCommands.beforeApply(setDataCommand);

        if (hasNotView()) {
            return;
        }

        for (NewMotivationView view : views) {
            view.setData(oldData, newData);
        }

        viewCommands.afterApply(setDataCommand);
    }

    public class ShowErrorCommand extends ViewCommand<NewMotivationView> {
        /**
         * Held only for delivery: SkipStrategy never queues the command, so an error sent while no
         * view is attached is not shown later.
         */
        public final ErrorCodes.ErrorInfo error;

        public ShowErrorCommand(ErrorCodes.ErrorInfo error) {
            super("show_error", SkipStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(NewMotivationView mvpView) {
            mvpView.showError(error);
        }
    }

    @Override
    public void showError(ErrorCodes.ErrorInfo error) {
        ShowErrorCommand showErrorCommand = new ShowErrorCommand(error);
        viewCommands.beforeApply(showErrorCommand);

        if (hasNotView()) {
            return;
        }

        for (NewMotivationView view : views) {
            view.showError(error);
        }

        viewCommands.afterApply(showErrorCommand);
    }

    /**
     * The black list error show and hide commands share one tag; only the latest of the pair
     * survives in the queue.
     */
    public class ShowBlackListErrorCommand extends ViewCommand<NewMotivationView> {
        public ShowBlackListErrorCommand() {
            super("NewMotivationView_black_list_error", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(NewMotivationView mvpView) {
            mvpView.showBlackListError();
        }
    }

    @Override
    public void showBlackListError() {
        ShowBlackListErrorCommand showBlackListErrorCommand = new ShowBlackListErrorCommand();
        viewCommands.beforeApply(showBlackListErrorCommand);

        if (hasNotView()) {
            return;
        }

        for (NewMotivationView view : views) {
            view.showBlackListError();
        }

        viewCommands.afterApply(showBlackListErrorCommand);
    }

    public class HideBlackListErrorCommand extends ViewCommand<NewMotivationView> {
        public HideBlackListErrorCommand() {
            super("NewMotivationView_black_list_error", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(NewMotivationView mvpView) {
            mvpView.hideBlackListError();
        }
    }

    @Override
    public void hideBlackListError() {
        HideBlackListErrorCommand hideBlackListErrorCommand = new HideBlackListErrorCommand();
        viewCommands.beforeApply(hideBlackListErrorCommand);

        if (hasNotView()) {
            return;
        }

        for (NewMotivationView view : views) {
            view.hideBlackListError();
        }

        viewCommands.afterApply(hideBlackListErrorCommand);
    }
}
