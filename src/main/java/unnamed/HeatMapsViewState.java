/*
 * Moxy view state for the heat maps screen. Each HeatMapsView call is wrapped in a command and
 * offered to the command queue through beforeApply. It is then forwarded to every attached view
 * and confirmed with afterApply. With no view attached, both the forwarding and afterApply are
 * skipped, so only commands that their strategy kept in the queue reach a view that attaches
 * later. Show and hide progress share one tag, and the three message box commands share another.
 * Under AddToEndSingleTagStrategy, only the latest command of each group is retained.
 */
package unnamed;

import java.util.List;
import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

public class HeatMapsViewState extends MvpViewState<HeatMapsView> implements HeatMapsView {

    @Override
    public void showUrl(String url) {
        ShowUrlCommand command = new ShowUrlCommand(url);
        // beforeApply runs before the view check so the strategy can store the command even while
        // no view is attached. A SkipStrategy command is not stored.
        viewCommands.beforeApply(command);

        // The early return also skips afterApply, which is reached only after every attached view
        // has received the call.
        if (hasNotView()) {
            return;
        }

        for (HeatMapsView view : views) {
            view.showUrl(url);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Under SkipStrategy, a URL shown while no view is attached is never replayed to a view that
     * attaches later.
     */
    public class ShowUrlCommand extends ViewCommand<HeatMapsView> {
        public final String url;

        ShowUrlCommand(String url) {
            super("showUrl", SkipStrategy.class);
            this.url = url;
        }

        @Override
        public void apply(HeatMapsView mvpView) {
            mvpView.showUrl(url);
        }
    }

    @Override
    public void showError(ErrorCodes.ErrorInfo error) {
        ShowErrorCommand command = new ShowErrorCommand(error);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (HeatMapsView view : views) {
            view.showError(error);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Under SkipStrategy, an error raised while no view is attached is lost rather than shown on
     * reattach.
     */
    public class ShowErrorCommand extends ViewCommand<HeatMapsView> {
        public final ErrorCodes.ErrorInfo error;

        ShowErrorCommand(ErrorCodes.ErrorInfo error) {
            super("showError", SkipStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(HeatMapsView mvpView) {
            mvpView.showError(error);
        }
    }

    @Override
    public void close() {
        CloseCommand command = new CloseCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (HeatMapsView view : views) {
            view.close();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Also skipped, so a view that attaches after close was called is not closed again on replay.
     */
    public class CloseCommand extends ViewCommand<HeatMapsView> {

        CloseCommand() {
            super("close", SkipStrategy.class);
        }

        @Override
        public void apply(HeatMapsView mvpView) {
            mvpView.close();
        }
    }

    @Override
    public void showMessageBox() {
        ShowMessageBoxCommand command = new ShowMessageBoxCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (HeatMapsView view : views) {
            view.showMessageBox();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Shares the message box tag with the hide and clear commands. Whichever of the three came
     * last replaces the others in the queue, so a reattached view gets only the newest message box
     * state.
     */
    public class ShowMessageBoxCommand extends ViewCommand<HeatMapsView> {

        ShowMessageBoxCommand() {
            super("HeatMapsView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(HeatMapsView mvpView) {
            mvpView.showMessageBox();
        }
    }

    @Override
    public void showProgress() {
        ShowProgressCommand command = new ShowProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (HeatMapsView view : views) {
            view.showProgress();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Uses the same progress tag as HideProgressCommand. For example, calling showProgress and
     * then hideProgress leaves only the hide command queued, so a reattached view shows no
     * progress.
     */
    public class ShowProgressCommand extends ViewCommand<HeatMapsView> {

        ShowProgressCommand() {
            super("HeatMapsView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(HeatMapsView mvpView) {
            mvpView.showProgress();
        }
    }

    @Override
    public void hideProgress() {
        HideProgressCommand command = new HideProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (HeatMapsView view : views) {
            view.hideProgress();
        }

        viewCommands.afterApply(command);
    }

    public class HideProgressCommand extends ViewCommand<HeatMapsView> {

        HideProgressCommand() {
            super("HeatMapsView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(HeatMapsView mvpView) {
            mvpView.hideProgress();
        }
    }

    @Override
    public void hideMessageBox() {
        HideMessageBoxCommand command = new HideMessageBoxCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (HeatMapsView view : views) {
            view.hideMessageBox();
        }

        viewCommands.afterApply(command);
    }

    public class HideMessageBoxCommand extends ViewCommand<HeatMapsView> {

        HideMessageBoxCommand() {
            super("HeatMapsView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(HeatMapsView mvpView) {
            mvpView.hideMessageBox();
        }
    }

    @Override
    public void clearMessageBox() {
        ClearMessageBoxCommand command = new ClearMessageBoxCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (HeatMapsView view : views) {
            view.clearMessageBox();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Because of the shared tag, calling showMessageBox and then clearMessageBox leaves only the
     * clear command for replay.
     */
    public class ClearMessageBoxCommand extends ViewCommand<HeatMapsView> {

        ClearMessageBoxCommand() {
            super("HeatMapsView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(HeatMapsView mvpView) {
            mvpView.clearMessageBox();
        }
    }

    @Override
    public void showHeatMaps(List<HeatMapItem> maps) {
        ShowHeatMapsCommand command = new ShowHeatMapsCommand(maps);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (HeatMapsView view : views) {
            view.showHeatMaps(maps);
        }

        viewCommands.afterApply(command);
    }

    /**
     * AddToEndSingleStrategy keeps only the latest list for replay. The list reference is stored
     * as given, so changes made to that list afterwards also appear when the command is replayed.
     */
    public class ShowHeatMapsCommand extends ViewCommand<HeatMapsView> {
        public final List<HeatMapItem> maps;

        ShowHeatMapsCommand(List<HeatMapItem> maps) {
            super("showHeatMaps", AddToEndSingleStrategy.class);
            this.maps = maps;
        }

        @Override
        public void apply(HeatMapsView mvpView) {
            mvpView.showHeatMaps(maps);
        }
    }
}
