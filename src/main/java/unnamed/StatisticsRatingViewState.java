/*
 * Relays the rating page's three view calls to attached views and queues each one as a command
 * first. A view that attaches later then gets the latest state replayed by the base class.
 */
package unnamed;

import java.util.Calendar;
import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;

/**
 * Moxy view state for {@link StatisticsRatingView}: each call is recorded as a command and forwarded to the
 * attached views.
 */
public class StatisticsRatingViewState extends MvpViewState<StatisticsRatingView> implements StatisticsRatingView {

    @Override
    public void showLoading() {
        ShowLoadingCommand command = new ShowLoadingCommand();
        // Queued before the early return, so a call made with no view attached is not lost.
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (StatisticsRatingView view : this.views) {
            view.showLoading();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showMessageBox() {
        ShowMessageBoxCommand command = new ShowMessageBoxCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (StatisticsRatingView view : this.views) {
            view.showMessageBox();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showWeek(kotlin.Pair<? extends Calendar, ? extends Calendar> week) {
        // The pair is stored in the command as given; the Java wildcard types are how the Kotlin
        // Pair of Calendars appears here.
        ShowWeekCommand command = new ShowWeekCommand(week);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (StatisticsRatingView view : this.views) {
            view.showWeek(week);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * No command hides the loader here, so this tag holds at most this one command, and repeated
     * calls keep only the newest.
     */
    public class ShowLoadingCommand extends ViewCommand<StatisticsRatingView> {

        ShowLoadingCommand() {
            super("StatisticsRatingView_loading_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(StatisticsRatingView mvpView) {
            mvpView.showLoading();
        }
    }

    public class ShowMessageBoxCommand extends ViewCommand<StatisticsRatingView> {

        ShowMessageBoxCommand() {
            super("StatisticsRatingView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(StatisticsRatingView mvpView) {
            mvpView.showMessageBox();
        }
    }

    /**
     * Replaced by each new showWeek, so only the last chosen week is replayed.
     */
    public class ShowWeekCommand extends ViewCommand<StatisticsRatingView> {
        public final kotlin.Pair<? extends Calendar, ? extends Calendar> week;

        ShowWeekCommand(kotlin.Pair<? extends Calendar, ? extends Calendar> week) {
            super("showWeek", AddToEndSingleStrategy.class);
            this.week = week;
        }

        @Override
        public void apply(StatisticsRatingView mvpView) {
            mvpView.showWeek(week);
        }
    }
}
