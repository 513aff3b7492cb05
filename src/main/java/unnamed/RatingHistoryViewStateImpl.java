/*
 * Moxy view state for the rating history screen: each view method wraps the call in a ViewCommand,
 * records it through viewCommands.beforeApply, forwards it to every attached view and then calls
 * afterApply. Recorded commands are what Moxy replays to a view that attaches later, and each
 * command's tag and strategy decide which earlier commands it replaces. Show and hide calls for
 * the same area share a tag, so only the latest of each pair survives.
 */
package unnamed;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

public class RatingHistoryViewStateImpl extends MvpViewState<RatingHistoryView> implements RatingHistoryView {

    @Override
    public void resetRatingHistory() {
        // This method is carried by ShowLoadPageErrorDialogCommand, whose apply calls
        // resetRatingHistory; its SkipStrategy means the call is not kept for replay.
        ShowLoadPageErrorDialogCommand showLoadPageErrorDialogCommand = new ShowLoadPageErrorDialogCommand();
        this.viewCommands.beforeApply(showLoadPageErrorDialogCommand);

        // With no view attached, the command stays recorded in viewCommands per its strategy but
        // afterApply is never called; the same early return appears in every method here.
        if (hasNotView()) {
            return;
        }
        // Each attached view receives the call directly; the recorded command serves views that
        // attach later.
        for (RatingHistoryView view : this.views) {
            view.resetRatingHistory();
        }

        // afterApply runs only after all attached views got the call, giving the strategy its
        // chance to act on an executed command.
        this.viewCommands.afterApply(showLoadPageErrorDialogCommand);
    }

    @Override
    public void showEmptyMessage() {
        ShowEmptyMessageCommand command= new ShowEmptyMessageCommand();
        this.viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }
        for (RatingHistoryView view : this.views) {
            view.showEmptyMessage();
        }

        this.viewCommands.afterApply(command);
    }

    @Override
    public void showLoadingProgress() {
        // Progress visibility is recorded under a shared tag, see ShowLoadingProgressCommand, so
        // repeated calls do not grow the replay queue.
        ShowLoadingProgressCommand command = new ShowLoadingProgressCommand();
        this.viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }
        for (RatingHistoryView view : this.views) {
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
        for (RatingHistoryView view : this.views) {
            view.hideLoadingProgress();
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
        for (RatingHistoryView view : this.views) {
            view.showMessageBox();
        }

        this.viewCommands.afterApply(command);
    }

    @Override
    public void hideEmptyMessage() {
        HideEmptyMessageCommand command = new HideEmptyMessageCommand();
        this.viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }
        for (RatingHistoryView view : this.views) {
            view.hideEmptyMessage();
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
        for (RatingHistoryView view : this.views) {
            view.hideMessageBox();
        }

        this.viewCommands.afterApply(command);
    }

    @Override
    public void showContent() {
        ShowContentCommand command = new ShowContentCommand();
        this.viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }
        for (RatingHistoryView view : this.views) {
            view.showContent();
        }

        this.viewCommands.afterApply(command);
    }

    @Override
    public void hideContent() {
        HideContentCommand command = new HideContentCommand();
        this.viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }
        for (RatingHistoryView view : this.views) {
            view.hideContent();
        }

        this.viewCommands.afterApply(command);
    }

    @Override
    public void showRatingHistory(List<? extends TimedEntry> items) {
        // The command keeps the same list object, so a replay shows the list as it is at replay
        // time, including any later changes to it.
        SetDataCommand command = new SetDataCommand(items);
        this.viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }
        for (RatingHistoryView view : this.views) {
            view.showRatingHistory(items);
        }

        this.viewCommands.afterApply(command);
    }

    public class ShowLoadingProgressCommand extends ViewCommand<RatingHistoryView> {

        public ShowLoadingProgressCommand() {
            // Shares the RatingHistoryView_loading_progress tag with HideLoadingProgressCommand;
            // with AddToEndSingleTagStrategy, show then hide leaves only the hide command, so a
            // view attaching afterwards sees no progress.
            super("RatingHistoryView_loading_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RatingHistoryView view) {
            view.showLoadingProgress();
        }
    }

    public class HideLoadingProgressCommand extends ViewCommand<RatingHistoryView> {

        public HideLoadingProgressCommand() {
            super("RatingHistoryView_loading_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RatingHistoryView view) {
            view.hideLoadingProgress();
        }
    }

    public class ShowMessageBoxCommand extends ViewCommand<RatingHistoryView> {

        public ShowMessageBoxCommand() {
            // Shares its tag with HideMessageBoxCommand, so the message box state replayed to a
            // new view is whichever of the two ran last.
            super("RatingHistoryView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RatingHistoryView view) {
            view.showMessageBox();
        }
    }

    public class HideMessageBoxCommand extends ViewCommand<RatingHistoryView> {

        public HideMessageBoxCommand() {
            super("RatingHistoryView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RatingHistoryView view) {
            view.hideMessageBox();
        }
    }

    public class HideContentCommand extends ViewCommand<RatingHistoryView> {

        public HideContentCommand() {
            // Paired with ShowContentCommand through the RatingHistoryView_content tag; calling
            // hideContent, showContent, hideContent keeps one command, the final hide.
            super("RatingHistoryView_content", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RatingHistoryView view) {
            view.hideContent();
        }
    }

    public class ShowContentCommand extends ViewCommand<RatingHistoryView> {

        public ShowContentCommand() {
            super("RatingHistoryView_content", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RatingHistoryView view) {
            view.showContent();
        }
    }

    public class HideEmptyMessageCommand extends ViewCommand<RatingHistoryView> {

        public HideEmptyMessageCommand() {
            // Tagged like ShowEmptyMessageCommand, so empty-message visibility is replayed as a
            // single latest command.
            super("RatingHistoryView_empty_message", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RatingHistoryView view) {
            view.hideEmptyMessage();
        }
    }

    public class ShowEmptyMessageCommand extends ViewCommand<RatingHistoryView> {

        public ShowEmptyMessageCommand() {
            super("RatingHistoryView_empty_message", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RatingHistoryView view) {
            view.showEmptyMessage();
        }
    }

    public class SetDataCommand extends ViewCommand<RatingHistoryView> {

        public final List<? extends TimedEntry> items;

        public SetDataCommand(List<? extends TimedEntry> items) {
            // AddToEndSingleStrategy drops any earlier SetDataCommand and appends this one, so
            // only the most recent list is replayed.
            super("set_data", AddToEndSingleStrategy.class);
            this.items = items;
        }

        @Override
        public void apply(RatingHistoryView view) {
            view.showRatingHistory(items);
        }
    }

    public class ShowLoadPageErrorDialogCommand extends ViewCommand<RatingHistoryView> {

        public ShowLoadPageErrorDialogCommand() {
            // SkipStrategy keeps nothing in the state, so a view that attaches after the call
            // never receives it; only views attached at call time do.
            super("show_load_page_error_dialog", SkipStrategy.class);
        }

        @Override
        public void apply(RatingHistoryView view) {
            view.resetRatingHistory();
        }
    }


}
