/*
 * Moxy view state for ChecklistView. Each method wraps its call in a ViewCommand, registers it
 * with viewCommands, forwards it to every attached view if any exist, and then runs afterApply.
 * Stored commands are replayed onto views that attach later. Five message methods share one tag,
 * so only the latest message or its hiding survives. Loading progress and list visibility each
 * keep only their latest show or hide, orders keep only their newest list, and reloading the
 * orders pool is never stored.
 */
package unnamed;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

public class PreOrdersChecklistViewState extends MvpViewState<ChecklistView>
    implements ChecklistView {

    @Override
    public void showInfoMessage() {
        ShowInfoMessageCommand showInfoMessageCommand = new ShowInfoMessageCommand();
        // Registered before the attachment check, so the message state is kept for replay even
        // when no view is attached yet.
        viewCommands.beforeApply(showInfoMessageCommand);

        // Without a view, delivery waits for replay and afterApply is skipped.
        if (hasNotView()) return;

        for (ChecklistView view : views) {
            view.showInfoMessage();
        }

        viewCommands.afterApply(showInfoMessageCommand);
    }

    @Override
    public void showWarningMessage() {
        ShowWarningMessageCommand showWarningMessageCommand = new ShowWarningMessageCommand();
        // Replaces whatever message command was stored, whether info, code, title or hide.
        viewCommands.beforeApply(showWarningMessageCommand);

        if (hasNotView()) return;

        for (ChecklistView view : views) {
            view.showWarningMessage();
        }

        viewCommands.afterApply(showWarningMessageCommand);
    }

    @Override
    public void showMessageWithCode(int code) {
        ShowMessageWithCodeCommand showMessageWithCodeCommand = new ShowMessageWithCodeCommand(code);
        // The code travels in the command, so replay shows the same message.
        viewCommands.beforeApply(showMessageWithCodeCommand);

        if (hasNotView()) return;

        for (ChecklistView view : views) {
            view.showMessageWithCode(code);
        }

        viewCommands.afterApply(showMessageWithCodeCommand);
    }

    @Override
    public void showMessageWithTitle(int titleResId) {
        // The title resource id is stored for replay, and this command replaces any earlier
        // message command.
        ShowMessageWithTitleCommand showMessageWithTitleCommand = new ShowMessageWithTitleCommand(
            titleResId
        );
        viewCommands.beforeApply(showMessageWithTitleCommand);

        if (hasNotView()) return;

        for (ChecklistView view : views) {
            view.showMessageWithTitle(titleResId);
        }

        viewCommands.afterApply(showMessageWithTitleCommand);
    }

    @Override
    public void hideInfoMessage() {
        HideInfoMessageCommand hideInfoMessageCommand = new HideInfoMessageCommand();
        // Hiding replaces the stored message, so a later view starts with no message shown.
        viewCommands.beforeApply(hideInfoMessageCommand);

        if (hasNotView()) return;

        for (ChecklistView view : views) {
            view.hideInfoMessage();
        }

        viewCommands.afterApply(hideInfoMessageCommand);
    }

    @Override
    public void showLoadingProgress() {
        ShowLoadingProgressCommand showLoadingProgressCommand = new ShowLoadingProgressCommand();
        // Shares a tag with hideLoadingProgress, so only the latest of the two is replayed.
        viewCommands.beforeApply(showLoadingProgressCommand);

        if (hasNotView()) return;

        for (ChecklistView view : views) {
            view.showLoadingProgress();
        }

        viewCommands.afterApply(showLoadingProgressCommand);
    }

    @Override
    public void hideLoadingProgress() {
        HideLoadingProgressCommand hideLoadingProgressCommand = new HideLoadingProgressCommand();
        viewCommands.beforeApply(hideLoadingProgressCommand);

        if (hasNotView()) return;

        for (ChecklistView view : views) {
            view.hideLoadingProgress();
        }

        viewCommands.afterApply(hideLoadingProgressCommand);
    }

    @Override
    public void showOrders(List<OrderModel> orders) {
        // AddToEndSingleStrategy keeps only the newest ShowOrdersCommand, which holds this list by
        // reference.
        ShowOrdersCommand showOrdersCommand = new ShowOrdersCommand(orders);
        viewCommands.beforeApply(showOrdersCommand);

        if (hasNotView()) return;

        for (ChecklistView view : views) {
            view.showOrders(orders);
        }

        viewCommands.afterApply(showOrdersCommand);
    }

    @Override
    public void showChecklistList() {
        // Showing and hiding the checklist share a tag, so the queue keeps only the last of the
        // two.
        ShowChecklistListCommand showChecklistListCommand = new ShowChecklistListCommand();
        viewCommands.beforeApply(showChecklistListCommand);

        if (hasNotView()) return;

        for (ChecklistView view : views) {
            view.showChecklistList();
        }

        viewCommands.afterApply(showChecklistListCommand);
    }

    @Override
    public void hideChecklistList() {
        HideChecklistListCommand hideChecklistListCommand = new HideChecklistListCommand();
        viewCommands.beforeApply(hideChecklistListCommand);

        if (hasNotView()) return;

        for (ChecklistView view : views) {
            view.hideChecklistList();
        }

        viewCommands.afterApply(hideChecklistListCommand);
    }

    @Override
    public void reloadOrdersPool() {
        // Uses SkipStrategy, so only views attached now are asked to reload and a view attaching
        // later is not.
        ReloadOrdersPoolCommand reloadOrdersPoolCommand = new ReloadOrdersPoolCommand();
        viewCommands.beforeApply(reloadOrdersPoolCommand);

        if (hasNotView()) return;

        for (ChecklistView view : views) {
            view.reloadOrdersPool();
        }

        viewCommands.afterApply(reloadOrdersPoolCommand);
    }

    public class ShowLoadingProgressCommand extends ViewCommand<ChecklistView> {

        public ShowLoadingProgressCommand() {
            // This tag is shared with HideLoadingProgressCommand, which is what makes the two
            // replace each other.
            super("PreOrdersChecklistView_loading_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ChecklistView mvpView) {
            mvpView.showLoadingProgress();
        }
    }

    public class HideLoadingProgressCommand extends ViewCommand<ChecklistView> {

        public HideLoadingProgressCommand() {
            super("PreOrdersChecklistView_loading_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ChecklistView mvpView) {
            mvpView.hideLoadingProgress();
        }
    }

    public class ShowOrdersCommand extends ViewCommand<ChecklistView> {

        public final List<OrderModel> orders;

        public ShowOrdersCommand(List<OrderModel> orders) {
            // Deduplication under this strategy is by class, so the tag string does not affect it.
            super("show_orders", AddToEndSingleStrategy.class);
            this.orders = orders;
        }

        @Override
        public void apply(ChecklistView mvpView) {
            mvpView.showOrders(orders);
        }
    }

    public class ShowInfoMessageCommand extends ViewCommand<ChecklistView> {

        public ShowInfoMessageCommand() {
            // Any of the five commands with this tag evicts the others from the queue.
            super("PreOrdersChecklistView_messagebox", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ChecklistView mvpView) {
            mvpView.showInfoMessage();
        }
    }

    public class HideInfoMessageCommand extends ViewCommand<ChecklistView> {

        public HideInfoMessageCommand() {
            super("PreOrdersChecklistView_messagebox", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ChecklistView mvpView) {
            mvpView.hideInfoMessage();
        }
    }

    public class ShowMessageWithCodeCommand extends ViewCommand<ChecklistView> {

        public final int code;

        public ShowMessageWithCodeCommand(int code) {
            // The code is kept as a field so that apply passes the same value again on replay.
            super("PreOrdersChecklistView_messagebox", AddToEndSingleTagStrategy.class);
            this.code = code;
        }

        @Override
        public void apply(ChecklistView mvpView) {
            mvpView.showMessageWithCode(code);
        }
    }

    public class ShowMessageWithTitleCommand extends ViewCommand<ChecklistView> {

        public final int titleResId;

        public ShowMessageWithTitleCommand(int titleResId) {
            super("PreOrdersChecklistView_messagebox", AddToEndSingleTagStrategy.class);
            this.titleResId = titleResId;
        }

        @Override
        public void apply(ChecklistView mvpView) {
            mvpView.showMessageWithTitle(titleResId);
        }
    }

    public class ShowWarningMessageCommand extends ViewCommand<ChecklistView> {

        public ShowWarningMessageCommand() {
            super("PreOrdersChecklistView_messagebox", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ChecklistView mvpView) {
            mvpView.showWarningMessage();
        }
    }

    public class ReloadOrdersPoolCommand extends ViewCommand<ChecklistView> {

        public ReloadOrdersPoolCommand() {
            // The tag is never used for replacement, because SkipStrategy never stores the
            // command.
            super("need_reload_orders_pool", SkipStrategy.class);
        }

        @Override
        public void apply(ChecklistView mvpView) {
            mvpView.reloadOrdersPool();
        }
    }

    public class HideChecklistListCommand extends ViewCommand<ChecklistView> {

        public HideChecklistListCommand() {
            // Shares its tag with ShowChecklistListCommand, so queuing either removes the other.
            super("PreOrdersChecklistView_list_vis", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ChecklistView mvpView) {
            mvpView.hideChecklistList();
        }
    }

    public class ShowChecklistListCommand extends ViewCommand<ChecklistView> {

        public ShowChecklistListCommand() {
            super("PreOrdersChecklistView_list_vis", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ChecklistView mvpView) {
            mvpView.showChecklistList();
        }
    }
}
