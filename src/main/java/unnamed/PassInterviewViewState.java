/*
 * Records the presenter's calls on PassInterviewView so that a view attaching later is brought to
 * the latest state. Each public method wraps its arguments in a nested command and hands it to
 * viewCommands.beforeApply, where the strategy stores or drops it. The method then returns early
 * if no view is attached, calls every attached view directly and finishes with afterApply.
 * AddToEndSingleStrategy keeps the newest command of each class, AddToEndSingleTagStrategy the
 * newest per tag, and SkipStrategy keeps nothing.
 */
package unnamed;

import java.util.List;
import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

/**
 * Moxy view state for {@link PassInterviewView}: each call is recorded as a command and forwarded to the
 * attached views.
 */
public class PassInterviewViewState extends MvpViewState<PassInterviewView> implements PassInterviewView {

    @Override
    public void showQuestion(String question) {
        ShowQuestionCommand command = new ShowQuestionCommand(question);
        this.viewCommands.beforeApply(command);
        // With no view attached the method stops after beforeApply, but the question is already
        // stored and is delivered when a view attaches.
        if (hasNotView()) {
            return;
        }
        for (PassInterviewView view : this.views) {
            // Views are called directly instead of through command.apply; both reach the same view
            // method with the same argument.
            view.showQuestion(question);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showAnswers(List<InterviewQuestionModel.InterviewAnswerModel> answers) {
        ShowAnswersCommand command = new ShowAnswersCommand(answers);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (PassInterviewView view : this.views) {
            view.showAnswers(answers);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showError(ErrorCodes.ErrorInfo error) {
        // showError uses SkipStrategy, so an error raised while no view is attached is never
        // shown.
        ShowErrorCommand command = new ShowErrorCommand(error);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (PassInterviewView view : this.views) {
            view.showError(error);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showMessage() {
        // showMessage takes no argument and is not stored, so it reaches only the views present at
        // the call.
        ShowMessageCommand command = new ShowMessageCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (PassInterviewView view : this.views) {
            view.showMessage();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showSendingProgress() {
        // Show and hide share the tag PassInterviewView_sending_progress, so a view attaching
        // later gets only the last of the two.
        ShowSendingProgressCommand command = new ShowSendingProgressCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (PassInterviewView view : this.views) {
            view.showSendingProgress();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void hideSendingProgress() {
        HideSendingProgressCommand command = new HideSendingProgressCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (PassInterviewView view : this.views) {
            view.hideSendingProgress();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showInterviewFinished() {
        ShowInterviewFinishedCommand command = new ShowInterviewFinishedCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (PassInterviewView view : this.views) {
            view.showInterviewFinished();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void close() {
        // close is stored with AddToEndSingleStrategy, so a view that attaches after close was
        // called receives close again.
        CloseCommand command = new CloseCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (PassInterviewView view : this.views) {
            view.close();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showAnswersHistory(List<InterviewQuestionModel.InterviewAnswerModel> answersHistory) {
        // The history is a separate command class from showAnswers, so a replay gives both the
        // current answers and the history.
        ShowAnswersHistoryCommand command = new ShowAnswersHistoryCommand(answersHistory);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (PassInterviewView view : this.views) {
            view.showAnswersHistory(answersHistory);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showNoQuestions() {
        // showNoQuestions and showQuestion are separate commands, so a late view gets both if both
        // were called. Each new call moves its command to the end, so the replay follows the order
        // of the latest calls.
        ShowNoQuestionsCommand command = new ShowNoQuestionsCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (PassInterviewView view : this.views) {
            view.showNoQuestions();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Holds the question for replay; AddToEndSingleStrategy keeps only the newest
     * ShowQuestionCommand.
     */
    public class ShowQuestionCommand extends ViewCommand<PassInterviewView> {
        public final String question;

        ShowQuestionCommand(String question) {
            super("showQuestion", AddToEndSingleStrategy.class);
            this.question = question;
        }

        @Override
        public void apply(PassInterviewView mvpView) {
            mvpView.showQuestion(question);
        }
    }

    public class ShowAnswersCommand extends ViewCommand<PassInterviewView> {
        /**
         * The list is stored as passed, not copied, so a change made to it after the call shows up
         * in a later replay.
         */
        public final List<InterviewQuestionModel.InterviewAnswerModel> answers;

        ShowAnswersCommand(List<InterviewQuestionModel.InterviewAnswerModel> answers) {
            super("showAnswers", AddToEndSingleStrategy.class);
            this.answers = answers;
        }

        @Override
        public void apply(PassInterviewView mvpView) {
            mvpView.showAnswers(answers);
        }
    }

    public class ShowErrorCommand extends ViewCommand<PassInterviewView> {
        public final ErrorCodes.ErrorInfo error;

        ShowErrorCommand(ErrorCodes.ErrorInfo error) {
            super("showError", SkipStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(PassInterviewView mvpView) {
            mvpView.showError(error);
        }
    }

    public class ShowMessageCommand extends ViewCommand<PassInterviewView> {

        ShowMessageCommand() {
            super("showMessage", SkipStrategy.class);
        }

        @Override
        public void apply(PassInterviewView mvpView) {
            mvpView.showMessage();
        }
    }

    /**
     * Same tag as HideSendingProgressCommand; under the tag strategy, the tag decides which
     * command replaces which, not the class.
     */
    public class ShowSendingProgressCommand extends ViewCommand<PassInterviewView> {

        ShowSendingProgressCommand() {
            super("PassInterviewView_sending_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(PassInterviewView mvpView) {
            mvpView.showSendingProgress();
        }
    }

    public class HideSendingProgressCommand extends ViewCommand<PassInterviewView> {

        HideSendingProgressCommand() {
            super("PassInterviewView_sending_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(PassInterviewView mvpView) {
            mvpView.hideSendingProgress();
        }
    }

    /**
     * Stored with AddToEndSingleStrategy: once the interview is finished, a view that attaches
     * later is told so again.
     */
    public class ShowInterviewFinishedCommand extends ViewCommand<PassInterviewView> {

        ShowInterviewFinishedCommand() {
            super("showInterviewFinished", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(PassInterviewView mvpView) {
            mvpView.showInterviewFinished();
        }
    }

    public class CloseCommand extends ViewCommand<PassInterviewView> {

        CloseCommand() {
            super("close", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(PassInterviewView mvpView) {
            mvpView.close();
        }
    }

    /**
     * Kept apart from ShowAnswersCommand even though both carry answer lists, because the strategy
     * compares command classes.
     */
    public class ShowAnswersHistoryCommand extends ViewCommand<PassInterviewView> {
        public final List<InterviewQuestionModel.InterviewAnswerModel> answersHistory;

        ShowAnswersHistoryCommand(List<InterviewQuestionModel.InterviewAnswerModel> answersHistory) {
            super("showAnswersHistory", AddToEndSingleStrategy.class);
            this.answersHistory = answersHistory;
        }

        @Override
        public void apply(PassInterviewView mvpView) {
            mvpView.showAnswersHistory(answersHistory);
        }
    }

    public class ShowNoQuestionsCommand extends ViewCommand<PassInterviewView> {

        ShowNoQuestionsCommand() {
            super("showNoQuestions", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(PassInterviewView mvpView) {
            mvpView.showNoQuestions();
        }
    }
}
