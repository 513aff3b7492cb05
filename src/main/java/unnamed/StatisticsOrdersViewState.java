/*
 * Stands between the statistics orders presenter and its views. Each of the nine view calls builds
 * a command and hands it to the command queue through beforeApply. Then, if any view is attached,
 * it calls the same method on each view and finishes with afterApply. Because the command is
 * queued before the attachment check, a call made while no view is attached is still kept, and the
 * base class replays it when a view attaches. The loading pair and the message box pair each share
 * one tag, and the rest replace earlier commands of their own class.
 */
package unnamed;

import java.util.Calendar;
import java.util.List;
import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import ru.seltetia.android.pult.mvp.presenter.StatisticsOrdersPresenter;
import ru.seltetia.android.pult.ui.activity.statistics.StatisticsOrdersActivity;

/**
 * Moxy view state for {@link StatisticsOrdersView}: each call is recorded as a command and forwarded to the
 * attached views.
 */
public class StatisticsOrdersViewState extends MvpViewState<StatisticsOrdersView> implements StatisticsOrdersView {

    @Override
    public void showLoading() {
        ShowLoadingCommand command = new ShowLoadingCommand();
        // Queuing comes before the attachment check, so the strategy prunes the queue even when
        // the early return below is taken.
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (StatisticsOrdersView view : this.views) {
            view.showLoading();
        }
        // Reached only when views are attached, after every view has run the call.
        this.viewCommands.afterApply(command);
    }

    @Override
    public void hideLoading() {
        // Shares the loading tag with showLoading. After showLoading then hideLoading, the queue
        // holds only the HideLoadingCommand, so a view attaching later starts with the loader
        // hidden.
        HideLoadingCommand command = new HideLoadingCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (StatisticsOrdersView view : this.views) {
            view.hideLoading();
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
        for (StatisticsOrdersView view : this.views) {
            view.showMessageBox();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void hideMessageBox() {
        // Same pairing as loading, on the message box tag: a new view replays only the last of
        // show and hide.
        HideMessageBoxCommand command = new HideMessageBoxCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (StatisticsOrdersView view : this.views) {
            view.hideMessageBox();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showPayment(StatisticsOrdersActivity.PaymentType paymentType) {
        // The command keeps the payment type, so a later view replays the last type shown.
        ShowPaymentCommand command = new ShowPaymentCommand(paymentType);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (StatisticsOrdersView view : this.views) {
            view.showPayment(paymentType);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showWeek(kotlin.Pair<? extends Calendar, ? extends Calendar> week) {
        // Each new week replaces the queued one, so a view attaching after two showWeek calls
        // receives only the second pair.
        ShowWeekCommand command = new ShowWeekCommand(week);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (StatisticsOrdersView view : this.views) {
            view.showWeek(week);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showWeeklyOrders(List<StatisticsOrdersPresenter.WeekTotal> data, int totalOrders) {
        // The totals and their count travel in one command, so a replay never pairs a list with
        // the count from another call.
        ShowWeeklyOrdersCommand command = new ShowWeeklyOrdersCommand(data, totalOrders);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (StatisticsOrdersView view : this.views) {
            view.showWeeklyOrders(data, totalOrders);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showContent() {
        // Content and no data are separate command classes without a shared tag, so both can sit
        // in the queue. After showNoData then showContent, a new view replays no data first and
        // content second.
        ShowContentCommand command = new ShowContentCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (StatisticsOrdersView view : this.views) {
            view.showContent();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showNoData() {
        ShowNoDataCommand command = new ShowNoDataCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (StatisticsOrdersView view : this.views) {
            view.showNoData();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * AddToEndSingleTagStrategy compares this tag string, so changing it on only one of show or
     * hide would stop the two from replacing each other.
     */
    public class ShowLoadingCommand extends ViewCommand<StatisticsOrdersView> {

        ShowLoadingCommand() {
            super("StatisticsOrdersView_loading_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(StatisticsOrdersView mvpView) {
            mvpView.showLoading();
        }
    }

    public class HideLoadingCommand extends ViewCommand<StatisticsOrdersView> {

        HideLoadingCommand() {
            super("StatisticsOrdersView_loading_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(StatisticsOrdersView mvpView) {
            mvpView.hideLoading();
        }
    }

    public class ShowMessageBoxCommand extends ViewCommand<StatisticsOrdersView> {

        ShowMessageBoxCommand() {
            super("StatisticsOrdersView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(StatisticsOrdersView mvpView) {
            mvpView.showMessageBox();
        }
    }

    public class HideMessageBoxCommand extends ViewCommand<StatisticsOrdersView> {

        HideMessageBoxCommand() {
            super("StatisticsOrdersView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(StatisticsOrdersView mvpView) {
            mvpView.hideMessageBox();
        }
    }

    /**
     * Under AddToEndSingleStrategy the queue drops earlier commands of this class, whatever their
     * payment type.
     */
    public class ShowPaymentCommand extends ViewCommand<StatisticsOrdersView> {
        public final StatisticsOrdersActivity.PaymentType paymentType;

        ShowPaymentCommand(StatisticsOrdersActivity.PaymentType paymentType) {
            super("showPayment", AddToEndSingleStrategy.class);
            this.paymentType = paymentType;
        }

        @Override
        public void apply(StatisticsOrdersView mvpView) {
            mvpView.showPayment(paymentType);
        }
    }

    public class ShowWeekCommand extends ViewCommand<StatisticsOrdersView> {
        public final kotlin.Pair<? extends Calendar, ? extends Calendar> week;

        ShowWeekCommand(kotlin.Pair<? extends Calendar, ? extends Calendar> week) {
            super("showWeek", AddToEndSingleStrategy.class);
            this.week = week;
        }

        @Override
        public void apply(StatisticsOrdersView mvpView) {
            mvpView.showWeek(week);
        }
    }

    /**
     * The list and count are held together and passed back to the view as stored.
     */
    public class ShowWeeklyOrdersCommand extends ViewCommand<StatisticsOrdersView> {
        public final List<StatisticsOrdersPresenter.WeekTotal> data;
        public final int totalOrders;

        ShowWeeklyOrdersCommand(List<StatisticsOrdersPresenter.WeekTotal> data, int totalOrders) {
            super("showWeeklyOrders", AddToEndSingleStrategy.class);
            this.data = data;
            this.totalOrders = totalOrders;
        }

        @Override
        public void apply(StatisticsOrdersView mvpView) {
            mvpView.showWeeklyOrders(data, totalOrders);
        }
    }

    public class ShowContentCommand extends ViewCommand<StatisticsOrdersView> {

        ShowContentCommand() {
            super("showContent", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(StatisticsOrdersView mvpView) {
            mvpView.showContent();
        }
    }

    /**
     * Replaces only earlier ShowNoDataCommand entries, not ShowContentCommand ones.
     */
    public class ShowNoDataCommand extends ViewCommand<StatisticsOrdersView> {

        ShowNoDataCommand() {
            super("showNoData", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(StatisticsOrdersView mvpView) {
            mvpView.showNoData();
        }
    }
}
