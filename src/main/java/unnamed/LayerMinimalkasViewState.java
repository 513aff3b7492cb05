/*
 * Keeps the calls the minimal fares layer presenter makes on LayerMinimalkasView as Moxy commands
 * and passes each one at once to all attached views. Every method builds its command, queues it
 * through viewCommands.beforeApply so its strategy can prune the queue, and stops there if no view
 * is attached. Otherwise it calls the view method on each view and then afterApply. What a newly
 * attached view gets replayed depends on each command's strategy: the last call of each tagged
 * show and hide pair, the latest list, and nothing for skip commands such as errors, state resets
 * and filter type updates.
 */
package unnamed;

import java.util.List;
import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

public class LayerMinimalkasViewState extends MvpViewState<LayerMinimalkasView> implements LayerMinimalkasView {

    @Override
    public void showProgress() {
        ShowProgressCommand command = new ShowProgressCommand();
        // beforeApply runs ahead of the view check, so the call is stored even while no view is
        // attached. It replaces any queued command with the same progress tag, which may be a
        // HideProgressCommand.
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (LayerMinimalkasView view : views) {
            view.showProgress();
        }

        // Reached only when at least one view took the call.
        viewCommands.afterApply(command);
    }

    public class ShowProgressCommand extends ViewCommand<LayerMinimalkasView> {

        ShowProgressCommand() {
            // This has the same tag as HideProgressCommand. After showProgress then hideProgress,
            // the queue holds only the hide, so a reattached view comes back with progress hidden.
            super("LayerMinimalkasView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LayerMinimalkasView mvpView) {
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

        for (LayerMinimalkasView view : views) {
            view.hideProgress();
        }

        viewCommands.afterApply(command);
    }

    public class HideProgressCommand extends ViewCommand<LayerMinimalkasView> {

        HideProgressCommand() {
            // Replacing a queued ShowProgressCommand here stops a later attach from showing
            // progress that has already ended.
            super("LayerMinimalkasView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LayerMinimalkasView mvpView) {
            mvpView.hideProgress();
        }
    }

    /**
     * type_auto goes unchanged both to each view and into the command, so a replay redraws the
     * list with the type it was first shown with.
     */
    @Override
    public void showMinimalkasList(List<ParkingZone> minimalkas, int type_auto) {
        ShowMinimalkasListCommand command = new ShowMinimalkasListCommand(minimalkas, type_auto);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (LayerMinimalkasView view : views) {
            view.showMinimalkasList(minimalkas, type_auto);
        }

        viewCommands.afterApply(command);
    }

    public class ShowMinimalkasListCommand extends ViewCommand<LayerMinimalkasView> {
        /**
         * Both values are stored as passed. The list reference is kept rather than copied, so a
         * replay shows whatever the list holds at replay time.
         */
        public final List<ParkingZone> minimalkas;
        public final int type_auto;

        ShowMinimalkasListCommand(List<ParkingZone> minimalkas, int type_auto) {
            // AddToEndSingleStrategy matches by command class, so a new list call drops the
            // previous one whatever its arguments. The tag string plays no part in this.
            super("showMinimalkasList", AddToEndSingleStrategy.class);
            this.minimalkas = minimalkas;
            this.type_auto = type_auto;
        }

        @Override
        public void apply(LayerMinimalkasView mvpView) {
            mvpView.showMinimalkasList(minimalkas, type_auto);
        }
    }

    @Override
    public void showError(ErrorCodes.ErrorInfo error) {
        ShowErrorCommand command = new ShowErrorCommand(error);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (LayerMinimalkasView view : views) {
            view.showError(error);
        }

        viewCommands.afterApply(command);
    }

    public class ShowErrorCommand extends ViewCommand<LayerMinimalkasView> {
        public final ErrorCodes.ErrorInfo error;

        ShowErrorCommand(ErrorCodes.ErrorInfo error) {
            // With SkipStrategy, an error reaches only the views attached now and is never
            // replayed, so an error raised while no view is attached is not shown.
            super("showError", SkipStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(LayerMinimalkasView mvpView) {
            mvpView.showError(error);
        }
    }

    @Override
    public void resetState() {
        ResetStateCommand command = new ResetStateCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (LayerMinimalkasView view : views) {
            view.resetState();
        }

        viewCommands.afterApply(command);
    }

    public class ResetStateCommand extends ViewCommand<LayerMinimalkasView> {

        ResetStateCommand() {
            // Because it is not queued, it also leaves the list, filter and visibility commands
            // already queued in place. A view attaching afterwards still gets those replayed.
            super("resetState", SkipStrategy.class);
        }

        @Override
        public void apply(LayerMinimalkasView mvpView) {
            mvpView.resetState();
        }
    }

    @Override
    public void showClassFilter() {
        ShowClassFilterCommand command = new ShowClassFilterCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (LayerMinimalkasView view : views) {
            view.showClassFilter();
        }

        viewCommands.afterApply(command);
    }

    public class ShowClassFilterCommand extends ViewCommand<LayerMinimalkasView> {

        ShowClassFilterCommand() {
            // The class filter pair has its own tag, separate from LayerMinimalkasView_filter. The
            // class filter and the filter panel therefore each keep their own last visibility
            // call, and both are replayed.
            super("LayerMinimalkasView_class_filter_visibility", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LayerMinimalkasView mvpView) {
            mvpView.showClassFilter();
        }
    }

    @Override
    public void hideClassFilter() {
        HideClassFilterCommand command = new HideClassFilterCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (LayerMinimalkasView view : views) {
            view.hideClassFilter();
        }

        viewCommands.afterApply(command);
    }

    public class HideClassFilterCommand extends ViewCommand<LayerMinimalkasView> {

        HideClassFilterCommand() {
            super("LayerMinimalkasView_class_filter_visibility", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LayerMinimalkasView mvpView) {
            mvpView.hideClassFilter();
        }
    }

    @Override
    public void showFilter() {
        ShowFilterCommand command = new ShowFilterCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (LayerMinimalkasView view : views) {
            view.showFilter();
        }

        viewCommands.afterApply(command);
    }

    public class ShowFilterCommand extends ViewCommand<LayerMinimalkasView> {

        ShowFilterCommand() {
            super("LayerMinimalkasView_filter", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LayerMinimalkasView mvpView) {
            mvpView.showFilter();
        }
    }

    @Override
    public void hideFilter() {
        HideFilterCommand command = new HideFilterCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (LayerMinimalkasView view : views) {
            view.hideFilter();
        }

        viewCommands.afterApply(command);
    }

    public class HideFilterCommand extends ViewCommand<LayerMinimalkasView> {

        HideFilterCommand() {
            // hideFilter replaces a queued showFilter, so a view that attaches after the panel was
            // closed keeps it closed.
            super("LayerMinimalkasView_filter", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LayerMinimalkasView mvpView) {
            mvpView.hideFilter();
        }
    }

    @Override
    public void updateFilterType(int current_type_auto, int filter_type_auto) {
        UpdateFilterTypeCommand command = new UpdateFilterTypeCommand(current_type_auto, filter_type_auto);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (LayerMinimalkasView view : views) {
            view.updateFilterType(current_type_auto, filter_type_auto);
        }

        viewCommands.afterApply(command);
    }

    public class UpdateFilterTypeCommand extends ViewCommand<LayerMinimalkasView> {
        public final int current_type_auto;
        public final int filter_type_auto;

        UpdateFilterTypeCommand(int current_type_auto, int filter_type_auto) {
            // Skipped, so the two type values reach only the current views. On replay a view gets
            // the list with its stored type_auto, but not this update.
            super("updateFilterType", SkipStrategy.class);
            this.current_type_auto = current_type_auto;
            this.filter_type_auto = filter_type_auto;
        }

        @Override
        public void apply(LayerMinimalkasView mvpView) {
            mvpView.updateFilterType(current_type_auto, filter_type_auto);
        }
    }

    @Override
    public void showErrorLoadingDialog() {
        ShowErrorLoadingDialogCommand command = new ShowErrorLoadingDialogCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (LayerMinimalkasView view : views) {
            view.showErrorLoadingDialog();
        }

        viewCommands.afterApply(command);
    }

    public class ShowErrorLoadingDialogCommand extends ViewCommand<LayerMinimalkasView> {

        ShowErrorLoadingDialogCommand() {
            // Unlike a skip command, the last call of this tagged pair is kept. A view attaching
            // after showErrorLoadingDialog, and before hideErrorLoadingDialog replaces that entry,
            // shows the dialog again.
            super("LayerMinimalkasView_error_loading_dialog", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LayerMinimalkasView mvpView) {
            mvpView.showErrorLoadingDialog();
        }
    }

    @Override
    public void hideErrorLoadingDialog() {
        HideErrorLoadingDialogCommand command = new HideErrorLoadingDialogCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (LayerMinimalkasView view : views) {
            view.hideErrorLoadingDialog();
        }

        viewCommands.afterApply(command);
    }

    public class HideErrorLoadingDialogCommand extends ViewCommand<LayerMinimalkasView> {

        HideErrorLoadingDialogCommand() {
            super("LayerMinimalkasView_error_loading_dialog", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LayerMinimalkasView mvpView) {
            mvpView.hideErrorLoadingDialog();
        }
    }

    @Override
    public void showBlackListError() {
        ShowBlackListErrorCommand command = new ShowBlackListErrorCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (LayerMinimalkasView view : views) {
            view.showBlackListError();
        }

        viewCommands.afterApply(command);
    }

    public class ShowBlackListErrorCommand extends ViewCommand<LayerMinimalkasView> {

        ShowBlackListErrorCommand() {
            // This tag keeps the card's visibility. A reattached view gets the later of
            // showBlackListError and hideBlackListError.
            super("LayerMinimalkasView_black_list_error", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LayerMinimalkasView mvpView) {
            mvpView.showBlackListError();
        }
    }

    @Override
    public void hideBlackListError() {
        HideBlackListErrorCommand command = new HideBlackListErrorCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (LayerMinimalkasView view : views) {
            view.hideBlackListError();
        }

        viewCommands.afterApply(command);
    }

    public class HideBlackListErrorCommand extends ViewCommand<LayerMinimalkasView> {

        HideBlackListErrorCommand() {
            super("LayerMinimalkasView_black_list_error", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LayerMinimalkasView mvpView) {
            mvpView.hideBlackListError();
        }
    }
}
