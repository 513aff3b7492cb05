/*
 * Records each CreateOrderView call as a Moxy command and fans it out to all attached views, so
 * that a view attaching later can be brought up to date by replaying stored commands through their
 * apply methods. Each interface method builds its command and passes it to
 * viewCommands.beforeApply, so its strategy can add or replace queue entries. It then returns if
 * no view is attached, calls every view directly, and finally runs afterApply. SkipStrategy
 * commands are never stored, AddToEndSingleStrategy keeps only the newest command of a class, and
 * AddToEndSingleTagStrategy keeps only the newest command per tag.
 */
package unnamed;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

import ru.seltetia.android.pult.mvp.presenter.CreateOrderPresenter;

/**
 * MvpViewState supplies the views collection, the viewCommands queue and hasNotView used by every
 * method below. The command classes are inner, non-static classes, so each one holds a reference
 * to the dispatcher instance that created it.
 */
public class ViewStateDispatcher extends MvpViewState<CreateOrderView> implements CreateOrderView {
    /**
     * Tagged CreateOrderView_fullscreen_progress, the same tag as HideFullscreenProgressCommand,
     * so the tag strategy keeps only whichever came last. For example, show then hide while
     * detached leaves just the hide for the next view to attach.
     */
    public class ShowFullscreenProgressCommand extends ViewCommand<CreateOrderView> {
        public ShowFullscreenProgressCommand() {
            super("CreateOrderView_fullscreen_progress", AddToEndSingleTagStrategy.class);
        }

        /**
         * apply is called only when queued commands are replayed to a view; live calls in
         * showFullscreenProgress go to the views directly.
         */
        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.showFullscreenProgress();
        }
    }

    /**
     * Shares CreateOrderView_add_order_progress with ShowAddOrderProgressCommand. Queuing this
     * evicts a pending show, so a view attaching afterwards does not replay a show that was
     * already undone.
     */
    public class HideAddOrderProgressCommand extends ViewCommand<CreateOrderView> {
        public HideAddOrderProgressCommand() {
            super("CreateOrderView_add_order_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.hideAddOrderProgress();
        }
    }

    /**
     * Paired by tag only with ShowAddOrderErrorCommand. ShowAddOrderErrorMessageCommand has a
     * different tag and uses SkipStrategy, so hiding here neither removes a message nor depends on
     * one.
     */
    public class HideAddOrderErrorCommand extends ViewCommand<CreateOrderView> {
        public HideAddOrderErrorCommand() {
            super("CreateOrderView_add_order_error", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.hideAddOrderError();
        }
    }

    /**
     * Under SkipStrategy nothing is queued: the call reaches only views attached right now and is
     * never replayed, so a view attaching later does not navigate again.
     */
    public class GoToSelectRequirementsCommand extends ViewCommand<CreateOrderView> {
        /**
         * Kept as the array reference the caller passed, not a copy.
         */
        public final int[] indices;
        public final boolean selectable;

        public GoToSelectRequirementsCommand(int[] indices, boolean selectable) {
            super("go_to_select_requirements", SkipStrategy.class);
            this.indices = indices;
            this.selectable = selectable;
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.goToSelectRequirements(this.indices, this.selectable);
        }
    }

    /**
     * Works with the hide command above on CreateOrderView_add_order_error. showAddOrderError then
     * hideAddOrderError leaves only the hide queued, and the reverse order leaves only the show.
     */
    public class ShowAddOrderErrorCommand extends ViewCommand<CreateOrderView> {
        public ShowAddOrderErrorCommand() {
            super("CreateOrderView_add_order_error", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.showAddOrderError();
        }
    }

    /**
     * Uses its own tag and SkipStrategy, so the message reaches only views attached when it is
     * sent and is lost if none is attached.
     */
    public class ShowAddOrderErrorMessageCommand extends ViewCommand<CreateOrderView> {
        public final String message;

        public ShowAddOrderErrorMessageCommand(String message) {
            super("show_add_order_error", SkipStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.showAddOrderErrorMessage(this.message);
        }
    }

    /**
     * One of three commands on CreateOrderView_calculating_error, along with the hide and dismiss
     * commands below. The queue keeps only the latest of the three, so show then dismiss leaves
     * just the dismiss.
     */
    public class ShowCalculatingErrorCommand extends ViewCommand<CreateOrderView> {
        public ShowCalculatingErrorCommand() {
            super("CreateOrderView_calculating_error", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.showCalculatingError();
        }
    }

    /**
     * Evicts a queued show or dismiss of the calculating error, so a reattaching view ends on
     * hideCalculatingError.
     */
    public class HideCalculatingErrorCommand extends ViewCommand<CreateOrderView> {
        public HideCalculatingErrorCommand() {
            super("CreateOrderView_calculating_error", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.hideCalculatingError();
        }
    }

    /**
     * A different view method from hideCalculatingError but on the same tag, so it replaces either
     * of the other two commands and is replaced by them in turn.
     */
    public class DismissCalculatingErrorCommand extends ViewCommand<CreateOrderView> {
        public DismissCalculatingErrorCommand() {
            super("CreateOrderView_calculating_error", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.dismissCalculatingError();
        }
    }

    /**
     * AddToEndSingleStrategy removes any queued command of this same class before appending, so
     * only the newest close reason stays queued, and nothing in this class removes it afterwards.
     */
    public class CloseScreenCommand extends ViewCommand<CreateOrderView> {
        public final ErrorCodes.ErrorInfo closeReason;

        public CloseScreenCommand(ErrorCodes.ErrorInfo closeReason) {
            // The tag string plays no part in replacement here, because AddToEndSingleStrategy
            // matches queued commands by class.
            super("close", AddToEndSingleStrategy.class);
            this.closeReason = closeReason;
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.closeScreen(this.closeReason);
        }
    }

    /**
     * Replacement is keyed by class, so two setAddresses calls leave one queued command holding
     * the second list.
     */
    public class SetAddressesCommand extends ViewCommand<CreateOrderView> {
        /**
         * Holds the caller's list reference, so any change made to that list after the call is
         * what a replay delivers.
         */
        public final List<CreateOrderPresenter.AddressItem> addresses;

        public SetAddressesCommand(List<CreateOrderPresenter.AddressItem> addresses) {
            super("set_addresses", AddToEndSingleStrategy.class);
            this.addresses = addresses;
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.setAddresses(this.addresses);
        }
    }

    /**
     * A view attaching later gets one setOptions call with the newest list, not each intermediate
     * list.
     */
    public class SetOptionsCommand extends ViewCommand<CreateOrderView> {
        public final List<CreateOrderPresenter.OptionItem> options;

        public SetOptionsCommand(List<CreateOrderPresenter.OptionItem> options) {
            super("set_options", AddToEndSingleStrategy.class);
            this.options = options;
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.setOptions(this.options);
        }
    }

    /**
     * Navigation command under SkipStrategy: it is dropped when no view is attached and is never
     * replayed.
     */
    public class GoToSelectTypeAutoCommand extends ViewCommand<CreateOrderView> {
        public final int position;

        public GoToSelectTypeAutoCommand(int position) {
            super("go_to_select_type_auto", SkipStrategy.class);
            this.position = position;
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.goToSelectTypeAuto(this.position);
        }
    }

    /**
     * Fields are declared in a different order from the constructor parameters. apply passes the
     * values in the constructor and view-method order: both types, then both indices, then the
     * flag.
     */
    public class GoToSelectPaymentMethodCommand extends ViewCommand<CreateOrderView> {
        public final int firstIndex;
        public final PaymentType firstType;
        public final boolean enabled;
        public final int secondIndex;
        public final PaymentType secondType;

        public GoToSelectPaymentMethodCommand(PaymentType firstType, PaymentType secondType, int firstIndex, int secondIndex, boolean enabled) {
            super("go_to_select_payment_method", SkipStrategy.class);
            this.firstType = firstType;
            this.secondType = secondType;
            this.firstIndex = firstIndex;
            this.secondIndex = secondIndex;
            this.enabled = enabled;
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.goToSelectPaymentMethod(this.firstType, this.secondType, this.firstIndex, this.secondIndex, this.enabled);
        }
    }

    /**
     * Under SkipStrategy the position is delivered only to views attached at call time.
     */
    public class GoToAddAddressCommand extends ViewCommand<CreateOrderView> {
        public final int position;

        public GoToAddAddressCommand(int position) {
            super("go_to_add_address", SkipStrategy.class);
            this.position = position;
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.goToAddAddress(this.position);
        }
    }

    public class GoToEditAddressCommand extends ViewCommand<CreateOrderView> {
        /**
         * Held as the instance passed in; apply hands it and the position on unchanged.
         */
        public final DriverHome address;
        public final int position;

        public GoToEditAddressCommand(DriverHome address, int position) {
            super("go_to_edit_address", SkipStrategy.class);
            this.address = address;
            this.position = position;
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.goToEditAddress(this.address, this.position);
        }
    }

    /**
     * An error sent while no view is attached is not stored, because SkipStrategy leaves the queue
     * untouched, so it is never shown.
     */
    public class ShowErrorCommand extends ViewCommand<CreateOrderView> {
        public final ErrorCodes.ErrorInfo error;

        public ShowErrorCommand(ErrorCodes.ErrorInfo error) {
            super("show_error", SkipStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.showError(this.error);
        }
    }

    /**
     * Follows the same delivery rule as ShowErrorCommand but calls showDialogError. The two
     * commands use different tags, which has no effect under SkipStrategy.
     */
    public class ShowDialogErrorCommand extends ViewCommand<CreateOrderView> {
        public final ErrorCodes.ErrorInfo error;

        public ShowDialogErrorCommand(ErrorCodes.ErrorInfo error) {
            super("show_dialog_error", SkipStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.showDialogError(this.error);
        }
    }

    /**
     * Only the newest price state is queued. For example, three changes while detached leave one
     * command holding the third state, applied once on attach.
     */
    public class OnPriceStateChangedCommand extends ViewCommand<CreateOrderView> {
        public final CreateOrderPresenter.PriceStatus state;

        public OnPriceStateChangedCommand(CreateOrderPresenter.PriceStatus state) {
            super("on_price_state_changed", AddToEndSingleStrategy.class);
            this.state = state;
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.onPriceStateChanged(this.state);
        }
    }

    /**
     * Replacement is by class, not by position. setOrderPrice(0, a) followed by setOrderPrice(1,
     * b) leaves only the position-1 price queued for a view attaching later.
     */
    public class SetOrderPriceCommand extends ViewCommand<CreateOrderView> {
        public final int position;
        public final TariffType price;

        public SetOrderPriceCommand(int position, TariffType price) {
            super("set_order_price", AddToEndSingleStrategy.class);
            this.position = position;
            this.price = price;
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.setOrderPrice(this.position, this.price);
        }
    }

    /**
     * Focus request under SkipStrategy; it has no effect unless a view is attached at call time.
     */
    public class FocusOnPhoneNumberCommand extends ViewCommand<CreateOrderView> {
        public FocusOnPhoneNumberCommand() {
            super("focus_on_phone_number", SkipStrategy.class);
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.focusOnPhoneNumber();
        }
    }

    /**
     * Paired by tag with ShowUseTaximeterCheckCommand, while SetUseTaximeterCheckedCommand is
     * keyed by class. Show, setUseTaximeterChecked(true), then hide leaves the queue as set(true)
     * followed by hide, so visibility and checked state are restored independently.
     */
    public class HideUseTaximeterCheckCommand extends ViewCommand<CreateOrderView> {
        public HideUseTaximeterCheckCommand() {
            super("CreateOrderView_use_taximeter_check", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.hideUseTaximeterCheck();
        }
    }

    /**
     * Through their shared tag, this command evicts a queued HideAddOrderProgressCommand and is
     * itself evicted by the next one.
     */
    public class ShowAddOrderProgressCommand extends ViewCommand<CreateOrderView> {
        public ShowAddOrderProgressCommand() {
            super("CreateOrderView_add_order_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.showAddOrderProgress();
        }
    }

    /**
     * Visibility counterpart of HideUseTaximeterCheckCommand; the newer of the two wins in the
     * queue.
     */
    public class ShowUseTaximeterCheckCommand extends ViewCommand<CreateOrderView> {
        public ShowUseTaximeterCheckCommand() {
            super("CreateOrderView_use_taximeter_check", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.showUseTaximeterCheck();
        }
    }

    /**
     * Completes the fullscreen_progress pair: once this is queued, a view attaching later never
     * replays an earlier show of that progress.
     */
    public class HideFullscreenProgressCommand extends ViewCommand<CreateOrderView> {
        public HideFullscreenProgressCommand() {
            super("CreateOrderView_fullscreen_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.hideFullscreenProgress();
        }
    }

    /**
     * Shares CreateOrderView_load_order_error with ShowLoadOrderErrorCommand, so only the latest
     * of the pair is replayed.
     */
    public class HideLoadOrderErrorCommand extends ViewCommand<CreateOrderView> {
        public HideLoadOrderErrorCommand() {
            super("CreateOrderView_load_order_error", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.hideLoadOrderError();
        }
    }

    /**
     * A load error shown while detached stays queued until a hideLoadOrderError call replaces it.
     */
    public class ShowLoadOrderErrorCommand extends ViewCommand<CreateOrderView> {
        public ShowLoadOrderErrorCommand() {
            super("CreateOrderView_load_order_error", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.showLoadOrderError();
        }
    }

    /**
     * Show side of the CreateOrderView_add_address_progress pair; a later hide of that tag evicts
     * it.
     */
    public class ShowAddAddressProgressCommand extends ViewCommand<CreateOrderView> {
        public ShowAddAddressProgressCommand() {
            super("CreateOrderView_add_address_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.showAddAddressProgress();
        }
    }

    /**
     * Replaces a queued ShowAddAddressProgressCommand, so the newest progress state is the one
     * replayed.
     */
    public class HideAddAddressProgressCommand extends ViewCommand<CreateOrderView> {
        public HideAddAddressProgressCommand() {
            super("CreateOrderView_add_address_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.hideAddAddressProgress();
        }
    }

    /**
     * Keyed by class and independent of the show/hide tag pair, so only the latest checked value
     * is replayed.
     */
    public class SetUseTaximeterCheckedCommand extends ViewCommand<CreateOrderView> {
        public final boolean checked;

        public SetUseTaximeterCheckedCommand(boolean checked) {
            super("set_use_taximeter_checked", AddToEndSingleStrategy.class);
            this.checked = checked;
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.setUseTaximeterChecked(this.checked);
        }
    }

    /**
     * The tag ends in _once but has no effect under SkipStrategy. The swap reaches only attached
     * views, and a view attaching later never receives it.
     */
    public class SwapRouteItemsCommand extends ViewCommand<CreateOrderView> {
        public final int fromPosition;
        public final int toPosition;

        public SwapRouteItemsCommand(int fromPosition, int toPosition) {
            super("swap_route_items_once", SkipStrategy.class);
            this.fromPosition = fromPosition;
            this.toPosition = toPosition;
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.swapRouteItems(this.fromPosition, this.toPosition);
        }
    }

    /**
     * Like the swap above, this is an immediate update for attached views only; nothing is queued.
     */
    public class RefreshRouteItemCommand extends ViewCommand<CreateOrderView> {
        public final int position;

        public RefreshRouteItemCommand(int position) {
            super("refresh_route_item_once", SkipStrategy.class);
            this.position = position;
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.refreshRouteItem(this.position);
        }
    }

    /**
     * Mode and scope are stored together, so the newest pair replaces the previous one as a whole.
     */
    public class SetCurrentTypeCommand extends ViewCommand<CreateOrderView> {
        public final CreateOrderPresenter.Mode mode;
        public final CreateOrderPresenter.OrderScope scope;

        public SetCurrentTypeCommand(CreateOrderPresenter.Mode mode, CreateOrderPresenter.OrderScope scope) {
            super("set_current_type", AddToEndSingleStrategy.class);
            this.mode = mode;
            this.scope = scope;
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.setCurrentType(this.mode, this.scope);
        }
    }

    /**
     * Queued once per class, and no command in this class removes it, so after the first call each
     * view that attaches later receives showReloadOrderError.
     */
    public class ShowReloadOrderErrorCommand extends ViewCommand<CreateOrderView> {
        public ShowReloadOrderErrorCommand() {
            super("show_reload_order_error", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.showReloadOrderError();
        }
    }

    /**
     * Persists the same way as the reload error: at most one copy is queued, and no command in
     * this class evicts it.
     */
    public class ShowEditingSuccessCommand extends ViewCommand<CreateOrderView> {
        public ShowEditingSuccessCommand() {
            super("editing_successfully", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.showEditingSuccess();
        }
    }

    /**
     * Takes no arguments, so replacement keeps a single queued copy however often it is called.
     */
    public class RenameAddToAddLocationCommand extends ViewCommand<CreateOrderView> {
        public RenameAddToAddLocationCommand() {
            super("add_address_rename_to_add_location", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.renameAddToAddLocation();
        }
    }

    /**
     * Shares CreateOrderView_one_address_check with ShowOneAddressCheckCommand; whichever is
     * called later wins.
     */
    public class HideOneAddressCheckCommand extends ViewCommand<CreateOrderView> {
        public HideOneAddressCheckCommand() {
            super("CreateOrderView_one_address_check", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.hideOneAddressCheck();
        }
    }

    /**
     * Visibility counterpart of the hide above; the check's checked value is tracked separately by
     * SetOneAddressCheckedCommand.
     */
    public class ShowOneAddressCheckCommand extends ViewCommand<CreateOrderView> {
        public ShowOneAddressCheckCommand() {
            super("CreateOrderView_one_address_check", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.showOneAddressCheck();
        }
    }

    /**
     * Keyed by class, so only the last checked value is replayed, regardless of the check's
     * visibility commands.
     */
    public class SetOneAddressCheckedCommand extends ViewCommand<CreateOrderView> {
        public final boolean checked;

        public SetOneAddressCheckedCommand(boolean checked) {
            super("set_one_address_checked", AddToEndSingleStrategy.class);
            this.checked = checked;
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.setOneAddressChecked(this.checked);
        }
    }

    /**
     * The position and option list go only to attached views; the list is held by reference, and
     * nothing is queued.
     */
    public class ShowRequiredOptionsCommand extends ViewCommand<CreateOrderView> {
        public final List<Integer> options;
        public final int position;

        public ShowRequiredOptionsCommand(int position, List<Integer> options) {
            super("show_required_options", SkipStrategy.class);
            this.position = position;
            this.options = options;
        }

        @Override
        public void apply(CreateOrderView viewImplementation) {
            viewImplementation.showRequiredOptions(this.position, this.options);
        }
    }

    /**
     * Every interface method below repeats this sequence of steps; they are explained here once.
     */
    @Override
    public void showFullscreenProgress() {
        ShowFullscreenProgressCommand command = new ShowFullscreenProgressCommand();
        // The command is queued before the view check, so a call made while detached is still
        // recorded for replay unless its strategy discards it.
        this.viewCommands.beforeApply(command);
        // True when no view is attached; returning here skips both delivery and afterApply.
        if (hasNotView()) {
            return;
        }
        // Views are called directly rather than through command.apply, which serves only replay.
        for (CreateOrderView view : this.views) {
            view.showFullscreenProgress();
        }
        // afterApply is the strategy's post-delivery hook and runs only when at least one view
        // received the call.
        this.viewCommands.afterApply(command);
    }

    /**
     * With no view attached the swap is lost: SkipStrategy stores nothing in beforeApply, and the
     * method then returns.
     */
    @Override
    public void swapRouteItems(int fromPosition, int toPosition) {
        SwapRouteItemsCommand command = new SwapRouteItemsCommand(fromPosition, toPosition);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.swapRouteItems(fromPosition, toPosition);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * The address and position are passed on unchanged to every attached view and are not kept for
     * later ones.
     */
    @Override
    public void goToEditAddress(DriverHome address, int position) {
        GoToEditAddressCommand command = new GoToEditAddressCommand(address, position);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.goToEditAddress(address, position);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Queuing this evicts a pending calculating-error show or dismiss before attached views are
     * updated.
     */
    @Override
    public void hideCalculatingError() {
        HideCalculatingErrorCommand command = new HideCalculatingErrorCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.hideCalculatingError();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Delivered once, to attached views only; a detached screen never sees this dialog error.
     */
    @Override
    public void showDialogError(ErrorCodes.ErrorInfo error) {
        ShowDialogErrorCommand command = new ShowDialogErrorCommand(error);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.showDialogError(error);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Every attached view receives the same array instance the caller passed.
     */
    @Override
    public void goToSelectRequirements(int[] indices, boolean selectable) {
        GoToSelectRequirementsCommand command = new GoToSelectRequirementsCommand(indices, selectable);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.goToSelectRequirements(indices, selectable);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * The refresh goes only to current views; a view attaching later relies on other queued state.
     */
    @Override
    public void refreshRouteItem(int position) {
        RefreshRouteItemCommand command = new RefreshRouteItemCommand(position);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.refreshRouteItem(position);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Adds the single queued reload-error command, or replaces it, then notifies attached views.
     */
    @Override
    public void showReloadOrderError() {
        ShowReloadOrderErrorCommand command = new ShowReloadOrderErrorCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.showReloadOrderError();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * beforeApply drops any previously queued address list before appending this one.
     */
    @Override
    public void setAddresses(List<CreateOrderPresenter.AddressItem> addresses) {
        SetAddressesCommand command = new SetAddressesCommand(addresses);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.setAddresses(addresses);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Replaces a queued hide of the taximeter check under their shared tag.
     */
    @Override
    public void showUseTaximeterCheck() {
        ShowUseTaximeterCheckCommand command = new ShowUseTaximeterCheckCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.showUseTaximeterCheck();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Records the new mode and scope pair for replay, then pushes it to every attached view.
     */
    @Override
    public void setCurrentType(CreateOrderPresenter.Mode mode, CreateOrderPresenter.OrderScope scope) {
        SetCurrentTypeCommand command = new SetCurrentTypeCommand(mode, scope);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.setCurrentType(mode, scope);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Replaces a queued fullscreen show, so a show and hide made before any view attaches cancel
     * out.
     */
    @Override
    public void hideFullscreenProgress() {
        HideFullscreenProgressCommand command = new HideFullscreenProgressCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.hideFullscreenProgress();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Add-address navigation for attached views; nothing is kept for views attaching later.
     */
    @Override
    public void goToAddAddress(int position) {
        GoToAddAddressCommand command = new GoToAddAddressCommand(position);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.goToAddAddress(position);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * The options list is forwarded to attached views only and is not replayed.
     */
    @Override
    public void showRequiredOptions(int position, List<Integer> options) {
        ShowRequiredOptionsCommand command = new ShowRequiredOptionsCommand(position, options);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.showRequiredOptions(position, options);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Queues this price in place of any earlier price, whatever position that price had.
     */
    @Override
    public void setOrderPrice(int position, TariffType price) {
        SetOrderPriceCommand command = new SetOrderPriceCommand(position, price);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.setOrderPrice(position, price);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Replaces a queued add-address hide under the shared progress tag.
     */
    @Override
    public void showAddAddressProgress() {
        ShowAddAddressProgressCommand command = new ShowAddAddressProgressCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.showAddAddressProgress();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Repeated calls still leave exactly one queued copy.
     */
    @Override
    public void renameAddToAddLocation() {
        RenameAddToAddLocationCommand command = new RenameAddToAddLocationCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.renameAddToAddLocation();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Recorded under the load-error tag, which evicts a queued hide.
     */
    @Override
    public void showLoadOrderError() {
        ShowLoadOrderErrorCommand command = new ShowLoadOrderErrorCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.showLoadOrderError();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Dropped entirely when no view is attached.
     */
    @Override
    public void showError(ErrorCodes.ErrorInfo error) {
        ShowErrorCommand command = new ShowErrorCommand(error);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.showError(error);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Evicts a queued hide or dismiss of the calculating error.
     */
    @Override
    public void showCalculatingError() {
        ShowCalculatingErrorCommand command = new ShowCalculatingErrorCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.showCalculatingError();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Evicts a queued hideAddOrderError; a separately sent error message is unaffected.
     */
    @Override
    public void showAddOrderError() {
        ShowAddOrderErrorCommand command = new ShowAddOrderErrorCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.showAddOrderError();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Replaces any queued options list with this one.
     */
    @Override
    public void setOptions(List<CreateOrderPresenter.OptionItem> options) {
        SetOptionsCommand command = new SetOptionsCommand(options);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.setOptions(options);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Evicts a queued show or hide of the calculating error.
     */
    @Override
    public void dismissCalculatingError() {
        DismissCalculatingErrorCommand command = new DismissCalculatingErrorCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.dismissCalculatingError();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Evicts a queued hide of the one-address check.
     */
    @Override
    public void showOneAddressCheck() {
        ShowOneAddressCheckCommand command = new ShowOneAddressCheckCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.showOneAddressCheck();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * The message goes only to attached views and is not replayed.
     */
    @Override
    public void showAddOrderErrorMessage(String message) {
        ShowAddOrderErrorMessageCommand command = new ShowAddOrderErrorMessageCommand(message);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.showAddOrderErrorMessage(message);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Has no effect when no view is attached.
     */
    @Override
    public void focusOnPhoneNumber() {
        FocusOnPhoneNumberCommand command = new FocusOnPhoneNumberCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.focusOnPhoneNumber();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Evicts a queued hide of the add-order progress.
     */
    @Override
    public void showAddOrderProgress() {
        ShowAddOrderProgressCommand command = new ShowAddOrderProgressCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.showAddOrderProgress();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Queued once and then kept for views attaching later.
     */
    @Override
    public void showEditingSuccess() {
        ShowEditingSuccessCommand command = new ShowEditingSuccessCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.showEditingSuccess();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Replaces any queued close command, so the reason given here is the one replayed.
     */
    @Override
    public void closeScreen(ErrorCodes.ErrorInfo closeReason) {
        CloseScreenCommand command = new CloseScreenCommand(closeReason);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.closeScreen(closeReason);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Evicts a queued show of the taximeter check.
     */
    @Override
    public void hideUseTaximeterCheck() {
        HideUseTaximeterCheckCommand command = new HideUseTaximeterCheckCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.hideUseTaximeterCheck();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Evicts a queued show of the add-order progress.
     */
    @Override
    public void hideAddOrderProgress() {
        HideAddOrderProgressCommand command = new HideAddOrderProgressCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.hideAddOrderProgress();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Navigation reaches attached views only.
     */
    @Override
    public void goToSelectTypeAuto(int position) {
        GoToSelectTypeAutoCommand command = new GoToSelectTypeAutoCommand(position);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.goToSelectTypeAuto(position);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Replaces the previously queued one-address checked value.
     */
    @Override
    public void setOneAddressChecked(boolean checked) {
        SetOneAddressCheckedCommand command = new SetOneAddressCheckedCommand(checked);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.setOneAddressChecked(checked);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * All five arguments are forwarded unchanged, in the same order.
     */
    @Override
    public void goToSelectPaymentMethod(PaymentType firstType, PaymentType secondType, int firstIndex, int secondIndex, boolean enabled) {
        GoToSelectPaymentMethodCommand command = new GoToSelectPaymentMethodCommand(firstType, secondType, firstIndex, secondIndex, enabled);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.goToSelectPaymentMethod(firstType, secondType, firstIndex, secondIndex, enabled);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Evicts a queued add-address progress show.
     */
    @Override
    public void hideAddAddressProgress() {
        HideAddAddressProgressCommand command = new HideAddAddressProgressCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.hideAddAddressProgress();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Evicts a queued add-order error show; any error message sent separately is unaffected.
     */
    @Override
    public void hideAddOrderError() {
        HideAddOrderErrorCommand command = new HideAddOrderErrorCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.hideAddOrderError();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Replaces the previously queued taximeter checked value.
     */
    @Override
    public void setUseTaximeterChecked(boolean checked) {
        SetUseTaximeterCheckedCommand command = new SetUseTaximeterCheckedCommand(checked);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.setUseTaximeterChecked(checked);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Evicts a queued load-error show.
     */
    @Override
    public void hideLoadOrderError() {
        HideLoadOrderErrorCommand command = new HideLoadOrderErrorCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.hideLoadOrderError();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Evicts a queued show of the one-address check.
     */
    @Override
    public void hideOneAddressCheck() {
        HideOneAddressCheckCommand command = new HideOneAddressCheckCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.hideOneAddressCheck();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Replaces the earlier queued price state with this one before notifying attached views.
     */
    @Override
    public void onPriceStateChanged(CreateOrderPresenter.PriceStatus state) {
        OnPriceStateChangedCommand command = new OnPriceStateChangedCommand(state);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CreateOrderView view : this.views) {
            view.onPriceStateChanged(state);
        }
        this.viewCommands.afterApply(command);
    }
}
