/*
 * Records and forwards every OrderParkingsView call for a Moxy presenter. Each method wraps its
 * arguments in a command and passes it to viewCommands.beforeApply so the command's strategy can
 * update the saved queue. It then calls the same method on every attached view and finally calls
 * afterApply. Moxy replays the saved queue to views that attach later, so the strategy and tag set
 * in each command's constructor decide what a late view sees.
 */
package unnamed;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

public class ParkingsViewState extends MvpViewState<OrderParkingsView> implements OrderParkingsView {

    /**
     * The list goes both to live views and into the command; with no view attached, only the
     * queued command carries it and afterApply is not reached.
     */
    @Override
    public void showParkings(List<OrderParking> parkings) {
        SetOrderParkingsCommand setOrderParkingsCommand = new SetOrderParkingsCommand(parkings);
        // Runs before the hasNotView check, so the command enters the queue even while no view is
        // attached; every method below follows the same order.
        this.viewCommands.beforeApply(setOrderParkingsCommand);
        // hasNotView is true when no view is attached; then nothing is delivered now and a stored
        // command waits for replay.
        if (!hasNotView()) {
            for (OrderParkingsView view : this.views) {
                view.showParkings(parkings);
            }
            this.viewCommands.afterApply(setOrderParkingsCommand);
        }
    }

    /**
     * AddToEndSingleStrategy drops any earlier command of this class before appending, so a view
     * attaching later gets only the latest parkings list. The list reference is kept as given, so
     * changes made to it before replay show up in the replay.
     */
    public class SetOrderParkingsCommand extends ViewCommand<OrderParkingsView> {
        public final List<OrderParking> parkings;

        public SetOrderParkingsCommand(List<OrderParking> parkings) {
            super("set_order_parkings", AddToEndSingleStrategy.class);
            this.parkings = parkings;
        }

        @Override
        public void apply(OrderParkingsView view) {
            view.showParkings(this.parkings);
        }
    }

    /**
     * Shares its tag with showNoParkingsMessage, so whichever of the two ran last is the one kept
     * for replay.
     */
    @Override
    public void showEmptyParkings() {
        ShowEmptyParkingsCommand showEmptyParkingsCommand = new ShowEmptyParkingsCommand();
        this.viewCommands.beforeApply(showEmptyParkingsCommand);
        if (!hasNotView()) {
            for (OrderParkingsView view : this.views) {
                view.showEmptyParkings();
            }
            this.viewCommands.afterApply(showEmptyParkingsCommand);
        }
    }

    /**
     * AddToEndSingleTagStrategy removes earlier commands with the same tag, including a queued
     * ShowNoParkingsMessageCommand, then appends this one.
     */
    public class ShowEmptyParkingsCommand extends ViewCommand<OrderParkingsView> {
        public ShowEmptyParkingsCommand() {
            super("OrderParkingsView_empty_parkings", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderParkingsView view) {
            view.showEmptyParkings();
        }
    }

    /**
     * Replaces a queued ShowEmptyParkingsCommand through the shared tag, and is itself replaced by
     * the next call to either method.
     */
    @Override
    public void showNoParkingsMessage() {
        ShowNoParkingsMessageCommand showNoParkingsMessageCommand = new ShowNoParkingsMessageCommand();
        this.viewCommands.beforeApply(showNoParkingsMessageCommand);
        if (!hasNotView()) {
            for (OrderParkingsView view : this.views) {
                view.showNoParkingsMessage();
            }
            this.viewCommands.afterApply(showNoParkingsMessageCommand);
        }
    }

    /**
     * Tagged exactly like ShowEmptyParkingsCommand; a separate tag would let both states replay
     * together to a new view.
     */
    public class ShowNoParkingsMessageCommand extends ViewCommand<OrderParkingsView> {
        public ShowNoParkingsMessageCommand() {
            super("OrderParkingsView_empty_parkings", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderParkingsView view) {
            view.showNoParkingsMessage();
        }
    }

    /**
     * Reaches only views attached at call time, because SkipStrategy never stores the command; a
     * view attaching later sees the last queued parkings list, which may still hold this parking
     * unless showParkings ran again.
     */
    @Override
    public void removeParking(OrderParking parking) {
        RemoveParkingCommand removeParkingCommand = new RemoveParkingCommand(parking);
        this.viewCommands.beforeApply(removeParkingCommand);
        if (!hasNotView()) {
            for (OrderParkingsView view : this.views) {
                view.removeParking(parking);
            }
            this.viewCommands.afterApply(removeParkingCommand);
        }
    }

    /**
     * Under SkipStrategy this command and its parking are dropped once delivered, so the tag plays
     * no part in the queue.
     */
    public class RemoveParkingCommand extends ViewCommand<OrderParkingsView> {
        public final OrderParking parking;

        public RemoveParkingCommand(OrderParking parking) {
            super("remove_parking_from_list", SkipStrategy.class);
            this.parking = parking;
        }

        @Override
        public void apply(OrderParkingsView view) {
            view.removeParking(this.parking);
        }
    }

    /**
     * Paired with hideParkingsList by tag, so only the latest visibility of the list survives for
     * replay.
     */
    @Override
    public void showParkingsList() {
        ShowParkingsListCommand showParkingsListCommand = new ShowParkingsListCommand();
        this.viewCommands.beforeApply(showParkingsListCommand);
        if (!hasNotView()) {
            for (OrderParkingsView view : this.views) {
                view.showParkingsList();
            }
            this.viewCommands.afterApply(showParkingsListCommand);
        }
    }

    public class ShowParkingsListCommand extends ViewCommand<OrderParkingsView> {
        public ShowParkingsListCommand() {
            super("OrderParkingsView_parkings_list", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderParkingsView view) {
            view.showParkingsList();
        }
    }

    /**
     * AddToEndSingleStrategy keeps at most one CloseCommand, and it stays queued, so a view
     * attaching after close is also told to close.
     */
    @Override
    public void close() {
        CloseCommand closeCommand = new CloseCommand();
        this.viewCommands.beforeApply(closeCommand);
        if (!hasNotView()) {
            for (OrderParkingsView view : this.views) {
                view.close();
            }
            this.viewCommands.afterApply(closeCommand);
        }
    }

    public class CloseCommand extends ViewCommand<OrderParkingsView> {
        public CloseCommand() {
            super("close", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(OrderParkingsView view) {
            view.close();
        }
    }

    /**
     * Shares the message_box tag with hideMessage; the later of the two calls is the one a new
     * view receives.
     */
    @Override
    public void showMessage() {
        ShowMessageCommand showMessageCommand = new ShowMessageCommand();
        this.viewCommands.beforeApply(showMessageCommand);
        if (!hasNotView()) {
            for (OrderParkingsView view : this.views) {
                view.showMessage();
            }
            this.viewCommands.afterApply(showMessageCommand);
        }
    }

    public class ShowMessageCommand extends ViewCommand<OrderParkingsView> {
        public ShowMessageCommand() {
            super("OrderParkingsView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderParkingsView view) {
            view.showMessage();
        }
    }

    /**
     * Example: showProgress then hideProgress leaves only HideProgressCommand queued, so a view
     * that attaches afterwards starts with the progress hidden.
     */
    @Override
    public void showProgress() {
        ShowProgressCommand showProgressCommand = new ShowProgressCommand();
        this.viewCommands.beforeApply(showProgressCommand);
        if (!hasNotView()) {
            for (OrderParkingsView view : this.views) {
                view.showProgress();
            }
            this.viewCommands.afterApply(showProgressCommand);
        }
    }

    public class ShowProgressCommand extends ViewCommand<OrderParkingsView> {
        public ShowProgressCommand() {
            super("OrderParkingsView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderParkingsView view) {
            view.showProgress();
        }
    }

    /**
     * Removes any queued ShowProgressCommand through the shared progress tag.
     */
    @Override
    public void hideProgress() {
        HideProgressCommand hideProgressCommand = new HideProgressCommand();
        this.viewCommands.beforeApply(hideProgressCommand);
        if (!hasNotView()) {
            for (OrderParkingsView view : this.views) {
                view.hideProgress();
            }
            this.viewCommands.afterApply(hideProgressCommand);
        }
    }

    public class HideProgressCommand extends ViewCommand<OrderParkingsView> {
        public HideProgressCommand() {
            super("OrderParkingsView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderParkingsView view) {
            view.hideProgress();
        }
    }

    /**
     * Paired with hideContent by tag; only the most recent of the two is replayed.
     */
    @Override
    public void showContent() {
        ShowContentCommand showContentCommand = new ShowContentCommand();
        this.viewCommands.beforeApply(showContentCommand);
        if (!hasNotView()) {
            for (OrderParkingsView view : this.views) {
                view.showContent();
            }
            this.viewCommands.afterApply(showContentCommand);
        }
    }

    public class ShowContentCommand extends ViewCommand<OrderParkingsView> {
        public ShowContentCommand() {
            super("OrderParkingsView_content", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderParkingsView view) {
            view.showContent();
        }
    }

    /**
     * Queued by class like showParkings, so the parking list and the type list replay
     * independently, each as its latest value.
     */
    @Override
    public void showParkingTypes(List<ParkingType> parkingTypes) {
        SetParkingTypesCommand setParkingTypesCommand = new SetParkingTypesCommand(parkingTypes);
        this.viewCommands.beforeApply(setParkingTypesCommand);
        if (!hasNotView()) {
            for (OrderParkingsView view : this.views) {
                view.showParkingTypes(parkingTypes);
            }
            this.viewCommands.afterApply(setParkingTypesCommand);
        }
    }

    /**
     * Keeps the given list reference; with AddToEndSingleStrategy only the newest
     * SetParkingTypesCommand stays queued.
     */
    public class SetParkingTypesCommand extends ViewCommand<OrderParkingsView> {
        public final List<ParkingType> parkingTypes;

        public SetParkingTypesCommand(List<ParkingType> parkingTypes) {
            super("set_parking_types", AddToEndSingleStrategy.class);
            this.parkingTypes = parkingTypes;
        }

        @Override
        public void apply(OrderParkingsView view) {
            view.showParkingTypes(this.parkingTypes);
        }
    }

    /**
     * Removes any queued ShowContentCommand through the shared content tag.
     */
    @Override
    public void hideContent() {
        HideContentCommand hideContentCommand = new HideContentCommand();
        this.viewCommands.beforeApply(hideContentCommand);
        if (!hasNotView()) {
            for (OrderParkingsView view : this.views) {
                view.hideContent();
            }
            this.viewCommands.afterApply(hideContentCommand);
        }
    }

    public class HideContentCommand extends ViewCommand<OrderParkingsView> {
        public HideContentCommand() {
            super("OrderParkingsView_content", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderParkingsView view) {
            view.hideContent();
        }
    }

    /**
     * Removes any queued ShowMessageCommand through the shared message_box tag.
     */
    @Override
    public void hideMessage() {
        HideMessageCommand hideMessageCommand = new HideMessageCommand();
        this.viewCommands.beforeApply(hideMessageCommand);
        if (!hasNotView()) {
            for (OrderParkingsView view : this.views) {
                view.hideMessage();
            }
            this.viewCommands.afterApply(hideMessageCommand);
        }
    }

    public class HideMessageCommand extends ViewCommand<OrderParkingsView> {
        public HideMessageCommand() {
            super("OrderParkingsView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderParkingsView view) {
            view.hideMessage();
        }
    }

    /**
     * The error is one-shot: SkipStrategy means a view attached after the failure never sees it.
     */
    @Override
    public void showSaveError() {
        ShowSetParkingsViaLogistErrorCommand showSetParkingsViaLogistErrorCommand = new ShowSetParkingsViaLogistErrorCommand();
        this.viewCommands.beforeApply(showSetParkingsViaLogistErrorCommand);
        if (!hasNotView()) {
            for (OrderParkingsView view : this.views) {
                view.showSaveError();
            }
            this.viewCommands.afterApply(showSetParkingsViaLogistErrorCommand);
        }
    }

    /**
     * Holds no state; apply only repeats showSaveError on the given view.
     */
    public class ShowSetParkingsViaLogistErrorCommand extends ViewCommand<OrderParkingsView> {
        public ShowSetParkingsViaLogistErrorCommand() {
            super("show_set_parkings_via_logist_error", SkipStrategy.class);
        }

        @Override
        public void apply(OrderParkingsView view) {
            view.showSaveError();
        }
    }

    /**
     * Paired with hideSavingProgress by tag, so only the latest saving state replays.
     */
    @Override
    public void showSavingProgress() {
        ShowSavingProgressCommand showSavingProgressCommand = new ShowSavingProgressCommand();
        this.viewCommands.beforeApply(showSavingProgressCommand);
        if (!hasNotView()) {
            for (OrderParkingsView view : this.views) {
                view.showSavingProgress();
            }
            this.viewCommands.afterApply(showSavingProgressCommand);
        }
    }

    public class ShowSavingProgressCommand extends ViewCommand<OrderParkingsView> {
        public ShowSavingProgressCommand() {
            super("OrderParkingsView_saving_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderParkingsView view) {
            view.showSavingProgress();
        }
    }

    /**
     * Removes any queued ShowSavingProgressCommand through the shared saving_progress tag.
     */
    @Override
    public void hideSavingProgress() {
        HideSavingProgressCommand hideSavingProgressCommand = new HideSavingProgressCommand();
        this.viewCommands.beforeApply(hideSavingProgressCommand);
        if (!hasNotView()) {
            for (OrderParkingsView view : this.views) {
                view.hideSavingProgress();
            }
            this.viewCommands.afterApply(hideSavingProgressCommand);
        }
    }

    public class HideSavingProgressCommand extends ViewCommand<OrderParkingsView> {
        public HideSavingProgressCommand() {
            super("OrderParkingsView_saving_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderParkingsView view) {
            view.hideSavingProgress();
        }
    }

    /**
     * Removes any queued ShowParkingsListCommand through the shared parkings_list tag.
     */
    @Override
    public void hideParkingsList() {
        HideParkingsListCommand hideParkingsListCommand = new HideParkingsListCommand();
        this.viewCommands.beforeApply(hideParkingsListCommand);
        if (!hasNotView()) {
            for (OrderParkingsView view : this.views) {
                view.hideParkingsList();
            }
            this.viewCommands.afterApply(hideParkingsListCommand);
        }
    }

    public class HideParkingsListCommand extends ViewCommand<OrderParkingsView> {
        public HideParkingsListCommand() {
            super("OrderParkingsView_parkings_list", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderParkingsView view) {
            view.hideParkingsList();
        }
    }

    /**
     * Also one-shot under SkipStrategy, so a call made while no view is attached reaches no view
     * at all.
     */
    @Override
    public void showSavedParking() {
        ShowSavedParkingCommand showSavedParkingCommand = new ShowSavedParkingCommand();
        this.viewCommands.beforeApply(showSavedParkingCommand);
        if (!hasNotView()) {
            for (OrderParkingsView view : this.views) {
                view.showSavedParking();
            }
            this.viewCommands.afterApply(showSavedParkingCommand);
        }
    }

    /**
     * Nothing is stored, so the tag passed here affects no queue rule.
     */
    public class ShowSavedParkingCommand extends ViewCommand<OrderParkingsView> {
        public ShowSavedParkingCommand() {
            super("show_not_saved_error", SkipStrategy.class);
        }

        @Override
        public void apply(OrderParkingsView view) {
            view.showSavedParking();
        }
    }
}
