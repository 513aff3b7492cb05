/*
 * Relays the support chat's MessagesView calls to attached views while keeping a replay queue.
 * addMessages and clearMessages use AddToEndSingleStrategy, so the newest of each stays queued for
 * a view that attaches later. updateMessageStatus, removeMessage and showMessage use SkipStrategy,
 * which queues nothing, so they reach only views attached at the time of the call. Every method
 * queues the command, returns if no view is attached, calls each view and then runs afterApply.
 */
package unnamed;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.SkipStrategy;

/**
 * Moxy view state of the support chat (MessagesView): each call becomes a command whose strategy,
 * as MessagesView declares it, decides whether a view that attaches later gets it again.
 */
public class SupportDialogViewState extends MvpViewState<MessagesView> implements MessagesView {

    @Override
    public void addMessages(List<MessageModel> messages) {
        AddMessagesCommand command = new AddMessagesCommand(messages);
        // The command goes to the strategy before the attachment check, so a batch sent while
        // detached is kept for the next view.
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (MessagesView view : views) {
            view.addMessages(messages);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void updateMessageStatus(long id, MessageModel.MessageStatus status) {
        UpdateMessageStatusCommand command = new UpdateMessageStatusCommand(id, status);
        viewCommands.beforeApply(command);
        // Under SkipStrategy nothing is queued, so with no view attached this status change is
        // lost.
        if (hasNotView()) return;
        for (MessagesView view : views) {
            view.updateMessageStatus(id, status);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void removeMessage(long id) {
        RemoveMessageCommand command = new RemoveMessageCommand(id);
        viewCommands.beforeApply(command);
        // With no view attached the removal is dropped, since SkipStrategy keeps nothing to
        // replay.
        if (hasNotView()) return;
        for (MessagesView view : views) {
            view.removeMessage(id);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void clearMessages() {
        ClearMessagesCommand command = new ClearMessagesCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (MessagesView view : views) {
            view.clearMessages();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showMessage(MessageModel message) {
        ShowMessageCommand command = new ShowMessageCommand(message);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (MessagesView view : views) {
            view.showMessage(message);
        }
        viewCommands.afterApply(command);
    }

    public class AddMessagesCommand extends ViewCommand<MessagesView> {
        public final List<MessageModel> messages;

        AddMessagesCommand(List<MessageModel> messages) {
            // Each new batch replaces the queued one, so a view attaching later receives only the
            // most recent batch, not every batch added.
            super("addMessages", AddToEndSingleStrategy.class);
            this.messages = messages;
        }

        @Override
        public void apply(MessagesView mvpView) {
            mvpView.addMessages(messages);
        }
    }

    public class UpdateMessageStatusCommand extends ViewCommand<MessagesView> {
        public final long id;
        public final MessageModel.MessageStatus status;

        UpdateMessageStatusCommand(long id, MessageModel.MessageStatus status) {
            super("updateMessageStatus", SkipStrategy.class);
            this.id = id;
            this.status = status;
        }

        @Override
        public void apply(MessagesView mvpView) {
            mvpView.updateMessageStatus(id, status);
        }
    }

    public class RemoveMessageCommand extends ViewCommand<MessagesView> {
        public final long id;

        RemoveMessageCommand(long id) {
            super("removeMessage", SkipStrategy.class);
            this.id = id;
        }

        @Override
        public void apply(MessagesView mvpView) {
            mvpView.removeMessage(id);
        }
    }

    public class ClearMessagesCommand extends ViewCommand<MessagesView> {
        ClearMessagesCommand() {
            // Queued next to the latest AddMessagesCommand in call order. After clearMessages then
            // addMessages, a new view replays the clear first and the batch second.
            super("clearMessages", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(MessagesView mvpView) {
            mvpView.clearMessages();
        }
    }

    public class ShowMessageCommand extends ViewCommand<MessagesView> {
        public final MessageModel message;

        ShowMessageCommand(MessageModel message) {
            // A message shown this way reaches only the views attached at that moment.
            super("showMessage", SkipStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(MessagesView mvpView) {
            mvpView.showMessage(message);
        }
    }
}
