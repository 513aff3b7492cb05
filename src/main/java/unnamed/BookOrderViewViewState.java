/*
 * Records and forwards every BookOrderView call for a Moxy presenter. Each interface method wraps
 * its arguments in a ViewCommand, lets that command's strategy update the saved command queue, and
 * then calls the same method on each attached view. A view that attaches later is brought up to
 * date by replaying the queue through the nested commands' apply methods, which repeat the
 * original calls. The strategy decides what survives in the queue: errors are never stored, and
 * every other kind keeps only its latest command, matched by class or by tag.
 */
package unnamed;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

public class BookOrderViewViewState extends MvpViewState<BookOrderView> implements BookOrderView {

    /**
     * Every override follows one order. beforeApply runs first, so the queue is updated even when
     * no view is attached. The hasNotView return then skips both the live call and afterApply,
     * which leaves the stored command to be replayed when a view attaches.
     */
    @Override
    public void showConfirmProgress() {
        ShowConfirmProgressCommand command = new ShowConfirmProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (BookOrderView view : views) {
            view.showConfirmProgress();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showMessage(int titleResId) {
        SetTitleCommand command = new SetTitleCommand(titleResId);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (BookOrderView view : views) {
            view.showMessage(titleResId);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showError(ErrorCodes.ErrorInfo error) {
        // Because ShowErrorCommand uses SkipStrategy, beforeApply leaves nothing in the queue. An
        // error raised while no view is attached is therefore lost, and it is never replayed to a
        // view that attaches later.
        ShowErrorCommand command = new ShowErrorCommand(error);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (BookOrderView view : views) {
            view.showError(error);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void setCancelBookStyle(boolean state) {
        ChangeCancelBtnCommand command = new ChangeCancelBtnCommand(state);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (BookOrderView view : views) {
            view.setCancelBookStyle(state);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void close() {
        CloseCommand command = new CloseCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (BookOrderView view : views) {
            view.close();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showCancelProgress() {
        ShowCancelProgressCommand command = new ShowCancelProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (BookOrderView view : views) {
            view.showCancelProgress();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void hideConfirmProgress() {
        // This command shares its tag with ShowConfirmProgressCommand. If showConfirmProgress and
        // then hideConfirmProgress are called, only the hide command remains queued, so a newly
        // attached view never flashes the progress before hiding it.
        HideConfirmProgressCommand command = new HideConfirmProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (BookOrderView view : views) {
            view.hideConfirmProgress();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showCountdown(int minutes, int seconds) {
        // Only the latest tick is kept. For example, after showCountdown(1, 30) and then
        // showCountdown(1, 29), only (1, 29) is queued for replay.
        RefreshConfirmTimerCommand command = new RefreshConfirmTimerCommand(minutes, seconds);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (BookOrderView view : views) {
            view.showCountdown(minutes, seconds);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showOrders(List<OrderInfo> orders) {
        // The command holds the same list reference that was passed in. Any change made to that
        // list afterwards shows up when the command is replayed to a view that attaches later.
        ShowOrdersCommand command = new ShowOrdersCommand(orders);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (BookOrderView view : views) {
            view.showOrders(orders);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void selectOrder(long id) {
        // Each new selection replaces the earlier SetSelectedCommand, so a replay selects only the
        // most recent id.
        SetSelectedCommand command = new SetSelectedCommand(id);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (BookOrderView view : views) {
            view.selectOrder(id);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void hideCancelProgress() {
        // The cancel-progress pair works like the confirm pair: whichever of show or hide was
        // called last is the only one a reattached view receives.
        HideCancelProgressCommand command = new HideCancelProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (BookOrderView view : views) {
            view.hideCancelProgress();
        }

        viewCommands.afterApply(command);
    }

    /**
     * The tag "BookOrderView_confirm_progress" is shared with HideConfirmProgressCommand, and
     * AddToEndSingleTagStrategy removes any queued command with an equal tag. Changing either
     * string would let both commands pile up in the queue.
     */
    public class ShowConfirmProgressCommand extends ViewCommand<BookOrderView> {
        public ShowConfirmProgressCommand() {
            super("BookOrderView_confirm_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(BookOrderView mvpView) {
            mvpView.showConfirmProgress();
        }
    }

    public class SetTitleCommand extends ViewCommand<BookOrderView> {
        public final int titleResId;

        public SetTitleCommand(int titleResId) {
            // AddToEndSingleStrategy removes earlier commands of the same class, not of the same
            // tag, so this tag string does not decide which entry gets replaced.
            super("set_title", AddToEndSingleStrategy.class);
            this.titleResId = titleResId;
        }

        @Override
        public void apply(BookOrderView mvpView) {
            mvpView.showMessage(titleResId);
        }
    }

    public class ShowErrorCommand extends ViewCommand<BookOrderView> {
        public final ErrorCodes.ErrorInfo error;

        public ShowErrorCommand(ErrorCodes.ErrorInfo error) {
            // SkipStrategy never adds the command to the queue. As a result, apply runs only if a
            // replay somehow reaches it, and in practice errors reach views only through the live
            // loop in showError.
            super("show_error", SkipStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(BookOrderView mvpView) {
            mvpView.showError(error);
        }
    }

    public class ChangeCancelBtnCommand extends ViewCommand<BookOrderView> {
        public final boolean cancelBtnEnabled;

        public ChangeCancelBtnCommand(boolean cancelBtnEnabled) {
            super("change_cancel_btn", AddToEndSingleStrategy.class);
            this.cancelBtnEnabled = cancelBtnEnabled;
        }

        @Override
        public void apply(BookOrderView mvpView) {
            mvpView.setCancelBookStyle(cancelBtnEnabled);
        }
    }

    public class CloseCommand extends ViewCommand<BookOrderView> {
        public CloseCommand() {
            // Once close is called, its command stays at the end of the queue, so a view attached
            // afterwards also receives close during replay.
            super("close", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(BookOrderView mvpView) {
            mvpView.close();
        }
    }

    /**
     * This tag is shared with HideCancelProgressCommand, which keeps the cancel show/hide pair
     * mutually exclusive in the queue.
     */
    public class ShowCancelProgressCommand extends ViewCommand<BookOrderView> {
        public ShowCancelProgressCommand() {
            super("BookOrderView_cancel_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(BookOrderView mvpView) {
            mvpView.showCancelProgress();
        }
    }

    public class HideConfirmProgressCommand extends ViewCommand<BookOrderView> {
        public HideConfirmProgressCommand() {
            super("BookOrderView_confirm_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(BookOrderView mvpView) {
            mvpView.hideConfirmProgress();
        }
    }

    /**
     * The minutes and seconds are stored exactly as they were given, and apply passes them to
     * showCountdown unchanged.
     */
    public class RefreshConfirmTimerCommand extends ViewCommand<BookOrderView> {
        public final int minutes;
        public final int seconds;

        public RefreshConfirmTimerCommand(int minutes, int seconds) {
            super("refresh_confirm_timer", AddToEndSingleStrategy.class);
            this.minutes = minutes;
            this.seconds = seconds;
        }

        @Override
        public void apply(BookOrderView mvpView) {
            mvpView.showCountdown(minutes, seconds);
        }
    }

    public class ShowOrdersCommand extends ViewCommand<BookOrderView> {
        public final List<OrderInfo> orders;

        public ShowOrdersCommand(List<OrderInfo> orders) {
            super("show_orders", AddToEndSingleStrategy.class);
            this.orders = orders;
        }

        @Override
        public void apply(BookOrderView mvpView) {
            mvpView.showOrders(orders);
        }
    }

    public class SetSelectedCommand extends ViewCommand<BookOrderView> {
        public final long selectedId;

        public SetSelectedCommand(long selectedId) {
            super("set_selected", AddToEndSingleStrategy.class);
            this.selectedId = selectedId;
        }

        @Override
        public void apply(BookOrderView mvpView) {
            mvpView.selectOrder(selectedId);
        }
    }

    /**
     * The tag matches ShowCancelProgressCommand, so queuing this command removes a pending show
     * command of the same tag.
     */
    public class HideCancelProgressCommand extends ViewCommand<BookOrderView> {
        public HideCancelProgressCommand() {
            super("BookOrderView_cancel_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(BookOrderView mvpView) {
            mvpView.hideCancelProgress();
        }
    }
}
