/*
 * Sends each SettingsGruzView call to every attached view and, through Moxy's command queue,
 * decides what a view that attaches later is replayed. Every interface method wraps its arguments
 * in a matching ViewCommand and lets the command's strategy update the queue. It returns early
 * when no view is attached; otherwise it calls each view and then lets the strategy finish. Show
 * and hide pairs share a tag, so only the later of the two survives. Commands with SkipStrategy
 * reach only the views attached at the time of the call.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.SkipStrategy;

/**
 * Moxy view state of SettingsGruzView: each call is queued as a command by its strategy and sent to the
 * attached views; a view that attaches later gets the queue replayed.
 */
public class SettingsGruzViewState extends MvpViewState<SettingsGruzView> implements SettingsGruzView {

  /**
   * AddToEndSingleStrategy keeps at most one command of this class in the queue, so a view that
   * attaches later sees only the last value; for example, true followed by false replays just
   * false.
   */
  public class SetAutoCallEnabledCommand extends ViewCommand<SettingsGruzView> {
    public final boolean enabled;

    SetAutoCallEnabledCommand(boolean enabled) {
      super("setAutoCallEnabled", AddToEndSingleStrategy.class);
      this.enabled = enabled;
    }

    @Override
    public void apply(SettingsGruzView mvpView) {
      mvpView.setAutoCallEnabled(enabled);
    }
  }

  /**
   * Only the latest settings object is replayed, because earlier calls are removed from the queue.
   */
  public class ShowSettingsCommand extends ViewCommand<SettingsGruzView> {
    public final OrderSettings settings;

    ShowSettingsCommand(OrderSettings settings) {
      super("showSettings", AddToEndSingleStrategy.class);
      this.settings = settings;
    }

    @Override
    public void apply(SettingsGruzView mvpView) {
      mvpView.showSettings(settings);
    }
  }

  /**
   * SkipStrategy never queues this command. Options shown while no view is attached are lost, and
   * a view that attaches later does not receive them.
   */
  public class ShowOptionsCommand extends ViewCommand<SettingsGruzView> {
    public final int type_auto_id;
    public final List<Product> req_options;
    public final List<Integer> selected_ids;

    ShowOptionsCommand(int type_auto_id, List<Product> req_options, List<Integer> selected_ids) {
      super("showOptions", SkipStrategy.class);
      this.type_auto_id = type_auto_id;
      this.req_options = req_options;
      this.selected_ids = selected_ids;
    }

    @Override
    public void apply(SettingsGruzView mvpView) {
      mvpView.showOptions(type_auto_id, req_options, selected_ids);
    }
  }

  /**
   * Follows the same replay rule as the auto-call command: only the last checked value is kept.
   */
  public class SetCheckedStateCommand extends ViewCommand<SettingsGruzView> {
    public final boolean checked;

    SetCheckedStateCommand(boolean checked) {
      super("setCheckedState", AddToEndSingleStrategy.class);
      this.checked = checked;
    }

    @Override
    public void apply(SettingsGruzView mvpView) {
      mvpView.setCheckedState(checked);
    }
  }

  /**
   * OneExecutionStateStrategy keeps the command queued until a view applies it once and then drops
   * it. A done notice sent while no view is attached therefore still arrives exactly once.
   */
  public class NotifyDoneCommand extends ViewCommand<SettingsGruzView> {

    NotifyDoneCommand() {
      super("notifyDone", OneExecutionStateStrategy.class);
    }

    @Override
    public void apply(SettingsGruzView mvpView) {
      mvpView.notifyDone();
    }
  }

  /**
   * Skipped when no view is attached, so the picker opens only for views present at the time of
   * the call.
   */
  public class OpenAddressPickerCommand extends ViewCommand<SettingsGruzView> {

    OpenAddressPickerCommand() {
      super("openAddressPicker", SkipStrategy.class);
    }

    @Override
    public void apply(SettingsGruzView mvpView) {
      mvpView.openAddressPicker();
    }
  }

  /**
   * Queued with replacement, so only the last cargo state is kept.
   */
  public class SetCargoEnabledCommand extends ViewCommand<SettingsGruzView> {
    public final boolean state;

    SetCargoEnabledCommand(boolean state) {
      super("setCargoEnabled", AddToEndSingleStrategy.class);
      this.state = state;
    }

    @Override
    public void apply(SettingsGruzView mvpView) {
      mvpView.setCargoEnabled(state);
    }
  }

  /**
   * Kept separately from the cargo state, because each command class has its own slot in the
   * queue.
   */
  public class SetDoorToDoorCommand extends ViewCommand<SettingsGruzView> {
    public final boolean state;

    SetDoorToDoorCommand(boolean state) {
      super("setDoorToDoor", AddToEndSingleStrategy.class);
      this.state = state;
    }

    @Override
    public void apply(SettingsGruzView mvpView) {
      mvpView.setDoorToDoor(state);
    }
  }

  /**
   * Only the latest address text is replayed, and a null text is stored and passed on as given.
   */
  public class SetAddressTextCommand extends ViewCommand<SettingsGruzView> {
    public final String address;

    SetAddressTextCommand(String address) {
      super("setAddressText", AddToEndSingleStrategy.class);
      this.address = address;
    }

    @Override
    public void apply(SettingsGruzView mvpView) {
      mvpView.setAddressText(address);
    }
  }

  /**
   * Unlike setAddressText, this command is not queued: a later view gets the address text but not
   * this DriverHome.
   */
  public class ShowAddressCommand extends ViewCommand<SettingsGruzView> {
    public final DriverHome address;

    ShowAddressCommand(DriverHome address) {
      super("showAddress", SkipStrategy.class);
      this.address = address;
    }

    @Override
    public void apply(SettingsGruzView mvpView) {
      mvpView.showAddress(address);
    }
  }

  /**
   * An error state is shown only to views attached at the time of the call and is not replayed to
   * a view that attaches later.
   */
  public class ShowErrorStateCommand extends ViewCommand<SettingsGruzView> {
    public final ErrorCodes.ErrorInfo error;

    ShowErrorStateCommand(ErrorCodes.ErrorInfo error) {
      super("showErrorState", SkipStrategy.class);
      this.error = error;
    }

    @Override
    public void apply(SettingsGruzView mvpView) {
      mvpView.showErrorState(error);
    }
  }

  /**
   * Shares its tag with HideLoadingCommand. AddToEndSingleTagStrategy removes any queued command
   * with that tag, so after show and then hide, only the hide is replayed.
   */
  public class ShowLoadingCommand extends ViewCommand<SettingsGruzView> {

    ShowLoadingCommand() {
      super("APSettGruzView_loading_progress", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SettingsGruzView mvpView) {
      mvpView.showLoading();
    }
  }

  /**
   * Hiding after showing leaves just this command in the queue under the shared tag, and the
   * reverse order leaves just the show.
   */
  public class HideLoadingCommand extends ViewCommand<SettingsGruzView> {

    HideLoadingCommand() {
      super("APSettGruzView_loading_progress", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SettingsGruzView mvpView) {
      mvpView.hideLoading();
    }
  }

  /**
   * Paired by tag with HideHomeAddressCommand, not with ShowAddressCommand. Loading and hiding
   * replace each other, while showAddress stays out of the queue.
   */
  public class ShowHomeAddressLoadingCommand extends ViewCommand<SettingsGruzView> {

    ShowHomeAddressLoadingCommand() {
      super("APSettGruzView_home_address_state", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SettingsGruzView mvpView) {
      mvpView.showHomeAddressLoading();
    }
  }

  /**
   * Replaces a queued home-address loading command and is itself replaced by the next one.
   */
  public class HideHomeAddressCommand extends ViewCommand<SettingsGruzView> {

    HideHomeAddressCommand() {
      super("APSettGruzView_home_address_state", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SettingsGruzView mvpView) {
      mvpView.hideHomeAddress();
    }
  }

  /**
   * Paired by tag with HideSavingProgressCommand. The last state of the saving indicator is
   * replayed independently of the loading indicator's, because their tags differ.
   */
  public class ShowSavingProgressCommand extends ViewCommand<SettingsGruzView> {

    ShowSavingProgressCommand() {
      super("APSettGruzView_saving_progress", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SettingsGruzView mvpView) {
      mvpView.showSavingProgress();
    }
  }

  /**
   * Replaces a queued saving-progress show under the shared tag.
   */
  public class HideSavingProgressCommand extends ViewCommand<SettingsGruzView> {

    HideSavingProgressCommand() {
      super("APSettGruzView_saving_progress", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SettingsGruzView mvpView) {
      mvpView.hideSavingProgress();
    }
  }

  /**
   * Carries no text. The message box is paired by tag with HideMessageCommand, and only the newer
   * of the two is replayed.
   */
  public class ShowMessageCommand extends ViewCommand<SettingsGruzView> {

    ShowMessageCommand() {
      super("APSettGruzView_message_box", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SettingsGruzView mvpView) {
      mvpView.showMessage();
    }
  }

  public class HideMessageCommand extends ViewCommand<SettingsGruzView> {

    /**
     * Hiding after showing removes the show from the queue, so a later view gets no message box.
     */
    HideMessageCommand() {
      super("APSettGruzView_message_box", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SettingsGruzView mvpView) {
      mvpView.hideMessage();
    }
  }

  /**
   * SkipStrategy applies: a close sent while no view is attached does nothing and is not kept, so
   * a view that attaches afterwards stays open.
   */
  public class CloseScreenCommand extends ViewCommand<SettingsGruzView> {

    CloseScreenCommand() {
      super("closeScreen", SkipStrategy.class);
    }

    @Override
    public void apply(SettingsGruzView mvpView) {
      mvpView.closeScreen();
    }
  }

  /**
   * Paired by tag with HideRadiusSelectionCommand, so the radius selection's last shown or hidden
   * state is the one replayed.
   */
  public class ShowRadiusSelectionCommand extends ViewCommand<SettingsGruzView> {

    ShowRadiusSelectionCommand() {
      super("APSettGruzView_radius_selection", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SettingsGruzView mvpView) {
      mvpView.showRadiusSelection();
    }
  }

  public class HideRadiusSelectionCommand extends ViewCommand<SettingsGruzView> {

    /**
     * Replaces a queued radius-selection show under the shared tag, so a hide as the last call
     * means hidden on replay.
     */
    HideRadiusSelectionCommand() {
      super("APSettGruzView_radius_selection", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SettingsGruzView mvpView) {
      mvpView.hideRadiusSelection();
    }
  }

  /**
   * Only the last list is replayed; it is kept by reference, so a replay shows the list as it is
   * at that moment.
   */
  public class ShowItemsCommand extends ViewCommand<SettingsGruzView> {
    public final List<Integer> items;

    ShowItemsCommand(List<Integer> items) {
      super("showItems", AddToEndSingleStrategy.class);
      this.items = items;
    }

    @Override
    public void apply(SettingsGruzView mvpView) {
      mvpView.showItems(items);
    }
  }

  /**
   * Replayed separately from selectIndex, because each command class holds its own slot. A later
   * view gets both the last position and the last index, in the order of their latest calls.
   */
  public class ShowPositionCommand extends ViewCommand<SettingsGruzView> {
    public final int position;

    ShowPositionCommand(int position) {
      super("showPosition", AddToEndSingleStrategy.class);
      this.position = position;
    }

    @Override
    public void apply(SettingsGruzView mvpView) {
      mvpView.showPosition(position);
    }
  }

  /**
   * Only the last selected index is kept; for example, 2 followed by 5 replays 5.
   */
  public class SelectIndexCommand extends ViewCommand<SettingsGruzView> {
    public final int index;

    SelectIndexCommand(int index) {
      super("selectIndex", AddToEndSingleStrategy.class);
      this.index = index;
    }

    @Override
    public void apply(SettingsGruzView mvpView) {
      mvpView.selectIndex(index);
    }
  }

  /**
   * Paired by tag with HideContentCommand, so the content's visibility is replayed as the later of
   * the two calls.
   */
  public class ShowContentCommand extends ViewCommand<SettingsGruzView> {

    ShowContentCommand() {
      super("APSettGruzView_content_visibility", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SettingsGruzView mvpView) {
      mvpView.showContent();
    }
  }

  /**
   * Shares the content tag, so the newer of show and hide is the one a later view applies.
   */
  public class HideContentCommand extends ViewCommand<SettingsGruzView> {

    HideContentCommand() {
      super("APSettGruzView_content_visibility", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SettingsGruzView mvpView) {
      mvpView.hideContent();
    }
  }

  @Override
  public void setAutoCallEnabled(boolean enabled) {
    // The command is built even when no view is attached, because the strategy may queue it for
    // views that attach later.
    SetAutoCallEnabledCommand command = new SetAutoCallEnabledCommand(enabled);
    // beforeApply lets the strategy add the command to the queue and drop the commands it
    // replaces, before any view runs it.
    this.viewCommands.beforeApply(command);
    // With no view attached the method stops here, leaving the queue as beforeApply set it.
    if (hasNotView()) {
      return;
    }
    // Calls each view directly with the arguments instead of through command.apply, which has the
    // same effect.
    for (SettingsGruzView view : this.views) {
      view.setAutoCallEnabled(enabled);
    }
    // afterApply runs only after the views have received the call, so the strategy can clean up
    // the queue once the command has reached them.
    this.viewCommands.afterApply(command);
  }

  @Override
  public void showSettings(OrderSettings settings) {
    ShowSettingsCommand command = new ShowSettingsCommand(settings);
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsGruzView view : this.views) {
      view.showSettings(settings);
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void showOptions(int type_auto_id, List<Product> req_options, List<Integer> selected_ids) {
    // With SkipStrategy, beforeApply leaves the queue unchanged, so when no view is attached these
    // options reach nobody.
    ShowOptionsCommand command = new ShowOptionsCommand(type_auto_id, req_options, selected_ids);
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsGruzView view : this.views) {
      view.showOptions(type_auto_id, req_options, selected_ids);
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void setCheckedState(boolean checked) {
    SetCheckedStateCommand command = new SetCheckedStateCommand(checked);
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsGruzView view : this.views) {
      view.setCheckedState(checked);
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void notifyDone() {
    NotifyDoneCommand command = new NotifyDoneCommand();
    this.viewCommands.beforeApply(command);
    // Returning here skips afterApply, so the done command stays queued and runs on the next view
    // that attaches.
    if (hasNotView()) {
      return;
    }
    for (SettingsGruzView view : this.views) {
      view.notifyDone();
    }
    // Here OneExecutionStateStrategy removes the command, so a later view is not notified again.
    this.viewCommands.afterApply(command);
  }

  @Override
  public void openAddressPicker() {
    OpenAddressPickerCommand command = new OpenAddressPickerCommand();
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsGruzView view : this.views) {
      view.openAddressPicker();
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void setCargoEnabled(boolean state) {
    // Queued even when no view is attached, so the cargo switch is restored on the next attach.
    SetCargoEnabledCommand command = new SetCargoEnabledCommand(state);
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsGruzView view : this.views) {
      view.setCargoEnabled(state);
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void setDoorToDoor(boolean state) {
    SetDoorToDoorCommand command = new SetDoorToDoorCommand(state);
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsGruzView view : this.views) {
      view.setDoorToDoor(state);
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void setAddressText(String address) {
    SetAddressTextCommand command = new SetAddressTextCommand(address);
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsGruzView view : this.views) {
      view.setAddressText(address);
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void showAddress(DriverHome address) {
    ShowAddressCommand command = new ShowAddressCommand(address);
    // SkipStrategy makes no change to the queue, so with no view attached the DriverHome is
    // dropped here.
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsGruzView view : this.views) {
      view.showAddress(address);
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void showErrorState(ErrorCodes.ErrorInfo error) {
    ShowErrorStateCommand command = new ShowErrorStateCommand(error);
    // A view that attaches later gets whatever was queued before, but not this error.
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsGruzView view : this.views) {
      view.showErrorState(error);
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
    for (SettingsGruzView view : this.views) {
      view.showLoading();
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void hideLoading() {
    // Under the shared tag, this replaces a queued showLoading even when no view is attached.
    HideLoadingCommand command = new HideLoadingCommand();
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsGruzView view : this.views) {
      view.hideLoading();
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void showHomeAddressLoading() {
    ShowHomeAddressLoadingCommand command = new ShowHomeAddressLoadingCommand();
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsGruzView view : this.views) {
      view.showHomeAddressLoading();
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void hideHomeAddress() {
    HideHomeAddressCommand command = new HideHomeAddressCommand();
    // Under the home-address tag, this replaces a queued showHomeAddressLoading.
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsGruzView view : this.views) {
      view.hideHomeAddress();
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void showSavingProgress() {
    ShowSavingProgressCommand command = new ShowSavingProgressCommand();
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsGruzView view : this.views) {
      view.showSavingProgress();
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void hideSavingProgress() {
    HideSavingProgressCommand command = new HideSavingProgressCommand();
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsGruzView view : this.views) {
      view.hideSavingProgress();
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void showMessage() {
    ShowMessageCommand command = new ShowMessageCommand();
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsGruzView view : this.views) {
      view.showMessage();
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void hideMessage() {
    HideMessageCommand command = new HideMessageCommand();
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsGruzView view : this.views) {
      view.hideMessage();
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void closeScreen() {
    CloseScreenCommand command = new CloseScreenCommand();
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsGruzView view : this.views) {
      view.closeScreen();
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void showRadiusSelection() {
    ShowRadiusSelectionCommand command = new ShowRadiusSelectionCommand();
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsGruzView view : this.views) {
      view.showRadiusSelection();
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void hideRadiusSelection() {
    HideRadiusSelectionCommand command = new HideRadiusSelectionCommand();
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsGruzView view : this.views) {
      view.hideRadiusSelection();
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void showItems(List<Integer> items) {
    ShowItemsCommand command = new ShowItemsCommand(items);
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsGruzView view : this.views) {
      view.showItems(items);
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void showPosition(int position) {
    ShowPositionCommand command = new ShowPositionCommand(position);
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsGruzView view : this.views) {
      view.showPosition(position);
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void selectIndex(int index) {
    SelectIndexCommand command = new SelectIndexCommand(index);
    // Replacing the earlier selectIndex command moves this one to the end of the queue, after any
    // newer commands of other classes.
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsGruzView view : this.views) {
      view.selectIndex(index);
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
    for (SettingsGruzView view : this.views) {
      view.showContent();
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void hideContent() {
    // Replaces a queued showContent, so a view that attaches later sees the content hidden.
    HideContentCommand command = new HideContentCommand();
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsGruzView view : this.views) {
      view.hideContent();
    }
    this.viewCommands.afterApply(command);
  }
}
