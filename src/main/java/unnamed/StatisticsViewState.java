/*
 * Relays the nine StatisticsView calls to attached views and records each one as a command first,
 * so a view attaching later has the state replayed by the base class. Four show/hide pairs each
 * share a tag: loading progress, message box, content and empty plan message.
 * AddToEndSingleTagStrategy keeps only the newest command per tag. showExecutionCount has its own
 * AddToEndSingleStrategy command, so only its last counts are kept. Each method follows the same
 * order: queue the command, return if no view is attached, call every view, then afterApply.
 */
package unnamed;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;

/**
 * Moxy view state for {@link StatisticsView}: each call is recorded as a command and forwarded to the
 * attached views.
 */
public class StatisticsViewState extends MvpViewState<StatisticsView> implements StatisticsView {

    @Override
    public void showLoading() {
        ShowLoadingCommand command = new ShowLoadingCommand();
        // Queuing first means a call made while detached still shapes what a later view sees.
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (StatisticsView view : this.views) {
            view.showLoading();
        }
        // Skipped on the early return; reached only after every attached view has run the call.
        this.viewCommands.afterApply(command);
    }

    @Override
    public void hideLoading() {
        HideLoadingCommand command = new HideLoadingCommand();
        // After showLoading then hideLoading, the queue holds one HideLoadingCommand under the
        // loading tag, so a new view starts with the loader hidden.
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (StatisticsView view : this.views) {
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
        for (StatisticsView view : this.views) {
            view.showMessageBox();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void hideMessageBox() {
        HideMessageBoxCommand command = new HideMessageBoxCommand();
        // Hiding replaces any queued ShowMessageBoxCommand through the shared tag.
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (StatisticsView view : this.views) {
            view.hideMessageBox();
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
        for (StatisticsView view : this.views) {
            view.showContent();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void hideContent() {
        // hideContent and showContent share the content tag, unlike the orders page, where content
        // has no hide call; the newest of the pair wins.
        HideContentCommand command = new HideContentCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (StatisticsView view : this.views) {
            view.hideContent();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showEmptyPlanMessage() {
        ShowEmptyPlanMessageCommand command = new ShowEmptyPlanMessageCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (StatisticsView view : this.views) {
            view.showEmptyPlanMessage();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void hideEmptyPlanMessage() {
        // Pairs with showEmptyPlanMessage on its own tag, so it never removes a queued content or
        // loading command.
        HideEmptyPlanMessageCommand command = new HideEmptyPlanMessageCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (StatisticsView view : this.views) {
            view.hideEmptyPlanMessage();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showExecutionCount(int executed, int needExecute, int sum) {
        // The three counts go into one command, so a replay shows them as one set. For example,
        // calls with (3, 5, 8) then (4, 5, 9) replay only 4, 5, 9.
        ShowExecutionCountCommand command = new ShowExecutionCountCommand(executed, needExecute, sum);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (StatisticsView view : this.views) {
            view.showExecutionCount(executed, needExecute, sum);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * The tag string must match the one in HideLoadingCommand for the two to replace each other.
     */
    public class ShowLoadingCommand extends ViewCommand<StatisticsView> {

        ShowLoadingCommand() {
            super("StatisticsView_loading_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(StatisticsView mvpView) {
            mvpView.showLoading();
        }
    }

    public class HideLoadingCommand extends ViewCommand<StatisticsView> {

        HideLoadingCommand() {
            super("StatisticsView_loading_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(StatisticsView mvpView) {
            mvpView.hideLoading();
        }
    }

    public class ShowMessageBoxCommand extends ViewCommand<StatisticsView> {

        ShowMessageBoxCommand() {
            super("StatisticsView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(StatisticsView mvpView) {
            mvpView.showMessageBox();
        }
    }

    public class HideMessageBoxCommand extends ViewCommand<StatisticsView> {

        HideMessageBoxCommand() {
            super("StatisticsView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(StatisticsView mvpView) {
            mvpView.hideMessageBox();
        }
    }

    /**
     * Shares its tag with HideContentCommand, so the queued content visibility is the last call's.
     */
    public class ShowContentCommand extends ViewCommand<StatisticsView> {

        ShowContentCommand() {
            super("StatisticsView_content", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(StatisticsView mvpView) {
            mvpView.showContent();
        }
    }

    public class HideContentCommand extends ViewCommand<StatisticsView> {

        HideContentCommand() {
            super("StatisticsView_content", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(StatisticsView mvpView) {
            mvpView.hideContent();
        }
    }

    /**
     * Its own tag keeps the empty plan message state apart from the content state.
     */
    public class ShowEmptyPlanMessageCommand extends ViewCommand<StatisticsView> {

        ShowEmptyPlanMessageCommand() {
            super("StatisticsView_empty_plan_message", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(StatisticsView mvpView) {
            mvpView.showEmptyPlanMessage();
        }
    }

    public class HideEmptyPlanMessageCommand extends ViewCommand<StatisticsView> {

        HideEmptyPlanMessageCommand() {
            super("StatisticsView_empty_plan_message", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(StatisticsView mvpView) {
            mvpView.hideEmptyPlanMessage();
        }
    }

    /**
     * The strategy matches by class, so the tag string does not group it with any other command.
     */
    public class ShowExecutionCountCommand extends ViewCommand<StatisticsView> {
        public final int executed;
        public final int needExecute;
        public final int sum;

        ShowExecutionCountCommand(int executed, int needExecute, int sum) {
            super("showExecutionCount", AddToEndSingleStrategy.class);
            this.executed = executed;
            this.needExecute = needExecute;
            this.sum = sum;
        }

        @Override
        public void apply(StatisticsView mvpView) {
            mvpView.showExecutionCount(executed, needExecute, sum);
        }
    }
}
