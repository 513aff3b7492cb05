/*
 * Moxy view state for the taximeter screen: each TaximeterView call is wrapped in a ViewCommand,
 * recorded in viewCommands under that command's strategy, and forwarded to every attached view.
 * Commands kept by their strategy are replayed to views that attach later, so a recreated screen
 * returns to its latest state. Show and hide pairs under AddToEndSingleTagStrategy share one tag
 * so they replace each other, AddToEndSingleStrategy keeps only the newest command of each class,
 * and SkipStrategy commands are never stored and reach only views attached at call time.
 */
package unnamed;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

import unnamed.ErrorCodes.ErrorInfo;

public class TaximeterViewState extends MvpViewState<TaximeterView> implements TaximeterView {
    @Override
    public void showFullscreenProgress() {
        ShowFullscreenProgressCommand command = new ShowFullscreenProgressCommand();
        // beforeApply runs first so the command is stored even when no view is attached; under
        // AddToEndSingleTagStrategy it also drops any earlier command with the
        // TaximeterView_fullscreen_progress tag, including a pending hide.
        viewCommands.beforeApply(command);

        // With no view attached the method stops here, and the stored command is applied later
        // when a view attaches.
        if (hasNotView()) return;

        for (TaximeterView view : views) {
            view.showFullscreenProgress();
        }

        // afterApply lets the strategy adjust the stored list once the views have run the command.
        viewCommands.afterApply(command);
    }

    @Override
    public void showTripTotals(long tripStartTime, long totalWaitingSec, double waitingKilometers, int totalStops, int totalDistance) {
        // Only the newest ShowTripTotalsCommand is kept, so a view that attaches after several
        // updates receives the latest totals, not each intermediate one.
        ShowTripTotalsCommand command = new ShowTripTotalsCommand(tripStartTime, totalWaitingSec, waitingKilometers, totalStops, totalDistance);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (TaximeterView view : views) {
            view.showTripTotals(tripStartTime, totalWaitingSec, waitingKilometers, totalStops, totalDistance);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void setRunning(boolean isRunning) {
        // Only the last SetRunningCommand survives, so setRunning(true) followed by
        // setRunning(false) replays as false alone.
        SetRunningCommand command = new SetRunningCommand(isRunning);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (TaximeterView view : views) {
            view.setRunning(isRunning);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void hideOrderForm() {
        // SkipStrategy stores nothing, so if no view is attached at this moment the hide is lost
        // and is not replayed later.
        HideOrderFormCommand command = new HideOrderFormCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (TaximeterView view : views) {
            view.hideOrderForm();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showWaitingProgress() {
        // Shares the TaximeterView_waiting_progress tag with the hide command, so calling show and
        // then hide leaves only the hide queued for replay.
        ShowWaitingProgressCommand command = new ShowWaitingProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (TaximeterView view : views) {
            view.showWaitingProgress();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void hideFullscreenProgress() {
        // Replaces a queued ShowFullscreenProgressCommand, so a view attaching after this call
        // does not receive the show.
        HideFullscreenProgressCommand command = new HideFullscreenProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (TaximeterView view : views) {
            view.hideFullscreenProgress();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showOrderButton() {
        // Show, hide, show on the order button leaves a single ShowOrderButtonCommand queued,
        // since each call removes the previously stored command with the same tag.
        ShowOrderButtonCommand command = new ShowOrderButtonCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (TaximeterView view : views) {
            view.showOrderButton();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showGpsDisabledError() {
        // A later hideGpsDisabledError replaces this command, so a view attaching afterwards never
        // receives the error.
        ShowGpsDisabledErrorCommand command = new ShowGpsDisabledErrorCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (TaximeterView view : views) {
            view.showGpsDisabledError();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showError(ErrorInfo error) {
        // Errors use SkipStrategy: one reported while no view is attached is dropped, and errors
        // are not replayed when a view attaches again, so a recreated screen does not show an old
        // error.
        ShowErrorCommand command = new ShowErrorCommand(error);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (TaximeterView view : views) {
            view.showError(error);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void setStatus(int newStatus, TripCostSummary orderCostSummary) {
        // SkipStrategy: the status and cost summary reach only views attached now; a view
        // attaching later receives nothing from this call.
        SetStatusCommand command = new SetStatusCommand(newStatus, orderCostSummary);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (TaximeterView view : views) {
            view.setStatus(newStatus, orderCostSummary);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void close() {
        // Stored with AddToEndSingleStrategy, so a view that attaches after close was called still
        // receives close on replay.
        CloseCommand command = new CloseCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (TaximeterView view : views) {
            view.close();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void hideOrderButton() {
        HideOrderButtonCommand command = new HideOrderButtonCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (TaximeterView view : views) {
            view.hideOrderButton();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void setOrderCompletedAndPaidCheckBox(boolean showOrderCompleted) {
        // Not stored; the flag is delivered only to views attached now.
        SetOrderCompletedAndPaidCheckBoxCommand command = new SetOrderCompletedAndPaidCheckBoxCommand(showOrderCompleted);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (TaximeterView view : views) {
            view.setOrderCompletedAndPaidCheckBox(showOrderCompleted);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void hideGpsDisabledError() {
        HideGpsDisabledErrorCommand command = new HideGpsDisabledErrorCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (TaximeterView view : views) {
            view.hideGpsDisabledError();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showTariff(TaxiTariff tariff, double distanceInterval) {
        // Only the newest ShowTariffCommand is kept, carrying both the tariff and the
        // distanceInterval of the latest call.
        ShowTariffCommand command = new ShowTariffCommand(tariff, distanceInterval);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (TaximeterView view : views) {
            view.showTariff(tariff, distanceInterval);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void hideWaitingProgress() {
        HideWaitingProgressCommand command = new HideWaitingProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (TaximeterView view : views) {
            view.hideWaitingProgress();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showData(TripCostSummary orderData) {
        // SkipStrategy again, so the summary passed here is not replayed; a view attaching later
        // gets only stored commands, such as the latest trip totals.
        ShowDataCommand command = new ShowDataCommand(orderData);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (TaximeterView view : views) {
            view.showData(orderData);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Shares the TaximeterView_order_button tag with ShowOrderButtonCommand; under
     * AddToEndSingleTagStrategy this tag, not the class, decides which earlier command is removed.
     */
    public class HideOrderButtonCommand extends ViewCommand<TaximeterView> {
        public HideOrderButtonCommand() {
            super("TaximeterView_order_button", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(TaximeterView view) {
            view.hideOrderButton();
        }
    }

    public class ShowOrderButtonCommand extends ViewCommand<TaximeterView> {
        public ShowOrderButtonCommand() {
            super("TaximeterView_order_button", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(TaximeterView view) {
            view.showOrderButton();
        }
    }

    public class ShowWaitingProgressCommand extends ViewCommand<TaximeterView> {
        public ShowWaitingProgressCommand() {
            super("TaximeterView_waiting_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(TaximeterView view) {
            view.showWaitingProgress();
        }
    }

    /**
     * Shares the waiting-progress tag with ShowWaitingProgressCommand, so at most one of the two
     * stays queued.
     */
    public class HideWaitingProgressCommand extends ViewCommand<TaximeterView> {
        public HideWaitingProgressCommand() {
            super("TaximeterView_waiting_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(TaximeterView view) {
            view.hideWaitingProgress();
        }
    }

    public class ShowErrorCommand extends ViewCommand<TaximeterView> {
        public final ErrorInfo error;

        public ShowErrorCommand(ErrorInfo error) {
            super("show_error", SkipStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(TaximeterView view) {
            view.showError(error);
        }
    }

    public class SetRunningCommand extends ViewCommand<TaximeterView> {
        public final boolean isRunning;

        public SetRunningCommand(boolean isRunning) {
            // AddToEndSingleStrategy removes earlier commands by class, so the set_waiting_state
            // tag plays no part in which command is kept.
            super("set_waiting_state", AddToEndSingleStrategy.class);
            this.isRunning = isRunning;
        }

        @Override
        public void apply(TaximeterView view) {
            view.setRunning(isRunning);
        }
    }

    public class CloseCommand extends ViewCommand<TaximeterView> {
        public CloseCommand() {
            super("close", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TaximeterView view) {
            view.close();
        }
    }

    public class ShowTariffCommand extends ViewCommand<TaximeterView> {
        public final TaxiTariff tariff;
        public final double distanceInterval;

        public ShowTariffCommand(TaxiTariff tariff, double distanceInterval) {
            // The fields capture the arguments so that replay calls showTariff with the same
            // values.
            super("write_tariff", AddToEndSingleStrategy.class);
            this.tariff = tariff;
            this.distanceInterval = distanceInterval;
        }

        @Override
        public void apply(TaximeterView view) {
            view.showTariff(tariff, distanceInterval);
        }
    }

    public class ShowTripTotalsCommand extends ViewCommand<TaximeterView> {
        public final long tripStartTime;
        public final long totalWaitingSec;
        public final double waitingKilometers;
        public final int totalStops;
        public final int totalDistance;

        /**
         * All five values are copied into final fields at call time, so replay shows the totals as
         * passed to the last call.
         */
        public ShowTripTotalsCommand(long tripStartTime, long totalWaitingSec, double waitingKilometers, int totalStops, int totalDistance) {
            super("set_taximeter_data", AddToEndSingleStrategy.class);
            this.tripStartTime = tripStartTime;
            this.totalWaitingSec = totalWaitingSec;
            this.waitingKilometers = waitingKilometers;
            this.totalStops = totalStops;
            this.totalDistance = totalDistance;
        }

        @Override
        public void apply(TaximeterView view) {
            view.showTripTotals(tripStartTime, totalWaitingSec, waitingKilometers, totalStops, totalDistance);
        }
    }

    public class ShowGpsDisabledErrorCommand extends ViewCommand<TaximeterView> {
        public ShowGpsDisabledErrorCommand() {
            super("TaximeterView_gps_disabled_error", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(TaximeterView view) {
            view.showGpsDisabledError();
        }
    }

    public class HideGpsDisabledErrorCommand extends ViewCommand<TaximeterView> {
        public HideGpsDisabledErrorCommand() {
            super("TaximeterView_gps_disabled_error", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(TaximeterView view) {
            view.hideGpsDisabledError();
        }
    }

    public class SetOrderCompletedAndPaidCheckBoxCommand extends ViewCommand<TaximeterView> {
        public final boolean showOrderCompleted;

        public SetOrderCompletedAndPaidCheckBoxCommand(boolean showOrderCompleted) {
            super("showCloseOrderConfirmation", SkipStrategy.class);
            this.showOrderCompleted = showOrderCompleted;
        }

        @Override
        public void apply(TaximeterView view) {
            view.setOrderCompletedAndPaidCheckBox(showOrderCompleted);
        }
    }

    public class HideOrderFormCommand extends ViewCommand<TaximeterView> {
        public HideOrderFormCommand() {
            super("show_calculate_order_confirmation", SkipStrategy.class);
        }

        @Override
        public void apply(TaximeterView view) {
            view.hideOrderForm();
        }
    }

    /**
     * Same tag as HideFullscreenProgressCommand, so at most one of the pair stays queued.
     */
    public class ShowFullscreenProgressCommand extends ViewCommand<TaximeterView> {
        public ShowFullscreenProgressCommand() {
            super("TaximeterView_fullscreen_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(TaximeterView view) {
            view.showFullscreenProgress();
        }
    }

    public class HideFullscreenProgressCommand extends ViewCommand<TaximeterView> {
        public HideFullscreenProgressCommand() {
            super("TaximeterView_fullscreen_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(TaximeterView view) {
            view.hideFullscreenProgress();
        }
    }

    public class SetStatusCommand extends ViewCommand<TaximeterView> {
        public final int status;
        public final TripCostSummary order;

        public SetStatusCommand(int status, TripCostSummary order) {
            super("go_to_close_order", SkipStrategy.class);
            this.status = status;
            this.order = order;
        }

        @Override
        public void apply(TaximeterView view) {
            view.setStatus(status, order);
        }
    }

    /**
     * order is held by reference, so apply passes the same TripCostSummary object that was given
     * to showData.
     */
    public class ShowDataCommand extends ViewCommand<TaximeterView> {
        public final TripCostSummary order;

        public ShowDataCommand(TripCostSummary order) {
            super("show_order_ticket", SkipStrategy.class);
            this.order = order;
        }

        @Override
        public void apply(TaximeterView view) {
            view.showData(order);
        }
    }
}
