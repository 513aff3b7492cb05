/*
 * The presenter calls GeozoneView methods on this object instead of on a real view. Each method
 * wraps its arguments in the matching inner command, registers it with viewCommands, forwards the
 * call to every attached view, and then lets viewCommands finish. Strategy decides what survives
 * for replay. AddToEndSingleStrategy keeps only the newest command of its class, and
 * AddToEndSingleTagStrategy keeps only the newest command sharing a tag. SkipStrategy keeps
 * nothing. A new GeozoneView method needs both a command class and a method built the same way.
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
 * Moxy view state of GeozoneView: each call is queued as a command by its strategy and sent to the
 * attached views; a view that attaches later gets the queue replayed.
 */
public class GeozoneViewState extends MvpViewState<GeozoneView> implements GeozoneView {

  /**
   * Stores the list reference it was given, not a copy, so changes the caller makes to that list
   * later are what a replayed showPoints shows.
   */
  public class ShowPointsCommand extends ViewCommand<GeozoneView> {
    public final ArrayList<GeoPoint> points;

    ShowPointsCommand(ArrayList<GeoPoint> points) {
      // A newer showPoints replaces this one in the queue, so a view that attaches later gets only
      // the latest point list.
      super("showPoints", AddToEndSingleStrategy.class);
      this.points = points;
    }

    @Override
    public void apply(GeozoneView mvpView) {
      mvpView.showPoints(points);
    }
  }

  public class ShowBoundsCommand extends ViewCommand<GeozoneView> {
    public final List<GeoPoint> bound;

    ShowBoundsCommand(List<GeoPoint> bound) {
      // Like showPoints, only the latest bounds survive. A later clearBounds does not remove a
      // queued showBounds, because the two are different classes.
      super("showBounds", AddToEndSingleStrategy.class);
      this.bound = bound;
    }

    @Override
    public void apply(GeozoneView mvpView) {
      mvpView.showBounds(bound);
    }
  }

  public class ClearBoundsCommand extends ViewCommand<GeozoneView> {

    ClearBoundsCommand() {
      super("clearBounds", AddToEndSingleStrategy.class);
    }

    @Override
    public void apply(GeozoneView mvpView) {
      mvpView.clearBounds();
    }
  }

  public class HighlightPositionCommand extends ViewCommand<GeozoneView> {
    public final int pos;

    HighlightPositionCommand(int pos) {
      // pos is passed through unchecked; only the most recent highlight is kept for replay.
      super("highlightPosition", AddToEndSingleStrategy.class);
      this.pos = pos;
    }

    @Override
    public void apply(GeozoneView mvpView) {
      mvpView.highlightPosition(pos);
    }
  }

  public class UpdatePointsCommand extends ViewCommand<GeozoneView> {
    public final ArrayList<GeoPoint> points;

    UpdatePointsCommand(ArrayList<GeoPoint> points) {
      super("updatePoints", AddToEndSingleStrategy.class);
      this.points = points;
    }

    @Override
    public void apply(GeozoneView mvpView) {
      mvpView.updatePoints(points);
    }
  }

  public class ShowApRatingSettingsCommand extends ViewCommand<GeozoneView> {
    public final int apRating;
    public final boolean enabled;

    ShowApRatingSettingsCommand(int apRating, boolean enabled) {
      // apRating and enabled travel together, so replay always restores a matching pair from the
      // same call.
      super("showApRatingSettings", AddToEndSingleStrategy.class);
      this.apRating = apRating;
      this.enabled = enabled;
    }

    @Override
    public void apply(GeozoneView mvpView) {
      mvpView.showApRatingSettings(apRating, enabled);
    }
  }

  public class ShowErrorCommand extends ViewCommand<GeozoneView> {
    public final ErrorCodes.ErrorInfo error;

    ShowErrorCommand(ErrorCodes.ErrorInfo error) {
      // With SkipStrategy, an error reaches only the views attached at the time of the call. It is
      // never replayed, and an error raised while no view is attached is lost.
      super("showError", SkipStrategy.class);
      this.error = error;
    }

    @Override
    public void apply(GeozoneView mvpView) {
      mvpView.showError(error);
    }
  }

  public class CloseCommand extends ViewCommand<GeozoneView> {

    CloseCommand() {
      // Kept for replay like the other single commands, so once close has been called, a view
      // attaching later also receives close.
      super("close", AddToEndSingleStrategy.class);
    }

    @Override
    public void apply(GeozoneView mvpView) {
      mvpView.close();
    }
  }

  public class ShowProgressCommand extends ViewCommand<GeozoneView> {

    ShowProgressCommand() {
      // Shares its tag with HideProgressCommand, so only whichever of the two came last stays
      // queued, and replay restores the final progress state instead of both.
      super("GeozoneView_progress", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(GeozoneView mvpView) {
      mvpView.showProgress();
    }
  }

  public class HideProgressCommand extends ViewCommand<GeozoneView> {

    HideProgressCommand() {
      super("GeozoneView_progress", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(GeozoneView mvpView) {
      mvpView.hideProgress();
    }
  }

  public class ShowFullscreenProgressCommand extends ViewCommand<GeozoneView> {

    ShowFullscreenProgressCommand() {
      // Uses a tag separate from the inline progress pair, so full-screen and inline progress are
      // tracked and replayed independently.
      super("GeozoneView_fullscreen_progress", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(GeozoneView mvpView) {
      mvpView.showFullscreenProgress();
    }
  }

  public class HideFullscreenProgressCommand extends ViewCommand<GeozoneView> {

    HideFullscreenProgressCommand() {
      super("GeozoneView_fullscreen_progress", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(GeozoneView mvpView) {
      mvpView.hideFullscreenProgress();
    }
  }

  public class UpdateStatusCommand extends ViewCommand<GeozoneView> {

    UpdateStatusCommand() {
      // A skipped command: only views attached when updateStatus is called see it.
      super("updateStatus", SkipStrategy.class);
    }

    @Override
    public void apply(GeozoneView mvpView) {
      mvpView.updateStatus();
    }
  }

  @Override
  public void showPoints(ArrayList<GeoPoint> points) {
    ShowPointsCommand command = new ShowPointsCommand(points);
    // beforeApply must run before the view check, because it is what puts the command in the
    // queue. A call made while no view is attached is therefore still replayed later, except for
    // SkipStrategy commands.
    this.viewCommands.beforeApply(command);
    // With no attached view, the method returns before afterApply and the command waits in the
    // queue.
    if (hasNotView()) {
      return;
    }
    // Forwards the call directly to every attached view rather than through command.apply.
    for (GeozoneView view : this.views) {
      view.showPoints(points);
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void showBounds(List<GeoPoint> bound) {
    ShowBoundsCommand command = new ShowBoundsCommand(bound);
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (GeozoneView view : this.views) {
      view.showBounds(bound);
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void clearBounds() {
    ClearBoundsCommand command = new ClearBoundsCommand();
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (GeozoneView view : this.views) {
      view.clearBounds();
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void highlightPosition(int pos) {
    HighlightPositionCommand command = new HighlightPositionCommand(pos);
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (GeozoneView view : this.views) {
      view.highlightPosition(pos);
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void updatePoints(ArrayList<GeoPoint> points) {
    UpdatePointsCommand command = new UpdatePointsCommand(points);
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (GeozoneView view : this.views) {
      view.updatePoints(points);
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void showApRatingSettings(int apRating, boolean enabled) {
    ShowApRatingSettingsCommand command = new ShowApRatingSettingsCommand(apRating, enabled);
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (GeozoneView view : this.views) {
      view.showApRatingSettings(apRating, enabled);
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
    for (GeozoneView view : this.views) {
      view.showError(error);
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
    for (GeozoneView view : this.views) {
      view.close();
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
    for (GeozoneView view : this.views) {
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
    for (GeozoneView view : this.views) {
      view.hideProgress();
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void showFullscreenProgress() {
    ShowFullscreenProgressCommand command = new ShowFullscreenProgressCommand();
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (GeozoneView view : this.views) {
      view.showFullscreenProgress();
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void hideFullscreenProgress() {
    HideFullscreenProgressCommand command = new HideFullscreenProgressCommand();
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (GeozoneView view : this.views) {
      view.hideFullscreenProgress();
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void updateStatus() {
    UpdateStatusCommand command = new UpdateStatusCommand();
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (GeozoneView view : this.views) {
      view.updateStatus();
    }
    this.viewCommands.afterApply(command);
  }
}
