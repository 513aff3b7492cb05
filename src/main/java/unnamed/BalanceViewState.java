/*
 * Moxy view state for the balance screen: each BalanceView call becomes a ViewCommand, is recorded
 * in viewCommands by that command's strategy, and is then passed to every attached view. Commands
 * kept in the state are replayed when a view attaches later, so a recreated view gets back its
 * balance, week filter, detailing data, list, loading, progress, dialog, message box and button
 * state. Show and hide commands for one element share a tag, and AddToEndSingleTagStrategy keeps
 * only the latest command for each tag. Errors, the details dialog and hideContent use
 * SkipStrategy, so they reach only views that are attached when the call is made.
 */
package unnamed;

import java.util.Date;
import java.util.List;

import kotlin.Pair;

import unnamed.BalanceHistoryAdapter.DisplayMode;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

/**
 * Every override below runs the same steps in this order: build the command, call beforeApply,
 * return early if no view is attached, call the same method on each view in views, then call
 * afterApply.
 */
public class BalanceViewState extends MvpViewState<BalanceView> implements BalanceView {
    @Override // unnamed.BalanceView
    public void hideContent() {
        // hideContent is carried by ShowWithdrawOkCommand, whose apply calls hideContent; its
        // SkipStrategy means it is never kept for replay.
        ShowWithdrawOkCommand command = new ShowWithdrawOkCommand();
        // beforeApply runs before the view check so the command is still recorded while no view is
        // attached; if this step came after the early return, anything set while the view is
        // detached would be lost instead of replayed.
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (BalanceView v : this.views) {
            v.hideContent();
        }
        // afterApply is reached only after every view has been called, and the early return above
        // skips it.
        this.viewCommands.afterApply(command);
    }

    @Override // unnamed.BalanceView
    public void showBalanceModel(BalanceItem balanceItem) {
        // Under SkipStrategy, a details request made while no view is attached is dropped and
        // never shown later.
        ShowDetailsDialogCommand command = new ShowDetailsDialogCommand(balanceItem);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (BalanceView v : this.views) {
            v.showBalanceModel(balanceItem);
        }
        this.viewCommands.afterApply(command);
    }

    @Override // unnamed.BalanceView
    public void showWithdrawProgress() {
        // Shares its tag with hideWithdrawProgress, so after a show then a hide only the hide is
        // stored, and a view that attaches later gets no progress indicator.
        ShowWithdrawThProgressCommand command = new ShowWithdrawThProgressCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (BalanceView v : this.views) {
            v.showWithdrawProgress();
        }
        this.viewCommands.afterApply(command);
    }

    @Override // unnamed.BalanceView
    public void showBalance(int point) {
        // AddToEndSingleStrategy replaces stored commands of the same class: showBalance(10)
        // followed by showBalance(25) leaves one SetBalanceCommand holding 25, and that is the
        // value a newly attached view receives.
        SetBalanceCommand command = new SetBalanceCommand(point);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (BalanceView v : this.views) {
            v.showBalance(point);
        }
        this.viewCommands.afterApply(command);
    }

    @Override // unnamed.BalanceView
    public void showWithdrawExpayDialog() {
        ShowWithdrawExpayDialogCommand command = new ShowWithdrawExpayDialogCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (BalanceView v : this.views) {
            v.showWithdrawExpayDialog();
        }
        this.viewCommands.afterApply(command);
    }

    @Override // unnamed.BalanceView
    public void showError(ErrorCodes.ErrorInfo error) {
        // Not stored, so an error raised while no view is attached is not shown when a view
        // attaches afterwards.
        ShowErrorCommand command = new ShowErrorCommand(error);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (BalanceView v : this.views) {
            v.showError(error);
        }
        this.viewCommands.afterApply(command);
    }

    @Override // unnamed.BalanceView
    public void showLoading() {
        // Shares its tag with hideLoading, so whichever of the two came last is the one that gets
        // replayed.
        ShowLoadingProgressCommand command = new ShowLoadingProgressCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (BalanceView v : this.views) {
            v.showLoading();
        }
        this.viewCommands.afterApply(command);
    }

    @Override // unnamed.BalanceView
    public void hideLoading() {
        HideLoadingProgressCommand command = new HideLoadingProgressCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (BalanceView v : this.views) {
            v.hideLoading();
        }
        this.viewCommands.afterApply(command);
    }

    @Override // unnamed.BalanceView
    public void showMessageBox() {
        // One of three commands on the message box tag, so the state holds at most one of show,
        // hide or dismiss at any time.
        ShowMessageBoxCommand command = new ShowMessageBoxCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (BalanceView v : this.views) {
            v.showMessageBox();
        }
        this.viewCommands.afterApply(command);
    }

    @Override // unnamed.BalanceView
    public void hideMessageBox() {
        // hideMessageBox is carried by ClearMessageBoxCommand, while dismissMessageBox below uses
        // HideMessageBoxCommand; all three message box commands share one tag.
        ClearMessageBoxCommand command = new ClearMessageBoxCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (BalanceView v : this.views) {
            v.hideMessageBox();
        }
        this.viewCommands.afterApply(command);
    }

    @Override // unnamed.BalanceView
    public void showDetailingButton() {
        ShowDetailingButtonCommand command = new ShowDetailingButtonCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (BalanceView v : this.views) {
            v.showDetailingButton();
        }
        this.viewCommands.afterApply(command);
    }

    @Override // unnamed.BalanceView
    public void dismissMessageBox() {
        HideMessageBoxCommand command = new HideMessageBoxCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (BalanceView v : this.views) {
            v.dismissMessageBox();
        }
        this.viewCommands.afterApply(command);
    }

    @Override // unnamed.BalanceView
    public void hideWithdrawProgress() {
        // Replaces a stored ShowWithdrawThProgressCommand through their shared tag.
        HideWithdrawThProgressCommand command = new HideWithdrawThProgressCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (BalanceView v : this.views) {
            v.hideWithdrawProgress();
        }
        this.viewCommands.afterApply(command);
    }

    @Override // unnamed.BalanceView
    public void showList() {
        // Shares the list visibility tag with hideList, so only the latest visibility is restored.
        ShowListVisibilityCommand command = new ShowListVisibilityCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (BalanceView v : this.views) {
            v.showList();
        }
        this.viewCommands.afterApply(command);
    }

    @Override // unnamed.BalanceView
    public void hideList() {
        HideListVisibilityCommand command = new HideListVisibilityCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (BalanceView v : this.views) {
            v.hideList();
        }
        this.viewCommands.afterApply(command);
    }

    @Override // unnamed.BalanceView
    public void showWeeks(List<? extends Pair<? extends Date, ? extends Date>> list) {
        // The command keeps the caller's list reference, so changes made to that list after this
        // call are visible when the command is replayed.
        SetWeeksFilterDataCommand command = new SetWeeksFilterDataCommand(list);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (BalanceView v : this.views) {
            v.showWeeks(list);
        }
        this.viewCommands.afterApply(command);
    }

    @Override // unnamed.BalanceView
    public void showErrorText(String errorText) {
        // Has the same tag as ShowErrorCommand, but both use SkipStrategy, so the tag replaces
        // nothing; the text reaches only views attached now.
        ShowErrorMessageCommand command = new ShowErrorMessageCommand(errorText);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (BalanceView v : this.views) {
            v.showErrorText(errorText);
        }
        this.viewCommands.afterApply(command);
    }

    @Override // unnamed.BalanceView
    public void hideWithdrawExpayDialog() {
        // Shares the withdraw dialog tag with showWithdrawExpayDialog, so a view that reattaches
        // after a hide does not reopen the dialog.
        HideWithdrawExpayDialogCommand command = new HideWithdrawExpayDialogCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (BalanceView v : this.views) {
            v.hideWithdrawExpayDialog();
        }
        this.viewCommands.afterApply(command);
    }

    @Override // unnamed.BalanceView
    public void showData(List<? extends BalanceItem> list, DisplayMode displayMode) {
        // Replaced by class, so the list and display mode from the latest showData call are
        // replayed together as one pair.
        SetDetailingDataCommand command = new SetDetailingDataCommand(list, displayMode);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (BalanceView v : this.views) {
            v.showData(list, displayMode);
        }
        this.viewCommands.afterApply(command);
    }

    @Override // unnamed.BalanceView
    public void hideDetailingButton() {
        // Shares its tag with showDetailingButton, so the button visibility restored on reattach
        // is the most recent one.
        HideDetailingButtonCommand command = new HideDetailingButtonCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (BalanceView v : this.views) {
            v.hideDetailingButton();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Stored command for showBalance; balance holds the value passed at call time and is what gets
     * replayed.
     */
    public class SetBalanceCommand extends ViewCommand<BalanceView> {
        public final int balance;

        public SetBalanceCommand(int n) {
            // AddToEndSingleStrategy matches on command class, not on this tag.
            super("set_balance", AddToEndSingleStrategy.class);

            this.balance = n;
        }

        @Override // moxy.viewstate.ViewCommand
        public void apply(BalanceView view) {
            view.showBalance(this.balance);
        }
    }

    public class SetWeeksFilterDataCommand extends ViewCommand<BalanceView> {
        /**
         * The list reference from the call, not a copy.
         */
        public final List<? extends Pair<? extends Date, ? extends Date>> weeksFilterData;

        public SetWeeksFilterDataCommand(List<? extends Pair<? extends Date, ? extends Date>> list) {
            super("set_weeks_filter_data", AddToEndSingleStrategy.class);

            this.weeksFilterData = list;
        }

        @Override // moxy.viewstate.ViewCommand
        public void apply(BalanceView view) {
            view.showWeeks(this.weeksFilterData);
        }
    }

    public class ShowLoadingProgressCommand extends ViewCommand<BalanceView> {
        public ShowLoadingProgressCommand() {
            // Same tag as HideLoadingProgressCommand, so the two replace each other in the state.
            super("BalanceView_loading_progress", AddToEndSingleTagStrategy.class);
        }

        @Override // moxy.viewstate.ViewCommand
        public void apply(BalanceView view) {
            view.showLoading();
        }
    }

    public class HideLoadingProgressCommand extends ViewCommand<BalanceView> {
        public HideLoadingProgressCommand() {
            super("BalanceView_loading_progress", AddToEndSingleTagStrategy.class);
        }

        @Override // moxy.viewstate.ViewCommand
        public void apply(BalanceView view) {
            view.hideLoading();
        }
    }

    public class ShowListVisibilityCommand extends ViewCommand<BalanceView> {
        public ShowListVisibilityCommand() {
            super("BalanceView_list_visibility", AddToEndSingleTagStrategy.class);
        }

        @Override // moxy.viewstate.ViewCommand
        public void apply(BalanceView view) {
            view.showList();
        }
    }

    public class HideListVisibilityCommand extends ViewCommand<BalanceView> {
        public HideListVisibilityCommand() {
            super("BalanceView_list_visibility", AddToEndSingleTagStrategy.class);
        }

        @Override // moxy.viewstate.ViewCommand
        public void apply(BalanceView view) {
            view.hideList();
        }
    }

    /**
     * Keeps both showData arguments so a replay calls showData with the same list and display
     * mode.
     */
    public class SetDetailingDataCommand extends ViewCommand<BalanceView> {
        public final List<? extends BalanceItem> detailingList;
        public final DisplayMode detailingType;

        public SetDetailingDataCommand(List<? extends BalanceItem> list, DisplayMode displayMode) {
            super("set_detailing_data", AddToEndSingleStrategy.class);
            this.detailingList = list;
            this.detailingType = displayMode;
        }

        @Override // moxy.viewstate.ViewCommand
        public void apply(BalanceView view) {
            view.showData(this.detailingList, this.detailingType);
        }
    }

    public class ShowMessageBoxCommand extends ViewCommand<BalanceView> {
        public ShowMessageBoxCommand() {
            super("BalanceView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override // moxy.viewstate.ViewCommand
        public void apply(BalanceView view) {
            view.showMessageBox();
        }
    }

    /**
     * Built by dismissMessageBox; apply calls dismissMessageBox.
     */
    public class HideMessageBoxCommand extends ViewCommand<BalanceView> {
        public HideMessageBoxCommand() {
            super("BalanceView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override // moxy.viewstate.ViewCommand
        public void apply(BalanceView view) {
            view.dismissMessageBox();
        }
    }

    /**
     * Built by hideMessageBox; apply calls hideMessageBox.
     */
    public class ClearMessageBoxCommand extends ViewCommand<BalanceView> {
        public ClearMessageBoxCommand() {
            super("BalanceView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override // moxy.viewstate.ViewCommand
        public void apply(BalanceView view) {
            view.hideMessageBox();
        }
    }

    public class ShowDetailsDialogCommand extends ViewCommand<BalanceView> {
        public final BalanceItem details;

        public ShowDetailsDialogCommand(BalanceItem balanceItem) {
            // SkipStrategy keeps this out of the stored state, so details is delivered only to
            // views that were attached during showBalanceModel.
            super("show_details_dialog", SkipStrategy.class);

            this.details = balanceItem;
        }

        @Override // moxy.viewstate.ViewCommand
        public void apply(BalanceView view) {
            view.showBalanceModel(this.details);
        }
    }

    public class HideDetailingButtonCommand extends ViewCommand<BalanceView> {
        public HideDetailingButtonCommand() {
            // Same tag as ShowDetailingButtonCommand; only the latest of the two stays stored.
            super("BalanceView_allow_show_detailing_btn", AddToEndSingleTagStrategy.class);
        }

        @Override // moxy.viewstate.ViewCommand
        public void apply(BalanceView view) {
            view.hideDetailingButton();
        }
    }

    public class ShowDetailingButtonCommand extends ViewCommand<BalanceView> {
        public ShowDetailingButtonCommand() {
            super("BalanceView_allow_show_detailing_btn", AddToEndSingleTagStrategy.class);
        }

        @Override // moxy.viewstate.ViewCommand
        public void apply(BalanceView view) {
            view.showDetailingButton();
        }
    }

    public class HideWithdrawExpayDialogCommand extends ViewCommand<BalanceView> {
        public HideWithdrawExpayDialogCommand() {
            super("BalanceView_withdraw_expay_dialog", AddToEndSingleTagStrategy.class);
        }

        @Override // moxy.viewstate.ViewCommand
        public void apply(BalanceView view) {
            view.hideWithdrawExpayDialog();
        }
    }

    public class ShowWithdrawExpayDialogCommand extends ViewCommand<BalanceView> {
        public ShowWithdrawExpayDialogCommand() {
            super("BalanceView_withdraw_expay_dialog", AddToEndSingleTagStrategy.class);
        }

        @Override // moxy.viewstate.ViewCommand
        public void apply(BalanceView view) {
            view.showWithdrawExpayDialog();
        }
    }

    public class ShowErrorCommand extends ViewCommand<BalanceView> {
        public final ErrorCodes.ErrorInfo error;

        public ShowErrorCommand(ErrorCodes.ErrorInfo apiError) {
            // The show_error tag is also used by ShowErrorMessageCommand.
            super("show_error", SkipStrategy.class);

            this.error = apiError;
        }

        @Override // moxy.viewstate.ViewCommand
        public void apply(BalanceView view) {
            view.showError(this.error);
        }
    }

    public class ShowErrorMessageCommand extends ViewCommand<BalanceView> {
        public final String message;

        public ShowErrorMessageCommand(String str) {
            super("show_error", SkipStrategy.class);

            this.message = str;
        }

        @Override // moxy.viewstate.ViewCommand
        public void apply(BalanceView view) {
            view.showErrorText(this.message);
        }
    }

    public class HideWithdrawThProgressCommand extends ViewCommand<BalanceView> {
        public HideWithdrawThProgressCommand() {
            // Same tag as ShowWithdrawThProgressCommand, so it replaces a stored show.
            super("BalanceView_withdraw_th_progress", AddToEndSingleTagStrategy.class);
        }

        @Override // moxy.viewstate.ViewCommand
        public void apply(BalanceView view) {
            view.hideWithdrawProgress();
        }
    }

    public class ShowWithdrawThProgressCommand extends ViewCommand<BalanceView> {
        public ShowWithdrawThProgressCommand() {
            super("BalanceView_withdraw_th_progress", AddToEndSingleTagStrategy.class);
        }

        @Override // moxy.viewstate.ViewCommand
        public void apply(BalanceView view) {
            view.showWithdrawProgress();
        }
    }

    /**
     * Built by hideContent; apply calls hideContent.
     */
    public class ShowWithdrawOkCommand extends ViewCommand<BalanceView> {
        public ShowWithdrawOkCommand() {
            super("show_withdraw_ok", SkipStrategy.class);
        }

        @Override // moxy.viewstate.ViewCommand
        public void apply(BalanceView view) {
            view.hideContent();
        }
    }
}
