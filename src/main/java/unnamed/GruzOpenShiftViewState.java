/*
 * Stands in for DriverStatusView on the presenter side. Each method builds the matching inner
 * command, hands it to viewCommands.beforeApply, calls the same method on every attached view, and
 * ends with afterApply. The strategy set in each command's constructor decides replay.
 * setAvailable, setChecked, close and scrollToPosition keep only their latest call, and the
 * progress pair keeps only the latest of show or hide. showDriverState, showMessage and showError
 * reach only the views attached at call time.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

/**
 * Moxy view state of DriverStatusView: each call is queued as a command by its strategy and sent to the
 * attached views; a view that attaches later gets the queue replayed.
 */
public class GruzOpenShiftViewState extends MvpViewState<DriverStatusView> implements DriverStatusView {

  public class SetAvailableCommand extends ViewCommand<DriverStatusView> {
    public final boolean enabled;

    SetAvailableCommand(boolean enabled) {
      // A newer setAvailable replaces this one in the queue, so replay restores only the last
      // enabled value.
      super("setAvailable", AddToEndSingleStrategy.class);
      this.enabled = enabled;
    }

    @Override
    public void apply(DriverStatusView mvpView) {
      mvpView.setAvailable(enabled);
    }
  }

  public class SetCheckedCommand extends ViewCommand<DriverStatusView> {
    public final boolean checked;

    SetCheckedCommand(boolean checked) {
      // Replaces any earlier setChecked, so a reattached view gets just the final checked state.
      super("setChecked", AddToEndSingleStrategy.class);
      this.checked = checked;
    }

    @Override
    public void apply(DriverStatusView mvpView) {
      mvpView.setChecked(checked);
    }
  }

  public class CloseCommand extends ViewCommand<DriverStatusView> {

    CloseCommand() {
      // Kept for replay, so a view attaching after close was called is closed as well.
      super("close", AddToEndSingleStrategy.class);
    }

    @Override
    public void apply(DriverStatusView mvpView) {
      mvpView.close();
    }
  }

  public class ShowDriverStateCommand extends ViewCommand<DriverStatusView> {
    public final boolean driverLoader;
    public final boolean driverHelp;
    public final int loaderCount;

    ShowDriverStateCommand(boolean driverLoader, boolean driverHelp, int loaderCount) {
      // The three values go out together but are never replayed; a view attaching later does not
      // receive the driver state.
      super("showDriverState", SkipStrategy.class);
      this.driverLoader = driverLoader;
      this.driverHelp = driverHelp;
      this.loaderCount = loaderCount;
    }

    @Override
    public void apply(DriverStatusView mvpView) {
      mvpView.showDriverState(driverLoader, driverHelp, loaderCount);
    }
  }

  public class ScrollToPositionCommand extends ViewCommand<DriverStatusView> {
    public final int position;

    ScrollToPositionCommand(int position) {
      // Only the latest scroll position survives for replay.
      super("scrollToPosition", AddToEndSingleStrategy.class);
      this.position = position;
    }

    @Override
    public void apply(DriverStatusView mvpView) {
      mvpView.scrollToPosition(position);
    }
  }

  public class ShowMessageCommand extends ViewCommand<DriverStatusView> {
    public final String message;

    ShowMessageCommand(String message) {
      // A message sent while no view is attached is dropped, since SkipStrategy keeps nothing.
      super("showMessage", SkipStrategy.class);
      this.message = message;
    }

    @Override
    public void apply(DriverStatusView mvpView) {
      mvpView.showMessage(message);
    }
  }

  public class ShowErrorCommand extends ViewCommand<DriverStatusView> {
    public final ErrorCodes.ErrorInfo error;

    ShowErrorCommand(ErrorCodes.ErrorInfo error) {
      // Like showMessage, an error is delivered once to the current views and not stored.
      super("showError", SkipStrategy.class);
      this.error = error;
    }

    @Override
    public void apply(DriverStatusView mvpView) {
      mvpView.showError(error);
    }
  }

  public class ShowProgressCommand extends ViewCommand<DriverStatusView> {

    ShowProgressCommand() {
      // Shares its tag with HideProgressCommand, so the queue holds at most one of the pair, the
      // most recent, and replay shows the final progress state.
      super("GruzOpenShiftView_progress", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(DriverStatusView mvpView) {
      mvpView.showProgress();
    }
  }

  public class HideProgressCommand extends ViewCommand<DriverStatusView> {

    HideProgressCommand() {
      super("GruzOpenShiftView_progress", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(DriverStatusView mvpView) {
      mvpView.hideProgress();
    }
  }

  @Override
  public void setAvailable(boolean enabled) {
    SetAvailableCommand command = new SetAvailableCommand(enabled);
    // Queuing happens before the view check, so the latest value is replayed to a view that
    // attaches later.
    this.viewCommands.beforeApply(command);
    // With no view attached, the method returns early, skipping afterApply.
    if (hasNotView()) {
      return;
    }
    // The call goes straight to each attached view rather than through command.apply.
    for (DriverStatusView view : this.views) {
      view.setAvailable(enabled);
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void setChecked(boolean checked) {
    SetCheckedCommand command = new SetCheckedCommand(checked);
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (DriverStatusView view : this.views) {
      view.setChecked(checked);
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void close() {
    CloseCommand command = new CloseCommand();
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (DriverStatusView view : this.views) {
      view.close();
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void showDriverState(boolean driverLoader, boolean driverHelp, int loaderCount) {
    ShowDriverStateCommand command = new ShowDriverStateCommand(driverLoader, driverHelp, loaderCount);
    // For this SkipStrategy command, beforeApply queues nothing, so the call has effect only
    // through the loop below.
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (DriverStatusView view : this.views) {
      view.showDriverState(driverLoader, driverHelp, loaderCount);
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void scrollToPosition(int position) {
    ScrollToPositionCommand command = new ScrollToPositionCommand(position);
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (DriverStatusView view : this.views) {
      view.scrollToPosition(position);
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void showMessage(String message) {
    ShowMessageCommand command = new ShowMessageCommand(message);
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (DriverStatusView view : this.views) {
      view.showMessage(message);
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void showError(ErrorCodes.ErrorInfo error) {
    ShowErrorCommand command = new ShowErrorCommand(error);
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (DriverStatusView view : this.views) {
      view.showError(error);
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void showProgress() {
    ShowProgressCommand command = new ShowProgressCommand();
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (DriverStatusView view : this.views) {
      view.showProgress();
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void hideProgress() {
    HideProgressCommand command = new HideProgressCommand();
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (DriverStatusView view : this.views) {
      view.hideProgress();
    }
    this.viewCommands.afterApply(command);
  }
}
