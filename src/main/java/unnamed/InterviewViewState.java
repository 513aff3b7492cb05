/*
 * Moxy view state that sits between the presenter and the interview screens. Each InterviewView
 * call becomes a command object, is logged in viewCommands under its strategy, and is then played
 * on every attached view. When no view is attached the command stays only in the log, and a view
 * that attaches later gets the kept commands replayed through each command's apply. Commands that
 * share a tag replace one another, so for loading, message box and content only the latest state
 * survives. The one-shot question and error calls are not kept.
 */
package unnamed;

import java.util.List;
import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

/**
 * Moxy view state for {@link InterviewView}: each call is recorded as a command and forwarded to the
 * attached views.
 */
public class InterviewViewState extends MvpViewState<InterviewView> implements InterviewView {

    @Override
    public void showQuestion(InterviewQuestionModel question) {
        ShowQuestionCommand command = new ShowQuestionCommand(question);
        // beforeApply runs before the view check, so the command's strategy updates the log even
        // when no view is attached; this is what lets a later view get the state it missed.
        this.viewCommands.beforeApply(command);
        // With no view the call ends here, before afterApply. A SkipStrategy command such as this
        // one is then lost, because it is never logged.
        if (hasNotView()) {
            return;
        }
        for (InterviewView view : this.views) {
            view.showQuestion(question);
        }
        // afterApply gives the strategy its second step, once every attached view has been
        // updated.
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showError(ErrorCodes.ErrorInfo error) {
        ShowErrorCommand command = new ShowErrorCommand(error);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (InterviewView view : this.views) {
            view.showError(error);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showLoading() {
        ShowLoadingCommand command = new ShowLoadingCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (InterviewView view : this.views) {
            view.showLoading();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void hideLoading() {
        HideLoadingCommand command = new HideLoadingCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (InterviewView view : this.views) {
            view.hideLoading();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showMessageBox() {
        ShowMessageBoxCommand command = new ShowMessageBoxCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (InterviewView view : this.views) {
            view.showMessageBox();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void hideMessageBox() {
        HideMessageBoxCommand command = new HideMessageBoxCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (InterviewView view : this.views) {
            view.hideMessageBox();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void clearMessageBox() {
        ClearMessageBoxCommand command = new ClearMessageBoxCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (InterviewView view : this.views) {
            view.clearMessageBox();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showContent() {
        ShowContentCommand command = new ShowContentCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (InterviewView view : this.views) {
            view.showContent();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void hideContent() {
        HideContentCommand command = new HideContentCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (InterviewView view : this.views) {
            view.hideContent();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showQuestions(List<InterviewQuestionModel> questions) {
        ShowQuestionsCommand command = new ShowQuestionsCommand(questions);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (InterviewView view : this.views) {
            view.showQuestions(questions);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Each command keeps the argument of its call, so apply can repeat that exact call on a view
     * replayed from the log.
     */
    public class ShowQuestionCommand extends ViewCommand<InterviewView> {
        public final InterviewQuestionModel question;

        ShowQuestionCommand(InterviewQuestionModel question) {
            // Under SkipStrategy the command is handed to the views attached now and never logged,
            // so a single question is not shown again to a view attached later.
            super("showQuestion", SkipStrategy.class);
            this.question = question;
        }

        @Override
        public void apply(InterviewView mvpView) {
            mvpView.showQuestion(question);
        }
    }

    public class ShowErrorCommand extends ViewCommand<InterviewView> {
        public final ErrorCodes.ErrorInfo error;

        ShowErrorCommand(ErrorCodes.ErrorInfo error) {
            // Also SkipStrategy, so an error reaches only the views attached at the moment of the
            // call and is not replayed to a view attached later.
            super("showError", SkipStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(InterviewView mvpView) {
            mvpView.showError(error);
        }
    }

    public class ShowLoadingCommand extends ViewCommand<InterviewView> {

        ShowLoadingCommand() {
            // This command shares its tag with HideLoadingCommand, so under
            // AddToEndSingleTagStrategy each call removes any earlier show or hide loading from
            // the log. A view that attaches later sees only the last of them.
            super("InterviewView_loading_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(InterviewView mvpView) {
            mvpView.showLoading();
        }
    }

    public class HideLoadingCommand extends ViewCommand<InterviewView> {

        HideLoadingCommand() {
            super("InterviewView_loading_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(InterviewView mvpView) {
            mvpView.hideLoading();
        }
    }

    public class ShowMessageBoxCommand extends ViewCommand<InterviewView> {

        ShowMessageBoxCommand() {
            // All three message box commands share one tag, so the log holds at most one of show,
            // hide or clear, the latest. Replay then restores just that state.
            super("InterviewView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(InterviewView mvpView) {
            mvpView.showMessageBox();
        }
    }

    public class HideMessageBoxCommand extends ViewCommand<InterviewView> {

        HideMessageBoxCommand() {
            super("InterviewView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(InterviewView mvpView) {
            mvpView.hideMessageBox();
        }
    }

    public class ClearMessageBoxCommand extends ViewCommand<InterviewView> {

        ClearMessageBoxCommand() {
            super("InterviewView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(InterviewView mvpView) {
            mvpView.clearMessageBox();
        }
    }

    public class ShowContentCommand extends ViewCommand<InterviewView> {

        ShowContentCommand() {
            // Show and hide content share a tag, so only the newer of the two stays logged. For
            // example, hideContent followed by showContent leaves just ShowContentCommand to
            // replay.
            super("InterviewView_content_visibility", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(InterviewView mvpView) {
            mvpView.showContent();
        }
    }

    public class HideContentCommand extends ViewCommand<InterviewView> {

        HideContentCommand() {
            super("InterviewView_content_visibility", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(InterviewView mvpView) {
            mvpView.hideContent();
        }
    }

    public class ShowQuestionsCommand extends ViewCommand<InterviewView> {
        public final List<InterviewQuestionModel> questions;

        ShowQuestionsCommand(List<InterviewQuestionModel> questions) {
            // AddToEndSingleStrategy keys on the command class, not a tag. A new list replaces any
            // earlier ShowQuestionsCommand in the log and goes to the end, so a late view is
            // handed only the newest list.
            super("showQuestions", AddToEndSingleStrategy.class);
            this.questions = questions;
        }

        @Override
        public void apply(InterviewView mvpView) {
            mvpView.showQuestions(questions);
        }
    }
}
