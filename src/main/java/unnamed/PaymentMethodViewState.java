/*
 * Turns each PaymentMethodView call into a command that viewCommands.beforeApply stores or drops
 * by its strategy, then passes it straight to every attached view. afterApply runs only when at
 * least one view is attached. The list of methods, the chosen pair, both amounts, split visibility
 * and the title are stored, so a view attaching later is rebuilt from their latest values. Errors,
 * the confirmed selection and close use SkipStrategy and reach only the views attached at the time
 * of the call.
 */
package unnamed;

import java.util.List;
import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

/**
 * Records the commands of OrderPaymentMethodPresenter for PaymentMethodView and replays them to a
 * view that attaches, by the strategies the interface declares.
 */
public class PaymentMethodViewState extends MvpViewState<PaymentMethodView> implements PaymentMethodView {
    @Override
    public void setMethods(List<Integer> paymentMethods) {
        SetMethodsCommand command = new SetMethodsCommand(paymentMethods);
        viewCommands.beforeApply(command);

        // With no view the command is still stored by beforeApply and replayed on attach; the
        // early return also skips afterApply.
        if (hasNotView())
            return;

        for (PaymentMethodView view : views) {
            // Called with the same list the command holds; the list is not copied, so later
            // changes to it reach a replay.
            view.setMethods(paymentMethods);
        }

        // Reached only after every attached view has handled the call.
        viewCommands.afterApply(command);
    }

    @Override
    public void setSelectedMethods(int payment1, int payment2) {
        // Each call replaces the stored SetSelectedMethodsCommand, so a replay gives only the
        // latest pair: calls (1, 0) then (1, 2) leave (1, 2).
        SetSelectedMethodsCommand command = new SetSelectedMethodsCommand(payment1, payment2);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (PaymentMethodView view : views) {
            view.setSelectedMethods(payment1, payment2);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void setFirstAmount(int price, boolean reset) {
        // reset is stored with the price, so if the last call passed reset true, a view attaching
        // later gets reset true again.
        SetFirstAmountCommand command = new SetFirstAmountCommand(price, reset);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (PaymentMethodView view : views) {
            view.setFirstAmount(price, reset);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void setSecondAmount(int price, boolean manual) {
        // First and second amounts are separate commands, so a replay restores both, each with
        // only its latest value.
        SetSecondAmountCommand command = new SetSecondAmountCommand(price, manual);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (PaymentMethodView view : views) {
            view.setSecondAmount(price, manual);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void setSplitVisible(boolean selected) {
        // Stored as its own command; on replay, the amounts and the split visibility come back in
        // the order their latest calls were made.
        SetSplitVisibleCommand command = new SetSplitVisibleCommand(selected);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (PaymentMethodView view : views) {
            view.setSplitVisible(selected);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showCreateTitle() {
        // showCreateTitle and showEditTitle share the PaymentMethodView_title tag: calling edit
        // after create leaves only the edit title for a view attaching later.
        ShowCreateTitleCommand command = new ShowCreateTitleCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (PaymentMethodView view : views) {
            view.showCreateTitle();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showEditTitle() {
        ShowEditTitleCommand command = new ShowEditTitleCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (PaymentMethodView view : views) {
            view.showEditTitle();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showMinPriceError(int minimalPrice) {
        // With SkipStrategy the minimum price error is lost if no view is attached; nothing is
        // stored to show it later.
        ShowMinPriceErrorCommand command = new ShowMinPriceErrorCommand(minimalPrice);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (PaymentMethodView view : views) {
            view.showMinPriceError(minimalPrice);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showError(ErrorCodes.ErrorInfo error) {
        ShowErrorCommand command = new ShowErrorCommand(error);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (PaymentMethodView view : views) {
            view.showError(error);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void confirmSelection(int payment1, int payment2, int payment2Price) {
        // Skipped, not stored, so a view attaching later does not receive the confirmation again.
        ConfirmSelectionCommand command = new ConfirmSelectionCommand(payment1, payment2, payment2Price);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (PaymentMethodView view : views) {
            view.confirmSelection(payment1, payment2, payment2Price);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void close() {
        // close uses SkipStrategy, so a replay never closes a view that attaches after the call;
        // with no view attached, the close is lost.
        CloseCommand command = new CloseCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (PaymentMethodView view : views) {
            view.close();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Holds the methods list for replay; AddToEndSingleStrategy keeps only the newest command of
     * this class.
     */
    public class SetMethodsCommand extends ViewCommand<PaymentMethodView> {
        public final List<Integer> paymentMethods;

        SetMethodsCommand(List<Integer> paymentMethods) {
            super("setMethods", AddToEndSingleStrategy.class);
            this.paymentMethods = paymentMethods;
        }

        @Override
        public void apply(PaymentMethodView view) {
            view.setMethods(paymentMethods);
        }
    }

    /**
     * Stores both selected methods together, so a replay cannot restore one without the other.
     */
    public class SetSelectedMethodsCommand extends ViewCommand<PaymentMethodView> {
        public final int payment1;
        public final int payment2;

        SetSelectedMethodsCommand(int payment1, int payment2) {
            super("setSelectedMethods", AddToEndSingleStrategy.class);
            this.payment1 = payment1;
            this.payment2 = payment2;
        }

        @Override
        public void apply(PaymentMethodView view) {
            view.setSelectedMethods(payment1, payment2);
        }
    }

    /**
     * AddToEndSingleStrategy replaces commands by class, not by this tag, so the newest
     * SetFirstAmountCommand wins.
     */
    public class SetFirstAmountCommand extends ViewCommand<PaymentMethodView> {
        public final int price;
        public final boolean reset;

        SetFirstAmountCommand(int price, boolean reset) {
            super("setFirstAmount", AddToEndSingleStrategy.class);
            this.price = price;
            this.reset = reset;
        }

        @Override
        public void apply(PaymentMethodView view) {
            view.setFirstAmount(price, reset);
        }
    }

    public class SetSecondAmountCommand extends ViewCommand<PaymentMethodView> {
        public final int price;
        public final boolean manual;

        SetSecondAmountCommand(int price, boolean manual) {
            super("setSecondAmount", AddToEndSingleStrategy.class);
            this.price = price;
            this.manual = manual;
        }

        @Override
        public void apply(PaymentMethodView view) {
            view.setSecondAmount(price, manual);
        }
    }

    public class SetSplitVisibleCommand extends ViewCommand<PaymentMethodView> {
        public final boolean selected;

        SetSplitVisibleCommand(boolean selected) {
            super("setSplitVisible", AddToEndSingleStrategy.class);
            this.selected = selected;
        }

        @Override
        public void apply(PaymentMethodView view) {
            view.setSplitVisible(selected);
        }
    }

    /**
     * Uses the shared title tag instead of the method name, which is what lets it replace
     * ShowEditTitleCommand and be replaced by it.
     */
    public class ShowCreateTitleCommand extends ViewCommand<PaymentMethodView> {

        ShowCreateTitleCommand() {
            super("PaymentMethodView_title", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(PaymentMethodView view) {
            view.showCreateTitle();
        }
    }

    public class ShowEditTitleCommand extends ViewCommand<PaymentMethodView> {

        ShowEditTitleCommand() {
            super("PaymentMethodView_title", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(PaymentMethodView view) {
            view.showEditTitle();
        }
    }

    public class ShowMinPriceErrorCommand extends ViewCommand<PaymentMethodView> {
        public final int minimalPrice;

        ShowMinPriceErrorCommand(int minimalPrice) {
            super("showMinPriceError", SkipStrategy.class);
            this.minimalPrice = minimalPrice;
        }

        @Override
        public void apply(PaymentMethodView view) {
            view.showMinPriceError(minimalPrice);
        }
    }

    public class ShowErrorCommand extends ViewCommand<PaymentMethodView> {
        public final ErrorCodes.ErrorInfo error;

        ShowErrorCommand(ErrorCodes.ErrorInfo error) {
            super("showError", SkipStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(PaymentMethodView view) {
            view.showError(error);
        }
    }

    /**
     * Carries the final choice as one call, so the view gets both methods and the second price
     * together.
     */
    public class ConfirmSelectionCommand extends ViewCommand<PaymentMethodView> {
        public final int payment1;
        public final int payment2;
        public final int payment2Price;

        ConfirmSelectionCommand(int payment1, int payment2, int payment2Price) {
            super("confirmSelection", SkipStrategy.class);
            this.payment1 = payment1;
            this.payment2 = payment2;
            this.payment2Price = payment2Price;
        }

        @Override
        public void apply(PaymentMethodView view) {
            view.confirmSelection(payment1, payment2, payment2Price);
        }
    }

    public class CloseCommand extends ViewCommand<PaymentMethodView> {

        CloseCommand() {
            super("close", SkipStrategy.class);
        }

        @Override
        public void apply(PaymentMethodView view) {
            view.close();
        }
    }
}
