/*
 * Mirrors each call made on the franchise-rating screen's view into Moxy's command queue and then
 * on to each attached view, so that a view attaching later can be brought up to date by replaying
 * what was kept. Every method follows one pattern: it builds its command, lets
 * viewCommands.beforeApply file it by the command's strategy, stops if no view is attached, and
 * otherwise calls each view and finishes with afterApply. The loading pair and the message-box
 * pair each share a tag, the question list keeps only its latest value, close waits to run once,
 * and rate-sent, error and empty-state are not kept.
 */
package unnamed;

import java.util.List;
import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.SkipStrategy;

/**
 * Moxy view state for {@link RateFranchiseView}: each call is recorded as a command and forwarded to the
 * attached views.
 */
public class RateFranchViewState extends MvpViewState<RateFranchiseView> implements RateFranchiseView {

    @Override
    public void showRateSent() {
        ShowRateSentCommand command = new ShowRateSentCommand();
        // beforeApply has to run before the early return, because it is what places the command in
        // the replay queue by its strategy; a kept command then survives even when no view is
        // attached now.
        this.viewCommands.beforeApply(command);
        // With no view, the method returns without calling afterApply; a queued command then waits
        // for the next attached view, while a SkipStrategy one is gone.
        if (hasNotView()) {
            return;
        }
        for (RateFranchiseView view : this.views) {
            view.showRateSent();
        }
        // afterApply runs only after delivery, and it lets strategies such as
        // OneExecutionStateStrategy drop a command once the views have seen it.
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showError(ErrorCodes.ErrorInfo error) {
        ShowErrorCommand command = new ShowErrorCommand(error);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RateFranchiseView view : this.views) {
            view.showError(error);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showLoadingProgress() {
        ShowLoadingProgressCommand command = new ShowLoadingProgressCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RateFranchiseView view : this.views) {
            view.showLoadingProgress();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void hideLoadingProgress() {
        HideLoadingProgressCommand command = new HideLoadingProgressCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RateFranchiseView view : this.views) {
            view.hideLoadingProgress();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void close() {
        CloseCommand command = new CloseCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RateFranchiseView view : this.views) {
            view.close();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showMessageBox() {
        ShowMessageBoxCommand command = new ShowMessageBoxCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RateFranchiseView view : this.views) {
            view.showMessageBox();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void hideMessageBox() {
        HideMessageBoxCommand command = new HideMessageBoxCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RateFranchiseView view : this.views) {
            view.hideMessageBox();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showQuestions(List<QueueItem> questions) {
        ShowQuestionsCommand command = new ShowQuestionsCommand(questions);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RateFranchiseView view : this.views) {
            view.showQuestions(questions);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showEmptyState() {
        ShowEmptyStateCommand command = new ShowEmptyStateCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RateFranchiseView view : this.views) {
            view.showEmptyState();
        }
        this.viewCommands.afterApply(command);
    }

    public class ShowRateSentCommand extends ViewCommand<RateFranchiseView> {

        ShowRateSentCommand() {
            // SkipStrategy keeps nothing, so rate-sent reaches only the views attached at the
            // moment of the call.
            super("showRateSent", SkipStrategy.class);
        }

        @Override
        public void apply(RateFranchiseView mvpView) {
            mvpView.showRateSent();
        }
    }

    public class ShowErrorCommand extends ViewCommand<RateFranchiseView> {
        public final ErrorCodes.ErrorInfo error;

        ShowErrorCommand(ErrorCodes.ErrorInfo error) {
            // Like rate-sent, an error is never replayed, so a view that attaches later does not
            // see it.
            super("showError", SkipStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(RateFranchiseView mvpView) {
            mvpView.showError(error);
        }
    }

    public class ShowLoadingProgressCommand extends ViewCommand<RateFranchiseView> {

        ShowLoadingProgressCommand() {
            // Shares its tag with HideLoadingProgressCommand, and AddToEndSingleTagStrategy
            // removes any queued command with that tag before adding this one; after show then
            // hide only the hide is left, and a reattached view ends with no progress shown.
            super("RateFranchView_loading_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RateFranchiseView mvpView) {
            mvpView.showLoadingProgress();
        }
    }

    public class HideLoadingProgressCommand extends ViewCommand<RateFranchiseView> {

        HideLoadingProgressCommand() {
            // Has the same tag as the show command, so each one replaces the other in the queue.
            super("RateFranchView_loading_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RateFranchiseView mvpView) {
            mvpView.hideLoadingProgress();
        }
    }

    public class CloseCommand extends ViewCommand<RateFranchiseView> {

        CloseCommand() {
            // OneExecutionStateStrategy queues the command in beforeApply and removes it in
            // afterApply, so a close made while no view is attached runs once on the next view
            // that attaches.
            super("close", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(RateFranchiseView mvpView) {
            mvpView.close();
        }
    }

    public class ShowMessageBoxCommand extends ViewCommand<RateFranchiseView> {

        ShowMessageBoxCommand() {
            // Shares its tag with HideMessageBoxCommand, so only the later of show and hide stays
            // queued.
            super("RateFranchView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RateFranchiseView mvpView) {
            mvpView.showMessageBox();
        }
    }

    public class HideMessageBoxCommand extends ViewCommand<RateFranchiseView> {

        HideMessageBoxCommand() {
            super("RateFranchView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RateFranchiseView mvpView) {
            mvpView.hideMessageBox();
        }
    }

    public class ShowQuestionsCommand extends ViewCommand<RateFranchiseView> {
        /**
         * The list is held as passed, not copied, so a replay shows its contents as they are at
         * replay time.
         */
        public final List<QueueItem> questions;

        ShowQuestionsCommand(List<QueueItem> questions) {
            // AddToEndSingleStrategy removes an earlier ShowQuestionsCommand before appending this
            // one, so a replay shows only the latest list.
            super("showQuestions", AddToEndSingleStrategy.class);
            this.questions = questions;
        }

        @Override
        public void apply(RateFranchiseView mvpView) {
            mvpView.showQuestions(questions);
        }
    }

    public class ShowEmptyStateCommand extends ViewCommand<RateFranchiseView> {

        ShowEmptyStateCommand() {
            // SkipStrategy means that with no view attached, the empty state is not shown later.
            super("showEmptyState", SkipStrategy.class);
        }

        @Override
        public void apply(RateFranchiseView mvpView) {
            mvpView.showEmptyState();
        }
    }
}
