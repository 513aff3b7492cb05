/*
 * Moxy view state for LayerCoefficientsView. Each interface method wraps its arguments in a
 * ViewCommand and lets that command's strategy update the stored queue. It then calls the same
 * method on every attached view. Stored commands are replayed through apply to views that attach
 * later, which restores the latest progress, filter, badge, coefficient, count and bound state.
 * SkipStrategy commands are never stored, so they reach only views attached at call time.
 */
package unnamed;

import java.util.List;
import unnamed.HexoDataDecoder.ItemType;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

/**
 * Every method keeps the same order: beforeApply first, so the call is recorded even with no view;
 * then an early return when no view is attached, which also skips afterApply; then direct
 * delivery. The command classes are inner classes, so each one holds a reference to this state.
 */
public class LayerCoefficientsViewState extends MvpViewState<LayerCoefficientsView> implements LayerCoefficientsView {
    @Override
    public void showClassesFilter() {
        // This command replays showClassesFilter under the classes_filter tag that
        // hideClassesFilter's command also uses. AddToEndSingleTagStrategy removes earlier
        // commands with that tag, so after show then hide, only the hide is replayed to a new
        // view.
        DisableClassesFilterCommand disableClassesFilterCommand = new DisableClassesFilterCommand();
        viewCommands.beforeApply(disableClassesFilterCommand);

        if (hasNotView()) return;

        for (LayerCoefficientsView layerCoefficientsView : views) {
            layerCoefficientsView.showClassesFilter();
        }

        viewCommands.afterApply(disableClassesFilterCommand);
    }

    @Override
    public void showHexos(List<HexoModel> hexoModels) {
        ShowCoefficientsCommand showHexosCommand = new ShowCoefficientsCommand(hexoModels);
        // Under SkipStrategy the hexo list reaches only views attached right now; a view attaching
        // later gets nothing from this call.
        viewCommands.beforeApply(showHexosCommand);

        if (hasNotView()) return;

        for (LayerCoefficientsView layerCoefficientsView : views) {
            layerCoefficientsView.showHexos(hexoModels);
        }

        viewCommands.afterApply(showHexosCommand);
    }

    @Override
    public void showHexoFilterBadge() {
        // This command replays showHexoFilterBadge and shares the badge tag with
        // hideHexoFilterBadge's command. Whichever of the two was called last is the one a new
        // view receives.
        HideHexoFilterBadgeCommand hideHexoFilterBadgeCommand = new HideHexoFilterBadgeCommand();
        viewCommands.beforeApply(hideHexoFilterBadgeCommand);

        if (hasNotView()) return;

        for (LayerCoefficientsView layerCoefficientsView : views) {
            layerCoefficientsView.showHexoFilterBadge();
        }

        viewCommands.afterApply(hideHexoFilterBadgeCommand);
    }

    @Override
    public void showName(String name) {
        // Under SkipStrategy the name is not restored to views that attach afterwards.
        SetSelectedClassNameCommand setSelectedClassNameCommand = new SetSelectedClassNameCommand(name);
        viewCommands.beforeApply(setSelectedClassNameCommand);

        if (hasNotView()) return;

        for (LayerCoefficientsView layerCoefficientsView : views) {
            layerCoefficientsView.showName(name);
        }

        viewCommands.afterApply(setSelectedClassNameCommand);
    }

    @Override
    public void hideClassesFilter() {
        // Queuing this command removes any stored command from showClassesFilter, because both use
        // the same tag.
        EnableClassesFilterCommand enableClassesFilterCommand = new EnableClassesFilterCommand();
        viewCommands.beforeApply(enableClassesFilterCommand);

        if (hasNotView()) return;

        for (LayerCoefficientsView layerCoefficientsView : views) {
            layerCoefficientsView.hideClassesFilter();
        }

        viewCommands.afterApply(enableClassesFilterCommand);
    }

    @Override
    public void showCoefficients(double min1, long count1, long max1, double coeff, long min2) {
        // AddToEndSingleStrategy drops any older command of the same class before adding this one.
        // Two calls in a row therefore leave only the second set of five values for replay.
        SetMaxCoefficientsCommand setMaxCoefficientsCommand = new SetMaxCoefficientsCommand(min1, count1, max1, coeff, min2);
        viewCommands.beforeApply(setMaxCoefficientsCommand);

        if (hasNotView()) return;

        for (LayerCoefficientsView layerCoefficientsView : views) {
            layerCoefficientsView.showCoefficients(min1, count1, max1, coeff, min2);
        }

        viewCommands.afterApply(setMaxCoefficientsCommand);
    }

    @Override
    public void showTariffType(int icon, Integer id) {
        // Under SkipStrategy, if no view is attached, the icon and id are simply lost.
        ShowSelectClassDialogCommand showSelectClassDialogCommand = new ShowSelectClassDialogCommand(icon, id);
        viewCommands.beforeApply(showSelectClassDialogCommand);

        if (hasNotView()) return;

        for (LayerCoefficientsView layerCoefficientsView : views) {
            layerCoefficientsView.showTariffType(icon, id);
        }

        viewCommands.afterApply(showSelectClassDialogCommand);
    }

    @Override
    public void showItems(List<GeoPoint> items) {
        // Only the newest bound list is kept. The command stores the caller's list reference, so
        // later changes to that list show up when it is replayed.
        DrawCoeffBoundCommand drawCoeffBoundCommand = new DrawCoeffBoundCommand(items);
        viewCommands.beforeApply(drawCoeffBoundCommand);

        if (hasNotView()) return;

        for (LayerCoefficientsView layerCoefficientsView : views) {
            layerCoefficientsView.showItems(items);
        }

        viewCommands.afterApply(drawCoeffBoundCommand);
    }

    @Override
    public void showProgress() {
        // Shares the progress tag with hideProgress's command. After showProgress then
        // hideProgress, a view attaching later receives only hideProgress.
        ShowProgressCommand showProgressCommand = new ShowProgressCommand();
        viewCommands.beforeApply(showProgressCommand);

        if (hasNotView()) return;

        for (LayerCoefficientsView layerCoefficientsView : views) {
            layerCoefficientsView.showProgress();
        }

        viewCommands.afterApply(showProgressCommand);
    }

    @Override
    public void hideProgress() {
        // Replaces any queued showProgress command through the shared progress tag.
        HideProgressCommand hideProgressCommand = new HideProgressCommand();
        viewCommands.beforeApply(hideProgressCommand);

        if (hasNotView()) return;

        for (LayerCoefficientsView layerCoefficientsView : views) {
            layerCoefficientsView.hideProgress();
        }

        viewCommands.afterApply(hideProgressCommand);
    }

    @Override
    public void showHexoFilterButton() {
        // Shares the filter button tag with hideHexoFilterButton's command, so only the latest
        // button visibility call is kept.
        ShowHexoFilterButtonCommand showHexoFilterButtonCommand = new ShowHexoFilterButtonCommand();
        viewCommands.beforeApply(showHexoFilterButtonCommand);

        if (hasNotView()) return;

        for (LayerCoefficientsView layerCoefficientsView : views) {
            layerCoefficientsView.showHexoFilterButton();
        }

        viewCommands.afterApply(showHexoFilterButtonCommand);
    }

    @Override
    public void hideHexoFilterButton() {
        // Replaces any queued showHexoFilterButton command through the shared button tag.
        HideHexoFilterButtonCommand hideHexoFilterButtonCommand = new HideHexoFilterButtonCommand();
        viewCommands.beforeApply(hideHexoFilterButtonCommand);

        if (hasNotView()) return;

        for (LayerCoefficientsView layerCoefficientsView : views) {
            layerCoefficientsView.hideHexoFilterButton();
        }

        viewCommands.afterApply(hideHexoFilterButtonCommand);
    }

    @Override
    public void showHexoSelection(List<? extends ItemType> items, List<? extends ItemType> selected) {
        // Under SkipStrategy both lists go only to views attached now; nothing is stored for later
        // ones.
        ShowHexoFilterCommand showHexoFilterCommand = new ShowHexoFilterCommand(items, selected);
        viewCommands.beforeApply(showHexoFilterCommand);

        if (hasNotView()) return;

        for (LayerCoefficientsView layerCoefficientsView : views) {
            layerCoefficientsView.showHexoSelection(items, selected);
        }

        viewCommands.afterApply(showHexoFilterCommand);
    }

    @Override
    public void hideHexoFilterBadge() {
        // This command replays hideHexoFilterBadge and shares its tag with showHexoFilterBadge's
        // command, so one badge state at most stays queued.
        ShowHexoFilterBadgeCommand showHexoFilterBadgeCommand = new ShowHexoFilterBadgeCommand();
        viewCommands.beforeApply(showHexoFilterBadgeCommand);

        if (hasNotView()) return;

        for (LayerCoefficientsView layerCoefficientsView : views) {
            layerCoefficientsView.hideHexoFilterBadge();
        }

        viewCommands.afterApply(showHexoFilterBadgeCommand);
    }

    @Override
    public void showCount(int count) {
        // Keeps only the latest count for replay, dropping older commands of this class.
        SetMaxOrderCommand setMaxOrderCommand = new SetMaxOrderCommand(count);
        viewCommands.beforeApply(setMaxOrderCommand);

        if (hasNotView()) return;

        for (LayerCoefficientsView layerCoefficientsView : views) {
            layerCoefficientsView.showCount(count);
        }

        viewCommands.afterApply(setMaxOrderCommand);
    }

    @Override
    public void showFilterItems(List<? extends ItemType> items) {
        // Keeps only the newest filter item list for replay; the list is stored by reference, not
        // copied.
        SetHexoFilterCommand setHexoFilterCommand = new SetHexoFilterCommand(items);
        viewCommands.beforeApply(setHexoFilterCommand);

        if (hasNotView()) return;

        for (LayerCoefficientsView layerCoefficientsView : views) {
            layerCoefficientsView.showFilterItems(items);
        }

        viewCommands.afterApply(setHexoFilterCommand);
    }

    /**
     * Replays showItems with the stored points. Its strategy matches by class, so each new
     * instance removes the previous one from the queue.
     */
    public class DrawCoeffBoundCommand extends ViewCommand<LayerCoefficientsView> {
        public final List<GeoPoint> coeffBound;

        public DrawCoeffBoundCommand(List<GeoPoint> coeffBound) {
            super("_dev_draw_coeff_bound", AddToEndSingleStrategy.class);
            this.coeffBound = coeffBound;
        }

        @Override
        public void apply(LayerCoefficientsView layerCoefficientsView) {
            layerCoefficientsView.showItems(coeffBound);
        }
    }

    /**
     * Replays showFilterItems. Only one instance stays queued at a time under
     * AddToEndSingleStrategy.
     */
    public class SetHexoFilterCommand extends ViewCommand<LayerCoefficientsView> {
        public final List<? extends ItemType> list;

        public SetHexoFilterCommand(List<? extends ItemType> list) {
            super("set_hexo_filter", AddToEndSingleStrategy.class);
            this.list = list;
        }

        @Override
        public void apply(LayerCoefficientsView layerCoefficientsView) {
            layerCoefficientsView.showFilterItems(list);
        }
    }

    /**
     * Replays showCount with the stored int. The newest instance replaces older ones in the queue.
     */
    public class SetMaxOrderCommand extends ViewCommand<LayerCoefficientsView> {
        public final int maxOrder;

        public SetMaxOrderCommand(int maxOrder) {
            super("set_max_order", AddToEndSingleStrategy.class);
            this.maxOrder = maxOrder;
        }

        @Override
        public void apply(LayerCoefficientsView layerCoefficientsView) {
            layerCoefficientsView.showCount(maxOrder);
        }
    }

    /**
     * Replays hideHexoFilterBadge under the tag it shares with HideHexoFilterBadgeCommand.
     */
    public class ShowHexoFilterBadgeCommand extends ViewCommand<LayerCoefficientsView> {
        public ShowHexoFilterBadgeCommand() {
            super("LayerCoefficientsView_hexo_filter_badge", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LayerCoefficientsView layerCoefficientsView) {
            layerCoefficientsView.hideHexoFilterBadge();
        }
    }

    /**
     * Replays showHexoFilterBadge. The shared tag means queuing it evicts any
     * ShowHexoFilterBadgeCommand, and the reverse is also true.
     */
    public class HideHexoFilterBadgeCommand extends ViewCommand<LayerCoefficientsView> {
        public HideHexoFilterBadgeCommand() {
            super("LayerCoefficientsView_hexo_filter_badge", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LayerCoefficientsView layerCoefficientsView) {
            layerCoefficientsView.showHexoFilterBadge();
        }
    }

    /**
     * Holds both lists for its apply method, but SkipStrategy means it is never stored or
     * replayed.
     */
    public class ShowHexoFilterCommand extends ViewCommand<LayerCoefficientsView> {
        public final List<? extends ItemType> items;
        public final List<? extends ItemType> selected;

        public ShowHexoFilterCommand(List<? extends ItemType> items, List<? extends ItemType> selected) {
            super("show_hexo_filter", SkipStrategy.class);
            this.items = items;
            this.selected = selected;
        }

        @Override
        public void apply(LayerCoefficientsView layerCoefficientsView) {
            layerCoefficientsView.showHexoSelection(items, selected);
        }
    }

    /**
     * Replays hideHexoFilterButton. Shares the button tag with ShowHexoFilterButtonCommand, so the
     * two replace each other.
     */
    public class HideHexoFilterButtonCommand extends ViewCommand<LayerCoefficientsView> {
        public HideHexoFilterButtonCommand() {
            super("LayerCoefficientsView_hexo_filter_btn", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LayerCoefficientsView layerCoefficientsView) {
            layerCoefficientsView.hideHexoFilterButton();
        }
    }

    /**
     * Replays showHexoFilterButton under the shared button tag.
     */
    public class ShowHexoFilterButtonCommand extends ViewCommand<LayerCoefficientsView> {
        public ShowHexoFilterButtonCommand() {
            super("LayerCoefficientsView_hexo_filter_btn", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LayerCoefficientsView layerCoefficientsView) {
            layerCoefficientsView.showHexoFilterButton();
        }
    }

    /**
     * Replays hideProgress. The progress tag is shared with ShowProgressCommand, so at most one of
     * the pair stays queued.
     */
    public class HideProgressCommand extends ViewCommand<LayerCoefficientsView> {
        public HideProgressCommand() {
            super("LayerCoefficientsView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LayerCoefficientsView layerCoefficientsView) {
            layerCoefficientsView.hideProgress();
        }
    }

    /**
     * Replays showProgress under the shared progress tag.
     */
    public class ShowProgressCommand extends ViewCommand<LayerCoefficientsView> {
        public ShowProgressCommand() {
            super("LayerCoefficientsView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LayerCoefficientsView layerCoefficientsView) {
            layerCoefficientsView.showProgress();
        }
    }

    /**
     * Carries the int icon and a nullable Integer id, but SkipStrategy means it is never kept for
     * replay.
     */
    public class ShowSelectClassDialogCommand extends ViewCommand<LayerCoefficientsView> {
        public final int icon;
        public final Integer id;

        public ShowSelectClassDialogCommand(int icon, Integer id) {
            super("show_select_class_dialog", SkipStrategy.class);
            this.icon = icon;
            this.id = id;
        }

        @Override
        public void apply(LayerCoefficientsView layerCoefficientsView) {
            layerCoefficientsView.showTariffType(icon, id);
        }
    }

    /**
     * Stores the five values in the same order that showCoefficients takes them, so apply passes
     * them straight through.
     */
    public class SetMaxCoefficientsCommand extends ViewCommand<LayerCoefficientsView> {
        public final double min1;
        public final long count1, max1;
        public final double coeff;
        public final long min2;


        public SetMaxCoefficientsCommand(double min1, long count1, long max1, double coeff, long min2) {
            super("set_max_coefficients", AddToEndSingleStrategy.class);
            this.min1 = min1;
            this.count1 = count1;
            this.max1 = max1;
            this.coeff = coeff;
            this.min2 = min2;
        }

        @Override
        public void apply(LayerCoefficientsView layerCoefficientsView) {
            layerCoefficientsView.showCoefficients(min1, count1, max1, coeff, min2);
        }
    }

    /**
     * Never queued under SkipStrategy; apply exists only to satisfy ViewCommand.
     */
    public class SetSelectedClassNameCommand extends ViewCommand<LayerCoefficientsView> {
        public final String className;

        public SetSelectedClassNameCommand(String className) {
            super("set_selected_class_name", SkipStrategy.class);
            this.className = className;
        }

        @Override
        public void apply(LayerCoefficientsView layerCoefficientsView) {
            layerCoefficientsView.showName(className);
        }
    }

    /**
     * Replays showClassesFilter under the classes_filter tag that it shares with
     * EnableClassesFilterCommand.
     */
    public class DisableClassesFilterCommand extends ViewCommand<LayerCoefficientsView> {
        public DisableClassesFilterCommand() {
            super("LayerCoefficientsView_classes_filter", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LayerCoefficientsView layerCoefficientsView) {
            layerCoefficientsView.showClassesFilter();
        }
    }

    /**
     * Never queued under SkipStrategy, so the hexo models are not restored on reattach.
     */
    public class ShowCoefficientsCommand extends ViewCommand<LayerCoefficientsView> {
        public final List<HexoModel> coefficients;

        public ShowCoefficientsCommand(List<HexoModel> coefficients) {
            super("show_coefficients", SkipStrategy.class);
            this.coefficients = coefficients;
        }

        @Override
        public void apply(LayerCoefficientsView layerCoefficientsView) {
            layerCoefficientsView.showHexos(coefficients);
        }
    }

    /**
     * Replays hideClassesFilter. Queuing it removes any DisableClassesFilterCommand with the same
     * tag.
     */
    public class EnableClassesFilterCommand extends ViewCommand<LayerCoefficientsView> {
        public EnableClassesFilterCommand() {
            super("LayerCoefficientsView_classes_filter", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LayerCoefficientsView layerCoefficientsView) {
            layerCoefficientsView.hideClassesFilter();
        }
    }
}
