/*
 * Records each call made on the taxi reservation screen's view interface as a Moxy command and
 * forwards it to every attached view, so a view that attaches later or is recreated gets its
 * visible state replayed. Each interface method builds one inner command and passes it to the
 * inherited viewCommands queue through beforeApply. It then returns early if no view is attached,
 * or else calls the same method on each view in views and finishes with afterApply. The strategy
 * named in each command's constructor decides what stays queued for replay: tag strategies replace
 * earlier commands with the same tag, AddToEndSingleStrategy replaces earlier commands of the same
 * class, and SkipStrategy keeps nothing. Several commands share one tag, so they overwrite one
 * another as a single piece of screen state.
 */
package ru.seltetia.android.pult.ui.screens.ap_settings.taxi;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

import unnamed.ErrorCodes;
import unnamed.GeoPoint;

public class TaxiReservationViewState extends MvpViewState<APSettTaxiReservationView> implements APSettTaxiReservationView {
	/**
	 * Shares the set_selected_address tag with SetSelectedAddressCommand and
	 * ClearSelectedAddressCommand, so only the last of the three issued is replayed. For example,
	 * showAddress followed by clearSelectedAddress leaves only the clear command queued.
	 */
	public class SetSelectedAddressTextCommand extends ViewCommand<APSettTaxiReservationView> {

		public final String addressText;

		public SetSelectedAddressTextCommand(String addressText){
			super("SelectionSettingsReservationView_set_selected_address", AddToEndSingleTagStrategy.class);
			this.addressText = addressText;
		}

		@Override
		public void apply(APSettTaxiReservationView mvpView) {
			mvpView.showAddress(addressText);
		}
	}

	/**
	 * Queued by showContent(), and its apply also calls showContent, so live delivery and replay
	 * agree. It shares the content tag with ShowContentCommand, so only the latest of the two
	 * survives.
	 */
	public class HideContentCommand extends ViewCommand<APSettTaxiReservationView> {
		public HideContentCommand() {
			super("SelectionSettingsReservationView_content", AddToEndSingleTagStrategy.class);
		}

		@Override
		public void apply(APSettTaxiReservationView mvpView) {
			mvpView.showContent();
		}
	}

	/**
	 * Shares the progress tag with ShowProgressCommand, so the queue holds at most one of the pair
	 * and replay ends in whichever state was set last.
	 */
	public class HideProgressCommand extends ViewCommand<APSettTaxiReservationView> {
		public HideProgressCommand() {
			super("SelectionSettingsReservationView_progress", AddToEndSingleTagStrategy.class);
		}

		@Override
		public void apply(APSettTaxiReservationView mvpView) {
			mvpView.hideProgress();
		}
	}

	/**
	 * One of four commands on the message_box tag, with ClearMessageBoxCommand,
	 * ResetMessageBoxesCommand and ShowMessageBoxCommand. Calling showMessageBox, then
	 * showNoAvailability, then hideMessageBox while detached leaves only this command, so the next
	 * attached view receives just hideMessageBox.
	 */
	public class HideMessageBoxCommand extends ViewCommand<APSettTaxiReservationView> {
		public HideMessageBoxCommand() {
			super("SelectionSettingsReservationView_message_box", AddToEndSingleTagStrategy.class);
		}

		@Override
		public void apply(APSettTaxiReservationView mvpView) {
			mvpView.hideMessageBox();
		}
	}

	/**
	 * Queued by showNoAvailability() and replays that same call. Through the shared message_box
	 * tag it replaces any earlier show, hide or feature-unavailable command.
	 */
	public class ClearMessageBoxCommand extends ViewCommand<APSettTaxiReservationView> {
		public ClearMessageBoxCommand() {
			super("SelectionSettingsReservationView_message_box", AddToEndSingleTagStrategy.class);
		}

		@Override
		public void apply(APSettTaxiReservationView mvpView) {
			mvpView.showNoAvailability();
		}
	}

	/**
	 * On the shared selected-address tag this removes a queued address text or GeoPoint, so a
	 * recreated view is not handed an address that was cleared.
	 */
	public class ClearSelectedAddressCommand extends ViewCommand<APSettTaxiReservationView> {
		public ClearSelectedAddressCommand() {
			super("SelectionSettingsReservationView_set_selected_address", AddToEndSingleTagStrategy.class);
		}

		@Override
		public void apply(APSettTaxiReservationView mvpView) {
			mvpView.clearSelectedAddress();
		}
	}

	/**
	 * Shares the progress_dialog tag with ShowProgressDialogCommand, so a show followed by a hide
	 * leaves only the hide queued and a reattached view does not reopen the dialog.
	 */
	public class HideProgressDialogCommand extends ViewCommand<APSettTaxiReservationView> {
		public HideProgressDialogCommand() {
			super("SelectionSettingsReservationView_progress_dialog", AddToEndSingleTagStrategy.class);
		}

		@Override
		public void apply(APSettTaxiReservationView mvpView) {
			mvpView.hideProgressDialog();
		}
	}

	/**
	 * Queued by showFeatureUnavailable() and replays that call; it competes for the message_box
	 * tag with the other three message box commands.
	 */
	public class ResetMessageBoxesCommand extends ViewCommand<APSettTaxiReservationView> {
		public ResetMessageBoxesCommand() {
			super("SelectionSettingsReservationView_message_box", AddToEndSingleTagStrategy.class);
		}

		@Override
		public void apply(APSettTaxiReservationView mvpView) {
			mvpView.showFeatureUnavailable();
		}
	}

	/**
	 * Stores the GeoPoint reference it was given. Because it shares the selected-address tag with
	 * the text command, a queued location and a queued address text never coexist: the later one
	 * wins.
	 */
	public class SetSelectedAddressCommand extends ViewCommand<APSettTaxiReservationView> {

		public final GeoPoint address;

		public SetSelectedAddressCommand(GeoPoint address){
			super("SelectionSettingsReservationView_set_selected_address", AddToEndSingleTagStrategy.class);
			this.address = address;
		}

		@Override
		public void apply(APSettTaxiReservationView mvpView) {
			mvpView.showSelectedLocation(address);
		}
	}
	/**
	 * Counterpart of HideProgressCommand on the progress tag; a later hideProgress removes it from
	 * the queue.
	 */
	public class ShowProgressCommand extends ViewCommand<APSettTaxiReservationView> {
		public ShowProgressCommand() {
			super("SelectionSettingsReservationView_progress", AddToEndSingleTagStrategy.class);
		}

		@Override
		public void apply(APSettTaxiReservationView mvpView) {
			mvpView.showProgress();
		}
	}

	/**
	 * Counterpart of HideProgressDialogCommand on the progress_dialog tag.
	 */
	public class ShowProgressDialogCommand extends ViewCommand<APSettTaxiReservationView> {
		public ShowProgressDialogCommand() {
			super("SelectionSettingsReservationView_progress_dialog", AddToEndSingleTagStrategy.class);
		}

		@Override
		public void apply(APSettTaxiReservationView mvpView) {
			mvpView.showProgressDialog();
		}
	}

	/**
	 * Queued under message_box, so a later hide, no-availability or feature-unavailable call
	 * replaces it.
	 */
	public class ShowMessageBoxCommand extends ViewCommand<APSettTaxiReservationView> {
		public ShowMessageBoxCommand() {
			super("SelectionSettingsReservationView_message_box", AddToEndSingleTagStrategy.class);
		}

		@Override
		public void apply(APSettTaxiReservationView mvpView) {
			mvpView.showMessageBox();
		}
	}

	/**
	 * SkipStrategy means this command is never stored. The picker opens only on views attached at
	 * the moment of the call, and a view that attaches later does not reopen it. Year, month and
	 * day are passed through unchanged.
	 */
	public class SelectDateCommand extends ViewCommand<APSettTaxiReservationView> {
		public final int year;
		public final int month;
		public final int day;

		public SelectDateCommand(int year, int month, int day) {
			super("select_date", SkipStrategy.class);
			this.year = year;
			this.month = month;
			this.day = day;
		}

		@Override
		public void apply(APSettTaxiReservationView mvpView) {
			mvpView.showDatePicker(this.year, this.month, this.day);
		}
	}
	/**
	 * Also never stored. The NotifyTarget value is passed to showTimePicker together with hour and
	 * minute without any checks.
	 */
	public class SelectTimeCommand extends ViewCommand<APSettTaxiReservationView> {
		public final APSettTaxiReservationFragment.NotifyTarget type;
		public final int hour;
		public final int minute;

		public SelectTimeCommand(APSettTaxiReservationFragment.NotifyTarget type, int hour, int minute) {
			super("select_time", SkipStrategy.class);
			this.type = type;
			this.hour = hour;
			this.minute = minute;
		}

		@Override
		public void apply(APSettTaxiReservationView mvpView) {
			mvpView.showTimePicker(this.type, this.hour, this.minute);
		}
	}

	/**
	 * Queued by hideContent(), and its apply calls hideContent. It shares the content tag with
	 * HideContentCommand, so only the latest visibility state is replayed.
	 */
	public class ShowContentCommand extends ViewCommand<APSettTaxiReservationView> {
		public ShowContentCommand() {
			super("SelectionSettingsReservationView_content", AddToEndSingleTagStrategy.class);
		}

		@Override
		public void apply(APSettTaxiReservationView mvpView) {
			mvpView.hideContent();
		}
	}
	/**
	 * With SkipStrategy, the confirmation dialog reaches only views attached at call time and is
	 * never replayed. A view recreated afterwards does not show it again.
	 */
	public class ShowConfirmationDialogCommand extends ViewCommand<APSettTaxiReservationView> {
		public ShowConfirmationDialogCommand() {
			super("show_confirmation_dialog", SkipStrategy.class);
		}

		@Override
		public void apply(APSettTaxiReservationView mvpView) {
			mvpView.showConfirmDialog();
		}
	}

	/**
	 * One-shot: showSuccess reaches only the views attached when it is called.
	 */
	public class ShowSavedMessageCommand extends ViewCommand<APSettTaxiReservationView> {
		public ShowSavedMessageCommand() {
			super("show_saved_message", SkipStrategy.class);
		}
		@Override
		public void apply(APSettTaxiReservationView mvpView) {
			mvpView.showSuccess();
		}
	}

	/**
	 * Carries the ErrorInfo reference to showError. Nothing is queued, so an error raised while no
	 * view is attached is dropped.
	 */
	public class ShowErrorCommand extends ViewCommand<APSettTaxiReservationView> {
		public final ErrorCodes.ErrorInfo error;
		public ShowErrorCommand(ErrorCodes.ErrorInfo error) {
			super("show_error", SkipStrategy.class);
			this.error = error;
		}
		@Override
		public void apply(APSettTaxiReservationView mvpView) {
			mvpView.showError(error);
		}
	}


	/**
	 * Queued by showSendError() and not kept, so the dialog appears only on views attached at that
	 * moment.
	 */
	public class ShowCannotConnectDialogCommand extends ViewCommand<APSettTaxiReservationView> {
		public ShowCannotConnectDialogCommand() {
			super("show_cannot_connect_dialog", SkipStrategy.class);
		}
		@Override
		public void apply(APSettTaxiReservationView mvpView) {
			mvpView.showSendError();
		}
	}
	/**
	 * AddToEndSingleStrategy removes earlier commands of the same class, so only the most recent
	 * date header string is replayed. The replacement is decided by command class.
	 */
	public class SetDateCommand extends ViewCommand<APSettTaxiReservationView> {
		public final String date;
		public SetDateCommand(String date) {
			super("set_date", AddToEndSingleStrategy.class);
			this.date = date;
		}

		@Override
		public void apply(APSettTaxiReservationView mvpView) {
			mvpView.showDateHeader(date);
		}
	}

	/**
	 * Queued by showDate(); its apply calls showDate with the stored string, and a newer instance
	 * replaces older ones.
	 */
	public class SetTimeCommand extends ViewCommand<APSettTaxiReservationView> {
		public final String time;
		public SetTimeCommand(String time) {
			super("set_time", AddToEndSingleStrategy.class);
			this.time = time;
		}

		@Override
		public void apply(APSettTaxiReservationView mvpView) {
			mvpView.showDate(time);
		}
	}
	/**
	 * Only the latest int position is kept and handed back to setRadiusPosition on replay.
	 */
	public class SetRadiusPositionCommand extends ViewCommand<APSettTaxiReservationView> {
		public final int radiusPosition;
		public SetRadiusPositionCommand(int radiusPosition) {
			super("set_radius_position", AddToEndSingleStrategy.class);
			this.radiusPosition = radiusPosition;
		}

		@Override
		public void apply(APSettTaxiReservationView mvpView) {
			mvpView.setRadiusPosition(radiusPosition);
		}
	}
	/**
	 * Queued by setAccuracyPosition() and replays it with the stored int.
	 */
	public class SetTimeRangePositionCommand extends ViewCommand<APSettTaxiReservationView> {
		public final int timeRangePosition;
		public SetTimeRangePositionCommand(int timeRangePosition) {
			super("set_time_range_position", AddToEndSingleStrategy.class);
			this.timeRangePosition = timeRangePosition;
		}

		@Override
		public void apply(APSettTaxiReservationView mvpView) {
			mvpView.setAccuracyPosition(timeRangePosition);
		}
	}

	/**
	 * Only the most recent checked state is kept, so replay sets the switch exactly once.
	 */
	public class SetNotifyEnabledCommand extends ViewCommand<APSettTaxiReservationView> {
		public final boolean enabled;
		public SetNotifyEnabledCommand(boolean enabled) {
			super("set_not_notify_enable", AddToEndSingleStrategy.class);
			this.enabled = enabled;
		}

		@Override
		public void apply(APSettTaxiReservationView mvpView) {
			mvpView.setNotificationsChecked(enabled);
		}
	}

	/**
	 * The from and to commands are separate classes, so both texts stay in the queue side by side.
	 * Each replaces only its own earlier value.
	 */
	public class SetNotifyFromCommand extends ViewCommand<APSettTaxiReservationView> {
		public final String from;
		public SetNotifyFromCommand(String from) {
			super("set_not_notify_from", AddToEndSingleStrategy.class);
			this.from = from;
		}

		@Override
		public void apply(APSettTaxiReservationView mvpView) {
			mvpView.showNotifyFromTime(from);
		}
	}

	/**
	 * Holds the latest to text; it is independent of SetNotifyFromCommand in the queue.
	 */
	public class SetNotifyToCommand extends ViewCommand<APSettTaxiReservationView> {
		public final String to;
		public SetNotifyToCommand(String to) {
			super("set_not_notify_to", AddToEndSingleStrategy.class);
			this.to = to;
		}

		@Override
		public void apply(APSettTaxiReservationView mvpView) {
			mvpView.showNotifyToTime(to);
		}
	}

	/**
	 * Not stored; both strings reach showDateRangeError only on views attached at call time.
	 */
	public class ShowIncorrectDateErrorCommand extends ViewCommand<APSettTaxiReservationView> {
		public final String fromDate;
		public final String toDate;

		public ShowIncorrectDateErrorCommand(String fromDate, String toDate) {
			super("error_incorrect_date", SkipStrategy.class);
			this.fromDate = fromDate;
			this.toDate = toDate;
		}

		@Override
		public void apply(APSettTaxiReservationView mvpView) {
			mvpView.showDateRangeError(fromDate, toDate);
		}
	}

	/**
	 * beforeApply runs first so the queue reflects the call even when no view is attached; the
	 * early return then skips both delivery and afterApply. Attached views are called directly,
	 * not through command.apply, so editing a command's apply changes only replay.
	 */
	@Override
	public void showProgress() {
		ViewCommand<APSettTaxiReservationView> command = new ShowProgressCommand();
		this.viewCommands.beforeApply(command);
		if (hasNotView()) {
			return;
		}

		for (APSettTaxiReservationView mListener : views) {
			mListener.showProgress();
		}
		this.viewCommands.afterApply(command);
	}

	/**
	 * The HideProgressCommand queued here replaces a queued ShowProgressCommand through their
	 * shared tag.
	 */
	@Override
	public void hideProgress() {
		ViewCommand<APSettTaxiReservationView> command = new HideProgressCommand();
		this.viewCommands.beforeApply(command);
		if (hasNotView()) {
			return;
		}

		for (APSettTaxiReservationView mListener : views) {
			mListener.hideProgress();
		}
		this.viewCommands.afterApply(command);
	}

	/**
	 * Queues HideContentCommand, whose apply calls showContent, so the direct call below matches
	 * what replay does.
	 */
	@Override
	public void showContent() {
		ViewCommand<APSettTaxiReservationView> command = new HideContentCommand();
		this.viewCommands.beforeApply(command);
		if (hasNotView()) {
			return;
		}

		for (APSettTaxiReservationView mListener : views) {
			mListener.showContent();
		}
		this.viewCommands.afterApply(command);
	}

	/**
	 * Queues ShowContentCommand, whose apply calls hideContent, matching the direct call below.
	 */
	@Override
	public void hideContent() {
		ViewCommand<APSettTaxiReservationView> command = new ShowContentCommand();
		this.viewCommands.beforeApply(command);
		if (hasNotView()) {
			return;
		}

		for (APSettTaxiReservationView mListener : views) {
			mListener.hideContent();
		}
		this.viewCommands.afterApply(command);
	}

	/**
	 * With SkipStrategy, beforeApply leaves the queue as it was, so a call made with no view
	 * attached has no effect at all.
	 */
	@Override
	public void showDatePicker(int year, int month, int day) {
		ViewCommand<APSettTaxiReservationView> command = new SelectDateCommand(year, month, day);
		this.viewCommands.beforeApply(command);
		if (hasNotView()) {
			return;
		}

		for (APSettTaxiReservationView mListener : views) {
			mListener.showDatePicker(year, month, day);
		}
		this.viewCommands.afterApply(command);
	}

	/**
	 * As with the other skipped commands, a call made while detached is lost.
	 */
	@Override
	public void showDateRangeError(String fromDate, String toDate) {
		ViewCommand<APSettTaxiReservationView> command = new ShowIncorrectDateErrorCommand(fromDate, toDate);
		this.viewCommands.beforeApply(command);
		if (hasNotView()) {
			return;
		}

		for (APSettTaxiReservationView mListener : views) {
			mListener.showDateRangeError(fromDate, toDate);
		}
		this.viewCommands.afterApply(command);
	}

	/**
	 * The arguments reach each view unchanged; nothing is checked here.
	 */
	@Override
	public void showTimePicker( APSettTaxiReservationFragment.NotifyTarget type, int hour, int minute) {
		ViewCommand<APSettTaxiReservationView> command = new SelectTimeCommand(type, hour, minute);
		this.viewCommands.beforeApply(command);
		if (hasNotView()) {
			return;
		}

		for (APSettTaxiReservationView mListener : views) {
			mListener.showTimePicker(type, hour, minute);
		}
		this.viewCommands.afterApply(command);
	}

	/**
	 * Any earlier message_box command is replaced before delivery.
	 */
	@Override
	public void showMessageBox() {
		ViewCommand<APSettTaxiReservationView> command = new ShowMessageBoxCommand();
		this.viewCommands.beforeApply(command);
		if (hasNotView()) {
			return;
		}

		for (APSettTaxiReservationView mListener : views) {
			mListener.showMessageBox();
		}
		this.viewCommands.afterApply(command);
	}


	/**
	 * Queues ClearMessageBoxCommand, which replays showNoAvailability.
	 */
	@Override
	public void showNoAvailability() {
		ViewCommand<APSettTaxiReservationView> command = new ClearMessageBoxCommand();
		this.viewCommands.beforeApply(command);
		if (hasNotView()) {
			return;
		}

		for (APSettTaxiReservationView mListener : views) {
			mListener.showNoAvailability();
		}
		this.viewCommands.afterApply(command);
	}

	/**
	 * Queues ResetMessageBoxesCommand, which replays showFeatureUnavailable.
	 */
	@Override
	public void showFeatureUnavailable() {
		ViewCommand<APSettTaxiReservationView> command = new ResetMessageBoxesCommand();
		this.viewCommands.beforeApply(command);
		if (hasNotView()) {
			return;
		}

		for (APSettTaxiReservationView mListener : views) {
			mListener.showFeatureUnavailable();
		}
		this.viewCommands.afterApply(command);
	}

	/**
	 * Hiding also takes the message_box tag, so no earlier message box state survives a hide.
	 */
	@Override
	public void hideMessageBox() {
		ViewCommand<APSettTaxiReservationView> command = new HideMessageBoxCommand();
		this.viewCommands.beforeApply(command);
		if (hasNotView()) {
			return;
		}

		for (APSettTaxiReservationView mListener : views) {
			mListener.hideMessageBox();
		}
		this.viewCommands.afterApply(command);
	}


	/**
	 * Replaces any queued HideProgressDialogCommand on the progress_dialog tag.
	 */
	@Override
	public void showProgressDialog() {
		ViewCommand<APSettTaxiReservationView> command = new ShowProgressDialogCommand();
		this.viewCommands.beforeApply(command);
		if (hasNotView()) {
			return;
		}

		for (APSettTaxiReservationView mListener : views) {
			mListener.showProgressDialog();
		}
		this.viewCommands.afterApply(command);
	}

	/**
	 * Replaces any queued ShowProgressDialogCommand, so the dialog stays closed on replay.
	 */
	@Override
	public void hideProgressDialog() {
		ViewCommand<APSettTaxiReservationView> command = new HideProgressDialogCommand();
		this.viewCommands.beforeApply(command);
		if (hasNotView()) {
			return;
		}

		for (APSettTaxiReservationView mListener : views) {
			mListener.hideProgressDialog();
		}
		this.viewCommands.afterApply(command);
	}

	/**
	 * Not queued; a detached state means the confirmation never appears.
	 */
	@Override
	public void showConfirmDialog() {
		ViewCommand<APSettTaxiReservationView> command = new ShowConfirmationDialogCommand();
		this.viewCommands.beforeApply(command);
		if (hasNotView()) {
			return;
		}

		for (APSettTaxiReservationView mListener : views) {
			mListener.showConfirmDialog();
		}
		this.viewCommands.afterApply(command);
	}

	/**
	 * Queues ShowCannotConnectDialogCommand, which replays showSendError but is never stored.
	 */
	@Override
	public void showSendError() {
		ViewCommand<APSettTaxiReservationView> command = new ShowCannotConnectDialogCommand();
		this.viewCommands.beforeApply(command);
		if (hasNotView()) {
			return;
		}

		for (APSettTaxiReservationView mListener : views) {
			mListener.showSendError();
		}
		this.viewCommands.afterApply(command);
	}

	/**
	 * The same ErrorInfo reference goes to every attached view.
	 */
	@Override
	public void showError(ErrorCodes.ErrorInfo error) {
		ViewCommand<APSettTaxiReservationView> command = new ShowErrorCommand(error);
		this.viewCommands.beforeApply(command);
		if (hasNotView()) {
			return;
		}

		for (APSettTaxiReservationView mListener : views) {
			mListener.showError(error);
		}
		this.viewCommands.afterApply(command);
	}

	/**
	 * Delivered only once, to the views attached now.
	 */
	@Override
	public void showSuccess() {
		ViewCommand<APSettTaxiReservationView> command = new ShowSavedMessageCommand();
		this.viewCommands.beforeApply(command);
		if (hasNotView()) {
			return;
		}

		for (APSettTaxiReservationView mListener : views) {
			mListener.showSuccess();
		}
		this.viewCommands.afterApply(command);
	}

	/**
	 * Queues SetDateCommand, which replays showDateHeader with this string.
	 */
	@Override
	public void showDateHeader(String date) {
		ViewCommand<APSettTaxiReservationView> command = new SetDateCommand(date);
		this.viewCommands.beforeApply(command);
		if (hasNotView()) {
			return;
		}

		for (APSettTaxiReservationView mListener : views) {
			mListener.showDateHeader(date);
		}
		this.viewCommands.afterApply(command);
	}

	/**
	 * The text is stored in SetTimeCommand's time field and later replayed through showDate.
	 */
	@Override
	public void showDate(String dateText) {
		ViewCommand<APSettTaxiReservationView> command = new SetTimeCommand(dateText);
		this.viewCommands.beforeApply(command);
		if (hasNotView()) {
			return;
		}

		for (APSettTaxiReservationView mListener : views) {
			mListener.showDate(dateText);
		}
		this.viewCommands.afterApply(command);
	}

	/**
	 * A newer radius position replaces the queued one before delivery.
	 */
	@Override
	public void setRadiusPosition(int radiusPosition) {
		ViewCommand<APSettTaxiReservationView> command = new SetRadiusPositionCommand(radiusPosition);
		this.viewCommands.beforeApply(command);
		if (hasNotView()) {
			return;
		}

		for (APSettTaxiReservationView mListener : views) {
			mListener.setRadiusPosition(radiusPosition);
		}
		this.viewCommands.afterApply(command);
	}

	/**
	 * The parameter named timeRangePosition is passed to setAccuracyPosition both live and on
	 * replay.
	 */
	@Override
	public void setAccuracyPosition(int timeRangePosition) {
		ViewCommand<APSettTaxiReservationView> command = new SetTimeRangePositionCommand(timeRangePosition);
		this.viewCommands.beforeApply(command);
		if (hasNotView()) {
			return;
		}

		for (APSettTaxiReservationView mListener : views) {
			mListener.setAccuracyPosition(timeRangePosition);
		}
		this.viewCommands.afterApply(command);
	}

	/**
	 * Keeps only the latest boolean for replay.
	 */
	@Override
	public void setNotificationsChecked(boolean enabled) {
		ViewCommand<APSettTaxiReservationView> command = new SetNotifyEnabledCommand(enabled);
		this.viewCommands.beforeApply(command);
		if (hasNotView()) {
			return;
		}

		for (APSettTaxiReservationView mListener : views) {
			mListener.setNotificationsChecked(enabled);
		}
		this.viewCommands.afterApply(command);
	}

	/**
	 * Replaces only an earlier from-time command; the to-time command is untouched.
	 */
	@Override
	public void showNotifyFromTime(String from) {
		ViewCommand<APSettTaxiReservationView> command = new SetNotifyFromCommand(from);
		this.viewCommands.beforeApply(command);
		if (hasNotView()) {
			return;
		}

		for (APSettTaxiReservationView mListener : views) {
			mListener.showNotifyFromTime(from);
		}
		this.viewCommands.afterApply(command);
	}

	/**
	 * Replaces only an earlier to-time command.
	 */
	@Override
	public void showNotifyToTime(String to) {
		ViewCommand<APSettTaxiReservationView> command = new SetNotifyToCommand(to);
		this.viewCommands.beforeApply(command);
		if (hasNotView()) {
			return;
		}

		for (APSettTaxiReservationView mListener : views) {
			mListener.showNotifyToTime(to);
		}
		this.viewCommands.afterApply(command);
	}



	/**
	 * The address text and the GeoPoint variant below replace each other in the queue through
	 * their shared tag.
	 */
	@Override
	public void showAddress(String addressText) {
		ViewCommand<APSettTaxiReservationView> command = new SetSelectedAddressTextCommand(addressText);
		this.viewCommands.beforeApply(command);
		if (hasNotView()) {
			return;
		}

		for (APSettTaxiReservationView mListener : views) {
			mListener.showAddress(addressText);
		}
		this.viewCommands.afterApply(command);
	}

	/**
	 * Replaces any queued address text or clear command with this location.
	 */
	@Override
	public void showSelectedLocation(GeoPoint point) {
		ViewCommand<APSettTaxiReservationView> command = new SetSelectedAddressCommand(point);
		this.viewCommands.beforeApply(command);
		if (hasNotView()) {
			return;
		}

		for (APSettTaxiReservationView mListener : views) {
			mListener.showSelectedLocation(point);
		}
		this.viewCommands.afterApply(command);
	}

	/**
	 * Leaves the clear command as the only selected-address entry in the queue, so replay also
	 * clears.
	 */
	@Override
	public void clearSelectedAddress() {
		ViewCommand<APSettTaxiReservationView> command = new ClearSelectedAddressCommand();
		this.viewCommands.beforeApply(command);
		if (hasNotView()) {
			return;
		}

		for (APSettTaxiReservationView mListener : views) {
			mListener.clearSelectedAddress();
		}
		this.viewCommands.afterApply(command);
	}
}
