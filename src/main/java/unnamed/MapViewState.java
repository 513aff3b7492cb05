/*
 * Mirrors each MapViewContract call onto the attached views and also records it as a Moxy
 * ViewCommand, so that a view attaching later is brought to the same state when the recorded queue
 * is replayed onto it. Each interface method builds a command that holds its arguments and passes
 * it to viewCommands.beforeApply, where the command's strategy prunes the queue and adds the
 * command. The method then forwards the call to every view in views and finally calls afterApply.
 * Commands that share a tag under AddToEndSingleTagStrategy replace one another, so only the last
 * call of each show/hide pair is replayed, and SkipStrategy commands are never kept.
 */
package unnamed;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

/**
 * views holds the attached views and viewCommands holds the replay queue, both inherited from
 * MvpViewState; this class adds no fields of its own, and every method below follows the same
 * build, beforeApply, forward, afterApply order.
 */
public class MapViewState extends MvpViewState<MapViewContract> implements MapViewContract {

    @Override
    public void showDriversQueue() {
        // The command is built before the view check so that it is queued even when no view is
        // attached yet.
        ShowDriversQueueCommand command = new ShowDriversQueueCommand();
        // beforeApply must run first: the tag strategy removes any queued command tagged
        // MapView_drivers_queue and appends this one, which drops a pending hideDriversQueue.
        this.viewCommands.beforeApply(command);
        // With no view attached the method stops here, so the command waits in the queue for the
        // next view to attach and afterApply is not called.
        if (hasNotView()) {
            return;
        }
        for (MapViewContract viewContract : this.views) {
            viewContract.showDriversQueue();
        }
        // afterApply runs only after every attached view has received the call.
        this.viewCommands.afterApply(command);
    }

    @Override
    public void hideOrderStatuses() {
        // For example, hideOrderStatuses followed by showOrderStatuses leaves only
        // ShowOrderStatusesCommand under the tag MapView_order_statuses, so a view that attaches
        // afterwards shows the statuses and never replays the hide.
        HideOrderStatusesCommand command = new HideOrderStatusesCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MapViewContract viewContract : this.views) {
            viewContract.hideOrderStatuses();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showMotivationView() {
        // The command built here replays showMotivationView. It shares the tag
        // MapView_motivation_view with the commands of showWorkingAddresses, hideMotivationView
        // and hideWorkingAddresses, so only the latest of those four calls is kept.
        HideMotivationViewCommand command = new HideMotivationViewCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MapViewContract viewContract : this.views) {
            viewContract.showMotivationView();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void hideMotivationView() {
        // Queuing this removes whichever motivation-view command was pending. For example,
        // showWorkingAddresses(list) followed by this call leaves a view that attaches later with
        // only hideMotivationView replayed, and the list is not replayed.
        HideMotivationCommand command = new HideMotivationCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MapViewContract viewContract : this.views) {
            viewContract.hideMotivationView();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void hideWorkingAddresses() {
        // This command has the same MapView_motivation_view tag as the three other motivation-view
        // commands, so once it is queued a pending showWorkingAddresses list is dropped from
        // replay.
        HideWorkingAddressesCommand command = new HideWorkingAddressesCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MapViewContract viewContract : this.views) {
            viewContract.hideWorkingAddresses();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void hideLayers() {
        // This command shares the tag MapView_layers with AddLayerCommand, so a hide cancels any
        // queued showLayer, and a later showLayer cancels this hide.
        HideLayersCommand command = new HideLayersCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MapViewContract viewContract : this.views) {
            viewContract.hideLayers();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showOrderStatuses() {
        // This command replaces a pending HideOrderStatusesCommand under the shared tag.
        ShowOrderStatusesCommand command = new ShowOrderStatusesCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MapViewContract viewContract : this.views) {
            viewContract.showOrderStatuses();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showAddressMarkers(List<Address> addresses) {
        // The command keeps the same list reference that the views receive, so changes made to the
        // list after this call also appear when the command is replayed to a newly attached view.
        ShowAddressMarkersCommand command = new ShowAddressMarkersCommand(addresses);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MapViewContract viewContract : this.views) {
            viewContract.showAddressMarkers(addresses);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void moveCarMarker(GeoPoint oldPos, GeoPoint newPos, long duration, boolean first) {
        // AddToEndSingleStrategy matches on the command class, so only the most recent move is
        // replayed. A view attaching later therefore gets one move from the last oldPos to newPos,
        // with the last duration and first flag, and not every earlier step.
        MoveCarMarkerCommand command =
                new MoveCarMarkerCommand(oldPos, newPos, duration, first);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MapViewContract viewContract : this.views) {
            viewContract.moveCarMarker(oldPos, newPos, duration, first);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showWorkingAddresses(List<Plan> addresses) {
        // The motivation-view command carries the Plan list and replays showWorkingAddresses with
        // it. An empty list is stored and replayed as it is.
        ShowMotivationViewCommand command = new ShowMotivationViewCommand(addresses);

        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MapViewContract viewContract : this.views) {
            viewContract.showWorkingAddresses(addresses);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void setMapType(MapZoomHelper.ZoomType type) {
        // This command uses SkipStrategy, so beforeApply does not queue it. The type reaches only
        // the views attached now, and a view attaching later gets no setMapType call from this
        // state.
        DisableZoomingIfNotTypeCommand command = new DisableZoomingIfNotTypeCommand(type);

        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MapViewContract viewContract : this.views) {
            viewContract.setMapType(type);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showLayer(MapLayer layer) {
        // Only one layer survives in the queue. For example, showLayer(a) then showLayer(b) leaves
        // just the command for b, because every AddLayerCommand shares the tag MapView_layers with
        // the others and with HideLayersCommand.
        AddLayerCommand command = new AddLayerCommand(layer);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MapViewContract viewContract : this.views) {
            viewContract.showLayer(layer);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void hideDriversQueue() {
        // This command cancels a pending ShowDriversQueueCommand through the shared
        // MapView_drivers_queue tag.
        HideDriversQueueCommand command = new HideDriversQueueCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MapViewContract viewContract : this.views) {
            viewContract.hideDriversQueue();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void enableZooming() {
        // EnableZoomingCommand and DisableZoomingCommand share the tag MapView_zooming_enable.
        // After enableZooming then disableZooming, a view that attaches later only has zooming
        // disabled.
        EnableZoomingCommand command = new EnableZoomingCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MapViewContract viewContract : this.views) {
            viewContract.enableZooming();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void setInteractive(boolean interactive) {
        // The command stores the flag and replays setInteractive with it. Because its strategy
        // matches on the class, setInteractive(false) followed by setInteractive(true) replays
        // only true.
        SetCheckedLayersButtonCommand command = new SetCheckedLayersButtonCommand(interactive);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MapViewContract view : views) {
            view.setInteractive(interactive);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void disableZooming() {
        // Because both zooming commands carry one tag, this command and a pending enableZooming
        // can never be queued together.
        DisableZoomingCommand command = new DisableZoomingCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MapViewContract viewContract : this.views) {
            viewContract.disableZooming();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void moveToLocation(GeoPoint point, float zoom) {
        // Only the last camera target is kept for replay. For example, moveToLocation(p1, 10f)
        // then moveToLocation(p2, 15f) leaves one command holding p2 and 15f.
        AnimateCameraCommand command = new AnimateCameraCommand(point, zoom);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MapViewContract viewContract : this.views) {
            viewContract.moveToLocation(point, zoom);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void setTrafficEnabled(boolean enabled) {
        // The queue matches this command by its class, so the latest enabled value is the only one
        // replayed.
        SyncTrafficLayerStateCommand command = new SyncTrafficLayerStateCommand(enabled);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MapViewContract viewContract : this.views) {
            viewContract.setTrafficEnabled(enabled);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void zoomOn(MapZoomHelper.ZoomType type, GeoPoint[] points) {
        // The points array is held by reference exactly as passed. Only the most recent zoomOn is
        // kept for replay, whatever its zoom type.
        ZoomOnCommand command = new ZoomOnCommand(type, points);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MapViewContract viewContract : this.views) {
            viewContract.zoomOn(type, points);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showLayersButton() {
        // This command shares the tag MapView_layers_btn with HideLayersButtonCommand, so the
        // button is replayed as shown or hidden according to the last call made.
        ShowLayersButtonCommand command = new ShowLayersButtonCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MapViewContract viewContract : this.views) {
            viewContract.showLayersButton();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void clearAddressMarkers() {
        // The tag MapView_address_markers is shared with ShowAddressMarkersCommand, so clearing
        // drops the queued marker list from replay as well as from the current views.
        HideAddressMarkersCommand command = new HideAddressMarkersCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MapViewContract viewContract : this.views) {
            viewContract.clearAddressMarkers();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void hideLayersButton() {
        // This command replaces a queued ShowLayersButtonCommand under the shared tag.
        HideLayersButtonCommand command = new HideLayersButtonCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MapViewContract viewContract : this.views) {
            viewContract.hideLayersButton();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void updateMapState() {
        // Because of SkipStrategy, the update goes only to the views attached now and is not
        // queued for later ones.
        ShowLayersSelectorCommand command = new ShowLayersSelectorCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MapViewContract viewContract : this.views) {
            viewContract.updateMapState();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showMotivationBlockedError() {
        // This command shares the tag MapView_motivation_blocked_error with the hide command, so
        // whether the error is shown on replay depends only on the last of the two calls.
        ShowMotivationBlockedErrorCommand command = new ShowMotivationBlockedErrorCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MapViewContract viewContract : this.views) {
            viewContract.showMotivationBlockedError();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void hideMotivationBlockedError() {
        // This command cancels a queued ShowMotivationBlockedErrorCommand through the shared tag.
        HideMotivationBlockedErrorCommand command = new HideMotivationBlockedErrorCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (MapViewContract viewContract : this.views) {
            viewContract.hideMotivationBlockedError();
        }
        this.viewCommands.afterApply(command);
    }

    // COMMANDS

    public class HideOrderStatusesCommand extends ViewCommand<MapViewContract> {

        public HideOrderStatusesCommand() {
            // The first argument is the tag that AddToEndSingleTagStrategy matches on, and the
            // second selects the strategy that beforeApply runs for this command.
            super("MapView_order_statuses", AddToEndSingleTagStrategy.class);
        }

        /**
         * apply runs when the stored queue is replayed onto a view that attached after the command
         * was recorded.
         */
        @Override
        public void apply(MapViewContract mvpView) {
            mvpView.hideOrderStatuses();
        }
    }

    public class ShowOrderStatusesCommand extends ViewCommand<MapViewContract> {

        public ShowOrderStatusesCommand() {
            super("MapView_order_statuses", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MapViewContract mvpView) {
            mvpView.showOrderStatuses();
        }
    }

    /**
     * Скрыть уровни
     */
    public class HideLayersCommand extends ViewCommand<MapViewContract> {

        public HideLayersCommand() {
            // This command shares its tag with AddLayerCommand, so the hide and every show of a
            // layer replace each other in the queue.
            super("MapView_layers", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MapViewContract mvpView) {
            mvpView.hideLayers();
        }
    }

    /**
     * Добавить уровень
     */
    public class AddLayerCommand extends ViewCommand<MapViewContract> {

        /**
         * The layer is kept so that it can be shown again on a view that attaches later.
         */
        public final MapLayer layer;

        public AddLayerCommand(MapLayer layer) {
            super("MapView_layers", AddToEndSingleTagStrategy.class);
            this.layer = layer;
        }

        @Override
        public void apply(MapViewContract mvpView) {
            mvpView.showLayer(layer);
        }
    }

    /**
     * Recorded by setInteractive; with AddToEndSingleStrategy at most one instance is queued at a
     * time.
     */
    public class SetCheckedLayersButtonCommand extends ViewCommand<MapViewContract> {

        public final boolean checked;

        public SetCheckedLayersButtonCommand(boolean checked) {
            super("set_checked_layers_button", AddToEndSingleStrategy.class);
            this.checked = checked;
        }

        @Override
        public void apply(MapViewContract view) {
            view.setInteractive(this.checked);
        }
    }

    /**
     * Built with SkipStrategy, so beforeApply leaves the queue unchanged and this instance is not
     * replayed.
     */
    public class ShowLayersSelectorCommand extends ViewCommand<MapViewContract> {

        public ShowLayersSelectorCommand() {
            super("show_layers_selector", SkipStrategy.class);
        }

        @Override
        public void apply(MapViewContract mvpView) {
            mvpView.updateMapState();
        }
    }

    public class HideAddressMarkersCommand extends ViewCommand<MapViewContract> {

        public HideAddressMarkersCommand() {
            super("MapView_address_markers", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MapViewContract view) {
            view.clearAddressMarkers();
        }
    }

    public class ShowAddressMarkersCommand extends ViewCommand<MapViewContract> {

        /**
         * The list is stored by reference, the same object that was handed to the views.
         */
        public final List<Address> addresses;

        public ShowAddressMarkersCommand(List<Address> addresses) {
            super("MapView_address_markers", AddToEndSingleTagStrategy.class);
            this.addresses = addresses;
        }

        @Override
        public void apply(MapViewContract view) {
            view.showAddressMarkers(addresses);
        }
    }

    /**
     * Keeps all four arguments of moveCarMarker so that the latest move can be replayed exactly as
     * it was made.
     */
    public class MoveCarMarkerCommand extends ViewCommand<MapViewContract> {

        public final GeoPoint oldPos;
        public final GeoPoint newPos;
        public final long duration;
        public final boolean first;

        public MoveCarMarkerCommand(GeoPoint oldPos, GeoPoint newPos, long duration, boolean first) {
            super("move_car_marker", AddToEndSingleStrategy.class);
            this.oldPos = oldPos;
            this.newPos = newPos;
            this.duration = duration;
            this.first = first;
        }

        @Override
        public void apply(MapViewContract view) {
            view.moveCarMarker(oldPos, newPos, duration, first);
        }
    }

    /**
     * Recorded by setMapType; under SkipStrategy it is not stored, but when applied it passes the
     * stored type to setMapType.
     */
    public class DisableZoomingIfNotTypeCommand extends ViewCommand<MapViewContract> {

        public final MapZoomHelper.ZoomType type;

        public DisableZoomingIfNotTypeCommand(MapZoomHelper.ZoomType type) {
            super("disable_zoomming_if_not_type", SkipStrategy.class);
            this.type = type;
        }

        @Override
        public void apply(MapViewContract view) {
            view.setMapType(this.type);
        }
    }

    /**
     * Holds the zoom type and point array of the latest zoomOn for replay.
     */
    public class ZoomOnCommand extends ViewCommand<MapViewContract> {

        public final MapZoomHelper.ZoomType type;
        public final GeoPoint[] points;

        public ZoomOnCommand(MapZoomHelper.ZoomType type, GeoPoint[] points) {
            super("zoom_on", AddToEndSingleStrategy.class);
            this.type = type;
            this.points = points;
        }

        @Override
        public void apply(MapViewContract view) {
            view.zoomOn(type, points);
        }
    }

    public class EnableZoomingCommand extends ViewCommand<MapViewContract> {

        public EnableZoomingCommand() {
            // This tag is shared with DisableZoomingCommand.
            super("MapView_zooming_enable", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MapViewContract mvpView) {
            mvpView.enableZooming();
        }
    }

    public class DisableZoomingCommand extends ViewCommand<MapViewContract> {

        public DisableZoomingCommand() {
            // This tag is shared with EnableZoomingCommand, so only the most recent of enabling or
            // disabling zoom remains queued.
            super("MapView_zooming_enable", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MapViewContract mvpView) {
            mvpView.disableZooming();
        }
    }

    public class HideLayersButtonCommand extends ViewCommand<MapViewContract> {

        public HideLayersButtonCommand() {
            // This tag is shared with ShowLayersButtonCommand.
            super("MapView_layers_btn", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MapViewContract mvpView) {
            mvpView.hideLayersButton();
        }
    }

    public class ShowLayersButtonCommand extends ViewCommand<MapViewContract> {

        public ShowLayersButtonCommand() {
            // This tag is shared with HideLayersButtonCommand.
            super("MapView_layers_btn", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MapViewContract mvpView) {
            mvpView.showLayersButton();
        }
    }

    /**
     * Holds the traffic flag; it is matched by class, so a newer value replaces an older one.
     */
    public class SyncTrafficLayerStateCommand extends ViewCommand<MapViewContract> {

        public final boolean enabled;

        public SyncTrafficLayerStateCommand(boolean enabled) {
            super("sync_traffic_layer_state", AddToEndSingleStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(MapViewContract view) {
            view.setTrafficEnabled(enabled);
        }
    }

    /**
     * Recorded by moveToLocation; it replays that call with the stored position and zoom.
     */
    public class AnimateCameraCommand extends ViewCommand<MapViewContract> {

        public final GeoPoint position;
        public final float zoom;

        public AnimateCameraCommand(GeoPoint position, float zoom) {
            super("animate_camera", AddToEndSingleStrategy.class);
            this.position = position;
            this.zoom = zoom;
        }

        @Override
        public void apply(MapViewContract view) {
            view.moveToLocation(position, zoom);
        }
    }

    public class ShowDriversQueueCommand extends ViewCommand<MapViewContract> {

        public ShowDriversQueueCommand() {
            // This tag is shared with HideDriversQueueCommand.
            super("MapView_drivers_queue", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MapViewContract mvpView) {
            mvpView.showDriversQueue();
        }
    }

    public class HideDriversQueueCommand extends ViewCommand<MapViewContract> {

        public HideDriversQueueCommand() {
            // This tag is shared with ShowDriversQueueCommand.
            super("MapView_drivers_queue", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MapViewContract mvpView) {
            mvpView.hideDriversQueue();
        }
    }

    /**
     * Holds the Plan list passed to showWorkingAddresses and replays that same call.
     */
    public class ShowMotivationViewCommand extends ViewCommand<MapViewContract> {

        public final List<Plan> motivations;

        public ShowMotivationViewCommand(List<Plan> motivations) {
            super("MapView_motivation_view", AddToEndSingleTagStrategy.class);
            this.motivations = motivations;
        }

        @Override
        public void apply(MapViewContract mvpView) {
            mvpView.showWorkingAddresses(this.motivations);
        }
    }

    /**
     * Queued by showMotivationView, and apply replays that same call.
     */
    public class HideMotivationViewCommand extends ViewCommand<MapViewContract> {

        public HideMotivationViewCommand() {
            super("MapView_motivation_view", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MapViewContract mvpView) {
            mvpView.showMotivationView();
        }
    }

    public class HideMotivationBlockedErrorCommand extends ViewCommand<MapViewContract> {

        public HideMotivationBlockedErrorCommand() {
            // This tag is shared with ShowMotivationBlockedErrorCommand.
            super("MapView_motivation_blocked_error", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MapViewContract mvpView) {
            mvpView.hideMotivationBlockedError();
        }
    }

    public class ShowMotivationBlockedErrorCommand extends ViewCommand<MapViewContract> {

        public ShowMotivationBlockedErrorCommand() {
            // This tag is shared with HideMotivationBlockedErrorCommand.
            super("MapView_motivation_blocked_error", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MapViewContract mvpView) {
            mvpView.showMotivationBlockedError();
        }
    }

    /**
     * Queued by hideMotivationView; it shares the MapView_motivation_view tag with three other
     * commands.
     */
    public class HideMotivationCommand extends ViewCommand<MapViewContract> {

        public HideMotivationCommand() {
            super("MapView_motivation_view", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MapViewContract mvpView) {
            mvpView.hideMotivationView();
        }
    }

    /**
     * Queued by hideWorkingAddresses; it shares the MapView_motivation_view tag with three other
     * commands.
     */
    public class HideWorkingAddressesCommand extends ViewCommand<MapViewContract> {

        public HideWorkingAddressesCommand() {
            super("MapView_motivation_view", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MapViewContract mvpView) {
            mvpView.hideWorkingAddresses();
        }
    }
}
