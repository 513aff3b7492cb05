/*
 * Buffers and relays calls on a ProfileView so a presenter can drive the screen even while no view
 * is attached. Each interface method wraps its arguments in a ViewCommand and hands it to the
 * inherited viewCommands queue through beforeApply. If any views are attached, it then calls the
 * same method on each one and finishes with afterApply. The strategy class given to each command's
 * constructor decides what the queue keeps: SkipStrategy commands are never stored,
 * AddToEndSingleStrategy keeps only the newest command of that class, and
 * AddToEndSingleTagStrategy keeps only the newest command with the same tag. When a view attaches
 * later, Moxy replays the stored commands through their apply methods, and each apply calls the
 * view method that created the command.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

import ru.seltetia.android.pult.mvp.presenter.ProfilePresenter;
import unnamed.SoundPlayer.VibrationPattern;

/**
 * Moxy view state for {@link ProfileView}: every call is recorded as a command
 * and forwarded to the attached views.
 */
public class ProfileViewState extends MvpViewState<ProfileView> implements ProfileView {
    /**
     * Records an OpenFinancesCommand, then pushes showSuccess to each attached view. The command
     * uses SkipStrategy, so nothing is queued: if no view is attached at this moment the call is
     * lost and is not replayed on a later attach.
     */
    @Override
    public void showSuccess() {
        // The command is built before anything else because the strategy hooks receive the command
        // object itself, not the method name.
        OpenFinancesCommand openFinancesCommand = new OpenFinancesCommand();
        // beforeApply runs the command's strategy against the stored queue first. SkipStrategy
        // leaves the queue untouched, while the sticky strategies used elsewhere in this class
        // insert or replace their entry here, before any view is checked.
        viewCommands.beforeApply(openFinancesCommand);

        // hasNotView is true when the inherited views set is empty. Returning here skips both
        // delivery and afterApply, so anything that must survive until a view attaches has to be
        // recorded by beforeApply above.
        if (hasNotView()) {
            return;
        }

        // Attached views get the call directly rather than through the command's apply; the
        // command object is used only for queue bookkeeping.
        for(ProfileView viewState : views) {
            viewState.showSuccess();
        }

        // afterApply is the strategy's post-delivery hook. It runs only after every attached view
        // has been called, and only when at least one view was attached.
        viewCommands.afterApply(openFinancesCommand);
    }

    /**
     * Uses the tag ProfileView_break_btn_progress with AddToEndSingleTagStrategy, shared with
     * hideBreakButtonProgress, so the queue holds at most one of the pair. Example: show then hide
     * while detached leaves only the hide entry, and a view attaching afterwards receives only
     * hideBreakButtonProgress.
     */
    @Override
    public void showBreakButtonProgress() {
        ShowBreakButtonProgressCommand showBreakButtonProgressCommand = new ShowBreakButtonProgressCommand();
        viewCommands.beforeApply(showBreakButtonProgressCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showBreakButtonProgress();
        }

        viewCommands.afterApply(showBreakButtonProgressCommand);
    }

    /**
     * Wrapped in a ShowNoSdachMessageCommand under SkipStrategy, so showRetry reaches only views
     * attached right now and is never replayed.
     */
    @Override
    public void showRetry() {
        ShowNoSdachMessageCommand showNoSdachMessageCommand = new ShowNoSdachMessageCommand();
        viewCommands.beforeApply(showNoSdachMessageCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showRetry();
        }

        viewCommands.afterApply(showNoSdachMessageCommand);
    }

    /**
     * Both arguments are captured in a ShowContactUsOptionsCommand under SkipStrategy, so only
     * current views see them. The items list is the same reference for every attached view and for
     * the command.
     */
    @Override
    public void showOptions(int options, List<ProfilePresenter.OptionCounter> items) {
        ShowContactUsOptionsCommand showContactUsOptionsCommand = new ShowContactUsOptionsCommand(options, items);
        viewCommands.beforeApply(showContactUsOptionsCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showOptions(options, items);
        }

        viewCommands.afterApply(showContactUsOptionsCommand);
    }

    /**
     * Delivered through an OpenDriverDevToolsCommand with SkipStrategy: a one-shot call that a
     * view attaching later never receives.
     */
    @Override
    public void hideDialog() {
        OpenDriverDevToolsCommand openDriverDevToolsCommand = new OpenDriverDevToolsCommand();
        viewCommands.beforeApply(openDriverDevToolsCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.hideDialog();
        }

        viewCommands.afterApply(openDriverDevToolsCommand);
    }

    /**
     * SetDriverProfRateCommand uses AddToEndSingleStrategy, which matches by command class rather
     * than by tag, so each call replaces the previous place/count pair in the queue. Example:
     * showPlace(3, 40) then showPlace(2, 40) while detached leaves only (2, 40) for the next view
     * to attach.
     */
    @Override
    public void showPlace(int place, int count) {
        SetDriverProfRateCommand setDriverProfRateCommand = new SetDriverProfRateCommand(place, count);
        viewCommands.beforeApply(setDriverProfRateCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showPlace(place, count);
        }

        viewCommands.afterApply(setDriverProfRateCommand);
    }

    /**
     * Routed through a RefreshMenuItemsCommand under SkipStrategy; lost when no view is attached.
     */
    @Override
    public void showNoInternet() {
        RefreshMenuItemsCommand refreshMenuItemsCommand = new RefreshMenuItemsCommand();
        viewCommands.beforeApply(refreshMenuItemsCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showNoInternet();
        }

        viewCommands.afterApply(refreshMenuItemsCommand);
    }

    /**
     * The HelpItem array is stored in the command and given to each view as the same array
     * reference. With SkipStrategy it is delivered once to the views attached now and is not kept.
     */
    @Override
    public void showTariffs(ProfilePresenter.HelpItem[] tariffs) {
        ShowChooseHelpTypeCommand showChooseHelpTypeCommand = new ShowChooseHelpTypeCommand(tariffs);
        viewCommands.beforeApply(showChooseHelpTypeCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showTariffs(tariffs);
        }

        viewCommands.afterApply(showChooseHelpTypeCommand);
    }

    /**
     * url and flag go to each attached view unchanged. With no view attached the request is
     * dropped, because OpenUrlCommand uses SkipStrategy.
     */
    @Override
    public void openLink(String url, boolean flag) {
        OpenUrlCommand openUrlCommand = new OpenUrlCommand(url, flag);
        viewCommands.beforeApply(openUrlCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.openLink(url, flag);
        }

        viewCommands.afterApply(openUrlCommand);
    }

    /**
     * One-shot through OpenPartnersCommand. This call and hideCallScreen are not paired in the
     * queue, so a view attaching later gets neither of them.
     */
    @Override
    public void showCallScreen() {
        OpenPartnersCommand openPartnersCommand = new OpenPartnersCommand();
        viewCommands.beforeApply(openPartnersCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showCallScreen();
        }

        viewCommands.afterApply(openPartnersCommand);
    }

    /**
     * Delivered through ShowGoHomeConfirmationCommand with SkipStrategy; not replayed.
     */
    @Override
    public void hideCallScreen() {
        ShowGoHomeConfirmationCommand showGoHomeConfirmationCommand = new ShowGoHomeConfirmationCommand();
        viewCommands.beforeApply(showGoHomeConfirmationCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.hideCallScreen();
        }

        viewCommands.afterApply(showGoHomeConfirmationCommand);
    }

    /**
     * OpenPreOrdersPoolCommand carries no data and uses SkipStrategy, so this only reaches views
     * attached at the time of the call.
     */
    @Override
    public void showProfileMenu() {
        OpenPreOrdersPoolCommand openPreOrdersPoolCommand = new OpenPreOrdersPoolCommand();
        viewCommands.beforeApply(openPreOrdersPoolCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showProfileMenu();
        }

        viewCommands.afterApply(openPreOrdersPoolCommand);
    }

    /**
     * The tag ProfileView_driver_info_message_box is shared with hideDriverInfoMessage. Whichever
     * of the two ran last is what a newly attached view replays.
     */
    @Override
    public void showDriverInfoMessage() {
        ShowDriverInfoMessageBoxCommand showDriverInfoMessageBoxCommand = new ShowDriverInfoMessageBoxCommand();
        viewCommands.beforeApply(showDriverInfoMessageBoxCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showDriverInfoMessage();
        }

        viewCommands.afterApply(showDriverInfoMessageBoxCommand);
    }

    /**
     * OpenFuelCardsCommand under SkipStrategy: immediate delivery only.
     */
    @Override
    public void hideRefresh() {
        OpenFuelCardsCommand openFuelCardsCommand = new OpenFuelCardsCommand();
        viewCommands.beforeApply(openFuelCardsCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.hideRefresh();
        }

        viewCommands.afterApply(openFuelCardsCommand);
    }

    /**
     * Goes out through OpenPaidShiftsCommand under SkipStrategy, so a view attached later does not
     * receive it. Unlike the sos animation calls, nothing here is queued.
     */
    @Override
    public void hideSosButton() {
        OpenPaidShiftsCommand openPaidShiftsCommand = new OpenPaidShiftsCommand();
        viewCommands.beforeApply(openPaidShiftsCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.hideSosButton();
        }

        viewCommands.afterApply(openPaidShiftsCommand);
    }

    /**
     * Shares the tag ProfileView_driver_prof_rate with hideDriverRating. The numbers from
     * showPlace sit in a separate SetDriverProfRateCommand entry, so visibility and data are
     * queued independently and both replay on attach, in queue order.
     */
    @Override
    public void showDriverRating() {
        ShowDriverProfRateCommand showDriverProfRateCommand = new ShowDriverProfRateCommand();
        viewCommands.beforeApply(showDriverProfRateCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showDriverRating();
        }

        viewCommands.afterApply(showDriverProfRateCommand);
    }

    /**
     * The int is captured in ShowSdachMessageCommand.sdach. With SkipStrategy, a value sent while
     * no view is attached is discarded rather than held for later.
     */
    @Override
    public void showSdacha(int sdacha) {
        ShowSdachMessageCommand showSdachMessageCommand = new ShowSdachMessageCommand(sdacha);
        viewCommands.beforeApply(showSdachMessageCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showSdacha(sdacha);
        }

        viewCommands.afterApply(showSdachMessageCommand);
    }

    /**
     * One-shot through OpenOrdersAuctionCommand; nothing is queued.
     */
    @Override
    public void hideKeyboard() {
        OpenOrdersAuctionCommand openOrdersAuctionCommand = new OpenOrdersAuctionCommand();
        viewCommands.beforeApply(openOrdersAuctionCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.hideKeyboard();
        }

        viewCommands.afterApply(openOrdersAuctionCommand);
    }

    /**
     * One-shot through OpenBalanceTransfersCommand. SkipStrategy does no de-duplication, so
     * repeated calls with views attached reach those views each time.
     */
    @Override
    public void showMenu() {
        OpenBalanceTransfersCommand openBalanceTransfersCommand = new OpenBalanceTransfersCommand();
        viewCommands.beforeApply(openBalanceTransfersCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showMenu();
        }

        viewCommands.afterApply(openBalanceTransfersCommand);
    }

    /**
     * The int is forwarded as it is. ShowQrCodeCommand uses SkipStrategy, so an image request made
     * before a view attaches never reaches that view.
     */
    @Override
    public void showImage(int qrCode) {
        ShowQrCodeCommand showQrCodeCommand = new ShowQrCodeCommand(qrCode);
        viewCommands.beforeApply(showQrCodeCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showImage(qrCode);
        }

        viewCommands.afterApply(showQrCodeCommand);
    }

    /**
     * Delivered by a ShowEnableSosConfirmationCommand with SkipStrategy. It does not touch the
     * queue, so a SetTotalPriorityCommand left by showProgress stays queued and still replays on
     * the next attach.
     */
    @Override
    public void hideProgress() {
        ShowEnableSosConfirmationCommand showEnableSosConfirmationCommand = new ShowEnableSosConfirmationCommand();
        viewCommands.beforeApply(showEnableSosConfirmationCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.hideProgress();
        }

        viewCommands.afterApply(showEnableSosConfirmationCommand);
    }

    /**
     * Tagged ProfileView_sos_animation together with hideSosAnimation, so the queue tracks only
     * the latest animation state. Example: show, hide, show while detached leaves a single
     * ShowSosAnimationCommand at the end of the queue.
     */
    @Override
    public void showSosAnimation() {
        ShowSosAnimationCommand showSosAnimationCommand = new ShowSosAnimationCommand();
        viewCommands.beforeApply(showSosAnimationCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showSosAnimation();
        }

        viewCommands.afterApply(showSosAnimationCommand);
    }

    /**
     * SetDriverBalanceCommand uses AddToEndSingleStrategy, so the queue keeps only the latest
     * balance. Example: showBalance(100) then showBalance(250) while detached stores one command
     * holding 250, and the attaching view gets showBalance(250) once.
     */
    @Override
    public void showBalance(int balance) {
        SetDriverBalanceCommand setDriverBalanceCommand = new SetDriverBalanceCommand(balance);
        viewCommands.beforeApply(setDriverBalanceCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showBalance(balance);
        }

        viewCommands.afterApply(setDriverBalanceCommand);
    }

    /**
     * Paired with hideDriverInfoProgress under the tag ProfileView_driver_info_progress. The queue
     * entry is written in beforeApply even when no view is attached, which is how the progress
     * state lasts until a view attaches.
     */
    @Override
    public void showDriverInfoProgress() {
        ShowDriverInfoProgressCommand showDriverInfoProgressCommand = new ShowDriverInfoProgressCommand();
        viewCommands.beforeApply(showDriverInfoProgressCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showDriverInfoProgress();
        }

        viewCommands.afterApply(showDriverInfoProgressCommand);
    }

    /**
     * The map reference is stored, not a snapshot. If the caller changes the same HashMap after
     * this call, a later replay hands the changed contents to the view. AddToEndSingleStrategy
     * keeps only the latest SetItemsBadgeCommand.
     */
    @Override
    public void showPhoneStates(HashMap<BadgeItem, Boolean> phoneStates) {
        SetItemsBadgeCommand setItemsBadgeCommand = new SetItemsBadgeCommand(phoneStates);
        viewCommands.beforeApply(setItemsBadgeCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showPhoneStates(phoneStates);
        }

        viewCommands.afterApply(setItemsBadgeCommand);
    }

    /**
     * Routed through OpenGfMotivationCommand with SkipStrategy; no queue effect.
     */
    @Override
    public void hideContent() {
        OpenGfMotivationCommand openGfMotivationCommand = new OpenGfMotivationCommand();
        viewCommands.beforeApply(openGfMotivationCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.hideContent();
        }

        viewCommands.afterApply(openGfMotivationCommand);
    }

    /**
     * Errors are one-shot: ShowErrorCommand uses SkipStrategy, so an error raised while no view is
     * attached is not shown when a view arrives, and repeated errors are not merged.
     */
    @Override
    public void showError(ErrorCodes.ErrorInfo error) {
        ShowErrorCommand showErrorCommand = new ShowErrorCommand(error);
        viewCommands.beforeApply(showErrorCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showError(error);
        }

        viewCommands.afterApply(showErrorCommand);
    }

    /**
     * Shares the tag ProfileView_driver_info_content with hideDriverInfoContent. Calling show then
     * hide while detached leaves only the hide entry.
     */
    @Override
    public void showDriverInfoContent() {
        ShowDriverInfoContentCommand showDriverInfoContentCommand = new ShowDriverInfoContentCommand();
        viewCommands.beforeApply(showDriverInfoContentCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showDriverInfoContent();
        }

        viewCommands.afterApply(showDriverInfoContentCommand);
    }

    /**
     * The tag ProfileView_loading_progress is shared with hideLoadingProgress, which keeps at most
     * one loading-state command in the queue.
     */
    @Override
    public void showLoadingProgress() {
        ShowLoadingProgressCommand showLoadingProgressCommand = new ShowLoadingProgressCommand();
        viewCommands.beforeApply(showLoadingProgressCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showLoadingProgress();
        }

        viewCommands.afterApply(showLoadingProgressCommand);
    }

    /**
     * Replaces any queued ShowSosAnimationCommand, because both use the ProfileView_sos_animation
     * tag.
     */
    @Override
    public void hideSosAnimation() {
        HideSosAnimationCommand hideSosAnimationCommand = new HideSosAnimationCommand();
        viewCommands.beforeApply(hideSosAnimationCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.hideSosAnimation();
        }

        viewCommands.afterApply(hideSosAnimationCommand);
    }

    /**
     * Replaces a queued ShowLoadingProgressCommand that has the same tag, so a view attaching
     * after loading has finished does not replay the progress indicator.
     */
    @Override
    public void hideLoadingProgress() {
        HideLoadingProgressCommand hideLoadingProgressCommand = new HideLoadingProgressCommand();
        viewCommands.beforeApply(hideLoadingProgressCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.hideLoadingProgress();
        }

        viewCommands.afterApply(hideLoadingProgressCommand);
    }

    /**
     * OpenChampionsLeagueCommand with SkipStrategy: a dialog request made while detached is
     * dropped, not shown on attach.
     */
    @Override
    public void showLogoutDialog() {
        OpenChampionsLeagueCommand openChampionsLeagueCommand = new OpenChampionsLeagueCommand();
        viewCommands.beforeApply(openChampionsLeagueCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showLogoutDialog();
        }

        viewCommands.afterApply(openChampionsLeagueCommand);
    }

    /**
     * Sent through SetupHomeGeozoneGruzCommand under SkipStrategy; no queue effect.
     */
    @Override
    public void hideMessage() {
        SetupHomeGeozoneGruzCommand setupHomeGeozoneGruzCommand = new SetupHomeGeozoneGruzCommand();
        viewCommands.beforeApply(setupHomeGeozoneGruzCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.hideMessage();
        }

        viewCommands.afterApply(setupHomeGeozoneGruzCommand);
    }

    /**
     * Supersedes a queued ShowDriverProfRateCommand through the shared tag. A queued
     * SetDriverProfRateCommand from showPlace is left in place.
     */
    @Override
    public void hideDriverRating() {
        HideDriverProfRateCommand hideDriverProfRateCommand = new HideDriverProfRateCommand();
        viewCommands.beforeApply(hideDriverProfRateCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.hideDriverRating();
        }

        viewCommands.afterApply(hideDriverProfRateCommand);
    }

    /**
     * Counterpart of showDriverInfoContent on the tag ProfileView_driver_info_content; only the
     * later of the two stays queued.
     */
    @Override
    public void hideDriverInfoContent() {
        HideDriverInfoContentCommand hideDriverInfoContentCommand = new HideDriverInfoContentCommand();
        viewCommands.beforeApply(hideDriverInfoContentCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.hideDriverInfoContent();
        }

        viewCommands.afterApply(hideDriverInfoContentCommand);
    }

    /**
     * One-shot through OpenGeozoneCommand. hideEmpty uses a different SkipStrategy command, so the
     * two are never matched against each other in the queue.
     */
    @Override
    public void showEmpty() {
        OpenGeozoneCommand openGeozoneCommand = new OpenGeozoneCommand();
        viewCommands.beforeApply(openGeozoneCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showEmpty();
        }

        viewCommands.afterApply(openGeozoneCommand);
    }

    /**
     * OpenIlsOrdersPoolCommand under SkipStrategy; reaches current views only.
     */
    @Override
    public void hideEmpty() {
        OpenIlsOrdersPoolCommand openIlsOrdersPoolCommand = new OpenIlsOrdersPoolCommand();
        viewCommands.beforeApply(openIlsOrdersPoolCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.hideEmpty();
        }

        viewCommands.afterApply(openIlsOrdersPoolCommand);
    }

    /**
     * DriverInfoUpdatedCommand uses AddToEndSingleStrategy, so a view attaching later receives
     * only the most recent DriverInfo passed here. The command holds that object by reference.
     */
    @Override
    public void showDriverInfo(DriverInfo driverInfo) {
        DriverInfoUpdatedCommand driverInfoUpdatedCommand = new DriverInfoUpdatedCommand(driverInfo);
        viewCommands.beforeApply(driverInfoUpdatedCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showDriverInfo(driverInfo);
        }

        viewCommands.afterApply(driverInfoUpdatedCommand);
    }

    /**
     * Overwrites a queued ShowBreakButtonProgressCommand through the shared
     * ProfileView_break_btn_progress tag.
     */
    @Override
    public void hideBreakButtonProgress() {
        HideBreakButtonProgressCommand hideBreakButtonProgressCommand = new HideBreakButtonProgressCommand();
        viewCommands.beforeApply(hideBreakButtonProgressCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.hideBreakButtonProgress();
        }

        viewCommands.afterApply(hideBreakButtonProgressCommand);
    }

    /**
     * OpenTaximeterCommand under SkipStrategy; not replayed.
     */
    @Override
    public void showUnusedState() {
        OpenTaximeterCommand openTaximeterCommand = new OpenTaximeterCommand();
        viewCommands.beforeApply(openTaximeterCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showUnusedState();
        }

        viewCommands.afterApply(openTaximeterCommand);
    }

    /**
     * Replaces the queued show entry on the tag ProfileView_driver_info_message_box.
     */
    @Override
    public void hideDriverInfoMessage() {
        HideDriverInfoMessageBoxCommand hideDriverInfoMessageBoxCommand = new HideDriverInfoMessageBoxCommand();
        viewCommands.beforeApply(hideDriverInfoMessageBoxCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.hideDriverInfoMessage();
        }

        viewCommands.afterApply(hideDriverInfoMessageBoxCommand);
    }

    /**
     * Uses OpenUpdateDialogCommand with SkipStrategy; like the other dialog-style calls here, it
     * is delivered only to views attached now.
     */
    @Override
    public void showBreakDialog() {
        OpenUpdateDialogCommand openUpdateDialogCommand = new OpenUpdateDialogCommand();
        viewCommands.beforeApply(openUpdateDialogCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showBreakDialog();
        }

        viewCommands.afterApply(openUpdateDialogCommand);
    }

    /**
     * OpenOpenOrdersPoolCommand under SkipStrategy; reaches current views only.
     */
    @Override
    public void showSomething() {
        OpenOpenOrdersPoolCommand openOpenOrdersPoolCommand = new OpenOpenOrdersPoolCommand();
        viewCommands.beforeApply(openOpenOrdersPoolCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showSomething();
        }

        viewCommands.afterApply(openOpenOrdersPoolCommand);
    }

    /**
     * SetTotalPriorityCommand uses AddToEndSingleStrategy, so value and max are replayed together
     * as the last pair sent. Example: showProgress(30, 100) then showProgress(45, 100) while
     * detached leaves only (45, 100) for the next view.
     */
    @Override
    public void showProgress(int value, int max) {
        SetTotalPriorityCommand setTotalPriorityCommand = new SetTotalPriorityCommand(value, max);
        viewCommands.beforeApply(setTotalPriorityCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showProgress(value, max);
        }

        viewCommands.afterApply(setTotalPriorityCommand);
    }

    /**
     * All three arguments are stored in one SetDriverRatingCommand. Because AddToEndSingleStrategy
     * keeps only the newest, a replay gives level, value and tariffLevel as a set from a single
     * call, never values mixed from two calls.
     */
    @Override
    public void showLevel(int level, float value, DriverRatingSettings.DriverLevel tariffLevel) {
        SetDriverRatingCommand setDriverRatingCommand = new SetDriverRatingCommand(level, value, tariffLevel);
        viewCommands.beforeApply(setDriverRatingCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showLevel(level, value, tariffLevel);
        }

        viewCommands.afterApply(setDriverRatingCommand);
    }

    /**
     * OpenAppSettingsCommand under SkipStrategy. It does not remove a queued
     * SetDriverRatingCommand, so a later attach still replays showLevel.
     */
    @Override
    public void hideLevel() {
        OpenAppSettingsCommand openAppSettingsCommand = new OpenAppSettingsCommand();
        viewCommands.beforeApply(openAppSettingsCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.hideLevel();
        }

        viewCommands.afterApply(openAppSettingsCommand);
    }

    /**
     * Delivered by a SignOutCommand with SkipStrategy; reaches current views only.
     */
    @Override
    public void showEmptyDrivers() {
        SignOutCommand signOutCommand = new SignOutCommand();
        viewCommands.beforeApply(signOutCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showEmptyDrivers();
        }

        viewCommands.afterApply(signOutCommand);
    }

    /**
     * OpenInterviewCommand under SkipStrategy. showRetryButton and hideRetryButton use separate
     * one-shot commands, so neither is remembered for a later view.
     */
    @Override
    public void showRetryButton() {
        OpenInterviewCommand openInterviewCommand = new OpenInterviewCommand();
        viewCommands.beforeApply(openInterviewCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showRetryButton();
        }

        viewCommands.afterApply(openInterviewCommand);
    }

    /**
     * OpenCreateOrderCommand under SkipStrategy; not replayed.
     */
    @Override
    public void hideRetryButton() {
        OpenCreateOrderCommand openCreateOrderCommand = new OpenCreateOrderCommand();
        viewCommands.beforeApply(openCreateOrderCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.hideRetryButton();
        }

        viewCommands.afterApply(openCreateOrderCommand);
    }

    /**
     * check and the VibrationPattern are captured in a ToastCommand and forwarded unchanged.
     * SkipStrategy means a call made while detached is not replayed.
     */
    @Override
    public void showVibro(int check, VibrationPattern message) {
        ToastCommand toastCommand = new ToastCommand(check, message);
        viewCommands.beforeApply(toastCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showVibro(check, message);
        }

        viewCommands.afterApply(toastCommand);
    }

    /**
     * The phone list goes to every attached view as one shared reference.
     * ShowPhoneNumberChoiceCommand uses SkipStrategy, so the choice prompt is not shown again on
     * attach.
     */
    @Override
    public void showPhones(List<PhoneContact> phones) {
        ShowPhoneNumberChoiceCommand showPhoneNumberChoiceCommand = new ShowPhoneNumberChoiceCommand(phones);
        viewCommands.beforeApply(showPhoneNumberChoiceCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showPhones(phones);
        }

        viewCommands.afterApply(showPhoneNumberChoiceCommand);
    }

    /**
     * Replaces a queued ShowDriverInfoProgressCommand through the ProfileView_driver_info_progress
     * tag.
     */
    @Override
    public void hideDriverInfoProgress() {
        HideDriverInfoProgressCommand hideDriverInfoProgressCommand = new HideDriverInfoProgressCommand();
        viewCommands.beforeApply(hideDriverInfoProgressCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.hideDriverInfoProgress();
        }

        viewCommands.afterApply(hideDriverInfoProgressCommand);
    }

    /**
     * OpenSelectionSettingsCommand under SkipStrategy. A queued SetDriverBalanceCommand is not
     * affected and still replays.
     */
    @Override
    public void hideBalance() {
        OpenSelectionSettingsCommand openSelectionSettingsCommand = new OpenSelectionSettingsCommand();
        viewCommands.beforeApply(openSelectionSettingsCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.hideBalance();
        }

        viewCommands.afterApply(openSelectionSettingsCommand);
    }

    /**
     * OpenStatisticsCommand under SkipStrategy; reaches current views only.
     */
    @Override
    public void showRating() {
        OpenStatisticsCommand openStatisticsCommand = new OpenStatisticsCommand();
        viewCommands.beforeApply(openStatisticsCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showRating();
        }

        viewCommands.afterApply(openStatisticsCommand);
    }

    /**
     * OpenMotivationCommand under SkipStrategy; not replayed.
     */
    @Override
    public void hideRating() {
        OpenMotivationCommand openMotivationCommand = new OpenMotivationCommand();
        viewCommands.beforeApply(openMotivationCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.hideRating();
        }

        viewCommands.afterApply(openMotivationCommand);
    }

    /**
     * OpenHeatMapsCommand under SkipStrategy; reaches current views only.
     */
    @Override
    public void showFinish() {
        OpenHeatMapsCommand openHeatMapsCommand = new OpenHeatMapsCommand();
        viewCommands.beforeApply(openHeatMapsCommand);

        if (hasNotView()) {
            return;
        }

        for(ProfileView viewState : views) {
            viewState.showFinish();
        }

        viewCommands.afterApply(openHeatMapsCommand);
    }

    /**
     * Replays hideRefresh. The first super argument is the command's tag, which SkipStrategy
     * ignores. As a non-static inner class, each instance also keeps a reference to its enclosing
     * ProfileViewState.
     */
    public class OpenFuelCardsCommand extends ViewCommand<ProfileView> {

        public OpenFuelCardsCommand() {
            super("open_fuel_cards_activity", SkipStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.hideRefresh();
        }
    }

    /**
     * Replays hideEmpty. It carries no arguments, so there is no state to capture.
     */
    public class OpenIlsOrdersPoolCommand extends ViewCommand<ProfileView> {

        public OpenIlsOrdersPoolCommand() {
            super("open_ils_orders_pool_activity", SkipStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.hideEmpty();
        }
    }

    /**
     * Replays showSomething. Its SkipStrategy keeps it out of the queue, so apply runs only if
     * another caller invokes it.
     */
    public class OpenOpenOrdersPoolCommand extends ViewCommand<ProfileView> {

        public OpenOpenOrdersPoolCommand() {
            super("open_open_orders_pool_activity", SkipStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.showSomething();
        }
    }

    /**
     * Replays showProfileMenu; a SkipStrategy command with no fields.
     */
    public class OpenPreOrdersPoolCommand extends ViewCommand<ProfileView> {

        public OpenPreOrdersPoolCommand() {
            super("open_pre_orders_pool_activity", SkipStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.showProfileMenu();
        }
    }

    /**
     * Replays hideKeyboard; a SkipStrategy command with no fields.
     */
    public class OpenOrdersAuctionCommand extends ViewCommand<ProfileView> {

        public OpenOrdersAuctionCommand() {
            super("open_orders_auction_activity", SkipStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.hideKeyboard();
        }
    }

    /**
     * Replays showSuccess; a SkipStrategy command with no fields.
     */
    public class OpenFinancesCommand extends ViewCommand<ProfileView> {

        public OpenFinancesCommand() {
            super("open_finances_activity", SkipStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.showSuccess();
        }
    }

    /**
     * Replays showEmpty; a SkipStrategy command with no fields.
     */
    public class OpenGeozoneCommand extends ViewCommand<ProfileView> {

        public OpenGeozoneCommand() {
            super("open_geozone_activity", SkipStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.showEmpty();
        }
    }

    /**
     * Replays hideSosButton. Its tag does not collide with the sos animation tag, so it has no
     * effect on those entries.
     */
    public class OpenPaidShiftsCommand extends ViewCommand<ProfileView> {

        public OpenPaidShiftsCommand() {
            super("open_paid_shifts_activity", SkipStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.hideSosButton();
        }
    }

    /**
     * Holds the int passed to showSdacha so that apply can pass the same value again.
     */
    public class ShowSdachMessageCommand extends ViewCommand<ProfileView> {
        /**
         * Final and set once in the constructor, so apply sends exactly the value the attached
         * views received.
         */
        public final int sdach;

        public ShowSdachMessageCommand(int sdach) {
            super("show_sdach_message", SkipStrategy.class);
            this.sdach = sdach;
        }

        @Override
        public void apply(ProfileView view) {
            view.showSdacha(sdach);
        }
    }

    /**
     * Replays showRetry; a SkipStrategy command with no fields.
     */
    public class ShowNoSdachMessageCommand extends ViewCommand<ProfileView> {

        public ShowNoSdachMessageCommand() {
            super("show_no_sdach_message", SkipStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.showRetry();
        }
    }

    /**
     * Replays showRetryButton; a SkipStrategy command with no fields.
     */
    public class OpenInterviewCommand extends ViewCommand<ProfileView> {

        public OpenInterviewCommand() {
            super("open_interview_activity", SkipStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.showRetryButton();
        }
    }

    /**
     * Replays hideBalance; a SkipStrategy command with no fields.
     */
    public class OpenSelectionSettingsCommand extends ViewCommand<ProfileView> {

        public OpenSelectionSettingsCommand() {
            super("open_selection_settings", SkipStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.hideBalance();
        }
    }

    /**
     * Replays showBreakDialog; a SkipStrategy command with no fields.
     */
    public class OpenUpdateDialogCommand extends ViewCommand<ProfileView> {

        public OpenUpdateDialogCommand() {
            super("open_update_dialog", SkipStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.showBreakDialog();
        }
    }

    /**
     * Replays hideLevel; a SkipStrategy command with no fields.
     */
    public class OpenAppSettingsCommand extends ViewCommand<ProfileView> {

        public OpenAppSettingsCommand() {
            super("open_app_settings", SkipStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.hideLevel();
        }
    }

    /**
     * Replays showFinish; a SkipStrategy command with no fields.
     */
    public class OpenHeatMapsCommand extends ViewCommand<ProfileView> {

        public OpenHeatMapsCommand() {
            super("open_heat_maps", SkipStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.showFinish();
        }
    }

    /**
     * Replays showRating; a SkipStrategy command with no fields.
     */
    public class OpenStatisticsCommand extends ViewCommand<ProfileView> {

        public OpenStatisticsCommand() {
            super("open_statistics_activity", SkipStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.showRating();
        }
    }

    /**
     * Replays showEmptyDrivers; its tag is signout, which SkipStrategy does not use.
     */
    public class SignOutCommand extends ViewCommand<ProfileView> {

        public SignOutCommand() {
            super("signout", SkipStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.showEmptyDrivers();
        }
    }

    /**
     * Replays showUnusedState; a SkipStrategy command with no fields.
     */
    public class OpenTaximeterCommand extends ViewCommand<ProfileView> {

        public OpenTaximeterCommand() {
            super("open_taximeter", SkipStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.showUnusedState();
        }
    }

    /**
     * Replays hideRetryButton; a SkipStrategy command with no fields.
     */
    public class OpenCreateOrderCommand extends ViewCommand<ProfileView> {

        public OpenCreateOrderCommand() {
            super("open_create_order", SkipStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.hideRetryButton();
        }
    }

    /**
     * Replays showMenu; a SkipStrategy command with no fields.
     */
    public class OpenBalanceTransfersCommand extends ViewCommand<ProfileView> {

        public OpenBalanceTransfersCommand() {
            super("open_balance_transfers", SkipStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.showMenu();
        }
    }

    /**
     * Replays hideDialog; a SkipStrategy command with no fields.
     */
    public class OpenDriverDevToolsCommand extends ViewCommand<ProfileView> {

        public OpenDriverDevToolsCommand() {
            super("open_driver_dev_tools", SkipStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.hideDialog();
        }
    }

    /**
     * Replays hideRating; a SkipStrategy command with no fields.
     */
    public class OpenMotivationCommand extends ViewCommand<ProfileView> {

        public OpenMotivationCommand() {
            super("open_motivation", SkipStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.hideRating();
        }
    }

    /**
     * Replays showLogoutDialog; a SkipStrategy command with no fields.
     */
    public class OpenChampionsLeagueCommand extends ViewCommand<ProfileView> {

        public OpenChampionsLeagueCommand() {
            super("open_champions_league", SkipStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.showLogoutDialog();
        }
    }

    /**
     * Replays showCallScreen; a SkipStrategy command with no fields.
     */
    public class OpenPartnersCommand extends ViewCommand<ProfileView> {

        public OpenPartnersCommand() {
            super("open_partners", SkipStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.showCallScreen();
        }
    }

    /**
     * Replays hideContent; a SkipStrategy command with no fields.
     */
    public class OpenGfMotivationCommand extends ViewCommand<ProfileView> {

        public OpenGfMotivationCommand() {
            super("open_gf_motivation", SkipStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.hideContent();
        }
    }

    /**
     * Captures both arguments of showOptions so that apply can repeat the call exactly.
     */
    public class ShowContactUsOptionsCommand extends ViewCommand<ProfileView> {
        /**
         * Passed through unchanged; no range is checked here.
         */
        public final int options;
        /**
         * Holds the caller's list reference, so later changes to that list show up if apply is
         * invoked afterwards.
         */
        public final List<ProfilePresenter.OptionCounter> items;

        public ShowContactUsOptionsCommand(int options, List<ProfilePresenter.OptionCounter> items) {
            super("showContactUsOptionsSelect", SkipStrategy.class);
            this.options = options;
            this.items = items;
        }

        @Override
        public void apply(ProfileView view) {
            view.showOptions(options, items);
        }
    }

    /**
     * Replays hideDriverInfoContent. AddToEndSingleTagStrategy matches entries by tag string, so
     * this tag must stay identical to ShowDriverInfoContentCommand's; if the two differed, both
     * show and hide could stay queued and replay one after the other.
     */
    public class HideDriverInfoContentCommand extends ViewCommand<ProfileView> {

        public HideDriverInfoContentCommand() {
            super("ProfileView_driver_info_content", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.hideDriverInfoContent();
        }
    }

    /**
     * Replays showDriverInfoContent. It shares its tag with HideDriverInfoContentCommand, so each
     * one evicts the other from the queue.
     */
    public class ShowDriverInfoContentCommand extends ViewCommand<ProfileView> {

        public ShowDriverInfoContentCommand() {
            super("ProfileView_driver_info_content", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.showDriverInfoContent();
        }
    }

    /**
     * Replays showDriverInfoProgress. Its tag ProfileView_driver_info_progress pairs it with
     * HideDriverInfoProgressCommand.
     */
    public class ShowDriverInfoProgressCommand extends ViewCommand<ProfileView> {

        public ShowDriverInfoProgressCommand() {
            super("ProfileView_driver_info_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.showDriverInfoProgress();
        }
    }

    /**
     * Replays hideDriverInfoProgress. Queuing it removes a pending show entry that has the same
     * tag.
     */
    public class HideDriverInfoProgressCommand extends ViewCommand<ProfileView> {

        public HideDriverInfoProgressCommand() {
            super("ProfileView_driver_info_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.hideDriverInfoProgress();
        }
    }

    /**
     * Replays showDriverInfoMessage. It is paired by tag with HideDriverInfoMessageBoxCommand.
     */
    public class ShowDriverInfoMessageBoxCommand extends ViewCommand<ProfileView> {

        public ShowDriverInfoMessageBoxCommand() {
            super("ProfileView_driver_info_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.showDriverInfoMessage();
        }
    }

    /**
     * Replays hideDriverInfoMessage. The shared tag means it displaces a queued
     * ShowDriverInfoMessageBoxCommand.
     */
    public class HideDriverInfoMessageBoxCommand extends ViewCommand<ProfileView> {

        public HideDriverInfoMessageBoxCommand() {
            super("ProfileView_driver_info_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.hideDriverInfoMessage();
        }
    }

    /**
     * AddToEndSingleStrategy removes earlier SetItemsBadgeCommand entries by class; the
     * set_items_badge tag plays no part in that match.
     */
    public class SetItemsBadgeCommand extends ViewCommand<ProfileView> {
        /**
         * The HashMap given to showPhoneStates, kept by reference; apply passes that same map to
         * the view.
         */
        public final HashMap<BadgeItem, Boolean> phoneStates;

        public SetItemsBadgeCommand(HashMap<BadgeItem, Boolean> phoneStates) {
            super("set_items_badge", AddToEndSingleStrategy.class);
            this.phoneStates = phoneStates;
        }

        @Override
        public void apply(ProfileView view) {
            view.showPhoneStates(phoneStates);
        }
    }

    /**
     * Replays showBreakButtonProgress. Its tag must match HideBreakButtonProgressCommand's so that
     * only one of the pair is queued.
     */
    public class ShowBreakButtonProgressCommand extends ViewCommand<ProfileView> {

        public ShowBreakButtonProgressCommand() {
            super("ProfileView_break_btn_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.showBreakButtonProgress();
        }
    }

    /**
     * Replays hideBreakButtonProgress and displaces a queued show entry on the same tag.
     */
    public class HideBreakButtonProgressCommand extends ViewCommand<ProfileView> {

        public HideBreakButtonProgressCommand() {
            super("ProfileView_break_btn_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.hideBreakButtonProgress();
        }
    }

    /**
     * Replays showError. SkipStrategy keeps it out of the queue.
     */
    public class ShowErrorCommand extends ViewCommand<ProfileView> {
        /**
         * The error object given to showError, passed to the view again by apply.
         */
        public final ErrorCodes.ErrorInfo error;

        public ShowErrorCommand(ErrorCodes.ErrorInfo error) {
            super("show_error", SkipStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(ProfileView view) {
            view.showError(error);
        }
    }

    /**
     * Replays showPhones with the captured list.
     */
    public class ShowPhoneNumberChoiceCommand extends ViewCommand<ProfileView> {
        /**
         * The caller's list, stored by reference; it may be empty or null exactly as it was passed
         * in.
         */
        public final List<PhoneContact> phones;

        public ShowPhoneNumberChoiceCommand(List<PhoneContact> phones) {
            super("show_choise_phone_number", SkipStrategy.class);
            this.phones = phones;
        }

        @Override
        public void apply(ProfileView view) {
            view.showPhones(phones);
        }
    }

    /**
     * Sticky balance command: with AddToEndSingleStrategy the newest instance is moved to the end
     * of the queue and older ones are removed.
     */
    public class SetDriverBalanceCommand extends ViewCommand<ProfileView> {
        /**
         * The raw int given to showBalance; no unit or range is applied here.
         */
        public final int balance;

        public SetDriverBalanceCommand(int balance) {
            super("set_driver_balance", AddToEndSingleStrategy.class);
            this.balance = balance;
        }

        @Override
        public void apply(ProfileView view) {
            view.showBalance(balance);
        }
    }

    /**
     * Sticky rating command; replay calls showLevel with all three captured values in their
     * original order.
     */
    public class SetDriverRatingCommand extends ViewCommand<ProfileView> {
        /**
         * First argument of showLevel, stored unchanged.
         */
        public final int level;
        /**
         * Second argument of showLevel, stored as given, with no rounding.
         */
        public final float value;
        /**
         * Third argument of showLevel, kept by reference.
         */
        public final DriverRatingSettings.DriverLevel tariffLevel;

        public SetDriverRatingCommand(int level, float value, DriverRatingSettings.DriverLevel tariffLevel) {
            super("set_driver_rating", AddToEndSingleStrategy.class);
            this.level = level;
            this.value = value;
            this.tariffLevel = tariffLevel;
        }

        @Override
        public void apply(ProfileView view) {
            view.showLevel(level, value, tariffLevel);
        }
    }

    /**
     * Replays showTariffs with the captured array; SkipStrategy means it is not stored in the
     * queue.
     */
    public class ShowChooseHelpTypeCommand extends ViewCommand<ProfileView> {
        /**
         * The caller's array reference, not a copy, so later writes to its elements are seen by
         * apply.
         */
        public final ProfilePresenter.HelpItem[] tariffs;

        public ShowChooseHelpTypeCommand(ProfilePresenter.HelpItem[] tariffs) {
            super("show_choose_help_type_dialog", SkipStrategy.class);
            this.tariffs = tariffs;
        }

        @Override
        public void apply(ProfileView view) {
            view.showTariffs(tariffs);
        }
    }

    /**
     * Replays openLink with the captured url and flag.
     */
    public class OpenUrlCommand extends ViewCommand<ProfileView> {
        /**
         * Stored exactly as passed to openLink; not validated here.
         */
        public final String url;
        /**
         * Second openLink argument, forwarded as it is.
         */
        public final boolean flag;

        public OpenUrlCommand(String url, boolean flag) {
            super("open_url", SkipStrategy.class);
            this.url = url;
            this.flag = flag;
        }

        @Override
        public void apply(ProfileView view) {
            view.openLink(url, flag);
        }
    }

    /**
     * Replays showDriverRating. It shares the ProfileView_driver_prof_rate tag with
     * HideDriverProfRateCommand.
     */
    public class ShowDriverProfRateCommand extends ViewCommand<ProfileView> {

        public ShowDriverProfRateCommand() {
            super("ProfileView_driver_prof_rate", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.showDriverRating();
        }
    }

    /**
     * Replays hideDriverRating and evicts a queued ShowDriverProfRateCommand on the same tag.
     */
    public class HideDriverProfRateCommand extends ViewCommand<ProfileView> {

        public HideDriverProfRateCommand() {
            super("ProfileView_driver_prof_rate", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.hideDriverRating();
        }
    }

    /**
     * Sticky command for showPlace. It is matched by class, so it coexists with the show/hide
     * entries that use the ProfileView_driver_prof_rate tag.
     */
    public class SetDriverProfRateCommand extends ViewCommand<ProfileView> {
        /**
         * First argument of showPlace, stored unchanged.
         */
        public final int place;
        /**
         * Second argument of showPlace, stored unchanged. No check ties it to place.
         */
        public final int count;

        public SetDriverProfRateCommand(int place, int count) {
            super("set_driver_prof_rate", AddToEndSingleStrategy.class);
            this.place = place;
            this.count = count;
        }

        @Override
        public void apply(ProfileView view) {
            view.showPlace(place, count);
        }
    }

    /**
     * Replays showNoInternet; a SkipStrategy command with no fields.
     */
    public class RefreshMenuItemsCommand extends ViewCommand<ProfileView> {

        public RefreshMenuItemsCommand() {
            super("refresh_menu_items", SkipStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.showNoInternet();
        }
    }

    /**
     * Replays showImage with the captured int.
     */
    public class ShowQrCodeCommand extends ViewCommand<ProfileView> {
        /**
         * Passed straight to showImage by apply; it is not interpreted here.
         */
        public final int qrCode;

        public ShowQrCodeCommand(int qrCode) {
            super("show_qr_code", SkipStrategy.class);
            this.qrCode = qrCode;
        }

        @Override
        public void apply(ProfileView view) {
            view.showImage(qrCode);
        }
    }

    /**
     * Replays hideMessage; a SkipStrategy command with no fields.
     */
    public class SetupHomeGeozoneGruzCommand extends ViewCommand<ProfileView> {

        public SetupHomeGeozoneGruzCommand() {
            super("setup_home_geozone_gruz", SkipStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.hideMessage();
        }
    }

    /**
     * Replays hideCallScreen; a SkipStrategy command with no fields.
     */
    public class ShowGoHomeConfirmationCommand extends ViewCommand<ProfileView> {

        public ShowGoHomeConfirmationCommand() {
            super("show_go_home_confirmation", SkipStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.hideCallScreen();
        }
    }

    /**
     * Sticky command for showProgress; only the latest value/max pair stays queued.
     */
    public class SetTotalPriorityCommand extends ViewCommand<ProfileView> {
        /**
         * First argument of showProgress, stored as given. No check is made against max.
         */
        public final int value;
        /**
         * Second argument of showProgress, stored as given. Zero is not rejected here.
         */
        public final int max;

        public SetTotalPriorityCommand(int value, int max) {
            super("set_total_priority", AddToEndSingleStrategy.class);
            this.value = value;
            this.max = max;
        }

        @Override
        public void apply(ProfileView view) {
            view.showProgress(value, max);
        }
    }

    /**
     * Sticky command for showDriverInfo; the newest instance replaces older ones by class.
     */
    public class DriverInfoUpdatedCommand extends ViewCommand<ProfileView> {
        /**
         * Reference to the DriverInfo passed in; apply gives the view that same object.
         */
        public final DriverInfo driverInfo;

        public DriverInfoUpdatedCommand(DriverInfo driverInfo) {
            super("on_driver_info_updated", AddToEndSingleStrategy.class);
            this.driverInfo = driverInfo;
        }

        @Override
        public void apply(ProfileView view) {
            view.showDriverInfo(driverInfo);
        }
    }

    /**
     * Replays hideProgress. It has no fields and is not paired with SetTotalPriorityCommand in the
     * queue.
     */
    public class ShowEnableSosConfirmationCommand extends ViewCommand<ProfileView> {

        public ShowEnableSosConfirmationCommand() {
            super("show_enable_sos_confirmation", SkipStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.hideProgress();
        }
    }

    /**
     * Replays hideSosAnimation. Its tag must equal ShowSosAnimationCommand's for the two to
     * replace each other.
     */
    public class HideSosAnimationCommand extends ViewCommand<ProfileView> {

        public HideSosAnimationCommand() {
            super("ProfileView_sos_animation", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.hideSosAnimation();
        }
    }

    /**
     * Replays showSosAnimation and displaces a queued hide entry on the ProfileView_sos_animation
     * tag.
     */
    public class ShowSosAnimationCommand extends ViewCommand<ProfileView> {

        public ShowSosAnimationCommand() {
            super("ProfileView_sos_animation", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.showSosAnimation();
        }
    }

    /**
     * Replays showLoadingProgress. It is paired by tag with HideLoadingProgressCommand.
     */
    public class ShowLoadingProgressCommand extends ViewCommand<ProfileView> {

        public ShowLoadingProgressCommand() {
            super("ProfileView_loading_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.showLoadingProgress();
        }
    }

    /**
     * Replays hideLoadingProgress. The shared tag makes it evict a queued show entry.
     */
    public class HideLoadingProgressCommand extends ViewCommand<ProfileView> {

        public HideLoadingProgressCommand() {
            super("ProfileView_loading_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ProfileView view) {
            view.hideLoadingProgress();
        }
    }

    /**
     * Replays showVibro with both captured arguments; SkipStrategy keeps it out of the queue.
     */
    public class ToastCommand extends ViewCommand<ProfileView> {
        /**
         * First argument of showVibro, stored unchanged.
         */
        public final int check;
        /**
         * Second argument of showVibro, kept by reference and passed back by apply.
         */
        public final VibrationPattern message;

        public ToastCommand(int check, VibrationPattern message) {
            super("show_toast", SkipStrategy.class);
            this.check = check;
            this.message = message;
        }

        @Override
        public void apply(ProfileView view) {
            view.showVibro(check, message);
        }
    }
}
