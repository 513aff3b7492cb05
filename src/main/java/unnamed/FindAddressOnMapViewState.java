/*
 * Implements FindAddressOnMapView by turning each call into a command object. The command first
 * goes through viewCommands.beforeApply, where its strategy decides whether it is kept. It then
 * reaches every attached view and finally passes afterApply. Each command class stores the call's
 * argument and calls the same view method in apply, and that is what runs when a stored command is
 * replayed to a view that attaches later.
 */
package unnamed;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

/**
 * Records the commands of FindAddressOnMapPresenter for FindAddressOnMapView and replays them to a
 * view that attaches, by the strategies the interface declares.
 */
public class FindAddressOnMapViewState extends MvpViewState<FindAddressOnMapView> implements FindAddressOnMapView {
    @Override
    public void showLocation(GeoPoint loc) {
        ShowLocationCommand command = new ShowLocationCommand(loc);
        // beforeApply runs ahead of the view check, so the command is stored even when no view is
        // attached.
        viewCommands.beforeApply(command);

        // With no view attached the method ends here, and afterApply is skipped.
        if (hasNotView())
            return;

        for (FindAddressOnMapView view : views) {
            view.showLocation(loc);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showPlaceOnMap(DriverHome place) {
        ShowPlaceOnMapCommand command = new ShowPlaceOnMapCommand(place);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (FindAddressOnMapView view : views) {
            view.showPlaceOnMap(place);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showSearchResult(DriverHome place) {
        ShowSearchResultCommand command = new ShowSearchResultCommand(place);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (FindAddressOnMapView view : views) {
            view.showSearchResult(place);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showProgress() {
        ShowProgressCommand command = new ShowProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (FindAddressOnMapView view : views) {
            view.showProgress();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void hideProgress() {
        HideProgressCommand command = new HideProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (FindAddressOnMapView view : views) {
            view.hideProgress();
        }

        viewCommands.afterApply(command);
    }

    /**
     * SkipStrategy stores nothing, so only views attached at the moment of the call see this
     * location.
     */
    public class ShowLocationCommand extends ViewCommand<FindAddressOnMapView> {
        public final GeoPoint loc;

        ShowLocationCommand(GeoPoint loc) {
            super("showLocation", SkipStrategy.class);
            this.loc = loc;
        }

        @Override
        public void apply(FindAddressOnMapView view) {
            view.showLocation(loc);
        }
    }

    /**
     * AddToEndSingleStrategy keeps just the newest ShowPlaceOnMapCommand, so a view attaching
     * later gets the last place once.
     */
    public class ShowPlaceOnMapCommand extends ViewCommand<FindAddressOnMapView> {
        public final DriverHome place;

        ShowPlaceOnMapCommand(DriverHome place) {
            super("showPlaceOnMap", AddToEndSingleStrategy.class);
            this.place = place;
        }

        @Override
        public void apply(FindAddressOnMapView view) {
            view.showPlaceOnMap(place);
        }
    }

    /**
     * Only the newest search result is kept for replay.
     */
    public class ShowSearchResultCommand extends ViewCommand<FindAddressOnMapView> {
        public final DriverHome place;

        ShowSearchResultCommand(DriverHome place) {
            super("showSearchResult", AddToEndSingleStrategy.class);
            this.place = place;
        }

        @Override
        public void apply(FindAddressOnMapView view) {
            view.showSearchResult(place);
        }
    }

    /**
     * Shares its tag with HideProgressCommand, and under AddToEndSingleTagStrategy each replaces
     * the other. For example, showProgress then hideProgress with no view attached leaves only the
     * hide command, so a view attaching later receives only hideProgress.
     */
    public class ShowProgressCommand extends ViewCommand<FindAddressOnMapView> {

        ShowProgressCommand() {
            super("FindAddressOnMapView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(FindAddressOnMapView view) {
            view.showProgress();
        }
    }

    /**
     * Same tag as ShowProgressCommand, so whichever of the two ran last is the one kept.
     */
    public class HideProgressCommand extends ViewCommand<FindAddressOnMapView> {

        HideProgressCommand() {
            super("FindAddressOnMapView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(FindAddressOnMapView view) {
            view.hideProgress();
        }
    }
}
