/*
 * Moxy view state for the selection-settings screen. Each SelectionSettingsView call from a
 * presenter becomes a ViewCommand, is recorded in the viewCommands queue under its strategy, and
 * is forwarded to every view attached at that moment. A view that attaches later is brought up to
 * date by replaying the queued commands through their apply methods. AddToEndSingleStrategy keeps
 * only the newest command of each class, AddToEndSingleTagStrategy keeps only the newest command
 * per tag so that commands sharing a tag replace each other, and SkipStrategy commands are never
 * queued, so they reach only the views attached at the moment of the call.
 */
package unnamed;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

public class SelectionSettingsViewState extends MvpViewState<SelectionSettingsView> implements SelectionSettingsView {

  /**
   * Queued under AddToEndSingleStrategy, so a newer radius replaces an older one and only the last
   * radius is replayed.
   */
  public class SetSelectedRadiusCommand extends ViewCommand<SelectionSettingsView> {

    public final int radius;

    public SetSelectedRadiusCommand(int radius) {
      super("set_selected_radius", AddToEndSingleStrategy.class);
      this.radius = radius;
    }

    @Override
    public void apply(SelectionSettingsView mvpView) {
      mvpView.setRadius(this.radius);
    }
  }

  /**
   * Replays showMessage() and is queued by showMessage(). It shares the message_box tag with
   * HideMessageBoxCommand and ShowMessageBoxCommand, so only the last of showMessage, clearMessage
   * or hideMessage survives for replay.
   */
  public class ClearMessageBoxCommand extends ViewCommand<SelectionSettingsView> {
    public ClearMessageBoxCommand() {
      super("SelectionSettingsGruzBookOnTomorrowView_message_box", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SelectionSettingsView view) {
      view.showMessage();
    }
  }

  /**
   * Shares the set_selected_address tag with both address commands below, so a clear drops any
   * queued address or location, and a later set drops the clear.
   */
  public class ClearSelectedAddressCommand extends ViewCommand<SelectionSettingsView> {
    public ClearSelectedAddressCommand() {
      super("SelectionSettingsGruzBookOnTomorrowView_set_selected_address", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SelectionSettingsView view) {
      view.clearSelectedAddress();
    }
  }

  /**
   * Replays showContent() and is queued by showContent(). It shares the content tag with
   * ShowContentCommand, so calling showContent and then hideContent leaves only the hideContent
   * replay in the queue.
   */
  public class HideContentCommand extends ViewCommand<SelectionSettingsView> {
    public HideContentCommand() {
      super("SelectionSettingsGruzBookOnTomorrowView_content", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SelectionSettingsView view) {
      view.showContent();
    }
  }

  /**
   * Replays clearMessage() and is queued by clearMessage(), on the shared message_box tag.
   */
  public class HideMessageBoxCommand extends ViewCommand<SelectionSettingsView> {
    public HideMessageBoxCommand() {
      super("SelectionSettingsGruzBookOnTomorrowView_message_box", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SelectionSettingsView view) {
      view.clearMessage();
    }
  }

  /**
   * Replays showProgress(). It shares the progress tag with ShowProgressCommand, so a restored
   * view sees only the last of showProgress or hideProgress.
   */
  public class HideProgressCommand extends ViewCommand<SelectionSettingsView> {
    public HideProgressCommand() {
      super("SelectionSettingsGruzBookOnTomorrowView_progress", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SelectionSettingsView view) {
      view.showProgress();
    }
  }

  /**
   * On the saving_progress tag, shared with ShowSavingProgressCommand, only the newer of
   * hideSavingProgress and showSavingProgress is replayed.
   */
  public class HideSavingProgressCommand extends ViewCommand<SelectionSettingsView> {
    public HideSavingProgressCommand() {
      super("SelectionSettingsGruzBookOnTomorrowView_saving_progress", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SelectionSettingsView view) {
      view.hideSavingProgress();
    }
  }

  /**
   * Keyed by class under AddToEndSingleStrategy, so only the latest checked state is kept.
   */
  public class SetDriverLoaderCheckedCommand extends ViewCommand<SelectionSettingsView> {

    public final boolean driverLoaderChecked;

    public SetDriverLoaderCheckedCommand(boolean driverLoaderChecked) {
      super("set_driver_loader_checked", AddToEndSingleStrategy.class);
      this.driverLoaderChecked = driverLoaderChecked;
    }

    @Override
    public void apply(SelectionSettingsView mvpView) {
      mvpView.setChecked(this.driverLoaderChecked);
    }
  }

  /**
   * Likewise keyed by class, so only the latest loaders count is replayed.
   */
  public class SetLoadersCountCommand extends ViewCommand<SelectionSettingsView> {

    public final int loadersCount;

    public SetLoadersCountCommand(int loadersCount) {
      super("set_loaders_count", AddToEndSingleStrategy.class);
      this.loadersCount = loadersCount;
    }

    @Override
    public void apply(SelectionSettingsView mvpView) {
      mvpView.setCount(this.loadersCount);
    }
  }

  /**
   * The text address and the GeoPoint location share one tag, so they replace each other. Only
   * the newest address form is replayed.
   */
  public class SetSelectedAddressCommand extends ViewCommand<SelectionSettingsView> {

    public final String selectedAddress;

    public SetSelectedAddressCommand(String selectedAddress) {
      super("SelectionSettingsGruzBookOnTomorrowView_set_selected_address", AddToEndSingleTagStrategy.class);
      this.selectedAddress = selectedAddress;
    }

    @Override
    public void apply(SelectionSettingsView mvpView) {
      mvpView.setSelectedAddress(this.selectedAddress);
    }
  }

  /**
   * Replays setSelectedLocation() with the stored GeoPoint. It uses the same tag as the text
   * address and clear commands.
   */
  public class SetSelectedAddressObjectCommand extends ViewCommand<SelectionSettingsView> {

    public final GeoPoint address;

    public SetSelectedAddressObjectCommand(GeoPoint address) {
      super("SelectionSettingsGruzBookOnTomorrowView_set_selected_address", AddToEndSingleTagStrategy.class);
      this.address = address;
    }

    @Override
    public void apply(SelectionSettingsView mvpView) {
      mvpView.setSelectedLocation(this.address);
    }
  }

  /**
   * Carries showSearchArea's five arguments in the same order. Under SkipStrategy it is never
   * queued, so a view that attaches later, for example after being recreated, does not get it.
   */
  public class ShowConfirmationDialogCommand extends ViewCommand<SelectionSettingsView> {
    public final boolean cancelable;
    public final int dialogId;

    public final GeoPoint dialogOptions;

    public final String message;
    public final int requestCode;

    public ShowConfirmationDialogCommand(int dialogId, boolean cancelable, int requestCode, String message, GeoPoint dialogOptions) {
      super("show_confirmation_dialog", SkipStrategy.class);
      this.dialogId = dialogId;
      this.cancelable = cancelable;
      this.requestCode = requestCode;
      this.message = message;
      this.dialogOptions = dialogOptions;
    }

    @Override
    public void apply(SelectionSettingsView mvpView) {
      mvpView.showSearchArea(this.dialogId, this.cancelable, this.requestCode, this.message, this.dialogOptions);
    }
  }

  /**
   * Replays hideContent() and is queued by hideContent(), on the shared content tag.
   */
  public class ShowContentCommand extends ViewCommand<SelectionSettingsView> {
    public ShowContentCommand() {
      super("SelectionSettingsGruzBookOnTomorrowView_content", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SelectionSettingsView view) {
      view.hideContent();
    }
  }

  /**
   * Replays openTomorrowScreen(). It is not queued, so it is delivered once to the views attached
   * at call time and is lost if none are.
   */
  public class ShowErrorAddressNotSelectedCommand extends ViewCommand<SelectionSettingsView> {
    public ShowErrorAddressNotSelectedCommand() {
      super("error_address_not_selected", SkipStrategy.class);
    }

    @Override
    public void apply(SelectionSettingsView mvpView) {
      mvpView.openTomorrowScreen();
    }
  }

  /**
   * Not queued, so an error reported while no view is attached is dropped and not shown on a later
   * attach.
   */
  public class ShowErrorCommand extends ViewCommand<SelectionSettingsView> {
    public final ErrorCodes.ErrorInfo error;

    public ShowErrorCommand(ErrorCodes.ErrorInfo error) {
      super("show_error", SkipStrategy.class);
      this.error = error;
    }

    @Override
    public void apply(SelectionSettingsView mvpView) {
      mvpView.showError(this.error);
    }
  }

  /**
   * Replays hideMessage() and is queued by hideMessage(), on the shared message_box tag.
   */
  public class ShowMessageBoxCommand extends ViewCommand<SelectionSettingsView> {
    public ShowMessageBoxCommand() {
      super("SelectionSettingsGruzBookOnTomorrowView_message_box", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SelectionSettingsView view) {
      view.hideMessage();
    }
  }

  /**
   * Replays hideProgress() and is queued by hideProgress(), on the shared progress tag.
   */
  public class ShowProgressCommand extends ViewCommand<SelectionSettingsView> {
    public ShowProgressCommand() {
      super("SelectionSettingsGruzBookOnTomorrowView_progress", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SelectionSettingsView view) {
      view.hideProgress();
    }
  }

  /**
   * Replays onBackPressedAction(). Because it is not queued, the action cannot run a second time
   * when a view reattaches.
   */
  public class ShowSavedMessageCommand extends ViewCommand<SelectionSettingsView> {
    public ShowSavedMessageCommand() {
      super("show_saved_message", SkipStrategy.class);
    }

    @Override
    public void apply(SelectionSettingsView view) {
      view.onBackPressedAction();
    }
  }

  /**
   * Replays showSavingProgress() and is queued by showSavingProgress().
   */
  public class ShowSavingProgressCommand extends ViewCommand<SelectionSettingsView> {
    public ShowSavingProgressCommand() {
      super("SelectionSettingsGruzBookOnTomorrowView_saving_progress", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SelectionSettingsView view) {
      view.showSavingProgress();
    }
  }

  /**
   * Every method below follows the same order: build the command, let beforeApply record it under
   * its strategy even when no view is attached, call the method on each attached view, and only
   * then call afterApply. Recording first is what lets a view that attaches later catch up.
   */
  @Override
  public void clearMessage() {
    ViewCommand hideMessageBoxCommand = new HideMessageBoxCommand();
    this.viewCommands.beforeApply(hideMessageBoxCommand);
    // hasNotView() is true when no view is attached. In that case the call is only recorded, and
    // neither the loop nor afterApply runs.
    if (!hasNotView()) {
      for (SelectionSettingsView view : this.views) {
        view.clearMessage();
      }
      this.viewCommands.afterApply(hideMessageBoxCommand);
    }
  }

  @Override
  public void clearSelectedAddress() {
    // Queued under the address tag, so it replaces a pending setSelectedAddress or
    // setSelectedLocation command.
    ViewCommand clearSelectedAddressCommand = new ClearSelectedAddressCommand();
    this.viewCommands.beforeApply(clearSelectedAddressCommand);
    if (!hasNotView()) {
      for (SelectionSettingsView view : this.views) {
        view.clearSelectedAddress();
      }
      this.viewCommands.afterApply(clearSelectedAddressCommand);
    }
  }

  @Override
  public void hideContent() {
    // Methods are paired with commands by what each command's apply calls, not by the command's
    // name: hideContent records ShowContentCommand.
    ViewCommand showContentCommand = new ShowContentCommand();
    this.viewCommands.beforeApply(showContentCommand);
    if (!hasNotView()) {
      for (SelectionSettingsView view : this.views) {
        view.hideContent();
      }
      this.viewCommands.afterApply(showContentCommand);
    }
  }

  @Override
  public void hideMessage() {
    ViewCommand showMessageBoxCommand = new ShowMessageBoxCommand();
    this.viewCommands.beforeApply(showMessageBoxCommand);
    if (!hasNotView()) {
      for (SelectionSettingsView view : this.views) {
        view.hideMessage();
      }
      this.viewCommands.afterApply(showMessageBoxCommand);
    }
  }

  @Override
  public void hideProgress() {
    ViewCommand showProgressCommand = new ShowProgressCommand();
    this.viewCommands.beforeApply(showProgressCommand);
    if (!hasNotView()) {
      for (SelectionSettingsView view : this.views) {
        view.hideProgress();
      }
      this.viewCommands.afterApply(showProgressCommand);
    }
  }

  @Override
  public void hideSavingProgress() {
    ViewCommand hideSavingProgressCommand = new HideSavingProgressCommand();
    this.viewCommands.beforeApply(hideSavingProgressCommand);
    if (!hasNotView()) {
      for (SelectionSettingsView view : this.views) {
        view.hideSavingProgress();
      }
      this.viewCommands.afterApply(hideSavingProgressCommand);
    }
  }

  @Override
  public void onBackPressedAction() {
    // Under SkipStrategy nothing is kept, so with no view attached this call has no effect at all.
    ViewCommand showSavedMessageCommand = new ShowSavedMessageCommand();
    this.viewCommands.beforeApply(showSavedMessageCommand);
    if (!hasNotView()) {
      for (SelectionSettingsView view : this.views) {
        view.onBackPressedAction();
      }
      this.viewCommands.afterApply(showSavedMessageCommand);
    }
  }

  @Override
  public void openTomorrowScreen() {
    // As with the other SkipStrategy calls, only the views attached right now receive this.
    ViewCommand showErrorAddressNotSelectedCommand = new ShowErrorAddressNotSelectedCommand();
    this.viewCommands.beforeApply(showErrorAddressNotSelectedCommand);
    if (!hasNotView()) {
      for (SelectionSettingsView view : this.views) {
        view.openTomorrowScreen();
      }
      this.viewCommands.afterApply(showErrorAddressNotSelectedCommand);
    }
  }

  @Override
  public void setChecked(boolean driverLoaderChecked) {
    ViewCommand setDriverLoaderCheckedCommand = new SetDriverLoaderCheckedCommand(driverLoaderChecked);
    this.viewCommands.beforeApply(setDriverLoaderCheckedCommand);
    if (!hasNotView()) {
      for (SelectionSettingsView view : this.views) {
        view.setChecked(driverLoaderChecked);
      }
      this.viewCommands.afterApply(setDriverLoaderCheckedCommand);
    }
  }

  @Override
  public void setCount(int loadersCount) {
    // Each call replaces the previously queued count, so repeated changes replay as one setCount
    // with the final value.
    ViewCommand setLoadersCountCommand = new SetLoadersCountCommand(loadersCount);
    this.viewCommands.beforeApply(setLoadersCountCommand);
    if (!hasNotView()) {
      for (SelectionSettingsView view : this.views) {
        view.setCount(loadersCount);
      }
      this.viewCommands.afterApply(setLoadersCountCommand);
    }
  }

  /**
   * The parameter i is the radius value stored in SetSelectedRadiusCommand.
   */
  @Override
  public void setRadius(int i) {
    ViewCommand setSelectedRadiusCommand = new SetSelectedRadiusCommand(i);
    this.viewCommands.beforeApply(setSelectedRadiusCommand);
    if (!hasNotView()) {
      for (SelectionSettingsView view : this.views) {
        view.setRadius(i);
      }
      this.viewCommands.afterApply(setSelectedRadiusCommand);
    }
  }

  @Override
  public void setSelectedAddress(String selectedAddress) {
    ViewCommand setSelectedAddressCommand = new SetSelectedAddressCommand(selectedAddress);
    this.viewCommands.beforeApply(setSelectedAddressCommand);
    if (!hasNotView()) {
      for (SelectionSettingsView view : this.views) {
        view.setSelectedAddress(selectedAddress);
      }
      this.viewCommands.afterApply(setSelectedAddressCommand);
    }
  }

  @Override
  public void setSelectedLocation(GeoPoint address) {
    // Records a location command that, through the shared tag, replaces any queued text address or
    // clear.
    ViewCommand setSelectedAddressObjectCommand = new SetSelectedAddressObjectCommand(address);
    this.viewCommands.beforeApply(setSelectedAddressObjectCommand);
    if (!hasNotView()) {
      for (SelectionSettingsView view : this.views) {
        view.setSelectedLocation(address);
      }
      this.viewCommands.afterApply(setSelectedAddressObjectCommand);
    }
  }

  @Override
  public void showContent() {
    // showContent records HideContentCommand, whose apply calls showContent.
    ViewCommand hideContentCommand = new HideContentCommand();
    this.viewCommands.beforeApply(hideContentCommand);
    if (!hasNotView()) {
      for (SelectionSettingsView view : this.views) {
        view.showContent();
      }
      this.viewCommands.afterApply(hideContentCommand);
    }
  }

  @Override
  public void showError(ErrorCodes.ErrorInfo error) {
    // The error object is passed unchanged both to the attached views and to the command, which is
    // discarded without being queued.
    ViewCommand showErrorCommand = new ShowErrorCommand(error);
    this.viewCommands.beforeApply(showErrorCommand);
    if (!hasNotView()) {
      for (SelectionSettingsView view : this.views) {
        view.showError(error);
      }
      this.viewCommands.afterApply(showErrorCommand);
    }
  }

  @Override
  public void showMessage() {
    // showMessage records ClearMessageBoxCommand, whose apply calls showMessage.
    ViewCommand clearMessageBoxCommand = new ClearMessageBoxCommand();
    this.viewCommands.beforeApply(clearMessageBoxCommand);
    if (!hasNotView()) {
      for (SelectionSettingsView view : this.views) {
        view.showMessage();
      }
      this.viewCommands.afterApply(clearMessageBoxCommand);
    }
  }

  @Override
  public void showProgress() {
    // showProgress records HideProgressCommand, whose apply calls showProgress.
    ViewCommand hideProgressCommand = new HideProgressCommand();
    this.viewCommands.beforeApply(hideProgressCommand);
    if (!hasNotView()) {
      for (SelectionSettingsView view : this.views) {
        view.showProgress();
      }
      this.viewCommands.afterApply(hideProgressCommand);
    }
  }

  @Override
  public void showSavingProgress() {
    ViewCommand showSavingProgressCommand = new ShowSavingProgressCommand();
    this.viewCommands.beforeApply(showSavingProgressCommand);
    if (!hasNotView()) {
      for (SelectionSettingsView view : this.views) {
        view.showSavingProgress();
      }
      this.viewCommands.afterApply(showSavingProgressCommand);
    }
  }

  @Override
  public void showSearchArea(int dialogId, boolean cancelable, int requestCode, String message, GeoPoint dialogOptions) {
    // With no view attached, the dialog request is dropped, because SkipStrategy keeps nothing.
    ViewCommand showConfirmationDialogCommand = new ShowConfirmationDialogCommand(dialogId, cancelable, requestCode, message, dialogOptions);
    this.viewCommands.beforeApply(showConfirmationDialogCommand);
    if (!hasNotView()) {
      for (SelectionSettingsView view : this.views) {
        view.showSearchArea(dialogId, cancelable, requestCode, message, dialogOptions);
      }
      this.viewCommands.afterApply(showConfirmationDialogCommand);
    }
  }
}
