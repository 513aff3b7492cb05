/*
 * Records every MinimalkasView call as a Moxy ViewCommand and forwards it to all attached views.
 * Each method registers its command with viewCommands.beforeApply, returns early when no view is
 * attached, and otherwise calls each view and then afterApply. Commands queued this way are
 * replayed to views that attach later, according to their strategy. Under
 * AddToEndSingleTagStrategy, commands sharing a tag replace one another, so for each show/hide
 * pair only the latest call is replayed. SkipStrategy commands are not kept for replay.
 */
package unnamed;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

public class MinimalkasViewState extends MvpViewState<MinimalkasView> implements MinimalkasView {
    @Override
    public void showMinimalkas(List<ParkingZone> items) {
        ShowMinimalkasCommand command = new ShowMinimalkasCommand(items);
        // Registering before the view check keeps the command queued even when no view is
        // attached, so it can be replayed later.
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (MinimalkasView view : views) {
            view.showMinimalkas(items);
        }

        // afterApply runs only once the command has reached every attached view.
        viewCommands.afterApply(command);

    }

    @Override
    public void showBlackListError() {
        // This command replays showBlackListError and shares its tag with the one from
        // hideBlackListError, so only the later of the two survives.
        ShowBlackListErrorCommand2 command = new ShowBlackListErrorCommand2();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (MinimalkasView view : views) {
            view.showBlackListError();
        }

        viewCommands.afterApply(command);

    }

    @Override
    public void showClassesFilter() {
        // This command replays showClassesFilter and shares the classes-filter tag with
        // setClassesFilterType, so each call replaces the other's queued command.
        ResetClassesFilterCommand command = new ResetClassesFilterCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (MinimalkasView view : views) {
            view.showClassesFilter();
        }

        viewCommands.afterApply(command);

    }

    @Override
    public void showEmptyState() {
        // This command replays showEmptyState, but SkipStrategy keeps it out of the queue, so a
        // view that attaches later never receives it.
        ShowParamsDescrCommand command = new ShowParamsDescrCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (MinimalkasView view : views) {
            view.showEmptyState();
        }

        viewCommands.afterApply(command);

    }

    @Override
    public void showError(ErrorCodes.ErrorInfo error) {
        // Errors use SkipStrategy too, so only views attached at the moment of the call see them.
        ShowErrorCommand command = new ShowErrorCommand(error);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (MinimalkasView view : views) {
            view.showError(error);
        }

        viewCommands.afterApply(command);

    }

    @Override
    public void showProgress() {
        // This command replays showProgress despite its class name and shares the progress tag
        // with the command from hideProgress, so a reattached view gets whichever came last.
        HideProgressCommand command = new HideProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (MinimalkasView view : views) {
            view.showProgress();
        }

        viewCommands.afterApply(command);

    }

    @Override
    public void hideProgress() {
        // This command replays hideProgress despite its class name, replacing any queued
        // showProgress through the shared tag.
        ShowProgressCommand command = new ShowProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (MinimalkasView view : views) {
            view.hideProgress();
        }

        viewCommands.afterApply(command);

    }

    @Override
    public void showMessageBox() {
        // The show and hide message box commands share a tag, so a hide removes a pending show
        // from the replay queue.
        ShowMessageBoxCommand command = new ShowMessageBoxCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (MinimalkasView view : views) {
            view.showMessageBox();
        }

        viewCommands.afterApply(command);

    }

    @Override
    public void showContent() {
        // Content commands share one tag, so only the latest visibility state is replayed.
        ShowContentCommand command = new ShowContentCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (MinimalkasView view : views) {
            view.showContent();
        }

        viewCommands.afterApply(command);

    }

    @Override
    public void hideContent() {
        HideContentCommand command = new HideContentCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (MinimalkasView view : views) {
            view.hideContent();
        }

        viewCommands.afterApply(command);

    }

    @Override
    public void setClassesFilterType(int classFilter) {
        // The filter value is kept in the command, so a reattached view gets the last filter set.
        SetClassesFilterCommand command = new SetClassesFilterCommand(classFilter);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (MinimalkasView view : views) {
            view.setClassesFilterType(classFilter);
        }

        viewCommands.afterApply(command);

    }

    @Override
    public void hideMessageBox() {
        HideMessageBoxCommand command = new HideMessageBoxCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (MinimalkasView view : views) {
            view.hideMessageBox();
        }

        viewCommands.afterApply(command);

    }

    @Override
    public void showDistricts(List<String> disctricts) {
        // A later district list replaces the earlier queued command of the same class.
        SetDistrictsCommand command = new SetDistrictsCommand(disctricts);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (MinimalkasView view : views) {
            view.showDistricts(disctricts);
        }

        viewCommands.afterApply(command);

    }

    @Override
    public void hideBlackListError() {
        // This command replays hideBlackListError despite its class name and replaces any queued
        // show through the shared tag.
        ShowBlackListErrorCommand command = new ShowBlackListErrorCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (MinimalkasView view : views) {
            view.hideBlackListError();
        }

        viewCommands.afterApply(command);

    }

    public class HideProgressCommand extends ViewCommand<MinimalkasView> {
        public HideProgressCommand() {
            super("MinimalkasView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MinimalkasView mvpView) {
            mvpView.showProgress();
        }
    }

    public class ShowProgressCommand extends ViewCommand<MinimalkasView> {
        public ShowProgressCommand() {
            super("MinimalkasView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MinimalkasView mvpView) {
            mvpView.hideProgress();
        }
    }

    public class ShowMinimalkasCommand extends ViewCommand<MinimalkasView> {
        public final List<ParkingZone> items;

        public ShowMinimalkasCommand(List<ParkingZone> items) {
            // AddToEndSingleStrategy drops an earlier queued command of this class, so a
            // reattached view gets only the newest list.
            super("show_minimalkas", AddToEndSingleStrategy.class);
            this.items = items;
        }

        @Override
        public void apply(MinimalkasView mvpView) {
            mvpView.showMinimalkas(items);
        }
    }

    public class SetDistrictsCommand extends ViewCommand<MinimalkasView> {
        public final List<String> districts;

        public SetDistrictsCommand(List<String> districts) {
            super("set_disctricts", AddToEndSingleStrategy.class);
            this.districts = districts;
        }

        @Override
        public void apply(MinimalkasView mvpView) {
            mvpView.showDistricts(districts);
        }
    }

    public class ShowMessageBoxCommand extends ViewCommand<MinimalkasView> {
        public ShowMessageBoxCommand() {
            super("MinimalkasView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MinimalkasView mvpView) {
            mvpView.showMessageBox();
        }
    }

    public class HideMessageBoxCommand extends ViewCommand<MinimalkasView> {
        public HideMessageBoxCommand() {
            super("MinimalkasView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MinimalkasView mvpView) {
            mvpView.hideMessageBox();
        }
    }

    public class ShowContentCommand extends ViewCommand<MinimalkasView> {
        public ShowContentCommand() {
            super("MinimalkasView_content", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MinimalkasView mvpView) {
            mvpView.showContent();
        }
    }

    public class HideContentCommand extends ViewCommand<MinimalkasView> {
        public HideContentCommand() {
            super("MinimalkasView_content", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MinimalkasView mvpView) {
            mvpView.hideContent();
        }
    }

    public class SetClassesFilterCommand extends ViewCommand<MinimalkasView> {
        public final int classFilter;

        public SetClassesFilterCommand(int classFilter) {
            super("MinimalkasView_classes_filter", AddToEndSingleTagStrategy.class);
            this.classFilter = classFilter;
        }

        @Override
        public void apply(MinimalkasView mvpView) {
            mvpView.setClassesFilterType(classFilter);
        }
    }

    public class ResetClassesFilterCommand extends ViewCommand<MinimalkasView> {
        public ResetClassesFilterCommand() {
            super("MinimalkasView_classes_filter", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MinimalkasView mvpView) {
            mvpView.showClassesFilter();
        }
    }

    public class ShowParamsDescrCommand extends ViewCommand<MinimalkasView> {
        public ShowParamsDescrCommand() {
            super("show_minimalkas_params_descr", SkipStrategy.class);
        }

        @Override
        public void apply(MinimalkasView mvpView) {
            mvpView.showEmptyState();
        }
    }

    public class ShowErrorCommand extends ViewCommand<MinimalkasView> {
        public final ErrorCodes.ErrorInfo error;

        public ShowErrorCommand(ErrorCodes.ErrorInfo error) {
            super("show_error", SkipStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(MinimalkasView mvpView) {
            mvpView.showError(error);
        }
    }

    public class ShowBlackListErrorCommand2 extends ViewCommand<MinimalkasView> {
        public ShowBlackListErrorCommand2() {
            // Replays showBlackListError, while the similarly named class below replays
            // hideBlackListError under the same tag.
            super("MinimalkasView_black_list_error", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MinimalkasView mvpView) {
            mvpView.showBlackListError();
        }
    }

    public class ShowBlackListErrorCommand extends ViewCommand<MinimalkasView> {
        public ShowBlackListErrorCommand() {
            super("MinimalkasView_black_list_error", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MinimalkasView mvpView) {
            mvpView.hideBlackListError();
        }
    }
}
