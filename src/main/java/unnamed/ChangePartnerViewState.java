/*
 * Records each call made on the partner-change view as a Moxy command and forwards it to every
 * attached view, so a view that attaches later can get the kept state replayed. Each interface
 * method builds one command and hands it to the command queue's beforeApply. It stops there if no
 * view is attached; otherwise it calls the same method on each view and then calls afterApply. The
 * nested commands pick a tag and a strategy: most share a tag per screen element, so only the
 * latest command of that group stays queued, while errors are skipped instead of stored.
 */
package unnamed;

import java.util.Map;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

/**
 * The views and viewCommands used below come from MvpViewState; this class only adds the
 * per-method queueing and forwarding.
 */
public class ChangePartnerViewState extends MvpViewState<ChangePartnerView> implements ChangePartnerView {

    @Override
    public void hideActiveRequest() {
        // The command built here is ShowActiveRequestCommand, whose apply calls hideActiveRequest,
        // so a later replay matches this call; it shares the active_request tag with the set and
        // hide commands.
        ShowActiveRequestCommand command = new ShowActiveRequestCommand();
        // beforeApply runs before the view check so the command is queued even with no view
        // attached; under AddToEndSingleTagStrategy it drops any queued command with the same tag
        // and appends this one.
        viewCommands.beforeApply(command);
        // With no view attached the call ends here, and the queued command is applied when a view
        // attaches.
        if (hasNotView()) return;

        for (ChangePartnerView view : views) {
            view.hideActiveRequest();
        }

        // afterApply lets the command's strategy act once the attached views have run the call.
        viewCommands.afterApply(command);
    }

    @Override
    public void showActiveRequests(Map<Integer, String> s) {
        // The map is kept by reference in the command, so a replay passes the same map object,
        // with whatever it holds at that time.
        SetActiveRequestCommand command = new SetActiveRequestCommand(s);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for (ChangePartnerView view : views) {
            view.showActiveRequests(s);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showMessageBox() {
        // The message_box tag is shared by four commands, so only the latest show, hide, dismiss
        // or result command for the message box is kept for replay.
        ShowMessageBoxCommand command = new ShowMessageBoxCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for (ChangePartnerView view : views) {
            view.showMessageBox();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showSearchProgress() {
        // The search_progress tag is shared with HideSearchProgressCommand, so a later hide
        // replaces this show in the queue.
        ShowSearchProgressCommand command = new ShowSearchProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for (ChangePartnerView view : views) {
            view.showSearchProgress();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void hideMessageBox() {
        // DismissMessageBoxCommand's apply calls hideMessageBox, matching this method;
        // HideMessageBoxCommand is the one used by dismissMessageBox below.
        DismissMessageBoxCommand command = new DismissMessageBoxCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for (ChangePartnerView view : views) {
            view.hideMessageBox();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showError(ErrorCodes.ErrorInfo result) {
        // ShowErrorCommand uses SkipStrategy, so the error reaches only the views attached now;
        // with none attached it is dropped and never replayed.
        ShowErrorCommand command = new ShowErrorCommand(result);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for (ChangePartnerView view : views) {
            view.showError(result);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showProgress() {
        // The progress tag is shared with HideProgressCommand: after a show and then a hide, only
        // the hide stays queued, so a view attaching afterwards only gets hideProgress.
        ShowProgressCommand command = new ShowProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for (ChangePartnerView view : views) {
            view.showProgress();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void hideProgress() {
        HideProgressCommand command = new HideProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for (ChangePartnerView view : views) {
            view.hideProgress();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showSearchResults(Map<Integer, String> s) {
        // Like the active-request map, the results map is held by reference; the search_results
        // tag is shared with HideSearchResultsCommand.
        ShowSearchResultsCommand command = new ShowSearchResultsCommand(s);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for (ChangePartnerView view : views) {
            view.showSearchResults(s);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showActiveRequest() {
        // HideActiveRequestCommand's apply calls showActiveRequest, matching this method, and it
        // replaces any queued active-request command.
        HideActiveRequestCommand command = new HideActiveRequestCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for (ChangePartnerView view : views) {
            view.showActiveRequest();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showMessageError(ErrorCodes.ErrorInfo s) {
        // ShowMessageBoxResultCommand replays showMessageError and, through the shared message_box
        // tag, replaces any queued show, hide or dismiss of the message box.
        ShowMessageBoxResultCommand command = new ShowMessageBoxResultCommand(s);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for (ChangePartnerView view : views) {
            view.showMessageError(s);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void hideSearchProgress() {
        HideSearchProgressCommand command = new HideSearchProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for (ChangePartnerView view : views) {
            view.hideSearchProgress();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void hideSearchResults() {
        // A hide replaces a queued ShowSearchResultsCommand, so the queue no longer holds a
        // reference to the results map.
        HideSearchResultsCommand command = new HideSearchResultsCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for (ChangePartnerView view : views) {
            view.hideSearchResults();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void dismissMessageBox() {
        // HideMessageBoxCommand's apply calls dismissMessageBox, so a replay repeats this method.
        HideMessageBoxCommand command = new HideMessageBoxCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for (ChangePartnerView view : views) {
            view.dismissMessageBox();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Each nested command is an inner class that stores the call's arguments in final fields and
     * whose apply calls one view method; the tag passed to super groups commands for the strategy.
     */
    public class HideProgressCommand extends ViewCommand<ChangePartnerView> {
        public HideProgressCommand() {
            // The progress tag string must stay identical to ShowProgressCommand's for a hide to
            // replace a queued show.
            super("ChangePartnerView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ChangePartnerView view) {
            view.hideProgress();
        }
    }

    public class ShowProgressCommand extends ViewCommand<ChangePartnerView> {
        public ShowProgressCommand() {
            super("ChangePartnerView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ChangePartnerView view) {
            view.showProgress();
        }
    }

    public class HideMessageBoxCommand extends ViewCommand<ChangePartnerView> {
        public HideMessageBoxCommand() {
            super("ChangePartnerView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ChangePartnerView view) {
            view.dismissMessageBox();
        }
    }

    public class ShowMessageBoxCommand extends ViewCommand<ChangePartnerView> {
        public ShowMessageBoxCommand() {
            super("ChangePartnerView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ChangePartnerView view) {
            view.showMessageBox();
        }
    }

    public class DismissMessageBoxCommand extends ViewCommand<ChangePartnerView> {
        public DismissMessageBoxCommand() {
            super("ChangePartnerView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ChangePartnerView view) {
            view.hideMessageBox();
        }
    }

    public class ShowMessageBoxResultCommand extends ViewCommand<ChangePartnerView> {
        /**
         * The error info is captured when the call is made and handed unchanged to
         * showMessageError on every replay.
         */
        public final ErrorCodes.ErrorInfo result;

        public ShowMessageBoxResultCommand(ErrorCodes.ErrorInfo result) {
            super("ChangePartnerView_message_box", AddToEndSingleTagStrategy.class);
            this.result = result;
        }

        @Override
        public void apply(ChangePartnerView view) {
            view.showMessageError(result);
        }
    }

    public class SetActiveRequestCommand extends ViewCommand<ChangePartnerView> {
        /**
         * This map is the same object passed to showActiveRequests, not a copy.
         */
        public final Map<Integer, String> requestData;

        public SetActiveRequestCommand(Map<Integer, String> requestData) {
            super("ChangePartnerView_active_request", AddToEndSingleTagStrategy.class);
            this.requestData = requestData;
        }

        @Override
        public void apply(ChangePartnerView view) {
            view.showActiveRequests(requestData);
        }
    }

    public class HideActiveRequestCommand extends ViewCommand<ChangePartnerView> {
        public HideActiveRequestCommand() {
            super("ChangePartnerView_active_request", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ChangePartnerView view) {
            view.showActiveRequest();
        }
    }

    public class ShowActiveRequestCommand extends ViewCommand<ChangePartnerView> {
        public ShowActiveRequestCommand() {
            super("ChangePartnerView_active_request", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ChangePartnerView view) {
            view.hideActiveRequest();
        }
    }

    public class ShowErrorCommand extends ViewCommand<ChangePartnerView> {
        public final ErrorCodes.ErrorInfo error;

        public ShowErrorCommand(ErrorCodes.ErrorInfo error) {
            // With SkipStrategy nothing is stored, so the show_error tag only labels the command
            // and groups nothing.
            super("show_error", SkipStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(ChangePartnerView view) {
            view.showError(error);
        }
    }

    public class ShowSearchProgressCommand extends ViewCommand<ChangePartnerView> {
        public ShowSearchProgressCommand() {
            super("ChangePartnerView_search_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ChangePartnerView view) {
            view.showSearchProgress();
        }
    }

    public class HideSearchProgressCommand extends ViewCommand<ChangePartnerView> {
        public HideSearchProgressCommand() {
            super("ChangePartnerView_search_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ChangePartnerView view) {
            view.hideSearchProgress();
        }
    }

    public class ShowSearchResultsCommand extends ViewCommand<ChangePartnerView> {
        /**
         * This map is the same object passed to showSearchResults and is replayed as is.
         */
        public final Map<Integer, String> results;

        public ShowSearchResultsCommand(Map<Integer, String> results) {
            super("ChangePartnerView_search_results", AddToEndSingleTagStrategy.class);
            this.results = results;
        }

        @Override
        public void apply(ChangePartnerView view) {
            view.showSearchResults(results);
        }
    }

    public class HideSearchResultsCommand extends ViewCommand<ChangePartnerView> {
        public HideSearchResultsCommand() {
            // It shares the search_results tag with ShowSearchResultsCommand, so whichever of the
            // two arrives last is the one kept.
            super("ChangePartnerView_search_results", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ChangePartnerView view) {
            view.hideSearchResults();
        }
    }

}
