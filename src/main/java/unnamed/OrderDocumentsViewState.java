/*
 * Each interface method first hands a new command object to viewCommands, which keeps it or not
 * according to the command's strategy, and then calls the same method on every attached view. The
 * nested command classes store the arguments and repeat the call in apply, so the queue can replay
 * state to a view that attaches later. AddToEndSingle commands keep only the latest of their
 * class. The two progress commands share one tag, so the later replaces the earlier. Skip commands
 * are never kept.
 */
package unnamed;

import java.io.File;
import java.util.List;
import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

/**
 * Records the commands of OrderDocumentsPresenter for OrderDocumentsView and replays them to a
 * view that attaches, by the strategies the interface declares.
 */
public class OrderDocumentsViewState extends MvpViewState<OrderDocumentsView> implements OrderDocumentsView {
    @Override
    public void setData(List<PhotoSlot> documents) {
        // The command holds the caller's list itself, not a copy, so later changes to that list
        // also show when the command is replayed.
        SetDataCommand command = new SetDataCommand(documents);
        // beforeApply has to run before the hasNotView return; otherwise commands issued while the
        // screen is detached would never reach the queue.
        viewCommands.beforeApply(command);

        // With no attached view the call stops here. Queued commands wait for replay, but Skip
        // commands are simply lost.
        if (hasNotView())
            return;

        // Every attached view gets the call directly, apart from any replay.
        for (OrderDocumentsView view : views) {
            view.setData(documents);
        }

        // afterApply runs only after the views have run the command, and it lets the strategy
        // adjust the queue again.
        viewCommands.afterApply(command);
    }

    @Override
    public void showMessageBox() {
        // Replaces any earlier ShowMessageBoxCommand in the queue, so an attaching view replays a
        // single message box.
        ShowMessageBoxCommand command = new ShowMessageBoxCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDocumentsView view : views) {
            view.showMessageBox();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showError(ErrorCodes.ErrorInfo error) {
        // SkipStrategy: the error reaches only views attached now and is not stored, so a view
        // that attaches later never sees it.
        ShowErrorCommand command = new ShowErrorCommand(error);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDocumentsView view : views) {
            view.showError(error);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void closeWithError(ErrorCodes.ErrorInfo error) {
        // Also Skip, so a close requested while no view is attached is dropped.
        CloseWithErrorCommand command = new CloseWithErrorCommand(error);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDocumentsView view : views) {
            view.closeWithError(error);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void openFotoapparat() {
        // Pickers are Skip commands, so reattaching never reopens the camera.
        OpenFotoapparatCommand command = new OpenFotoapparatCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDocumentsView view : views) {
            view.openFotoapparat();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void openStandardCamera(File file) {
        // The target file goes only to views attached now; a later view does not get it on replay.
        OpenStandardCameraCommand command = new OpenStandardCameraCommand(file);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDocumentsView view : views) {
            view.openStandardCamera(file);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void openGallery() {
        // Like the cameras, the gallery opens only for views attached at this moment.
        OpenGalleryCommand command = new OpenGalleryCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDocumentsView view : views) {
            view.openGallery();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showSendingProgress() {
        // Shares the tag OrderDocumentsView_sending with hideSendingProgress, so the queue holds
        // only the later of the two. For example, show then hide while detached replays just hide.
        ShowSendingProgressCommand command = new ShowSendingProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDocumentsView view : views) {
            view.showSendingProgress();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void hideSendingProgress() {
        // Replacing the tagged show command stops an attaching view from replaying a progress
        // indicator that was already hidden.
        HideSendingProgressCommand command = new HideSendingProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDocumentsView view : views) {
            view.hideSendingProgress();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showDocsSentDialog() {
        // Skip: the confirmation of sent documents is shown once, to views attached now.
        ShowDocsSentDialogCommand command = new ShowDocsSentDialogCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDocumentsView view : views) {
            view.showDocsSentDialog();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showErrorWhileSending() {
        // Skip, like the other sending dialogs.
        ShowErrorWhileSendingCommand command = new ShowErrorWhileSendingCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDocumentsView view : views) {
            view.showErrorWhileSending();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showCannotSendedDialog() {
        // Skip as well; a view attaching later does not get this dialog.
        ShowCannotSendedDialogCommand command = new ShowCannotSendedDialogCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDocumentsView view : views) {
            view.showCannotSendedDialog();
        }

        viewCommands.afterApply(command);
    }

    /**
     * The command classes are non-static inner classes. apply repeats the interface call with the
     * stored arguments when the queue replays.
     */
    public class SetDataCommand extends ViewCommand<OrderDocumentsView> {
        public final List<PhotoSlot> documents;

        SetDataCommand(List<PhotoSlot> documents) {
            // The first argument is the command's tag. AddToEndSingleStrategy matches earlier
            // commands by their class, so a new slot list replaces the previous one.
            super("setData", AddToEndSingleStrategy.class);
            this.documents = documents;
        }

        @Override
        public void apply(OrderDocumentsView view) {
            view.setData(documents);
        }
    }

    public class ShowMessageBoxCommand extends ViewCommand<OrderDocumentsView> {

        ShowMessageBoxCommand() {
            super("showMessageBox", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(OrderDocumentsView view) {
            view.showMessageBox();
        }
    }

    public class ShowErrorCommand extends ViewCommand<OrderDocumentsView> {
        public final ErrorCodes.ErrorInfo error;

        ShowErrorCommand(ErrorCodes.ErrorInfo error) {
            // The queue never stores Skip commands, so replay never reaches apply on this class.
            super("showError", SkipStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(OrderDocumentsView view) {
            view.showError(error);
        }
    }

    public class CloseWithErrorCommand extends ViewCommand<OrderDocumentsView> {
        public final ErrorCodes.ErrorInfo error;

        CloseWithErrorCommand(ErrorCodes.ErrorInfo error) {
            super("closeWithError", SkipStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(OrderDocumentsView view) {
            view.closeWithError(error);
        }
    }

    public class OpenFotoapparatCommand extends ViewCommand<OrderDocumentsView> {

        OpenFotoapparatCommand() {
            super("openFotoapparat", SkipStrategy.class);
        }

        @Override
        public void apply(OrderDocumentsView view) {
            view.openFotoapparat();
        }
    }

    public class OpenStandardCameraCommand extends ViewCommand<OrderDocumentsView> {
        public final File file;

        OpenStandardCameraCommand(File file) {
            super("openStandardCamera", SkipStrategy.class);
            this.file = file;
        }

        @Override
        public void apply(OrderDocumentsView view) {
            view.openStandardCamera(file);
        }
    }

    public class OpenGalleryCommand extends ViewCommand<OrderDocumentsView> {

        OpenGalleryCommand() {
            super("openGallery", SkipStrategy.class);
        }

        @Override
        public void apply(OrderDocumentsView view) {
            view.openGallery();
        }
    }

    public class ShowSendingProgressCommand extends ViewCommand<OrderDocumentsView> {

        ShowSendingProgressCommand() {
            // The tag here is the shared sending tag, not the method name. It must match the tag
            // of HideSendingProgressCommand, or the two would stop replacing each other.
            super("OrderDocumentsView_sending", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderDocumentsView view) {
            view.showSendingProgress();
        }
    }

    public class HideSendingProgressCommand extends ViewCommand<OrderDocumentsView> {

        HideSendingProgressCommand() {
            // Same tag as ShowSendingProgressCommand, so whichever of the two runs last is the one
            // kept.
            super("OrderDocumentsView_sending", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderDocumentsView view) {
            view.hideSendingProgress();
        }
    }

    public class ShowDocsSentDialogCommand extends ViewCommand<OrderDocumentsView> {

        ShowDocsSentDialogCommand() {
            super("showDocsSentDialog", SkipStrategy.class);
        }

        @Override
        public void apply(OrderDocumentsView view) {
            view.showDocsSentDialog();
        }
    }

    public class ShowErrorWhileSendingCommand extends ViewCommand<OrderDocumentsView> {

        ShowErrorWhileSendingCommand() {
            super("showErrorWhileSending", SkipStrategy.class);
        }

        @Override
        public void apply(OrderDocumentsView view) {
            view.showErrorWhileSending();
        }
    }

    /**
     * The last Skip command; like the other dialogs, it reaches only the views attached when it is
     * issued.
     */
    public class ShowCannotSendedDialogCommand extends ViewCommand<OrderDocumentsView> {

        ShowCannotSendedDialogCommand() {
            super("showCannotSendedDialog", SkipStrategy.class);
        }

        @Override
        public void apply(OrderDocumentsView view) {
            view.showCannotSendedDialog();
        }
    }
}
