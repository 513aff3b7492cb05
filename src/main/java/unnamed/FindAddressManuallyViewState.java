/*
 * Records each FindAddressManuallyView call as a command object and forwards it to every attached
 * view, so that a view attaching later can be brought up to date. Each method builds its command
 * and hands it to viewCommands.beforeApply. It returns early when no view is attached; otherwise
 * it calls the same method on each view in views and then calls viewCommands.afterApply. The
 * strategy class and tag given to each command's constructor decide whether the command is kept
 * for replay and which earlier commands it displaces. Commands that share a tag compete for one
 * slot.
 */
package unnamed;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

public class FindAddressManuallyViewState extends MvpViewState<FindAddressManuallyView> implements FindAddressManuallyView {
	@Override
	public void showKeyboard() {
		FocusOnStreetCommand command = new FocusOnStreetCommand();
		// beforeApply runs before the view check, so the command reaches the queue even when no
		// view is attached to receive it now.
		viewCommands.beforeApply(command);

		// With no view attached, the call ends here without afterApply. Whatever the strategy kept
		// in the queue is applied to views when they attach.
		if (hasNotView()) {
			return;
		}

		for (FindAddressManuallyView view : views) {
			view.showKeyboard();
		}

		// afterApply lets the strategy update the queue once every attached view has received the
		// call.
		viewCommands.afterApply(command);
	}

	public class FocusOnStreetCommand extends ViewCommand<FindAddressManuallyView> {
		public FocusOnStreetCommand() {
			// SkipStrategy keeps nothing, so a showKeyboard issued while no view is attached is
			// lost rather than replayed.
			super("focus_on_street", SkipStrategy.class);
		}

		@Override
		public void apply(FindAddressManuallyView view) {
			view.showKeyboard();
		}
	}

	@Override
	public void showEmptyState() {
		ResetEmptyMessageCommand command = new ResetEmptyMessageCommand();
		viewCommands.beforeApply(command);

		if (hasNotView()) {
			return;
		}

		for (FindAddressManuallyView view : views) {
			view.showEmptyState();
		}

		viewCommands.afterApply(command);
	}

	public class ResetEmptyMessageCommand extends ViewCommand<FindAddressManuallyView> {
		public ResetEmptyMessageCommand() {
			// This tag, FindAddressManuallyView_empty_message, is shared with
			// HideEmptyMessageCommand and ShowEmptyMessageCommand. Under AddToEndSingleTagStrategy
			// a new command with the tag removes the earlier one, so only the latest of
			// showEmptyState, showNoResults and hideEmptyState is replayed.
			super("FindAddressManuallyView_empty_message", AddToEndSingleTagStrategy.class);
		}

		@Override
		public void apply(FindAddressManuallyView view) {
			view.showEmptyState();
		}
	}

	@Override
	public void showPlace(DriverHome address) {
		// The command keeps the DriverHome it was given, so a view that attaches later receives
		// that same object.
		CloseCommand command = new CloseCommand(address);
		viewCommands.beforeApply(command);

		if (hasNotView()) {
			return;
		}

		for (FindAddressManuallyView view : views) {
			view.showPlace(address);
		}

		viewCommands.afterApply(command);
	}

	public class CloseCommand extends ViewCommand<FindAddressManuallyView> {
		public final DriverHome result;

		public CloseCommand(DriverHome result) {
			// AddToEndSingleStrategy keeps only the newest CloseCommand, moved to the end of the
			// queue, so repeated showPlace calls replay just the last address.
			super("close", AddToEndSingleStrategy.class);
			this.result = result;
		}

		@Override
		public void apply(FindAddressManuallyView view) {
			view.showPlace(result);
		}
	}

	@Override
	public void clearSearch() {
		ShowNotSelectedStreetErrorCommand command = new ShowNotSelectedStreetErrorCommand();
		viewCommands.beforeApply(command);

		if (hasNotView()) {
			return;
		}

		for (FindAddressManuallyView view : views) {
			view.clearSearch();
		}

		viewCommands.afterApply(command);
	}

	public class ShowNotSelectedStreetErrorCommand extends ViewCommand<FindAddressManuallyView> {
		public ShowNotSelectedStreetErrorCommand() {
			// This is a SkipStrategy command, so clearSearch reaches only the views attached at
			// the time of the call.
			super("show_not_selected_street_error", SkipStrategy.class);
		}

		@Override
		public void apply(FindAddressManuallyView view) {
			view.clearSearch();
		}
	}

	@Override
	public void showNoResults() {
		HideEmptyMessageCommand command = new HideEmptyMessageCommand();
		viewCommands.beforeApply(command);

		if (hasNotView()) {
			return;
		}

		for (FindAddressManuallyView view : views) {
			view.showNoResults();
		}

		viewCommands.afterApply(command);
	}

	public class HideEmptyMessageCommand extends ViewCommand<FindAddressManuallyView> {
		public HideEmptyMessageCommand() {
			super("FindAddressManuallyView_empty_message", AddToEndSingleTagStrategy.class);
		}

		@Override
		public void apply(FindAddressManuallyView view) {
			view.showNoResults();
		}
	}

	@Override
	public void hideEmptyState() {
		ShowEmptyMessageCommand command = new ShowEmptyMessageCommand();
		viewCommands.beforeApply(command);

		if (hasNotView()) {
			return;
		}

		for (FindAddressManuallyView view : views) {
			view.hideEmptyState();
		}

		viewCommands.afterApply(command);
	}

	public class ShowEmptyMessageCommand extends ViewCommand<FindAddressManuallyView> {
		public ShowEmptyMessageCommand() {
			super("FindAddressManuallyView_empty_message", AddToEndSingleTagStrategy.class);
		}

		@Override
		public void apply(FindAddressManuallyView view) {
			view.hideEmptyState();
		}
	}

	@Override
	public void selectPlace(DriverHome location) {
		// The command holds the location passed in, but with SkipStrategy it is not stored, so
		// views attached later never receive this selectPlace.
		ShowPickOnMapCommand command = new ShowPickOnMapCommand(location);
		viewCommands.beforeApply(command);

		if (hasNotView()) {
			return;
		}

		for (FindAddressManuallyView view : views) {
			view.selectPlace(location);
		}

		viewCommands.afterApply(command);
	}

	public class ShowPickOnMapCommand extends ViewCommand<FindAddressManuallyView> {
		public final DriverHome location;

		public ShowPickOnMapCommand(DriverHome location) {
			super("show_pick_on_map_activity", SkipStrategy.class);
			this.location = location;
		}

		@Override
		public void apply(FindAddressManuallyView view) {
			view.selectPlace(location);
		}
	}

	@Override
	public void showProgress() {
		HideProgressCommand command = new HideProgressCommand();
		viewCommands.beforeApply(command);

		if (hasNotView()) {
			return;
		}

		for (FindAddressManuallyView view : views) {
			view.showProgress();
		}

		viewCommands.afterApply(command);
	}

	public class HideProgressCommand extends ViewCommand<FindAddressManuallyView> {
		public HideProgressCommand() {
			// showProgress and hideProgress share the FindAddressManuallyView_progress tag, so
			// after a series of calls only the last one survives in the queue. A view that
			// attaches mid-load sees progress only if showProgress came last.
			super("FindAddressManuallyView_progress", AddToEndSingleTagStrategy.class);
		}

		@Override
		public void apply(FindAddressManuallyView view) {
			view.showProgress();
		}
	}

	@Override
	public void hideProgress() {
		ShowProgressCommand command = new ShowProgressCommand();
		viewCommands.beforeApply(command);

		if (hasNotView()) {
			return;
		}

		for (FindAddressManuallyView view : views) {
			view.hideProgress();
		}

		viewCommands.afterApply(command);
	}

	public class ShowProgressCommand extends ViewCommand<FindAddressManuallyView> {
		public ShowProgressCommand() {
			super("FindAddressManuallyView_progress", AddToEndSingleTagStrategy.class);
		}

		@Override
		public void apply(FindAddressManuallyView view) {
			view.hideProgress();
		}
	}

	@Override
	public void resetSearch() {
		FocusOnHouseCommand command = new FocusOnHouseCommand();
		viewCommands.beforeApply(command);

		if (hasNotView()) {
			return;
		}

		for (FindAddressManuallyView view : views) {
			view.resetSearch();
		}

		viewCommands.afterApply(command);
	}

	public class FocusOnHouseCommand extends ViewCommand<FindAddressManuallyView> {
		public FocusOnHouseCommand() {
			// This uses SkipStrategy, so resetSearch is not replayed to late views.
			super("focus_on_house", SkipStrategy.class);
		}

		@Override
		public void apply(FindAddressManuallyView view) {
			view.resetSearch();
		}
	}

	@Override
	public void showList() {
		ShowListCommand command = new ShowListCommand();
		viewCommands.beforeApply(command);

		if (hasNotView()) {
			return;
		}

		for (FindAddressManuallyView view : views) {
			view.showList();
		}

		viewCommands.afterApply(command);
	}

	public class ShowListCommand extends ViewCommand<FindAddressManuallyView> {
		public ShowListCommand() {
			// ShowListCommand and HideListCommand share the list_vis tag, so list visibility
			// replays as whichever of showList and hideList ran last.
			super("FindAddressManuallyView_list_vis", AddToEndSingleTagStrategy.class);
		}

		@Override
		public void apply(FindAddressManuallyView view) {
			view.showList();
		}
	}

	@Override
	public void hideList() {
		HideListCommand command = new HideListCommand();
		viewCommands.beforeApply(command);

		if (hasNotView()) {
			return;
		}

		for (FindAddressManuallyView view : views) {
			view.hideList();
		}

		viewCommands.afterApply(command);
	}

	public class HideListCommand extends ViewCommand<FindAddressManuallyView> {
		public HideListCommand() {
			super("FindAddressManuallyView_list_vis", AddToEndSingleTagStrategy.class);
		}

		@Override
		public void apply(FindAddressManuallyView view) {
			view.hideList();
		}
	}

	@Override
	public void setHouse(String house) {
		SetHouseCommand command = new SetHouseCommand(house);
		viewCommands.beforeApply(command);

		if (hasNotView()) {
			return;
		}

		for (FindAddressManuallyView view : views) {
			view.setHouse(house);
		}

		viewCommands.afterApply(command);
	}

	public class SetHouseCommand extends ViewCommand<FindAddressManuallyView> {
		public final String house;

		public SetHouseCommand(String house) {
			// The set_house and set_street commands both use SkipStrategy, so a view that attaches
			// later does not get the house or street text back from this queue.
			super("set_house", SkipStrategy.class);
			this.house = house;
		}

		@Override
		public void apply(FindAddressManuallyView view) {
			view.setHouse(house);
		}
	}

	@Override
	public void showPlaces(List<? extends TextLabel> place) {
		// SetDataCommand stores the list reference it receives, so changes made to that list after
		// this call show up when the command is replayed.
		SetDataCommand command = new SetDataCommand(place);
		viewCommands.beforeApply(command);

		if (hasNotView()) {
			return;
		}

		for (FindAddressManuallyView view : views) {
			view.showPlaces(place);
		}

		viewCommands.afterApply(command);
	}

	public class SetDataCommand extends ViewCommand<FindAddressManuallyView> {
		public final List<? extends TextLabel> items;

		public SetDataCommand(List<? extends TextLabel> items) {
			// AddToEndSingleStrategy keeps one set_data command, so only the most recent list of
			// places is replayed.
			super("set_data", AddToEndSingleStrategy.class);
			this.items = items;
		}

		@Override
		public void apply(FindAddressManuallyView view) {
			view.showPlaces(items);
		}
	}

	@Override
	public void setStreet(String street) {
		SetStreetCommand command = new SetStreetCommand(street);
		viewCommands.beforeApply(command);

		if (hasNotView()) {
			return;
		}

		for (FindAddressManuallyView view : views) {
			view.setStreet(street);
		}

		viewCommands.afterApply(command);
	}

	public class SetStreetCommand extends ViewCommand<FindAddressManuallyView> {
		public final String street;

		public SetStreetCommand(String street) {
			super("set_street", SkipStrategy.class);
			this.street = street;
		}

		@Override
		public void apply(FindAddressManuallyView view) {
			view.setStreet(street);
		}
	}
}
