/*
 * Records each call on the rating history view as a Moxy command and passes it to all attached
 * views, keeping commands for views that attach later. Every method builds its command, lets
 * viewCommands.beforeApply queue it by strategy, returns when no view is attached, and otherwise
 * calls the views and then afterApply. Every command here is kept: the loading pair and the
 * message-box pair share one tag each, the empty message has its own tag, and the history keeps
 * only its newest list.
 */
package unnamed;

import java.util.List;
import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;

/**
 * Moxy view state for {@link RatingApHistoryView}: each call is recorded as a command and forwarded to the
 * attached views.
 */
public class RatingApHistoryViewState extends MvpViewState<RatingApHistoryView> implements RatingApHistoryView {

    @Override
    public void showLoadingProgress() {
        ShowLoadingProgressCommand command = new ShowLoadingProgressCommand();
        this.viewCommands.beforeApply(command);
        // Returning here skips afterApply, and the command filed by beforeApply stays queued and
        // is applied when a view attaches.
        if (hasNotView()) {
            return;
        }
        for (RatingApHistoryView view : this.views) {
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
        for (RatingApHistoryView view : this.views) {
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
        for (RatingApHistoryView view : this.views) {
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
        for (RatingApHistoryView view : this.views) {
            view.hideMessageBox();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showEmptyMessage() {
        ShowEmptyMessageCommand command = new ShowEmptyMessageCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RatingApHistoryView view : this.views) {
            view.showEmptyMessage();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showHistory(List<RatingRecord> data) {
        ShowHistoryCommand command = new ShowHistoryCommand(data);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RatingApHistoryView view : this.views) {
            view.showHistory(data);
        }
        this.viewCommands.afterApply(command);
    }

    public class ShowLoadingProgressCommand extends ViewCommand<RatingApHistoryView> {

        ShowLoadingProgressCommand() {
            // Show and hide loading share a tag, so AddToEndSingleTagStrategy leaves only the
            // later of the two queued; for example, show, hide, show leaves a single show.
            super("RatingAPHistoryView_loading_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RatingApHistoryView mvpView) {
            mvpView.showLoadingProgress();
        }
    }

    public class HideLoadingProgressCommand extends ViewCommand<RatingApHistoryView> {

        HideLoadingProgressCommand() {
            // Has the same tag as the show command, so a hide replaces a queued show and a
            // reattached view does not show progress.
            super("RatingAPHistoryView_loading_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RatingApHistoryView mvpView) {
            mvpView.hideLoadingProgress();
        }
    }

    public class ShowMessageBoxCommand extends ViewCommand<RatingApHistoryView> {

        ShowMessageBoxCommand() {
            // Uses the same tag pairing as loading, applied to the message box, so only the later
            // of show and hide is kept.
            super("RatingAPHistoryView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RatingApHistoryView mvpView) {
            mvpView.showMessageBox();
        }
    }

    public class HideMessageBoxCommand extends ViewCommand<RatingApHistoryView> {

        HideMessageBoxCommand() {
            super("RatingAPHistoryView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RatingApHistoryView mvpView) {
            mvpView.hideMessageBox();
        }
    }

    public class ShowEmptyMessageCommand extends ViewCommand<RatingApHistoryView> {

        ShowEmptyMessageCommand() {
            // Has its own tag, so repeated calls keep one command, but no other command here
            // removes it; if showHistory was also called, a reattached view replays both in queue
            // order.
            super("RatingAPHistoryView_empty_message", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(RatingApHistoryView mvpView) {
            mvpView.showEmptyMessage();
        }
    }

    public class ShowHistoryCommand extends ViewCommand<RatingApHistoryView> {
        /**
         * The list is held as passed, not copied.
         */
        public final List<RatingRecord> data;

        ShowHistoryCommand(List<RatingRecord> data) {
            // AddToEndSingleStrategy removes an earlier ShowHistoryCommand before appending this
            // one, so only the newest list is replayed.
            super("showHistory", AddToEndSingleStrategy.class);
            this.data = data;
        }

        @Override
        public void apply(RatingApHistoryView mvpView) {
            mvpView.showHistory(data);
        }
    }
}
