/*
 * Relays each presenter call for the chat screen to every attached view and records it in
 * viewCommands so that a view attaching later can be brought up to date. Every overridden method
 * follows the same steps: build a command, pass it to beforeApply, return early if no view is
 * attached, otherwise call the same method on each view, then call afterApply. Commands that share
 * a tag under AddToEndSingleTagStrategy replace one another, so paired show and hide calls keep
 * only their latest state. Commands under SkipStrategy reach only the views attached at the moment
 * of the call.
 */
package unnamed;

import java.io.File;
import java.util.List;
import java.util.Set;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.SkipStrategy;

/**
 * Moxy view state for ChatActivityView. Each call becomes a ViewCommand whose strategy decides whether it
 * is stored for views that attach later. It is then forwarded to every view attached now. The
 * command class names do not always match the method they call, so the strategy and tag in each
 * command's constructor are what decide replay.
 */
public class ChatViewState extends MvpViewState<ChatActivityView> implements ChatActivityView {
    /**
     * Uses SkipStrategy, so the role is never stored; a view that attaches after this call does
     * not receive it unless the presenter calls again.
     */
    @Override
    public void showAttachmentType(ChatService.SenderRole chatType) {
        SetChatTypeCommand command = new SetChatTypeCommand(chatType);
        // beforeApply runs before the view check, so a strategy that keeps commands records this
        // one even when no view is attached.
        viewCommands.beforeApply(command);
        // Returning here skips afterApply, so a command under OneExecutionStateStrategy stays
        // queued until a view attaches and the queue is replayed to it.
        if (hasNotView()) return;

        // Attached views receive the call directly; the command's apply method is only used when
        // the stored queue is replayed.
        for(ChatActivityView view : views) {
            view.showAttachmentType(chatType);
        }

        // Lets the strategy act after delivery; under OneExecutionStateStrategy this is where the
        // command leaves the queue so it is not replayed a second time.
        viewCommands.afterApply(command);
    }

    /**
     * Shares the tag "ChatView_translate_model_download_error" with
     * showTranslateModelDownloadFailed, so only whichever of the two was called last stays queued.
     */
    @Override
    public void showTranslateModelError() {
        HideTranslateModelDownloadErrorCommand command = new HideTranslateModelDownloadErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for(ChatActivityView view : views) {
            view.showTranslateModelError();
        }

        viewCommands.afterApply(command);
    }

    /**
     * AddToEndSingleStrategy drops any earlier SetMessagesCommand and appends this one. After
     * showMessages(a, false) then showMessages(b, true), only (b, true) is replayed. Queued
     * addMessages commands stay where they were, ahead of it. The command keeps the list reference
     * itself, so later changes to that list appear on replay.
     */
    @Override
    public void showMessages(List<? extends ChatItem> messages, boolean isHistory) {
        SetMessagesCommand command = new SetMessagesCommand(messages, isHistory);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for(ChatActivityView view : views) {
            view.showMessages(messages, isHistory);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Uses SkipStrategy, so the photo is delivered only to views attached now and is not replayed.
     */
    @Override
    public void showEvent(PhotoItem photoItem) {
        ShowImageCommand command = new ShowImageCommand(photoItem);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for(ChatActivityView view : views) {
            view.showEvent(photoItem);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Shares the tag "ChatView_input_text_visibility" with hideInputField. After showInputField
     * then hideInputField while detached, only the hide is replayed.
     */
    @Override
    public void showInputField() {
        ShowInputTextVisibilityCommand command = new ShowInputTextVisibilityCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for(ChatActivityView view : views) {
            view.showInputField();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Shares the tag "ChatView_translate_state" with setTranslateLanguage, so each removes the
     * other from the queue and a reattaching view receives only the later one.
     */
    @Override
    public void showTranslateState() {
        ShowTranslateStateCommand command = new ShowTranslateStateCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for(ChatActivityView view : views) {
            view.showTranslateState();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Replaced in the queue by a later showTranslateModelError, since both use the same tag.
     */
    @Override
    public void showTranslateModelDownloadFailed() {
        ShowTranslateModelDownloadErrorCommand command = new ShowTranslateModelDownloadErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for(ChatActivityView view : views) {
            view.showTranslateModelDownloadFailed();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Uses SkipStrategy, so a call made while no view is attached is dropped entirely.
     */
    @Override
    public void resetChat() {
        OnTranslationClearedCommand command = new OnTranslationClearedCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for(ChatActivityView view : views) {
            view.resetChat();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Uses SkipStrategy; the file reaches current views once and is not kept for views attaching
     * later.
     */
    @Override
    public void attachFile(File file) {
        OpenFileCommand command = new OpenFileCommand(file);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for(ChatActivityView view : views) {
            view.attachFile(file);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Uses SkipStrategy, so the point is shown only on views attached at call time.
     */
    @Override
    public void showLocation(GeoPoint geo) {
        ShowGeoCommand command = new ShowGeoCommand(geo);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for(ChatActivityView view : views) {
            view.showLocation(geo);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Stored under AddToEndSingleStrategy by command class, so only the last flag survives. After
     * false then true, a reattaching view receives only true.
     */
    @Override
    public void setSendEnabled(boolean state) {
        SetTranslateEnabledCommand command = new SetTranslateEnabledCommand(state);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for(ChatActivityView view : views) {
            view.setSendEnabled(state);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Shares the tag "ChatView_loading_progress" with hideLoadingProgress, so replay restores only
     * the most recent of the two.
     */
    @Override
    public void showLoadingProgress() {
        ShowLoadingCommand command = new ShowLoadingCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for(ChatActivityView view : views) {
            view.showLoadingProgress();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Stored under AddToEndSingleStrategy for its own class, not under the list-visibility tag, so
     * showMessageList and hideMessageList leave it in the queue.
     */
    @Override
    public void showEmptyState() {
        // AddToEndSingleStrategy: stored once; a later showMessageList replayed after it hides it.
        ShowEmptyStateCommand command = new ShowEmptyStateCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for(ChatActivityView view : views) {
            view.showEmptyState();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Uses SkipStrategy; views attaching later receive no record of the deletion from this call.
     */
    @Override
    public void deleteMessage(long messageId) {
        InvalidateMessageCommand command = new InvalidateMessageCommand(messageId);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for(ChatActivityView view : views) {
            view.deleteMessage(messageId);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Removes a queued showLoadingProgress from the queue and takes its place, since both carry
     * the same tag.
     */
    @Override
    public void hideLoadingProgress() {
        HideLoadingCommand command = new HideLoadingCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for(ChatActivityView view : views) {
            view.hideLoadingProgress();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Four methods share the tag "ChatView_loading_error": showLoadingError,
     * showLoadingErrorMessage, hideLoadingErrorDialog and hideLoadingError. Only the last of them
     * called stays queued. For example, showLoadingError followed by hideLoadingError replays just
     * hideLoadingError.
     */
    @Override
    public void showLoadingError() {
        ShowLoadingErrorCommand command = new ShowLoadingErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for(ChatActivityView view : views) {
            view.showLoadingError();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Replaces any queued command carrying the loading-error tag.
     */
    @Override
    public void showLoadingErrorMessage() {
        HideLoadingErrorCommand command = new HideLoadingErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for(ChatActivityView view : views) {
            view.showLoadingErrorMessage();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Uses SkipStrategy, so the scroll happens only on views attached at call time.
     */
    @Override
    public void scrollToBottom() {
        ShowResendConfirmationCommand command = new ShowResendConfirmationCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for(ChatActivityView view : views) {
            view.scrollToBottom();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Replaces any queued command carrying the loading-error tag.
     */
    @Override
    public void hideLoadingErrorDialog() {
        HideLoadingErrorDialogCommand command = new HideLoadingErrorDialogCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for(ChatActivityView view : views) {
            view.hideLoadingErrorDialog();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Stored under AddToEndSingleStrategy, so a reattaching view receives only the most recent
     * set, held by reference.
     */
    @Override
    public void setSupportedMimeTypes(Set<? extends ChatService.ContentType> mimeTypes) {
        SetSupportedMimeTypesCommand command = new SetSupportedMimeTypesCommand(mimeTypes);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for(ChatActivityView view : views) {
            view.setSupportedMimeTypes(mimeTypes);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Replaces any queued command carrying the loading-error tag.
     */
    @Override
    public void hideLoadingError() {
        HideLoadingErrorMessageCommand command = new HideLoadingErrorMessageCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for(ChatActivityView view : views) {
            view.hideLoadingError();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Replaces a queued showInputField from the queue through the shared input-visibility tag.
     */
    @Override
    public void hideInputField() {
        HideInputTextVisibilityCommand command = new HideInputTextVisibilityCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for(ChatActivityView view : views) {
            view.hideInputField();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Uses OneExecutionStateStrategy, so nothing collapses: three calls made while detached are
     * all queued and replayed in order on attach, then removed.
     */
    @Override
    public void addMessages(List<? extends ChatItem> events) {
        AddMessagesCommand command = new AddMessagesCommand(events);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for(ChatActivityView view : views) {
            view.addMessages(events);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Shares the tag "ChatView_list_visibility" with hideMessageList, so only the later of the two
     * is replayed.
     */
    @Override
    public void showMessageList() {
        HideListVisibilityCommand command = new HideListVisibilityCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for(ChatActivityView view : views) {
            view.showMessageList();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Shares the tag "ChatView_translate_model_downloading_progress" with
     * hideTranslateModelProgress, so replay restores only the latest progress state.
     */
    @Override
    public void showTranslateModelProgress() {
        ShowTranslateModelDownloadingProgressCommand command = new ShowTranslateModelDownloadingProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for(ChatActivityView view : views) {
            view.showTranslateModelProgress();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void hideMessageList() {
        ShowListVisibilityCommand command = new ShowListVisibilityCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for(ChatActivityView view : views) {
            view.hideMessageList();
        }

        viewCommands.afterApply(command);
    }

    /**
     * The language string is kept in the queue until a later call with the translate-state tag
     * replaces it.
     */
    @Override
    public void setTranslateLanguage(String language) {
        SetTranslateStateCommand command = new SetTranslateStateCommand(language);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for(ChatActivityView view : views) {
            view.setTranslateLanguage(language);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Uses OneExecutionStateStrategy; each message added while detached is delivered once when a
     * view attaches.
     */
    @Override
    public void addMessage(ChatItem message) {
        SetMessageCommand command = new SetMessageCommand(message);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for(ChatActivityView view : views) {
            view.addMessage(message);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Uses SkipStrategy, so the selection reaches only views attached at call time.
     */
    @Override
    public void selectMessage(long id) {
        RemoveMessageCommand command = new RemoveMessageCommand(id);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for(ChatActivityView view : views) {
            view.selectMessage(id);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Uses OneExecutionStateStrategy, so an update made while detached waits in the queue and is
     * applied once on attach.
     */
    @Override
    public void updateMessage(ChatItem calendarEvent) {
        AddMessageCommand command = new AddMessageCommand(calendarEvent);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for(ChatActivityView view : views) {
            view.updateMessage(calendarEvent);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Removes a queued showTranslateModelProgress from the queue and takes its place, since both
     * carry the same tag.
     */
    @Override
    public void hideTranslateModelProgress() {
        HideTranslateModelDownloadingProgressCommand command = new HideTranslateModelDownloadingProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for(ChatActivityView view : views) {
            view.hideTranslateModelProgress();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Uses SkipStrategy, so a view attaching later does not receive the limit unless this is
     * called again.
     */
    @Override
    public void setMaxFileSize(long maxFileSize) {
        ShowMaxFileSizeErrorCommand command = new ShowMaxFileSizeErrorCommand(maxFileSize);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for(ChatActivityView view : views) {
            view.setMaxFileSize(maxFileSize);
        }

        viewCommands.afterApply(command);
    }

    /**
     * apply is what runs when the stored queue is replayed to a newly attached view; here it
     * reproduces showLoadingProgress.
     */
    public class ShowLoadingCommand extends ViewCommand<ChatActivityView> {
        public ShowLoadingCommand() {
            super("ChatView_loading_progress", AddToEndSingleTagStrategy.class);
        }
        @Override
        public void apply(ChatActivityView view) { view.showLoadingProgress(); }
    }

    public class HideLoadingCommand extends ViewCommand<ChatActivityView> {
        public HideLoadingCommand() {
            super("ChatView_loading_progress", AddToEndSingleTagStrategy.class);
        }
        @Override
        public void apply(ChatActivityView view) { view.hideLoadingProgress(); }
    }

    /**
     * Carries the loading-error tag, and on replay calls showLoadingErrorMessage.
     */
    public class HideLoadingErrorCommand extends ViewCommand <ChatActivityView> {
        public HideLoadingErrorCommand() {
            super("ChatView_loading_error", AddToEndSingleTagStrategy.class);
        }
        @Override
        public void apply(ChatActivityView view) { view.showLoadingErrorMessage(); }
    }

    public class HideLoadingErrorDialogCommand extends ViewCommand<ChatActivityView> {
        public HideLoadingErrorDialogCommand() {
            super("ChatView_loading_error", AddToEndSingleTagStrategy.class);
        }
        @Override
        public void apply(ChatActivityView view) { view.hideLoadingErrorDialog(); }
    }

    public class HideLoadingErrorMessageCommand extends ViewCommand<ChatActivityView> {
        public HideLoadingErrorMessageCommand() {
            super("ChatView_loading_error", AddToEndSingleTagStrategy.class);
        }
        @Override
        public void apply(ChatActivityView view) { view.hideLoadingError(); }
    }

    public class ShowLoadingErrorCommand extends ViewCommand<ChatActivityView> {
        public ShowLoadingErrorCommand() {
            super("ChatView_loading_error", AddToEndSingleTagStrategy.class);
        }
        @Override
        public void apply(ChatActivityView view) { view.showLoadingError(); }
    }

    /**
     * The command stores the item, and on replay calls updateMessage, not addMessage.
     */
    public class AddMessageCommand extends ViewCommand<ChatActivityView> {
        public final ChatItem message;

        public AddMessageCommand(ChatItem message) {
            super("add_message", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(ChatActivityView view) { view.updateMessage(message); }
    }

    public class AddMessagesCommand extends ViewCommand<ChatActivityView> {
        public final List<? extends ChatItem> messages;

        public AddMessagesCommand(List<? extends ChatItem> messages) {
            super("add_messages", OneExecutionStateStrategy.class);
            this.messages = messages;
        }

        @Override
        public void apply(ChatActivityView view) { view.addMessages(messages); }
    }

    /**
     * On replay calls addMessage with the stored item.
     */
    public class SetMessageCommand extends ViewCommand<ChatActivityView> {
        public final ChatItem message;

        public SetMessageCommand(ChatItem message) {
            super("set_message", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(ChatActivityView view) { view.addMessage(message); }
    }

    /**
     * Stores both arguments so that replay repeats the exact showMessages call, including whether
     * the list was history.
     */
    public class SetMessagesCommand extends ViewCommand<ChatActivityView> {
        public final List<? extends ChatItem> messages;
        public final boolean isHistory;

        public SetMessagesCommand(List<? extends ChatItem> messages, boolean isHistory) {
            super("set_messages", AddToEndSingleStrategy.class);
            this.messages = messages;
            this.isHistory = isHistory;
        }

        @Override
        public void apply(ChatActivityView view) { view.showMessages(messages, isHistory); }
    }

    public class ShowListVisibilityCommand extends ViewCommand<ChatActivityView> {
        public ShowListVisibilityCommand() {
            super("ChatView_list_visibility", AddToEndSingleTagStrategy.class);
        }
        @Override
        public void apply(ChatActivityView view) { view.hideMessageList(); }
    }

    public class HideListVisibilityCommand extends ViewCommand<ChatActivityView> {
        public HideListVisibilityCommand() {
            super("ChatView_list_visibility", AddToEndSingleTagStrategy.class);
        }
        @Override
        public void apply(ChatActivityView view) { view.showMessageList(); }
    }

    public class ShowInputTextVisibilityCommand extends ViewCommand<ChatActivityView> {
        public ShowInputTextVisibilityCommand() {
            super("ChatView_input_text_visibility", AddToEndSingleTagStrategy.class);
        }
        @Override
        public void apply(ChatActivityView view) { view.showInputField(); }
    }

    public class HideInputTextVisibilityCommand extends ViewCommand<ChatActivityView> {
        public HideInputTextVisibilityCommand() {
            super("ChatView_input_text_visibility", AddToEndSingleTagStrategy.class);
        }
        @Override
        public void apply(ChatActivityView view) { view.hideInputField(); }
    }

    /**
     * Under SkipStrategy, so apply is never reached through replay; on replay it would call
     * scrollToBottom.
     */
    public class ShowResendConfirmationCommand extends ViewCommand<ChatActivityView> {
        public ShowResendConfirmationCommand() { super("show_resend_confirmation", SkipStrategy.class);}
        @Override
        public void apply(ChatActivityView view) { view.scrollToBottom();}
    }

    public class ShowGeoCommand extends ViewCommand<ChatActivityView> {
        public final GeoPoint geo;

        public ShowGeoCommand(GeoPoint geo) {
            super("show_geo", SkipStrategy.class);
            this.geo = geo;
        }

        @Override
        public void apply(ChatActivityView view) { view.showLocation(geo); }
    }

    public class ShowImageCommand extends ViewCommand<ChatActivityView> {
        public final PhotoItem image;

        public ShowImageCommand(PhotoItem image) {
            super("show_image", SkipStrategy.class);
            this.image = image;
        }

        @Override
        public void apply(ChatActivityView view) { view.showEvent(image); }
    }

    /**
     * On replay calls selectMessage with the stored id.
     */
    public class RemoveMessageCommand extends ViewCommand<ChatActivityView> {
        public final long messageId;

        public RemoveMessageCommand(long messageId) {
            super("remove_message", SkipStrategy.class);
            this.messageId = messageId;
        }

        @Override
        public void apply(ChatActivityView view) { view.selectMessage(messageId); }
    }

    public class SetChatTypeCommand extends ViewCommand<ChatActivityView> {
        public final ChatService.SenderRole chatType;

        public SetChatTypeCommand(ChatService.SenderRole chatType) {
            super("set_chat_type", SkipStrategy.class);
            this.chatType = chatType;
        }

        @Override
        public void apply(ChatActivityView view) { view.showAttachmentType(chatType); }
    }

    /**
     * Keyed by class under AddToEndSingleStrategy; on replay calls setSendEnabled with the stored
     * flag.
     */
    public class SetTranslateEnabledCommand extends ViewCommand<ChatActivityView> {
        public final boolean enabled;

        public SetTranslateEnabledCommand(boolean enabled) {
            super("set_translate_enabled", AddToEndSingleStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(ChatActivityView view) { view.setSendEnabled(enabled); }
    }

    /**
     * state holds the language string passed to setTranslateLanguage; on replay it is passed back
     * unchanged.
     */
    public class SetTranslateStateCommand extends ViewCommand<ChatActivityView> {
        public final String state;

        public SetTranslateStateCommand(String state) {
            super("ChatView_translate_state", AddToEndSingleTagStrategy.class);
            this.state = state;
        }

        @Override
        public void apply(ChatActivityView view) { view.setTranslateLanguage(state); }
    }

    public class ShowTranslateStateCommand extends ViewCommand<ChatActivityView> {
        public ShowTranslateStateCommand() {
            super("ChatView_translate_state", AddToEndSingleTagStrategy.class);
        }
        @Override
        public void apply(ChatActivityView view) { view.showTranslateState(); }
    }

    public class ShowTranslateModelDownloadingProgressCommand extends ViewCommand<ChatActivityView> {
        public ShowTranslateModelDownloadingProgressCommand() {
            super("ChatView_translate_model_downloading_progress", AddToEndSingleTagStrategy.class);
        }
        @Override
        public void apply(ChatActivityView view) { view.showTranslateModelProgress(); }
    }

    public class HideTranslateModelDownloadingProgressCommand extends ViewCommand<ChatActivityView> {
        public HideTranslateModelDownloadingProgressCommand() {
            super("ChatView_translate_model_downloading_progress", AddToEndSingleTagStrategy.class);
        }
        @Override
        public void apply(ChatActivityView view) { view.hideTranslateModelProgress(); }
    }

    public class ShowTranslateModelDownloadErrorCommand extends ViewCommand<ChatActivityView> {
        public ShowTranslateModelDownloadErrorCommand() {
            super("ChatView_translate_model_download_error", AddToEndSingleTagStrategy.class);
        }
        @Override
        public void apply(ChatActivityView view) { view.showTranslateModelDownloadFailed(); }
    }

    /**
     * Carries the download-error tag, and on replay calls showTranslateModelError.
     */
    public class HideTranslateModelDownloadErrorCommand extends ViewCommand<ChatActivityView> {
        public HideTranslateModelDownloadErrorCommand() {
            super("ChatView_translate_model_download_error", AddToEndSingleTagStrategy.class);
        }
        @Override
        public void apply(ChatActivityView view) { view.showTranslateModelError(); }
    }

    public class ShowEmptyStateCommand extends ViewCommand<ChatActivityView> {
        public ShowEmptyStateCommand() {
            super("showEmptyState", AddToEndSingleStrategy.class);
        }
        @Override
        public void apply(ChatActivityView view) { view.showEmptyState(); }
    }

    /**
     * On replay passes the stored id to deleteMessage.
     */
    public class InvalidateMessageCommand extends ViewCommand<ChatActivityView> {
        public final long messageId;

        public InvalidateMessageCommand(long messageId) {
            super("invalidate_message", SkipStrategy.class);
            this.messageId = messageId;
        }

        @Override
        public void apply(ChatActivityView view) {
            view.deleteMessage(messageId);
        }
    }

    /**
     * On replay calls resetChat; under SkipStrategy it is never stored for replay.
     */
    public class OnTranslationClearedCommand extends ViewCommand<ChatActivityView> {
        public OnTranslationClearedCommand() {
            super("on_translation_cleared", SkipStrategy.class);
        }

        @Override
        public void apply(ChatActivityView view) {
            view.resetChat();
        }
    }

    public class SetSupportedMimeTypesCommand extends ViewCommand<ChatActivityView> {
        public final Set<? extends ChatService.ContentType> mimeTypes;

        public SetSupportedMimeTypesCommand(Set<? extends ChatService.ContentType> mimeTypes) {
            super("setSupportedMimeTypes", AddToEndSingleStrategy.class);
            this.mimeTypes = mimeTypes;
        }

        @Override
        public void apply(ChatActivityView view) {
            view.setSupportedMimeTypes(mimeTypes);
        }
    }

    /**
     * On replay passes the stored limit to setMaxFileSize.
     */
    public class ShowMaxFileSizeErrorCommand extends ViewCommand<ChatActivityView> {
        public final long maxFileSize;

        public ShowMaxFileSizeErrorCommand(long maxFileSize) {
            super("showMaxFileSizeError", SkipStrategy.class);
            this.maxFileSize = maxFileSize;
        }

        @Override
        public void apply(ChatActivityView view) {
            view.setMaxFileSize(maxFileSize);
        }
    }

    /**
     * On replay hands the stored file to attachFile; under SkipStrategy it is never kept for
     * replay.
     */
    public class OpenFileCommand extends ViewCommand<ChatActivityView> {
        public final File file;

        public OpenFileCommand(File file) {
            super("openFile", SkipStrategy.class);
            this.file = file;
        }

        @Override
        public void apply(ChatActivityView view) {
            view.attachFile(file);
        }
    }
}
