/*
 * Records each call on the view as a Moxy command and forwards it to every attached view, so a
 * view attaching later can be brought to the current state by replaying the stored commands. Each
 * interface method builds its command, passes it to viewCommands.beforeApply so its strategy can
 * update the queue, returns early when no view is attached, and otherwise calls the same method on
 * every view, then afterApply. Inner command classes carry the arguments and a tag; under
 * AddToEndSingleTagStrategy a new command replaces any stored one with the same tag, so show/hide
 * pairs cancel out.
 */
package unnamed;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

import ru.seltetia.android.pult.mvp.presenter.PartnersShopsPresenter;

/**
 * Extends Moxy's MvpViewState, which supplies the attached views and the viewCommands queue used
 * by every method below.
 */
public class PartnersShopsViewState extends MvpViewState<PartnersShopsView> implements PartnersShopsView {
    /**
     * Shares the buy_dialog tag with ShowBuyDialogCommand, so a pending show is replaced and a
     * view attaching later only replays the hide.
     */
    @Override
    public void hideBuyDialog() {
        HideBuyDialogCommand command = new HideBuyDialogCommand();
        // Queued before the attached-view check, so the command is recorded even when no view is
        // present; that queue is what a later view replays.
        viewCommands.beforeApply(command);
        // With no view attached the method returns before afterApply, leaving the command as its
        // strategy stored it.
        if (hasNotView()) {
            return;
        }

        // Attached views are updated by calling them directly; the command's apply is kept for
        // replay to views that attach later.
        for (PartnersShopsView view : views) {
            view.hideBuyDialog();
        }

        viewCommands.afterApply(command);
    }

    /**
     * SkipStrategy never stores this command, so the success dialog reaches only views attached
     * right now and is lost if none is.
     */
    @Override
    public void showBuySuccessDialog(String message, OrderPoolData.QrCode shop) {
        ShowBuySuccessDialogCommand command = new ShowBuySuccessDialogCommand(message, shop);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }

        for (PartnersShopsView view : views) {
            view.showBuySuccessDialog(message, shop);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Shares the buy_progress tag with showBuyProgress; whichever was called last is the only one
     * kept.
     */
    @Override
    public void hideBuyProgress() {
        HideBuyProgressCommand command = new HideBuyProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }

        for (PartnersShopsView view : views) {
            view.hideBuyProgress();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Uses the same msb tag as showMsb and hideMsb, so any of the three replaces the others in the
     * queue; showMsb followed by hideMsbDialog leaves only hideMsbDialog to replay.
     */
    @Override
    public void hideMsbDialog() {
        HideMsbDialogCommand command = new HideMsbDialogCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }

        for (PartnersShopsView view : views) {
            view.hideMsbDialog();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Also SkipStrategy: an error reported while no view is attached is not shown later.
     */
    @Override
    public void showError(ErrorCodes.ErrorInfo error) {
        ShowErrorCommand command = new ShowErrorCommand(error);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }

        for (PartnersShopsView view : views) {
            view.showError(error);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showBuyProgress() {
        ShowBuyProgressCommand command = new ShowBuyProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }

        for (PartnersShopsView view : views) {
            view.showBuyProgress();
        }

        viewCommands.afterApply(command);
    }

    /**
     * The product item and index travel in the command, so a view attaching later reopens the same
     * dialog unless hideBuyDialog came after.
     */
    @Override
    public void showBuyDialog(OrderPoolData.PoolProduct item, int index) {
        ShowBuyDialogCommand command = new ShowBuyDialogCommand(item, index);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }

        for (PartnersShopsView view : views) {
            view.showBuyDialog(item, index);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Progress tag: of showProgress and hideProgress only the latest is kept, so replay ends in
     * the last requested state.
     */
    @Override
    public void hideProgress() {
        HideProgressCommand command = new HideProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }

        for (PartnersShopsView view : views) {
            view.hideProgress();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showProgress() {
        ShowProgressCommand command = new ShowProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }

        for (PartnersShopsView view : views) {
            view.showProgress();
        }

        viewCommands.afterApply(command);
    }

    /**
     * The list tag pairs this with hideList, so replay shows the list only if showList came last.
     */
    @Override
    public void showList() {
        ShowListCommand command = new ShowListCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }

        for (PartnersShopsView view : views) {
            view.showList();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void hideList() {
        HideListCommand command = new HideListCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }

        for (PartnersShopsView view : views) {
            view.hideList();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void hideMsb() {
        HideMsbCommand command = new HideMsbCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }

        for (PartnersShopsView view : views) {
            view.hideMsb();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showMsb() {
        ShowMsbCommand command = new ShowMsbCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }

        for (PartnersShopsView view : views) {
            view.showMsb();
        }

        viewCommands.afterApply(command);
    }

    /**
     * AddToEndSingleStrategy matches by command class, not tag, so each call replaces the previous
     * data command and only the newest lists are replayed; the lists are held by reference, so
     * later changes to them are seen on replay.
     */
    @Override
    public void setData(List<OrderPoolData.PoolProduct> shops, List<OrderPoolData.QrCode> shopCodes, List<PartnersShopsPresenter.ShopEntry> shopEntries) {
        SetDataCommand command = new SetDataCommand(shops, shopCodes, shopEntries);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }

        for (PartnersShopsView view : views) {
            view.setData(shops, shopCodes, shopEntries);
        }

        viewCommands.afterApply(command);
    }


    /**
     * The tag string and strategy class given to ViewCommand decide how the queue keeps this
     * command; here the tag is shared with HideProgressCommand.
     */
    public class ShowProgressCommand extends ViewCommand<PartnersShopsView> {
        public ShowProgressCommand() {
            super("PartnersShopsView_progress", AddToEndSingleTagStrategy.class);
        }

        /**
         * Входная точка применения состояния к вью
         *
         * @param tvPartnersShopsView входная вью
         */
        @Override
        public void apply(PartnersShopsView tvPartnersShopsView) {
            // Runs when the stored command is replayed to a view that attaches later, repeating
            // the original call.
            tvPartnersShopsView.showProgress();
        }
    }

    public class HideProgressCommand extends ViewCommand<PartnersShopsView> {
        public HideProgressCommand() {
            super("PartnersShopsView_progress", AddToEndSingleTagStrategy.class);
        }

        /**
         * Входная точка применения состояния к вью
         *
         * @param tvPartnersShopsView входная вью
         */
        @Override
        public void apply(PartnersShopsView tvPartnersShopsView) {
            tvPartnersShopsView.hideProgress();
        }
    }

    /**
     * Uses the buy_progress tag, separate from the general progress tag, so the two progress
     * states are tracked independently.
     */
    public class ShowBuyProgressCommand extends ViewCommand<PartnersShopsView> {
        public ShowBuyProgressCommand() {
            super("PartnersShopsView_buy_progress", AddToEndSingleTagStrategy.class);
        }

        /**
         * Входная точка применения состояния к вью
         *
         * @param tvPartnersShopsView входная вью
         */
        @Override
        public void apply(PartnersShopsView tvPartnersShopsView) {
            tvPartnersShopsView.showBuyProgress();
        }
    }

    public class HideBuyProgressCommand extends ViewCommand<PartnersShopsView> {
        public HideBuyProgressCommand() {
            super("PartnersShopsView_buy_progress", AddToEndSingleTagStrategy.class);
        }

        /**
         * Входная точка применения состояния к вью
         *
         * @param tvPartnersShopsView входная вью
         */
        @Override
        public void apply(PartnersShopsView tvPartnersShopsView) {
            tvPartnersShopsView.hideBuyProgress();
        }
    }

    /**
     * Holds both arguments so apply can repeat the call with the same values.
     */
    public class ShowBuySuccessDialogCommand extends ViewCommand<PartnersShopsView> {
        public final String message;
        public final OrderPoolData.QrCode shop;

        public ShowBuySuccessDialogCommand(String message, OrderPoolData.QrCode shop) {
            // No other command uses this tag, and with SkipStrategy the command is never stored
            // anyway.
            super("show_buy_success_dialog", SkipStrategy.class);
            this.message = message;
            this.shop = shop;
        }

        /**
         * Входная точка применения состояния к вью
         *
         * @param tvPartnersShopsView входная вью
         */
        @Override
        public void apply(PartnersShopsView tvPartnersShopsView) {
            tvPartnersShopsView.showBuySuccessDialog(message, shop);
        }
    }

    public class ShowErrorCommand extends ViewCommand<PartnersShopsView> {
        public final ErrorCodes.ErrorInfo error;

        public ShowErrorCommand(ErrorCodes.ErrorInfo error) {
            // The show_error tag is unique among these commands; SkipStrategy keeps it out of the
            // queue.
            super("show_error", SkipStrategy.class);
            this.error = error;
        }

        /**
         * Входная точка применения состояния к вью
         *
         * @param tvPartnersShopsView входная вью
         */
        @Override
        public void apply(PartnersShopsView tvPartnersShopsView) {
            tvPartnersShopsView.showError(error);
        }
    }

    /**
     * ShowMsbCommand, HideMsbCommand and HideMsbDialogCommand all share the msb tag; only the
     * newest of them survives in the queue.
     */
    public class ShowMsbCommand extends ViewCommand<PartnersShopsView> {
        public ShowMsbCommand() {
            super("PartnersShopsView_msb", AddToEndSingleTagStrategy.class);
        }

        /**
         * Входная точка применения состояния к вью
         *
         * @param tvPartnersShopsView входная вью
         */
        @Override
        public void apply(PartnersShopsView tvPartnersShopsView) {
            tvPartnersShopsView.showMsb();
        }
    }

    public class HideMsbCommand extends ViewCommand<PartnersShopsView> {
        public HideMsbCommand() {
            super("PartnersShopsView_msb", AddToEndSingleTagStrategy.class);
        }

        /**
         * Входная точка применения состояния к вью
         *
         * @param tvPartnersShopsView входная вью
         */
        @Override
        public void apply(PartnersShopsView tvPartnersShopsView) {
            tvPartnersShopsView.hideMsb();
        }
    }

    /**
     * Same msb tag as ShowMsbCommand and HideMsbCommand, though it calls hideMsbDialog.
     */
    public class HideMsbDialogCommand extends ViewCommand<PartnersShopsView> {
        public HideMsbDialogCommand() {
            super("PartnersShopsView_msb", AddToEndSingleTagStrategy.class);
        }

        /**
         * Входная точка применения состояния к вью
         *
         * @param tvPartnersShopsView входная вью
         */
        @Override
        public void apply(PartnersShopsView tvPartnersShopsView) {
            tvPartnersShopsView.hideMsbDialog();
        }
    }

    /**
     * Paired with HideListCommand through the list tag; the newer one replaces the older.
     */
    public class ShowListCommand extends ViewCommand<PartnersShopsView> {
        public ShowListCommand() {
            super("PartnersShopsView_list", AddToEndSingleTagStrategy.class);
        }

        /**
         * Входная точка применения состояния к вью
         *
         * @param tvPartnersShopsView входная вью
         */
        @Override
        public void apply(PartnersShopsView tvPartnersShopsView) {
            tvPartnersShopsView.showList();
        }
    }

    public class HideListCommand extends ViewCommand<PartnersShopsView> {
        public HideListCommand() {
            super("PartnersShopsView_list", AddToEndSingleTagStrategy.class);
        }

        /**
         * Входная точка применения состояния к вью
         *
         * @param tvPartnersShopsView входная вью
         */
        @Override
        public void apply(PartnersShopsView tvPartnersShopsView) {
            tvPartnersShopsView.hideList();
        }
    }

    /**
     * The shop field holds the PoolProduct passed as item by showBuyDialog.
     */
    public class ShowBuyDialogCommand extends ViewCommand<PartnersShopsView> {
        public final OrderPoolData.PoolProduct shop;
        /**
         * The index is stored as passed; nothing here checks its range.
         */
        public final int index;

        public ShowBuyDialogCommand(OrderPoolData.PoolProduct shop, int index) {
            super("PartnersShopsView_buy_dialog", AddToEndSingleTagStrategy.class);
            this.shop = shop;
            this.index = index;
        }

        /**
         * Входная точка применения состояния к вью
         *
         * @param tvPartnersShopsView входная вью
         */
        @Override
        public void apply(PartnersShopsView tvPartnersShopsView) {
            tvPartnersShopsView.showBuyDialog(shop, index);
        }
    }

    /**
     * Same buy_dialog tag as ShowBuyDialogCommand, so queuing it removes the stored show command
     * and its item.
     */
    public class HideBuyDialogCommand extends ViewCommand<PartnersShopsView> {
        public HideBuyDialogCommand() {
            super("PartnersShopsView_buy_dialog", AddToEndSingleTagStrategy.class);
        }

        /**
         * Входная точка применения состояния к вью
         *
         * @param tvPartnersShopsView входная вью
         */
        @Override
        public void apply(PartnersShopsView tvPartnersShopsView) {
            tvPartnersShopsView.hideBuyDialog();
        }
    }

    /**
     * Holds the three lists as passed to setData, without copying them.
     */
    public class SetDataCommand extends ViewCommand<PartnersShopsView> {
        public final List<OrderPoolData.PoolProduct> shops;
        public final List<OrderPoolData.QrCode> shopCodes;
        public final List<PartnersShopsPresenter.ShopEntry> shopEntries;

        public SetDataCommand(List<OrderPoolData.PoolProduct> shops, List<OrderPoolData.QrCode> shopCodes, List<PartnersShopsPresenter.ShopEntry> shopEntries) {
            // The tag is set_data, but AddToEndSingleStrategy replaces by class, so the tag plays
            // no part in which command is kept.
            super("set_data", AddToEndSingleStrategy.class);
            this.shops = shops;
            this.shopCodes = shopCodes;
            this.shopEntries = shopEntries;
        }

        /**
         * Входная точка применения состояния к вью
         *
         * @param tvPartnersShopsView входная вью
         */
        @Override
        public void apply(PartnersShopsView tvPartnersShopsView) {
            // Replays all three lists together, so the view never gets one list from an older call
            // and another from a newer one.
            tvPartnersShopsView.setData(shops, shopCodes, shopEntries);
        }
    }
}
