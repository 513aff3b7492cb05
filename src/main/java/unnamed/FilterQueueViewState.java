/*
 * Moxy view state for a driver-queue view. Each interface method wraps its arguments in a command
 * and offers it to the command queue. It then forwards the call to every attached view and reports
 * it back with afterApply. Commands under AddToEndSingleStrategy keep only their newest instance
 * per class, so a view that attaches later is replayed the latest filter, positions, queue and
 * close. The SkipStrategy command reaches only views attached at call time. With no view attached,
 * a call stops after queueing.
 */
package unnamed;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.SkipStrategy;

public class FilterQueueViewState extends MvpViewState<DriverQueueView> implements DriverQueueView {

    @Override
    public void showFilter(OptionState filteroption) {
        SetSelectedFilterCommand selectedFilterCommand = new SetSelectedFilterCommand(filteroption);
        // Queueing happens before the no-view check, so the filter survives until a view attaches.
        this.viewCommands.beforeApply(selectedFilterCommand);
        if (hasNotView()) {
            return;
        }
        for (DriverQueueView view : this.views) {
            view.showFilter(filteroption);
        }
        // Reached only when at least one view received the call.
        this.viewCommands.afterApply(selectedFilterCommand);
    }

    public class SetSelectedFilterCommand extends ViewCommand<DriverQueueView> {

        public final OptionState  filter;

        public SetSelectedFilterCommand( OptionState filter) {
            super("set_selected_filter", AddToEndSingleStrategy.class);
            this.filter = filter;
        }

        @Override
        public void apply(DriverQueueView mvpView) {
            mvpView.showFilter(filter);
        }
    }

    @Override
    public void updateDriverQueue(AutoDriverInfo selectedItem, OptionState filter) {
        ShowFilterDialogCommand updateDriverQueue = new ShowFilterDialogCommand(selectedItem, filter);
        this.viewCommands.beforeApply(updateDriverQueue);
        if (hasNotView()) {
            return;
        }
        for (DriverQueueView view : this.views) {
            view.updateDriverQueue(selectedItem, filter);
        }
        this.viewCommands.afterApply(updateDriverQueue);
    }

    public class ShowFilterDialogCommand extends ViewCommand<DriverQueueView> {
        public final AutoDriverInfo item;
        public final OptionState filter;

        public ShowFilterDialogCommand( AutoDriverInfo  selectedItem, OptionState filter) {
            // SkipStrategy keeps nothing, so a view attached after this call misses the update.
            super("show_filter_dialog", SkipStrategy.class);
            this.item = selectedItem;
            this.filter = filter;
        }

        @Override
        public void apply(DriverQueueView mvpView) {
            mvpView.updateDriverQueue(this.item, this.filter);

        }
    }

    @Override
    public void showPositions(MapPositions.PositionsData data) {
        SetQueueCommand showDrivers = new SetQueueCommand(data);
        // A newer positions snapshot replaces the queued one, so replay shows only the latest.
        viewCommands.beforeApply(showDrivers);
        if(hasNotView()){
            return;
        }
        for (DriverQueueView view : this.views) {
            view.showPositions(data);
        }
        this.viewCommands.afterApply(showDrivers);
    }

    public class SetQueueCommand extends ViewCommand<DriverQueueView> {

        public final MapPositions.PositionsData queue;

        public SetQueueCommand( MapPositions.PositionsData queue) {
            super("set_queue", AddToEndSingleStrategy.class);
            this.queue = queue;
        }

        @Override
        public void apply(DriverQueueView mvpView) {
            mvpView.showPositions(queue);
        }
    }

    @Override
    public void showQueue(List<AutoDriverInfo> drivers, boolean scrollToTop, int selected) {
        // The arguments are stored as items, detailed and position. apply passes them back in the
        // original order, so scrollToTop stays the boolean and selected stays the index.
        SetQueueDetailingCommand showDrivers = new SetQueueDetailingCommand(drivers, scrollToTop, selected);
        this.viewCommands.beforeApply(showDrivers);
        if (hasNotView()) {
            return;
        }
        for (DriverQueueView view : this.views) {
            view.showQueue(drivers, scrollToTop, selected);
        }
        this.viewCommands.afterApply(showDrivers);
    }

    public class SetQueueDetailingCommand extends ViewCommand<DriverQueueView> {
        public final List<AutoDriverInfo>  items;
        public final int  position;
        public final boolean  detailed;

        public SetQueueDetailingCommand( List<AutoDriverInfo>  drivers, boolean scrollToTop, int selected) {
            super("set_queue_detailing", AddToEndSingleStrategy.class);
            this.items = drivers;
            this.detailed = scrollToTop;
            this.position = selected;
        }

        @Override
        public void apply(DriverQueueView mvpView) {
            mvpView.showQueue(items, detailed, position);
        }
    }

    @Override
    public void close() {
        // Close is queued as well, so a view that attaches after this call is still closed on
        // replay.
        CloseCommand showDrivers = new CloseCommand();
        this.viewCommands.beforeApply(showDrivers);
        if (hasNotView()) {
            return;
        }
        for (DriverQueueView view : this.views) {
            view.close();
        }
        this.viewCommands.afterApply(showDrivers);
    }

    public class CloseCommand extends ViewCommand<DriverQueueView> {

        public CloseCommand() {
            super("close", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(DriverQueueView mvpView) {
            mvpView.close();
        }
    }
}
