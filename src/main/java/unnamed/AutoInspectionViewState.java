/*
 * Relays each OrderDocumentsView call to the attached views through Moxy's view-state queue, so
 * that views attaching later can be brought up to date. Every override builds a command holding
 * its arguments and passes it to viewCommands.beforeApply, where the command's strategy may queue
 * it. It returns early when no view is attached; otherwise it calls the same method on every view
 * and then afterApply. The inner command classes each pair a tag with a strategy class. Commands
 * that share a tag or class replace one another in the queue, so a newly attached view replays
 * only what the strategies kept, in queue order.
 */
package unnamed;

import java.io.File;
import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.SkipStrategy;

/**
 * Forwards each OrderDocumentsView call to every attached view and records it as a command.
 * Retained commands are replayed to views attaching later, as decided by each command's strategy.
 */
public class AutoInspectionViewState extends MvpViewState<OrderDocumentsView> implements OrderDocumentsView {
    /**
     * hideSendingProgress uses the same tag as showSendingProgress, and AddToEndSingleTagStrategy
     * evicts any queued command with that tag. A show followed by a hide therefore leaves one
     * queued hide, and a later view replays only the hide.
     */
    @Override
    public void hideSendingProgress() {
        AutoInspectionHideSendingProgressCommand autoInspectionHideSendingProgressCommand = new AutoInspectionHideSendingProgressCommand();
        // beforeApply runs ahead of the view check so the strategy can queue the command even when
        // no view is attached; that queue is what gets replayed when a view attaches.
        viewCommands.beforeApply(autoInspectionHideSendingProgressCommand);

        // With no views, afterApply is never reached. The command stays exactly as beforeApply
        // left it, waiting for the next view to attach.
        if (hasNotView()) return;

        for (OrderDocumentsView view : views) {
            view.hideSendingProgress();
        }

        // afterApply gives the strategy a second step once the views have run the command;
        // OneExecutionStateStrategy uses it to drop the command again.
        viewCommands.afterApply(autoInspectionHideSendingProgressCommand);
    }

    /**
     * Mirror of hideSendingProgress: because of the shared tag, whichever of show or hide was
     * called last is the one entry left in the queue.
     */
    @Override
    public void showSendingProgress() {
        AutoInspectionShowSendingProgressCommand autoInspectionShowSendingProgressCommand = new AutoInspectionShowSendingProgressCommand();
        viewCommands.beforeApply(autoInspectionShowSendingProgressCommand);

        if (hasNotView()) return;

        for (OrderDocumentsView view : views) {
            view.showSendingProgress();
        }

        viewCommands.afterApply(autoInspectionShowSendingProgressCommand);
    }

    /**
     * SkipStrategy queues nothing, so a call made while no view is attached is simply dropped and
     * is never replayed.
     */
    @Override
    public void openFotoapparat() {
        AutoInspectionOpenFotoapparatCommand autoInspectionOpenFotoapparatCommand = new AutoInspectionOpenFotoapparatCommand();
        viewCommands.beforeApply(autoInspectionOpenFotoapparatCommand);

        if (hasNotView()) return;

        for (OrderDocumentsView view : views) {
            view.openFotoapparat();
        }

        viewCommands.afterApply(autoInspectionOpenFotoapparatCommand);
    }

    /**
     * The error travels inside the command, but under SkipStrategy only views attached at call
     * time ever see it.
     */
    @Override
    public void showError(ErrorCodes.ErrorInfo error) {
        AutoInspectionShowErrorCommand autoInspectionShowErrorCommand = new AutoInspectionShowErrorCommand(error);
        viewCommands.beforeApply(autoInspectionShowErrorCommand);

        if (hasNotView()) return;

        for (OrderDocumentsView view : views) {
            view.showError(error);
        }

        viewCommands.afterApply(autoInspectionShowErrorCommand);
    }

    /**
     * Also SkipStrategy: this dialog is not retained for views that attach later.
     */
    @Override
    public void showCannotSendedDialog() {
        AutoInspectionShowCannotSendedDialogCommand autoInspectionShowCannotSendedDialogCommand = new AutoInspectionShowCannotSendedDialogCommand();
        viewCommands.beforeApply(autoInspectionShowCannotSendedDialogCommand);

        if (hasNotView()) return;

        for (OrderDocumentsView view : views) {
            view.showCannotSendedDialog();
        }

        viewCommands.afterApply(autoInspectionShowCannotSendedDialogCommand);
    }

    /**
     * AddToEndSingleStrategy leaves this command in the queue after delivery. Every view that
     * attaches afterwards, including a recreated one, calls showDocsSentDialog again.
     */
    @Override
    public void showDocsSentDialog() {
        AutoInspectionShowDocsSentDialogCommand autoInspectionShowDocsSentDialogCommand = new AutoInspectionShowDocsSentDialogCommand();
        viewCommands.beforeApply(autoInspectionShowDocsSentDialogCommand);

        if (hasNotView()) return;

        for (OrderDocumentsView view : views) {
            view.showDocsSentDialog();
        }

        viewCommands.afterApply(autoInspectionShowDocsSentDialogCommand);
    }

    /**
     * Has a tag of its own, so repeated calls keep a single queued entry, which is replayed to
     * each view that attaches.
     */
    @Override
    public void showMessageBox() {
        AutoInspectionShowMessageBoxCommand autoInspectionShowMessageBoxCommand = new AutoInspectionShowMessageBoxCommand();
        viewCommands.beforeApply(autoInspectionShowMessageBoxCommand);

        if (hasNotView()) return;

        for (OrderDocumentsView view : views) {
            view.showMessageBox();
        }

        viewCommands.afterApply(autoInspectionShowMessageBoxCommand);
    }

    /**
     * The command stores the photoFile reference it was given, and under SkipStrategy it is passed
     * only to the views attached right now.
     */
    @Override
    public void openStandardCamera(File photoFile) {
        AutoInspectionOpenStandardCameraCommand autoInspectionOpenStandardCameraCommand = new AutoInspectionOpenStandardCameraCommand(photoFile);
        viewCommands.beforeApply(autoInspectionOpenStandardCameraCommand);

        if (hasNotView()) return;

        for (OrderDocumentsView view : views) {
            view.openStandardCamera(photoFile);
        }

        viewCommands.afterApply(autoInspectionOpenStandardCameraCommand);
    }

    /**
     * OneExecutionStateStrategy queues the command in beforeApply and removes it in afterApply. It
     * is therefore delivered once: immediately if views are attached, otherwise to the first view
     * that attaches, after which it is removed.
     */
    @Override
    public void showErrorWhileSending() {
        AutoInspectionShowErrorWhileSendingCommand autoInspectionShowErrorWhileSendingCommand = new AutoInspectionShowErrorWhileSendingCommand();
        viewCommands.beforeApply(autoInspectionShowErrorWhileSendingCommand);

        if (hasNotView()) return;

        for (OrderDocumentsView view : views) {
            view.showErrorWhileSending();
        }

        viewCommands.afterApply(autoInspectionShowErrorWhileSendingCommand);
    }

    /**
     * AddToEndSingleStrategy removes any earlier SetData command before queuing this one, so only
     * the latest items list is replayed. The command holds the same list reference the caller
     * passed in.
     */
    @Override
    public void setData(List<PhotoSlot> items) {
        AutoInspectionSetDataCommand autoInspectionSetDataCommand = new AutoInspectionSetDataCommand(items);
        viewCommands.beforeApply(autoInspectionSetDataCommand);

        if (hasNotView()) return;

        for (OrderDocumentsView view : views) {
            view.setData(items);
        }

        viewCommands.afterApply(autoInspectionSetDataCommand);
    }

    /**
     * Although its tag is "close", the command uses SkipStrategy, so the request is not queued and
     * reaches only views attached at call time.
     */
    @Override
    public void closeWithError(ErrorCodes.ErrorInfo error) {
        AutoInspectionCloseWithErrorCommand autoInspectionCloseWithErrorCommand = new AutoInspectionCloseWithErrorCommand(error);
        viewCommands.beforeApply(autoInspectionCloseWithErrorCommand);

        if (hasNotView()) return;

        for (OrderDocumentsView view : views) {
            view.closeWithError(error);
        }

        viewCommands.afterApply(autoInspectionCloseWithErrorCommand);
    }

    /**
     * SkipStrategy: the gallery request is not kept for views attaching later.
     */
    @Override
    public void openGallery() {
        AutoInspectionOpenGalleryCommand autoInspectionOpenGalleryCommand = new AutoInspectionOpenGalleryCommand();
        viewCommands.beforeApply(autoInspectionOpenGalleryCommand);

        if (hasNotView()) return;

        for (OrderDocumentsView view : views) {
            view.openGallery();
        }

        viewCommands.afterApply(autoInspectionOpenGalleryCommand);
    }

    /**
     * The super call supplies the tag and the strategy class; under AddToEndSingleTagStrategy the
     * tag alone decides which queued commands this one replaces.
     */
    public class AutoInspectionShowMessageBoxCommand extends ViewCommand<OrderDocumentsView> {
        public AutoInspectionShowMessageBoxCommand() {
            super("AutoInspectionView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderDocumentsView mvpView) {
            mvpView.showMessageBox();
        }
    }

    /**
     * Uses the same tag string as AutoInspectionHideSendingProgressCommand, so the two evict each
     * other from the queue.
     */
    public class AutoInspectionShowSendingProgressCommand extends ViewCommand<OrderDocumentsView> {
        public AutoInspectionShowSendingProgressCommand() {
            super("AutoInspectionView_sending_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderDocumentsView mvpView) {
            mvpView.showSendingProgress();
        }
    }

    public class AutoInspectionHideSendingProgressCommand extends ViewCommand<OrderDocumentsView> {
        public AutoInspectionHideSendingProgressCommand() {
            super("AutoInspectionView_sending_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderDocumentsView mvpView) {
            mvpView.hideSendingProgress();
        }
    }

    /**
     * The error is kept in a final field so that apply can pass it on, even though SkipStrategy
     * never replays this command.
     */
    public class AutoInspectionShowErrorCommand extends ViewCommand<OrderDocumentsView> {
        public final ErrorCodes.ErrorInfo error;

        public AutoInspectionShowErrorCommand(ErrorCodes.ErrorInfo error) {
            super("show_error", SkipStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(OrderDocumentsView mvpView) {
            mvpView.showError(error);
        }
    }

    public class AutoInspectionCloseWithErrorCommand extends ViewCommand<OrderDocumentsView> {
        public final ErrorCodes.ErrorInfo error;

        public AutoInspectionCloseWithErrorCommand(ErrorCodes.ErrorInfo error) {
            super("close", SkipStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(OrderDocumentsView mvpView) {
            mvpView.closeWithError(error);
        }
    }

    /**
     * items is applied on every replay, so a view that attaches later receives this exact list.
     */
    public class AutoInspectionSetDataCommand extends ViewCommand<OrderDocumentsView> {
        public final List<PhotoSlot> items;

        public AutoInspectionSetDataCommand(List<PhotoSlot> items) {
            super("set_data", AddToEndSingleStrategy.class);
            this.items = items;
        }

        @Override
        public void apply(OrderDocumentsView mvpView) {
            mvpView.setData(items);
        }
    }

    public class AutoInspectionOpenGalleryCommand extends ViewCommand<OrderDocumentsView> {
        public AutoInspectionOpenGalleryCommand() {
            super("open_gallery", SkipStrategy.class);
        }

        @Override
        public void apply(OrderDocumentsView mvpView) {
            mvpView.openGallery();
        }
    }

    public class AutoInspectionOpenFotoapparatCommand extends ViewCommand<OrderDocumentsView> {
        public AutoInspectionOpenFotoapparatCommand() {
            super("open_fotoapparat", SkipStrategy.class);
        }

        @Override
        public void apply(OrderDocumentsView mvpView) {
            mvpView.openFotoapparat();
        }
    }

    public class AutoInspectionOpenStandardCameraCommand extends ViewCommand<OrderDocumentsView> {
        public final File photoFile;

        public AutoInspectionOpenStandardCameraCommand(File photoFile) {
            super("open_standart_camera", SkipStrategy.class);
            this.photoFile = photoFile;
        }

        @Override
        public void apply(OrderDocumentsView mvpView) {
            mvpView.openStandardCamera(photoFile);
        }
    }

    public class AutoInspectionShowCannotSendedDialogCommand extends ViewCommand<OrderDocumentsView> {
        public AutoInspectionShowCannotSendedDialogCommand() {
            super("show_cannot_sended_dialog", SkipStrategy.class);
        }

        @Override
        public void apply(OrderDocumentsView mvpView) {
            mvpView.showCannotSendedDialog();
        }
    }

    /**
     * The only command here with OneExecutionStateStrategy, so it is the only one removed from the
     * queue after its first delivery.
     */
    public class AutoInspectionShowErrorWhileSendingCommand extends ViewCommand<OrderDocumentsView> {
        public AutoInspectionShowErrorWhileSendingCommand() {
            super("show_error_while_sending", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(OrderDocumentsView mvpView) {
            mvpView.showErrorWhileSending();
        }
    }

    /**
     * AddToEndSingleStrategy matches queued commands by class, not tag, so only the latest
     * instance of this class stays queued.
     */
    public class AutoInspectionShowDocsSentDialogCommand extends ViewCommand<OrderDocumentsView> {
        public AutoInspectionShowDocsSentDialogCommand() {
            super("show_docs_sent_dialog", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(OrderDocumentsView mvpView) {
            mvpView.showDocsSentDialog();
        }
    }

}
