/*
 * Records calls made on the driver profile view as Moxy view commands and forwards them to the
 * attached views. Each interface method wraps its arguments in a matching inner command and passes
 * it to viewCommands.beforeApply so its strategy can update the replay queue. It then returns
 * early when no view is attached, calls every view directly, and finally calls afterApply. A view
 * that attaches later is brought up to date by the apply methods of the queued commands. The
 * strategies decide what is kept: only the newest driver-info refresh, no errors, and only the
 * last of each show/hide pair that shares a tag.
 */
package unnamed;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

public class DriverProfileViewState extends MvpViewState<DriverProfileView> implements DriverProfileView {
    @Override
    public void showDriverInfo(DriverInfo driverInfo) {
        final RefreshDataCommand command = new RefreshDataCommand(driverInfo);

        // Runs before the view check, so with no view attached the refresh is still queued and
        // reaches the view once one attaches.
        viewCommands.beforeApply(command);

        // hasNotView is true when no view is attached; returning here also skips afterApply for
        // this call.
        if (hasNotView()) return;

        for (DriverProfileView view : views) {
            view.showDriverInfo(driverInfo);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showError(ErrorCodes.ErrorInfo error) {
        final ShowErrorCommand command = new ShowErrorCommand(error);

        // ShowErrorCommand uses SkipStrategy, so beforeApply leaves the queue unchanged and an
        // error raised while no view is attached is never shown.
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (DriverProfileView view : views) {
            view.showError(error);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showLoading() {
        final ShowLoadingProgressCommand command = new ShowLoadingProgressCommand();

        // Loading show and hide share one tag, so a later hideLoading removes this command from
        // the queue and only the hide is replayed.
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (DriverProfileView view : views) {
            view.showLoading();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void hideLoading() {
        final HideLoadingProgressCommand command = new HideLoadingProgressCommand();

        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (DriverProfileView view : views) {
            view.hideLoading();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showMessageBox() {
        final ShowMessageBoxCommand command = new ShowMessageBoxCommand();

        // Same pairing as loading: message box show and hide replace each other in the queue
        // through their shared tag.
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (DriverProfileView view : views) {
            view.showMessageBox();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void hideMessageBox() {
        final HideMessageBoxCommand command = new HideMessageBoxCommand();

        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (DriverProfileView view : views) {
            view.hideMessageBox();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showContent() {
        final ShowContentCommand command = new ShowContentCommand();

        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (DriverProfileView view : views) {
            view.showContent();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void hideContent() {
        final HideContentCommand command = new HideContentCommand();

        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (DriverProfileView view : views) {
            view.hideContent();
        }

        viewCommands.afterApply(command);
    }

    /**
     * AddToEndSingleStrategy removes any earlier command of this class before appending, so after
     * showDriverInfo(A) then showDriverInfo(B) only B is queued and replayed.
     */
    public class RefreshDataCommand extends ViewCommand<DriverProfileView> {

        public final DriverInfo driverInfo;

        public RefreshDataCommand(DriverInfo driverInfo) {
            super("refresh_data", AddToEndSingleStrategy.class);
            this.driverInfo = driverInfo;
        }

        /**
         * Called during replay into a newly attached view, repeating the direct call that
         * showDriverInfo made.
         */
        @Override
        public void apply(DriverProfileView mvpView) {
            mvpView.showDriverInfo(driverInfo);
        }
    }

    public class ShowErrorCommand extends ViewCommand<DriverProfileView> {

        public final ErrorCodes.ErrorInfo error;

        public ShowErrorCommand(ErrorCodes.ErrorInfo error) {
            super("show_error", SkipStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(DriverProfileView mvpView) {
            mvpView.showError(error);
        }
    }

    public class ShowLoadingProgressCommand extends ViewCommand<DriverProfileView> {

        public ShowLoadingProgressCommand() {
            // AddToEndSingleTagStrategy drops every queued command carrying this tag before
            // appending, so the tag string, not the class, links this command to
            // HideLoadingProgressCommand.
            super("InterviewView_loading_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(DriverProfileView mvpView) {
            mvpView.showLoading();
        }
    }

    public class HideLoadingProgressCommand extends ViewCommand<DriverProfileView> {

        public HideLoadingProgressCommand() {
            super("InterviewView_loading_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(DriverProfileView mvpView) {
            mvpView.hideLoading();
        }
    }

    public class ShowMessageBoxCommand extends ViewCommand<DriverProfileView> {

        public ShowMessageBoxCommand() {
            // Tag shared with HideMessageBoxCommand; the two replace each other in the queue.
            super("InterviewView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(DriverProfileView mvpView) {
            mvpView.showMessageBox();
        }
    }

    public class HideMessageBoxCommand extends ViewCommand<DriverProfileView> {

        public HideMessageBoxCommand() {
            super("InterviewView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(DriverProfileView mvpView) {
            mvpView.hideMessageBox();
        }
    }

    public class ShowContentCommand extends ViewCommand<DriverProfileView> {

        public ShowContentCommand() {
            // Tag shared with HideContentCommand, so at most one of the pair is queued at a time.
            super("InterviewView_content", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(DriverProfileView mvpView) {
            mvpView.showContent();
        }
    }

    public class HideContentCommand extends ViewCommand<DriverProfileView> {

        public HideContentCommand() {
            super("InterviewView_content", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(DriverProfileView mvpView) {
            mvpView.hideContent();
        }
    }
}
