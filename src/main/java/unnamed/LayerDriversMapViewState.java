/*
 * Records each call a presenter makes on LayerDriversMapView as a Moxy command and passes it on to
 * every attached view, so a view that attaches later gets the kept state replayed. Each method
 * builds its command, hands it to viewCommands.beforeApply so the command's strategy can prune the
 * queue, returns if no view is attached, and otherwise calls the same method on each view and then
 * afterApply. The strategy and tag given in each command's constructor decide what survives for
 * replay: show and hide pairs share a tag so only the later one is kept, and skip commands reach
 * only the views attached at call time.
 */
package unnamed;

import java.util.List;
import java.util.Set;
import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

public class LayerDriversMapViewState extends MvpViewState<LayerDriversMapView> implements LayerDriversMapView {

    @Override
    public void showTariffs(List<LocationState> drivers) {
        ShowTariffsCommand command = new ShowTariffsCommand(drivers);
        // This runs before the view check so the call is stored even while no view is attached.
        // AddToEndSingleStrategy drops any earlier ShowTariffsCommand and appends this one, so a
        // reattached view gets only the latest drivers list.
        viewCommands.beforeApply(command);

        // With no view attached the call ends once it is queued, and afterApply is not run for it.
        if (hasNotView()) {
            return;
        }

        for (LayerDriversMapView view : views) {
            view.showTariffs(drivers);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Keeps the very list reference it was built with, so a replay passes that same list object,
     * including any changes made to it after the call.
     */
    public class ShowTariffsCommand extends ViewCommand<LayerDriversMapView> {
        public final List<LocationState> drivers;

        ShowTariffsCommand(List<LocationState> drivers) {
            // This strategy matches earlier commands by their class, not by the "showTariffs" tag
            // string.
            super("showTariffs", AddToEndSingleStrategy.class);
            this.drivers = drivers;
        }

        @Override
        public void apply(LayerDriversMapView mvpView) {
            mvpView.showTariffs(drivers);
        }
    }

    @Override
    public void showFilterName(Set<Integer> selectedValues) {
        ShowFilterNameCommand command = new ShowFilterNameCommand(selectedValues);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (LayerDriversMapView view : views) {
            view.showFilterName(selectedValues);
        }

        viewCommands.afterApply(command);
    }

    public class ShowFilterNameCommand extends ViewCommand<LayerDriversMapView> {
        public final Set<Integer> selectedValues;

        ShowFilterNameCommand(Set<Integer> selectedValues) {
            // Only this command uses this tag, so each call replaces just the previous filter name
            // command and a replay shows the last selected set.
            super("LayerDriversMapView_filter_typeauto_name", AddToEndSingleTagStrategy.class);
            this.selectedValues = selectedValues;
        }

        @Override
        public void apply(LayerDriversMapView mvpView) {
            mvpView.showFilterName(selectedValues);
        }
    }

    @Override
    public void setSelectedTariffs(Set<Integer> selectedTariffIds) {
        SetSelectedTariffsCommand command = new SetSelectedTariffsCommand(selectedTariffIds);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (LayerDriversMapView view : views) {
            view.setSelectedTariffs(selectedTariffIds);
        }

        viewCommands.afterApply(command);
    }

    public class SetSelectedTariffsCommand extends ViewCommand<LayerDriversMapView> {
        public final Set<Integer> selectedTariffIds;

        SetSelectedTariffsCommand(Set<Integer> selectedTariffIds) {
            // SkipStrategy keeps nothing in the queue. Only views attached at call time get the
            // selection, and a view that attaches later does not have it restored.
            super("setSelectedTariffs", SkipStrategy.class);
            this.selectedTariffIds = selectedTariffIds;
        }

        @Override
        public void apply(LayerDriversMapView mvpView) {
            mvpView.setSelectedTariffs(selectedTariffIds);
        }
    }

    @Override
    public void showProgress() {
        ShowProgressCommand command = new ShowProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (LayerDriversMapView view : views) {
            view.showProgress();
        }

        viewCommands.afterApply(command);
    }

    public class ShowProgressCommand extends ViewCommand<LayerDriversMapView> {

        ShowProgressCommand() {
            // This shares its tag with HideProgressCommand, so whichever of the two came last is
            // the only one kept. For example, showProgress then hideProgress leaves a reattached
            // view with just hideProgress replayed.
            super("LayerDriversMapView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LayerDriversMapView mvpView) {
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

        for (LayerDriversMapView view : views) {
            view.hideProgress();
        }

        viewCommands.afterApply(command);
    }

    public class HideProgressCommand extends ViewCommand<LayerDriversMapView> {

        HideProgressCommand() {
            super("LayerDriversMapView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LayerDriversMapView mvpView) {
            mvpView.hideProgress();
        }
    }

    @Override
    public void highlightFilterButton() {
        HighlightFilterButtonCommand command = new HighlightFilterButtonCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (LayerDriversMapView view : views) {
            view.highlightFilterButton();
        }

        viewCommands.afterApply(command);
    }

    public class HighlightFilterButtonCommand extends ViewCommand<LayerDriversMapView> {

        HighlightFilterButtonCommand() {
            // This shares its tag with ResetFilterButtonCommand, so a replay gives the button
            // either its highlighted or its reset look, whichever call came last.
            super("LayerDriversMapView_filter_typeauto_filter_button", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LayerDriversMapView mvpView) {
            mvpView.highlightFilterButton();
        }
    }

    @Override
    public void resetFilterButton() {
        ResetFilterButtonCommand command = new ResetFilterButtonCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (LayerDriversMapView view : views) {
            view.resetFilterButton();
        }

        viewCommands.afterApply(command);
    }

    public class ResetFilterButtonCommand extends ViewCommand<LayerDriversMapView> {

        ResetFilterButtonCommand() {
            super("LayerDriversMapView_filter_typeauto_filter_button", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LayerDriversMapView mvpView) {
            mvpView.resetFilterButton();
        }
    }

    @Override
    public void setBounds(List<GeoPoint> bounds) {
        SetBoundsCommand command = new SetBoundsCommand(bounds);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (LayerDriversMapView view : views) {
            view.setBounds(bounds);
        }

        viewCommands.afterApply(command);
    }

    public class SetBoundsCommand extends ViewCommand<LayerDriversMapView> {
        public final List<GeoPoint> bounds;

        SetBoundsCommand(List<GeoPoint> bounds) {
            // Skipped, so the bounds reach only the views attached now and are not replayed on a
            // later attach.
            super("setBounds", SkipStrategy.class);
            this.bounds = bounds;
        }

        @Override
        public void apply(LayerDriversMapView mvpView) {
            mvpView.setBounds(bounds);
        }
    }
}
