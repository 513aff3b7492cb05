/*
 * Every MotivationView method follows one pattern. It builds a command carrying the arguments and
 * hands it to viewCommands.beforeApply so its strategy can store it. It stops if no view is
 * attached; otherwise it calls the method on each attached view and then calls afterApply. Every
 * command here uses an AddToEndSingle strategy, so each is queued for views that attach later, and
 * the older commands it supersedes are dropped.
 */
package unnamed;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;

/**
 * Moxy view state for {@link MotivationView}: each call is recorded as a command and forwarded to the
 * attached views.
 */
public class GFMotivationViewState extends MvpViewState<MotivationView> implements MotivationView {

    @Override
    public void showProgress() {
        ShowProgressCommand command = new ShowProgressCommand();
        // Stored before the view check, so a progress state set while no view is attached is still
        // replayed on attach.
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MotivationView view : this.views) {
            view.showProgress();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void hideProgress() {
        HideProgressCommand command = new HideProgressCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MotivationView view : this.views) {
            view.hideProgress();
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
        for (MotivationView view : this.views) {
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
        for (MotivationView view : this.views) {
            view.hideMessageBox();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void clearMessageBox() {
        // clearMessageBox shares the message box tag, so it replaces a queued showMessageBox or
        // hideMessageBox rather than adding to them.
        ClearMessageBoxCommand command = new ClearMessageBoxCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MotivationView view : this.views) {
            view.clearMessageBox();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showMotivation(DriverRating data) {
        // The command keeps a reference to data, so a view attaching later receives the same
        // DriverRating object passed here.
        ShowMotivationCommand command = new ShowMotivationCommand(data);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MotivationView view : this.views) {
            view.showMotivation(data);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Tagged like HideProgressCommand. With no view attached, showProgress followed by
     * hideProgress leaves only the hide command, so a view attaching later receives hideProgress
     * alone.
     */
    public class ShowProgressCommand extends ViewCommand<MotivationView> {

        ShowProgressCommand() {
            super("GFMotivationView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MotivationView mvpView) {
            mvpView.showProgress();
        }
    }

    public class HideProgressCommand extends ViewCommand<MotivationView> {

        HideProgressCommand() {
            super("GFMotivationView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MotivationView mvpView) {
            mvpView.hideProgress();
        }
    }

    /**
     * The three message box commands share the tag NewMotivationView_message_box, so only the most
     * recent of show, hide and clear is kept.
     */
    public class ShowMessageBoxCommand extends ViewCommand<MotivationView> {

        ShowMessageBoxCommand() {
            super("NewMotivationView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MotivationView mvpView) {
            mvpView.showMessageBox();
        }
    }

    public class HideMessageBoxCommand extends ViewCommand<MotivationView> {

        HideMessageBoxCommand() {
            super("NewMotivationView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MotivationView mvpView) {
            mvpView.hideMessageBox();
        }
    }

    public class ClearMessageBoxCommand extends ViewCommand<MotivationView> {

        ClearMessageBoxCommand() {
            super("NewMotivationView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MotivationView mvpView) {
            mvpView.clearMessageBox();
        }
    }

    /**
     * AddToEndSingleStrategy keeps only the newest ShowMotivationCommand, so repeated updates
     * replay as one call with the latest data.
     */
    public class ShowMotivationCommand extends ViewCommand<MotivationView> {
        public final DriverRating data;

        ShowMotivationCommand(DriverRating data) {
            super("showMotivation", AddToEndSingleStrategy.class);
            this.data = data;
        }

        @Override
        public void apply(MotivationView mvpView) {
            mvpView.showMotivation(data);
        }
    }
}
