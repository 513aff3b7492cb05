/*
 * A Moxy view-state proxy for MessageListView. Each method wraps its call in a ViewCommand,
 * records it through viewCommands, forwards it to every attached view, and then signals
 * afterApply. Moxy replays stored commands to a view that attaches later, so the strategy set in
 * each command's constructor decides what a newly attached view sees. Commands that share a tag
 * under AddToEndSingleTagStrategy replace one another, so the toolbar, select mode and tabs each
 * keep only their latest state.
 */
package unnamed;

import java.util.HashSet;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

public class MessagesViewState extends MvpViewState<MessageListView> implements MessageListView {

    @Override
    public void showToolbar() {
        ToolbarShowCommand command = new ToolbarShowCommand();
        // beforeApply runs first so the strategy can record the command even when no view is
        // attached.
        viewCommands.beforeApply(command);

        // With no view attached, nothing is forwarded and afterApply is skipped. The call reaches
        // a view later only if its strategy kept the command.
        if (hasNotView()) return;

        for (MessageListView view : views) {
            view.showToolbar();
        }
        // afterApply lets the strategy decide, after delivery, whether the command stays in the
        // queue.
        viewCommands.afterApply(command);
    }

    @Override
    public void enterSelectMode() {
        // This command shares the select-mode tag with exitSelectMode, so entering replaces any
        // queued exit and only the latest mode is replayed.
        SelectModeOnCommand command = new SelectModeOnCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (MessageListView view : views) {
            view.enterSelectMode();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void hideToolbar() {
        // This command shares the toolbar tag with showToolbar, so a hide queued after a show
        // leaves only the hide to replay.
        ToolbarHideCommand command = new ToolbarHideCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (MessageListView view : views) {
            view.hideToolbar();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void exitSelectMode() {
        SelectModeOffCommand command = new SelectModeOffCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (MessageListView view : views) {
            view.exitSelectMode();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showMessage(Message previewMessage) {
        // Under SkipStrategy the preview is never stored. Only views attached at the time of the
        // call see it, and it is not replayed.
        ShowMessagePreviewCommand command = new ShowMessagePreviewCommand(previewMessage);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (MessageListView view : views) {
            view.showMessage(previewMessage);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void updateCount(int numSelected) {
        // AddToEndSingleStrategy keeps only the last command of this class. If counts 1, 2 and 3
        // are sent while detached, a view that attaches later receives only 3.
        SetNumSelectedCommand command = new SetNumSelectedCommand(numSelected);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (MessageListView view : views) {
            view.updateCount(numSelected);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void selectMessages(HashSet<Long> selectedIds) {
        // The command keeps the same HashSet instance that was passed in, so a replay delivers
        // whatever the set holds at that time.
        SelectItemsCommand command = new SelectItemsCommand(selectedIds);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (MessageListView view : views) {
            view.selectMessages(selectedIds);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showTabs() {
        TabsShowCommand command = new TabsShowCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (MessageListView view : views) {
            view.showTabs();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void hideTabs() {
        // This command shares the tabs tag with showTabs, so only the most recent tabs visibility
        // is kept for replay.
        TabsHideCommand command = new TabsHideCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (MessageListView view : views) {
            view.hideTabs();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showEmptyState() {
        // showEmptyState travels in NotifyRefreshCommand, whose apply calls showEmptyState. Under
        // AddToEndSingleStrategy only one such command is kept.
        NotifyRefreshCommand command = new NotifyRefreshCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (MessageListView view : views) {
            view.showEmptyState();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void openMessage(int notificationId) {
        // openMessage travels in CancelNotificationCommand with SkipStrategy, so only views
        // attached now receive it and it is not replayed.
        CancelNotificationCommand command = new CancelNotificationCommand(notificationId);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (MessageListView view : views) {
            view.openMessage(notificationId);
        }
        viewCommands.afterApply(command);
    }

    /**
     * The first constructor argument is the tag. AddToEndSingleTagStrategy removes any queued
     * command with the same tag before adding this one.
     */
    public class ToolbarHideCommand extends ViewCommand<MessageListView> {

        public ToolbarHideCommand() {
            super("MessagesView_toolbar", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MessageListView mvpView) {
            mvpView.hideToolbar();
        }
    }

    public class ToolbarShowCommand extends ViewCommand<MessageListView> {

        public ToolbarShowCommand() {
            super("MessagesView_toolbar", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MessageListView mvpView) {
            mvpView.showToolbar();
        }
    }

    public class SelectModeOnCommand extends ViewCommand<MessageListView> {

        public SelectModeOnCommand() {
            super("MessagesView_select_mode", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MessageListView mvpView) {
            mvpView.enterSelectMode();
        }
    }

    public class SelectModeOffCommand extends ViewCommand<MessageListView> {

        public SelectModeOffCommand() {
            super("MessagesView_select_mode", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MessageListView mvpView) {
            mvpView.exitSelectMode();
        }
    }

    public class TabsHideCommand extends ViewCommand<MessageListView> {

        public TabsHideCommand() {
            super("MessagesView_tabs", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MessageListView mvpView) {
            mvpView.hideTabs();
        }
    }

    public class TabsShowCommand extends ViewCommand<MessageListView> {

        public TabsShowCommand() {
            super("MessagesView_tabs", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(MessageListView mvpView) {
            mvpView.showTabs();
        }
    }

    public class ShowMessagePreviewCommand extends ViewCommand<MessageListView> {
        public final Message previewMessage;

        public ShowMessagePreviewCommand(Message previewMessage) {
            super("show_message_preview", SkipStrategy.class);
            this.previewMessage = previewMessage;
        }

        @Override
        public void apply(MessageListView mvpView) {
            mvpView.showMessage(previewMessage);
        }
    }

    /**
     * Carries the count so that a replay restores the last value sent.
     */
    public class SetNumSelectedCommand extends ViewCommand<MessageListView> {
        public final int numSelected;

        public SetNumSelectedCommand(int numSelected) {
            super("set_num_selected", AddToEndSingleStrategy.class);
            this.numSelected = numSelected;
        }

        @Override
        public void apply(MessageListView mvpView) {
            mvpView.updateCount(numSelected);
        }
    }

    public class SelectItemsCommand extends ViewCommand<MessageListView> {
        public final HashSet<Long> selectedIds;

        public SelectItemsCommand(HashSet<Long> selectedIds) {
            super("select_items", AddToEndSingleStrategy.class);
            this.selectedIds = selectedIds;
        }

        @Override
        public void apply(MessageListView mvpView) {
            mvpView.selectMessages(selectedIds);
        }
    }

    public class NotifyRefreshCommand extends ViewCommand<MessageListView> {

        public NotifyRefreshCommand() {
            super("notify_refresh_messages", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(MessageListView mvpView) {
            mvpView.showEmptyState();
        }
    }

    public class CancelNotificationCommand extends ViewCommand<MessageListView> {
        public final int notificationId;

        public CancelNotificationCommand(int notificationId) {
            super("cancel_notification", SkipStrategy.class);
            this.notificationId = notificationId;
        }

        @Override
        public void apply(MessageListView mvpView) {
            mvpView.openMessage(notificationId);
        }
    }

}
