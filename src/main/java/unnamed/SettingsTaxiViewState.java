/*
 * Moxy view state for TaxiSettingsView. Each view method wraps its arguments in a ViewCommand,
 * records it in viewCommands through beforeApply, forwards the call to every attached view, then
 * lets afterApply finish the strategy's bookkeeping. Moxy replays the recorded queue to views that
 * attach later, so the strategy named in each command's constructor decides what a returning view
 * sees. SkipStrategy commands are never kept. AddToEndSingleStrategy keeps only the latest command
 * of each class, and AddToEndSingleTagStrategy keeps only the latest command per tag.
 * OneExecutionStateStrategy keeps a command until it has been applied once.
 */
package unnamed;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.SkipStrategy;

/**
 * Every overridden method follows the same order: build the command, call beforeApply, return if
 * no view is attached, call each view, then call afterApply.
 */
public class SettingsTaxiViewState extends MvpViewState<TaxiSettingsView> implements TaxiSettingsView {

    @Override
    public void notifyDone() {
        ShowSuspendIlsDialogCommand showSuspendIlsDialogCommand = new ShowSuspendIlsDialogCommand();
        // Recording comes before the view check, so a call made while no view is attached is still
        // kept for replay when its strategy stores commands.
        this.viewCommands.beforeApply(showSuspendIlsDialogCommand);
        // Returning here skips afterApply; with OneExecutionStateStrategy the command therefore
        // stays queued until a view attaches and receives it.
        if (hasNotView()) {
            return;
        }
        for (TaxiSettingsView view : this.views) {
            view.notifyDone();
        }
        this.viewCommands.afterApply(showSuspendIlsDialogCommand);
    }

    public class ShowSuspendIlsDialogCommand extends ViewCommand<TaxiSettingsView> {
        public ShowSuspendIlsDialogCommand() {
            // apply calls notifyDone; under OneExecutionStateStrategy a view that attaches later
            // gets it exactly once, and then it leaves the queue.
            super("showSuspendIlsDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TaxiSettingsView taxiSettingsView) {
            taxiSettingsView.notifyDone();
        }
    }

    @Override
    public void showOptions(int position, List<Product> list, List<Integer> list2) {
        ShowSelectRequiredOptionsCommand showSelectRequiredOptionsCommand = new ShowSelectRequiredOptionsCommand(position, list, list2);
        this.viewCommands.beforeApply(showSelectRequiredOptionsCommand);
        if (hasNotView()) {
            return;
        }
        for (TaxiSettingsView view : this.views) {
            // Every attached view receives the same position and list references that the command
            // holds.
            view.showOptions(position, list, list2);
        }
        this.viewCommands.afterApply(showSelectRequiredOptionsCommand);
    }

    public class ShowSelectRequiredOptionsCommand extends ViewCommand<TaxiSettingsView> {
        public final int position;
        public final List<Integer> ilsOrderIds;
        public final List<Product> options;

        /**
         * Both lists are stored by reference, so changes made to them after this call are what
         * apply passes on.
         */
        public ShowSelectRequiredOptionsCommand(int i, List<Product> list, List<Integer> list2) {
            // SkipStrategy keeps this out of the queue, so only views attached at call time see
            // the options; a view that attaches later does not.
            super("show_select_required_options", SkipStrategy.class);
            this.position = i;
            this.options = list;
            this.ilsOrderIds = list2;
        }

        @Override
        public void apply(TaxiSettingsView taxiSettingsView) {
            taxiSettingsView.showOptions(this.position, this.options, this.ilsOrderIds);
        }
    }

    @Override
    public void showEmptyState() {
        ShowCannotSaveDialogCommand showCannotSaveDialogCommand = new ShowCannotSaveDialogCommand();
        this.viewCommands.beforeApply(showCannotSaveDialogCommand);
        if (hasNotView()) {
            return;
        }
        for (TaxiSettingsView view : this.views) {
            view.showEmptyState();
        }
        this.viewCommands.afterApply(showCannotSaveDialogCommand);
    }

    public class ShowCannotSaveDialogCommand extends ViewCommand<TaxiSettingsView> {
        public ShowCannotSaveDialogCommand() {
            // apply calls showEmptyState; with SkipStrategy it reaches only views attached at call
            // time.
            super("show_cannot_save_dialog", SkipStrategy.class);
        }

        @Override
        public void apply(TaxiSettingsView taxiSettingsView) {
            taxiSettingsView.showEmptyState();
        }
    }

    @Override
    public void showError(ErrorCodes.ErrorInfo apiError) {
        // The error object itself travels in the command, and apply hands the same object to the
        // view.
        ShowErrorCommand showErrorCommand = new ShowErrorCommand(apiError);
        this.viewCommands.beforeApply(showErrorCommand);
        if (hasNotView()) {
            return;
        }
        for (TaxiSettingsView view : this.views) {
            view.showError(apiError);
        }
        this.viewCommands.afterApply(showErrorCommand);
    }

    public class ShowErrorCommand extends ViewCommand<TaxiSettingsView> {
        public final ErrorCodes.ErrorInfo error;

        public ShowErrorCommand(ErrorCodes.ErrorInfo apiError) {
            // SkipStrategy means an error is shown only to views attached when it happens and is
            // never replayed.
            super("show_error", SkipStrategy.class);
            this.error = apiError;
        }

        @Override
        public void apply(TaxiSettingsView taxiSettingsView) {
            taxiSettingsView.showError(this.error);
        }
    }

    @Override
    public void showLoading() {
        ShowLoadingProgressCommand showLoadingProgressCommand = new ShowLoadingProgressCommand();
        this.viewCommands.beforeApply(showLoadingProgressCommand);
        if (hasNotView()) {
            return;
        }
        for (TaxiSettingsView view : this.views) {
            view.showLoading();
        }
        this.viewCommands.afterApply(showLoadingProgressCommand);
    }

    public class ShowLoadingProgressCommand extends ViewCommand<TaxiSettingsView> {
        public ShowLoadingProgressCommand() {
            // Shares its tag with HideLoadingProgressCommand, so the queue holds at most one of
            // the pair; for example, showLoading then hideLoading while detached leaves only
            // hideLoading to replay.
            super("APSettTaxiView_loading_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(TaxiSettingsView taxiSettingsView) {
            taxiSettingsView.showLoading();
        }
    }

    @Override
    public void hideLoading() {
        HideLoadingProgressCommand hideLoadingProgressCommand = new HideLoadingProgressCommand();
        this.viewCommands.beforeApply(hideLoadingProgressCommand);
        if (hasNotView()) {
            return;
        }
        for (TaxiSettingsView view : this.views) {
            view.hideLoading();
        }
        this.viewCommands.afterApply(hideLoadingProgressCommand);
    }

    public class HideLoadingProgressCommand extends ViewCommand<TaxiSettingsView> {
        public HideLoadingProgressCommand() {
            // Using the same tag as ShowLoadingProgressCommand lets this command replace a queued
            // show, so a reattached view does not see a stale spinner.
            super("APSettTaxiView_loading_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(TaxiSettingsView taxiSettingsView) {
            taxiSettingsView.hideLoading();
        }
    }

    @Override
    public void showContent() {
        ShowContentCommand showContentCommand = new ShowContentCommand();
        this.viewCommands.beforeApply(showContentCommand);
        if (hasNotView()) {
            return;
        }
        for (TaxiSettingsView view : this.views) {
            view.showContent();
        }
        this.viewCommands.afterApply(showContentCommand);
    }

    public class ShowContentCommand extends ViewCommand<TaxiSettingsView> {
        public ShowContentCommand() {
            // Tagged like HideContentCommand, so only the most recent content-visibility call is
            // replayed.
            super("APSettTaxiView_content_visibility", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(TaxiSettingsView taxiSettingsView) {
            taxiSettingsView.showContent();
        }
    }

    @Override
    public void hideContent() {
        HideContentCommand hideContentCommand = new HideContentCommand();
        this.viewCommands.beforeApply(hideContentCommand);
        if (hasNotView()) {
            return;
        }
        for (TaxiSettingsView view : this.views) {
            view.hideContent();
        }
        this.viewCommands.afterApply(hideContentCommand);
    }

    public class HideContentCommand extends ViewCommand<TaxiSettingsView> {
        public HideContentCommand() {
            // Replaces any queued ShowContentCommand because both use the content-visibility tag.
            super("APSettTaxiView_content_visibility", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(TaxiSettingsView taxiSettingsView) {
            taxiSettingsView.hideContent();
        }
    }

    @Override
    public void showMessageBox() {
        ShowMessageBoxCommand showMessageBoxCommand = new ShowMessageBoxCommand();
        this.viewCommands.beforeApply(showMessageBoxCommand);
        if (hasNotView()) {
            return;
        }
        for (TaxiSettingsView view : this.views) {
            view.showMessageBox();
        }
        this.viewCommands.afterApply(showMessageBoxCommand);
    }

    public class ShowMessageBoxCommand extends ViewCommand<TaxiSettingsView> {
        public ShowMessageBoxCommand() {
            // Shares the message-box tag with HideMessageBoxCommand, so replay restores only the
            // last show or hide.
            super("APSettTaxiView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(TaxiSettingsView taxiSettingsView) {
            taxiSettingsView.showMessageBox();
        }
    }

    @Override
    public void hideMessageBox() {
        HideMessageBoxCommand hideMessageBoxCommand = new HideMessageBoxCommand();
        this.viewCommands.beforeApply(hideMessageBoxCommand);
        if (hasNotView()) {
            return;
        }
        for (TaxiSettingsView view : this.views) {
            view.hideMessageBox();
        }
        this.viewCommands.afterApply(hideMessageBoxCommand);
    }

    public class HideMessageBoxCommand extends ViewCommand<TaxiSettingsView> {
        public HideMessageBoxCommand() {
            // Removes a queued ShowMessageBoxCommand, since both carry the same tag.
            super("APSettTaxiView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(TaxiSettingsView taxiSettingsView) {
            taxiSettingsView.hideMessageBox();
        }
    }

    @Override
    public void showItems(List<? extends AbstractBase> list) {
        SetItemsCommand setItemsCommand = new SetItemsCommand(list);
        this.viewCommands.beforeApply(setItemsCommand);
        if (hasNotView()) {
            return;
        }
        for (TaxiSettingsView view : this.views) {
            view.showItems(list);
        }
        this.viewCommands.afterApply(setItemsCommand);
    }

    public class SetItemsCommand extends ViewCommand<TaxiSettingsView> {
        public final List<? extends AbstractBase> items;

        public SetItemsCommand(List<? extends AbstractBase> list) {
            // AddToEndSingleStrategy drops any earlier SetItemsCommand, so replay shows only the
            // newest list, held by reference.
            super("setItems", AddToEndSingleStrategy.class);
            this.items = list;
        }

        @Override
        public void apply(TaxiSettingsView taxiSettingsView) {
            taxiSettingsView.showItems(this.items);
        }
    }

    @Override
    public void setRadius(float f) {
        SetSelectedRadiusCommand setSelectedRadiusCommand = new SetSelectedRadiusCommand(f);
        this.viewCommands.beforeApply(setSelectedRadiusCommand);
        if (hasNotView()) {
            return;
        }
        for (TaxiSettingsView view : this.views) {
            view.setRadius(f);
        }
        this.viewCommands.afterApply(setSelectedRadiusCommand);
    }

    public class SetSelectedRadiusCommand extends ViewCommand<TaxiSettingsView> {
        public final float radius;

        public SetSelectedRadiusCommand(float f) {
            // Only the latest radius survives in the queue; calling with 1.0 then 3.0 while
            // detached replays 3.0 alone.
            super("setSelectedRadius", AddToEndSingleStrategy.class);
            this.radius = f;
        }

        @Override
        public void apply(TaxiSettingsView taxiSettingsView) {
            taxiSettingsView.setRadius(this.radius);
        }
    }

    @Override
    public void setButtonsEnabled(boolean z, boolean z2) {
        // The two flags are stored and later passed back in the same order they arrive.
        SetAuctionOrdersEnabledCommand setAuctionOrdersEnabledCommand = new SetAuctionOrdersEnabledCommand(z, z2);
        this.viewCommands.beforeApply(setAuctionOrdersEnabledCommand);
        if (hasNotView()) {
            return;
        }
        for (TaxiSettingsView view : this.views) {
            view.setButtonsEnabled(z, z2);
        }
        this.viewCommands.afterApply(setAuctionOrdersEnabledCommand);
    }

    public class SetAuctionOrdersEnabledCommand extends ViewCommand<TaxiSettingsView> {
        public final boolean isAuctionOrdersEnabled;
        public final boolean isPaymentAvailable;

        public SetAuctionOrdersEnabledCommand(boolean z, boolean z2) {
            // AddToEndSingleStrategy keeps only the last flag pair for this command class.
            super("setAuctionOrdersEnabled", AddToEndSingleStrategy.class);
            this.isAuctionOrdersEnabled = z;
            this.isPaymentAvailable = z2;
        }

        @Override
        public void apply(TaxiSettingsView taxiSettingsView) {
            taxiSettingsView.setButtonsEnabled(this.isAuctionOrdersEnabled, this.isPaymentAvailable);
        }
    }

    @Override
    public void setEnabled(boolean z, boolean z2) {
        SetIlsOrdersEnabledCommand setIlsOrdersEnabledCommand = new SetIlsOrdersEnabledCommand(z, z2);
        this.viewCommands.beforeApply(setIlsOrdersEnabledCommand);
        if (hasNotView()) {
            return;
        }
        for (TaxiSettingsView view : this.views) {
            view.setEnabled(z, z2);
        }
        this.viewCommands.afterApply(setIlsOrdersEnabledCommand);
    }

    public class SetIlsOrdersEnabledCommand extends ViewCommand<TaxiSettingsView> {
        public final boolean isIlsOrdersEnabled;
        public final boolean isPaymentAvailable;

        public SetIlsOrdersEnabledCommand(boolean z, boolean z2) {
            // Only the latest pair of flags is kept for replay, independently of
            // SetAuctionOrdersEnabledCommand, which is a different class.
            super("setIlsOrdersEnabled", AddToEndSingleStrategy.class);
            this.isIlsOrdersEnabled = z;
            this.isPaymentAvailable = z2;
        }

        @Override
        public void apply(TaxiSettingsView taxiSettingsView) {
            taxiSettingsView.setEnabled(this.isIlsOrdersEnabled, this.isPaymentAvailable);
        }
    }

    @Override
    public void showSuccess() {
        ShowSavedMessageCommand showSavedMessageCommand = new ShowSavedMessageCommand();
        this.viewCommands.beforeApply(showSavedMessageCommand);
        if (hasNotView()) {
            return;
        }
        for (TaxiSettingsView view : this.views) {
            view.showSuccess();
        }
        this.viewCommands.afterApply(showSavedMessageCommand);
    }

    public class ShowSavedMessageCommand extends ViewCommand<TaxiSettingsView> {
        public ShowSavedMessageCommand() {
            // With SkipStrategy, the success notice reaches only views attached when it is sent.
            super("show_saved_message", SkipStrategy.class);
        }

        @Override
        public void apply(TaxiSettingsView taxiSettingsView) {
            taxiSettingsView.showSuccess();
        }
    }

    @Override
    public void showCancelled() {
        CloseIfDialogCommand closeIfDialogCommand = new CloseIfDialogCommand();
        this.viewCommands.beforeApply(closeIfDialogCommand);
        if (hasNotView()) {
            return;
        }
        for (TaxiSettingsView view : this.views) {
            view.showCancelled();
        }
        this.viewCommands.afterApply(closeIfDialogCommand);
    }

    public class CloseIfDialogCommand extends ViewCommand<TaxiSettingsView> {
        public CloseIfDialogCommand() {
            // apply calls showCancelled; SkipStrategy keeps it from replaying to views that attach
            // afterwards.
            super("close_if_dialog", SkipStrategy.class);
        }

        @Override
        public void apply(TaxiSettingsView taxiSettingsView) {
            taxiSettingsView.showCancelled();
        }
    }

    @Override
    public void showSaving() {
        ShowSavingProgressCommand showSavingProgressCommand = new ShowSavingProgressCommand();
        this.viewCommands.beforeApply(showSavingProgressCommand);
        if (hasNotView()) {
            return;
        }
        for (TaxiSettingsView view : this.views) {
            view.showSaving();
        }
        this.viewCommands.afterApply(showSavingProgressCommand);
    }

    public class ShowSavingProgressCommand extends ViewCommand<TaxiSettingsView> {
        public ShowSavingProgressCommand() {
            // Shares the saving-progress tag with HideSavingProgressCommand, so replay reflects
            // only the last show or hide.
            super("APSettTaxiView_saving_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(TaxiSettingsView taxiSettingsView) {
            taxiSettingsView.showSaving();
        }
    }

    @Override
    public void hideSaving() {
        HideSavingProgressCommand hideSavingProgressCommand = new HideSavingProgressCommand();
        this.viewCommands.beforeApply(hideSavingProgressCommand);
        if (hasNotView()) {
            return;
        }
        for (TaxiSettingsView view : this.views) {
            view.hideSaving();
        }
        this.viewCommands.afterApply(hideSavingProgressCommand);
    }

    public class HideSavingProgressCommand extends ViewCommand<TaxiSettingsView> {
        public HideSavingProgressCommand() {
            // Replaces a queued ShowSavingProgressCommand because both use the saving-progress
            // tag.
            super("APSettTaxiView_saving_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(TaxiSettingsView taxiSettingsView) {
            taxiSettingsView.hideSaving();
        }
    }

    @Override
    public void showRadiusSelection() {
        // showRadiusSelection records a HideRadiusSelectionCommand, whose apply calls
        // showRadiusSelection on the view.
        HideRadiusSelectionCommand hideRadiusSelectionCommand = new HideRadiusSelectionCommand();
        this.viewCommands.beforeApply(hideRadiusSelectionCommand);
        if (hasNotView()) {
            return;
        }
        for (TaxiSettingsView view : this.views) {
            view.showRadiusSelection();
        }
        this.viewCommands.afterApply(hideRadiusSelectionCommand);
    }

    public class HideRadiusSelectionCommand extends ViewCommand<TaxiSettingsView> {
        public HideRadiusSelectionCommand() {
            // The radius-selection tag is shared with ShowRadiusSelectionCommand, which
            // showRadiusPicker records, so only the more recent of showRadiusSelection and
            // showRadiusPicker is replayed.
            super("APSettTaxiView_radius_selection", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(TaxiSettingsView taxiSettingsView) {
            taxiSettingsView.showRadiusSelection();
        }
    }

    @Override
    public void showRadiusPicker(int i, int i2, int i3) {
        ShowRadiusSelectionCommand showRadiusSelectionCommand = new ShowRadiusSelectionCommand(i, i2, i3);
        this.viewCommands.beforeApply(showRadiusSelectionCommand);
        if (hasNotView()) {
            return;
        }
        for (TaxiSettingsView view : this.views) {
            view.showRadiusPicker(i, i2, i3);
        }
        this.viewCommands.afterApply(showRadiusSelectionCommand);
    }

    public class ShowRadiusSelectionCommand extends ViewCommand<TaxiSettingsView> {
        public final int selectedItem;
        public final int step;
        public final int zeroPosition;

        public ShowRadiusSelectionCommand(int i, int i2, int i3) {
            // Arguments map to zeroPosition, step and selectedItem in that order, and apply passes
            // them back in the same order, so a call with 2, 5, 7 replays as showRadiusPicker(2,
            // 5, 7).
            super("APSettTaxiView_radius_selection", AddToEndSingleTagStrategy.class);
            this.zeroPosition = i;
            this.step = i2;
            this.selectedItem = i3;
        }

        @Override
        public void apply(TaxiSettingsView taxiSettingsView) {
            taxiSettingsView.showRadiusPicker(this.zeroPosition, this.step, this.selectedItem);
        }
    }
}
