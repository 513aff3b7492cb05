/*
 * Keeps a replayable command log between LeaguePresenter and its attached LeagueView instances.
 * Every view method builds a command, hands it to viewCommands.beforeApply, then, when views are
 * attached, calls the same method on each of them and signals afterApply. Each command's tag and
 * strategy class decide what stays in the log for views that attach later. Loading commands and
 * message-box commands each collapse under a shared tag, list and settings commands keep only
 * their latest instance, and one-shot commands such as errors, messages, details, gifts and close
 * are never logged.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;
import ru.seltetia.android.pult.mvp.presenter.LeaguePresenter;

/**
 * Moxy view state for {@link LeagueView}: each call is recorded as a command and forwarded to the
 * attached views.
 */
public class LeagueViewState extends MvpViewState<LeagueView> implements LeagueView {

    /**
     * Shared pattern for every method below: the command is logged before the view check, so state
     * is recorded even when no view is attached and is replayed on attach; afterApply runs only
     * after live views were updated.
     */
    @Override
    public void showLoading() {
        ShowLoadingCommand command = new ShowLoadingCommand();
        this.viewCommands.beforeApply(command);
        // With no attached view the method returns here, so afterApply is not called for this
        // command.
        if (hasNotView()) {
            return;
        }
        // Every attached view gets the call, in the order this.views iterates.
        for (LeagueView view : this.views) {
            view.showLoading();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Uses the same tag as showLoading, so this call replaces a logged showLoading instead of
     * adding a second loading entry.
     */
    @Override
    public void hideLoading() {
        HideLoadingCommand command = new HideLoadingCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (LeagueView view : this.views) {
            view.hideLoading();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Logged under the message-box tag, so after a network error a clearState call leaves only
     * itself for views attaching later.
     */
    @Override
    public void clearState() {
        ClearStateCommand command = new ClearStateCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (LeagueView view : this.views) {
            view.clearState();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showNetworkError() {
        ShowNetworkErrorCommand command = new ShowNetworkErrorCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (LeagueView view : this.views) {
            view.showNetworkError();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Settings are stored under AddToEndSingleStrategy, so a view attaching later receives only
     * the most recent place, group, groups, movingCount, score and exchangeRate values.
     */
    @Override
    public void showSettings(int place, int group, int groups, int movingCount, int score, String exchangeRate) {
        ShowSettingsCommand command = new ShowSettingsCommand(place, group, groups, movingCount, score, exchangeRate);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (LeagueView view : this.views) {
            view.showSettings(place, group, groups, movingCount, score, exchangeRate);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * The command stores the items list reference itself, so a view attaching later is replayed
     * with whatever that list object holds at that time.
     */
    @Override
    public void showItems(int score, int limitScores, List<LeaguePresenter.Offer> items) {
        ShowItemsCommand command = new ShowItemsCommand(score, limitScores, items);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (LeagueView view : this.views) {
            view.showItems(score, limitScores, items);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showOrderScores(LeaguePresenter.OrderScores scores) {
        ShowOrderScoresCommand command = new ShowOrderScoresCommand(scores);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (LeagueView view : this.views) {
            view.showOrderScores(scores);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Errors use SkipStrategy, so a call made while no view is attached reaches no view, now or
     * later.
     */
    @Override
    public void showError(ErrorCodes.ErrorInfo error) {
        ShowErrorCommand command = new ShowErrorCommand(error);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (LeagueView view : this.views) {
            view.showError(error);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Both message variants, custom text here and a resource int in showMessage, are one-shot and
     * never logged.
     */
    @Override
    public void showCustomMessage(String message) {
        ShowCustomMessageCommand command = new ShowCustomMessageCommand(message);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (LeagueView view : this.views) {
            view.showCustomMessage(message);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showMessage(int res) {
        ShowMessageCommand command = new ShowMessageCommand(res);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (LeagueView view : this.views) {
            view.showMessage(res);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showItemDetails(LeaguePresenter.Offer offer) {
        ShowItemDetailsCommand command = new ShowItemDetailsCommand(offer);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (LeagueView view : this.views) {
            view.showItemDetails(offer);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showPendingItemDetails(LeaguePresenter.Offer offer) {
        ShowPendingItemDetailsCommand command = new ShowPendingItemDetailsCommand(offer);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (LeagueView view : this.views) {
            view.showPendingItemDetails(offer);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * One-shot like the other SkipStrategy calls; it is not replayed to a view attaching later.
     */
    @Override
    public void showShifts() {
        ShowShiftsCommand command = new ShowShiftsCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (LeagueView view : this.views) {
            view.showShifts();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Like the other SkipStrategy commands, gifts sent while no view is attached are dropped and
     * not replayed on attach.
     */
    @Override
    public void showGifts(int group, int place, int groups, HashMap<Integer, List<Integer>> gifts) {
        ShowGiftsCommand command = new ShowGiftsCommand(group, place, groups, gifts);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (LeagueView view : this.views) {
            view.showGifts(group, place, groups, gifts);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Close is one-shot: a view that attaches after this call is not closed by replay.
     */
    @Override
    public void close() {
        CloseCommand command = new CloseCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (LeagueView view : this.views) {
            view.close();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Shares its tag with HideLoadingCommand, so the log holds at most one of the pair; for
     * example, showLoading then hideLoading replays just hideLoading to a reattached view.
     */
    public class ShowLoadingCommand extends ViewCommand<LeagueView> {

        ShowLoadingCommand() {
            super("LeagueView_loading_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LeagueView mvpView) {
            mvpView.showLoading();
        }
    }

    public class HideLoadingCommand extends ViewCommand<LeagueView> {

        HideLoadingCommand() {
            super("LeagueView_loading_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LeagueView mvpView) {
            mvpView.hideLoading();
        }
    }

    /**
     * Shares the LeagueView_message_box tag with ShowNetworkErrorCommand, so clearing state
     * replaces a pending network error in the log, and the reverse.
     */
    public class ClearStateCommand extends ViewCommand<LeagueView> {

        ClearStateCommand() {
            super("LeagueView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LeagueView mvpView) {
            mvpView.clearState();
        }
    }

    public class ShowNetworkErrorCommand extends ViewCommand<LeagueView> {

        ShowNetworkErrorCommand() {
            super("LeagueView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LeagueView mvpView) {
            mvpView.showNetworkError();
        }
    }

    /**
     * Carries all six settings values so the call can be replayed unchanged;
     * AddToEndSingleStrategy drops any earlier ShowSettingsCommand before adding this one.
     */
    public class ShowSettingsCommand extends ViewCommand<LeagueView> {
        public final int place;
        public final int group;
        public final int groups;
        public final int movingCount;
        public final int score;
        public final String exchangeRate;

        ShowSettingsCommand(int place, int group, int groups, int movingCount, int score, String exchangeRate) {
            super("showSettings", AddToEndSingleStrategy.class);
            this.place = place;
            this.group = group;
            this.groups = groups;
            this.movingCount = movingCount;
            this.score = score;
            this.exchangeRate = exchangeRate;
        }

        @Override
        public void apply(LeagueView mvpView) {
            mvpView.showSettings(place, group, groups, movingCount, score, exchangeRate);
        }
    }

    /**
     * Replaces any previous ShowItemsCommand in the log, so only the latest score, limit and offer
     * list are replayed.
     */
    public class ShowItemsCommand extends ViewCommand<LeagueView> {
        public final int score;
        public final int limitScores;
        public final List<LeaguePresenter.Offer> items;

        ShowItemsCommand(int score, int limitScores, List<LeaguePresenter.Offer> items) {
            super("showItems", AddToEndSingleStrategy.class);
            this.score = score;
            this.limitScores = limitScores;
            this.items = items;
        }

        @Override
        public void apply(LeagueView mvpView) {
            mvpView.showItems(score, limitScores, items);
        }
    }

    /**
     * Holds the OrderScores object given to showOrderScores; only the last one stays in the log.
     */
    public class ShowOrderScoresCommand extends ViewCommand<LeagueView> {
        public final LeaguePresenter.OrderScores scores;

        ShowOrderScoresCommand(LeaguePresenter.OrderScores scores) {
            super("showOrderScores", AddToEndSingleStrategy.class);
            this.scores = scores;
        }

        @Override
        public void apply(LeagueView mvpView) {
            mvpView.showOrderScores(scores);
        }
    }

    /**
     * SkipStrategy commands, from here through CloseCommand, apply only to views attached when the
     * call is made and leave the log unchanged.
     */
    public class ShowErrorCommand extends ViewCommand<LeagueView> {
        public final ErrorCodes.ErrorInfo error;

        ShowErrorCommand(ErrorCodes.ErrorInfo error) {
            super("showError", SkipStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(LeagueView mvpView) {
            mvpView.showError(error);
        }
    }

    /**
     * Carries the message string exactly as passed, with no null check, to every attached view.
     */
    public class ShowCustomMessageCommand extends ViewCommand<LeagueView> {
        public final String message;

        ShowCustomMessageCommand(String message) {
            super("showCustomMessage", SkipStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(LeagueView mvpView) {
            mvpView.showCustomMessage(message);
        }
    }

    public class ShowMessageCommand extends ViewCommand<LeagueView> {
        public final int res;

        ShowMessageCommand(int res) {
            super("showMessage", SkipStrategy.class);
            this.res = res;
        }

        @Override
        public void apply(LeagueView mvpView) {
            mvpView.showMessage(res);
        }
    }

    public class ShowItemDetailsCommand extends ViewCommand<LeagueView> {
        public final LeaguePresenter.Offer offer;

        ShowItemDetailsCommand(LeaguePresenter.Offer offer) {
            super("showItemDetails", SkipStrategy.class);
            this.offer = offer;
        }

        @Override
        public void apply(LeagueView mvpView) {
            mvpView.showItemDetails(offer);
        }
    }

    /**
     * Same shape as ShowItemDetailsCommand but calls showPendingItemDetails; neither detail
     * command is replayed on attach.
     */
    public class ShowPendingItemDetailsCommand extends ViewCommand<LeagueView> {
        public final LeaguePresenter.Offer offer;

        ShowPendingItemDetailsCommand(LeaguePresenter.Offer offer) {
            super("showPendingItemDetails", SkipStrategy.class);
            this.offer = offer;
        }

        @Override
        public void apply(LeagueView mvpView) {
            mvpView.showPendingItemDetails(offer);
        }
    }

    public class ShowShiftsCommand extends ViewCommand<LeagueView> {

        ShowShiftsCommand() {
            super("showShifts", SkipStrategy.class);
        }

        @Override
        public void apply(LeagueView mvpView) {
            mvpView.showShifts();
        }
    }

    /**
     * The constructor takes group before place, unlike ShowSettingsCommand, which takes place
     * first; apply passes them back in the same order showGifts received them.
     */
    public class ShowGiftsCommand extends ViewCommand<LeagueView> {
        public final int group;
        public final int place;
        public final int groups;
        public final HashMap<Integer, List<Integer>> gifts;

        ShowGiftsCommand(int group, int place, int groups, HashMap<Integer, List<Integer>> gifts) {
            super("showGifts", SkipStrategy.class);
            this.group = group;
            this.place = place;
            this.groups = groups;
            this.gifts = gifts;
        }

        @Override
        public void apply(LeagueView mvpView) {
            mvpView.showGifts(group, place, groups, gifts);
        }
    }

    /**
     * The close tag is unique here; with SkipStrategy it only closes views attached at call time.
     */
    public class CloseCommand extends ViewCommand<LeagueView> {

        CloseCommand() {
            super("close", SkipStrategy.class);
        }

        @Override
        public void apply(LeagueView mvpView) {
            mvpView.close();
        }
    }
}
