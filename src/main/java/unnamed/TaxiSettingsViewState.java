/*
 * Forwards each SettingsTaxiView call to the attached views and records it as a command in
 * viewCommands, whose strategy decides what a view attaching later is replayed. Every method
 * follows one order: build the command, call beforeApply, return early when no view is attached,
 * call the method on each view, then call afterApply. Show and hide pairs share a tag, so only the
 * later of each pair survives in the queue. Calls with SkipStrategy reach only the views attached
 * at that moment.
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
 * Moxy view state of SettingsTaxiView: each call is queued as a command by its strategy and sent to the
 * attached views; a view that attaches later gets the queue replayed.
 */
public class TaxiSettingsViewState extends MvpViewState<SettingsTaxiView> implements SettingsTaxiView {

  /**
   * SkipStrategy never queues the command, so a prompt asked for with no view attached is lost and
   * not replayed.
   */
  public class ShowPromptCommand extends ViewCommand<SettingsTaxiView> {

    ShowPromptCommand() {
      super("showPrompt", SkipStrategy.class);
    }

    @Override
    public void apply(SettingsTaxiView mvpView) {
      mvpView.showPrompt();
    }
  }

  /**
   * Also SkipStrategy: an error raised while no view is attached is never shown.
   */
  public class ShowErrorCommand extends ViewCommand<SettingsTaxiView> {
    public final ErrorCodes.ErrorInfo error;

    ShowErrorCommand(ErrorCodes.ErrorInfo error) {
      super("showError", SkipStrategy.class);
      this.error = error;
    }

    @Override
    public void apply(SettingsTaxiView mvpView) {
      mvpView.showError(error);
    }
  }

  /**
   * Shares the tag APSettTaxiView_loading_progress with HideLoadingProgressCommand.
   * AddToEndSingleTagStrategy removes any queued command with that tag before adding this one, so
   * show then hide with no view attached leaves only the hide for the next view.
   */
  public class ShowLoadingProgressCommand extends ViewCommand<SettingsTaxiView> {

    ShowLoadingProgressCommand() {
      super("APSettTaxiView_loading_progress", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SettingsTaxiView mvpView) {
      mvpView.showLoadingProgress();
    }
  }

  /**
   * Shares its tag with HideRadiusSelectionCommand, so the queue holds at most one of the two: the
   * one called last.
   */
  public class ShowRadiusSelectionCommand extends ViewCommand<SettingsTaxiView> {

    ShowRadiusSelectionCommand() {
      super("APSettTaxiView_radius_selection", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SettingsTaxiView mvpView) {
      mvpView.showRadiusSelection();
    }
  }

  public class HideLoadingProgressCommand extends ViewCommand<SettingsTaxiView> {

    HideLoadingProgressCommand() {
      super("APSettTaxiView_loading_progress", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SettingsTaxiView mvpView) {
      mvpView.hideLoadingProgress();
    }
  }

  /**
   * Paired by tag with HideMessageBoxCommand, so only the later of the two is replayed.
   */
  public class ShowMessageBoxCommand extends ViewCommand<SettingsTaxiView> {

    ShowMessageBoxCommand() {
      super("APSettTaxiView_message_box", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SettingsTaxiView mvpView) {
      mvpView.showMessageBox();
    }
  }

  /**
   * Paired by tag with HideContentCommand: a view attaching after showContent and then hideContent
   * gets only hideContent.
   */
  public class ShowContentCommand extends ViewCommand<SettingsTaxiView> {

    ShowContentCommand() {
      super("APSettTaxiView_content_visibility", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SettingsTaxiView mvpView) {
      mvpView.showContent();
    }
  }

  public class HideContentCommand extends ViewCommand<SettingsTaxiView> {

    HideContentCommand() {
      super("APSettTaxiView_content_visibility", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SettingsTaxiView mvpView) {
      mvpView.hideContent();
    }
  }

  /**
   * Paired by tag with HideSavingProgressCommand, so only the later of the two is replayed.
   */
  public class ShowSavingProgressCommand extends ViewCommand<SettingsTaxiView> {

    ShowSavingProgressCommand() {
      super("APSettTaxiView_saving_progress", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SettingsTaxiView mvpView) {
      mvpView.showSavingProgress();
    }
  }

  public class HideSavingProgressCommand extends ViewCommand<SettingsTaxiView> {

    HideSavingProgressCommand() {
      super("APSettTaxiView_saving_progress", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SettingsTaxiView mvpView) {
      mvpView.hideSavingProgress();
    }
  }

  /**
   * SkipStrategy: sent only to the views attached at the call and never replayed.
   */
  public class HideKeyboardCommand extends ViewCommand<SettingsTaxiView> {

    HideKeyboardCommand() {
      super("hideKeyboard", SkipStrategy.class);
    }

    @Override
    public void apply(SettingsTaxiView mvpView) {
      mvpView.hideKeyboard();
    }
  }

  /**
   * SkipStrategy: the options reach only the views attached at the call.
   */
  public class ShowOptionsCommand extends ViewCommand<SettingsTaxiView> {
    public final int typeAutoId;
    public final List<Product> reqOptions;
    public final List<Integer> selectedIds;

    ShowOptionsCommand(int typeAutoId, List<Product> reqOptions, List<Integer> selectedIds) {
      super("showOptions", SkipStrategy.class);
      this.typeAutoId = typeAutoId;
      this.reqOptions = reqOptions;
      this.selectedIds = selectedIds;
    }

    @Override
    public void apply(SettingsTaxiView mvpView) {
      mvpView.showOptions(typeAutoId, reqOptions, selectedIds);
    }
  }

  /**
   * SkipStrategy: a reload asked for with no view attached has no effect.
   */
  public class ReloadContentCommand extends ViewCommand<SettingsTaxiView> {

    ReloadContentCommand() {
      super("reloadContent", SkipStrategy.class);
    }

    @Override
    public void apply(SettingsTaxiView mvpView) {
      mvpView.reloadContent();
    }
  }

  public class HideMessageBoxCommand extends ViewCommand<SettingsTaxiView> {

    HideMessageBoxCommand() {
      super("APSettTaxiView_message_box", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SettingsTaxiView mvpView) {
      mvpView.hideMessageBox();
    }
  }

  /**
   * AddToEndSingleStrategy removes any queued command of this class first, so setLoadVisible(true)
   * then setLoadVisible(false) with no view attached leaves only false to replay.
   */
  public class SetLoadVisibleCommand extends ViewCommand<SettingsTaxiView> {
    public final boolean flag;

    SetLoadVisibleCommand(boolean flag) {
      super("setLoadVisible", AddToEndSingleStrategy.class);
      this.flag = flag;
    }

    @Override
    public void apply(SettingsTaxiView mvpView) {
      mvpView.setLoadVisible(flag);
    }
  }

  /**
   * OneExecutionStateStrategy queues the command until it is applied, then removes it in
   * afterApply. A done signal sent with no view attached waits for the next view, is applied to it
   * once, and is not replayed after that.
   */
  public class NotifyDoneCommand extends ViewCommand<SettingsTaxiView> {

    NotifyDoneCommand() {
      super("notifyDone", OneExecutionStateStrategy.class);
    }

    @Override
    public void apply(SettingsTaxiView mvpView) {
      mvpView.notifyDone();
    }
  }

  /**
   * As with SetLoadVisibleCommand, only the latest flag stays queued.
   */
  public class SetSaveVisibleCommand extends ViewCommand<SettingsTaxiView> {
    public final boolean flag;

    SetSaveVisibleCommand(boolean flag) {
      super("setSaveVisible", AddToEndSingleStrategy.class);
      this.flag = flag;
    }

    @Override
    public void apply(SettingsTaxiView mvpView) {
      mvpView.setSaveVisible(flag);
    }
  }

  /**
   * Keeps the same list object, not a copy, so if the list changes later, a replay shows its
   * contents at replay time rather than at the call.
   */
  public class ShowItemsCommand extends ViewCommand<SettingsTaxiView> {
    public final List<Integer> items;

    ShowItemsCommand(List<Integer> items) {
      super("showItems", AddToEndSingleStrategy.class);
      this.items = items;
    }

    @Override
    public void apply(SettingsTaxiView mvpView) {
      mvpView.showItems(items);
    }
  }

  /**
   * Replay follows queue order, and each new call moves its command to the end. A selectPosition
   * made before a newer showItems is therefore replayed before those items.
   */
  public class SelectPositionCommand extends ViewCommand<SettingsTaxiView> {
    public final int position;

    SelectPositionCommand(int position) {
      super("selectPosition", AddToEndSingleStrategy.class);
      this.position = position;
    }

    @Override
    public void apply(SettingsTaxiView mvpView) {
      mvpView.selectPosition(position);
    }
  }

  /**
   * Only the latest settings object is kept for replay; as with the lists, the reference itself is
   * stored.
   */
  public class ShowSettingsCommand extends ViewCommand<SettingsTaxiView> {
    public final OrderSettings settings;

    ShowSettingsCommand(OrderSettings settings) {
      super("showSettings", AddToEndSingleStrategy.class);
      this.settings = settings;
    }

    @Override
    public void apply(SettingsTaxiView mvpView) {
      mvpView.showSettings(settings);
    }
  }

  /**
   * Paired by tag with ShowRadiusSelectionCommand.
   */
  public class HideRadiusSelectionCommand extends ViewCommand<SettingsTaxiView> {

    HideRadiusSelectionCommand() {
      super("APSettTaxiView_radius_selection", AddToEndSingleTagStrategy.class);
    }

    @Override
    public void apply(SettingsTaxiView mvpView) {
      mvpView.hideRadiusSelection();
    }
  }

  @Override
  public void showPrompt() {
    ShowPromptCommand command = new ShowPromptCommand();
    // beforeApply runs even with no view attached; that is how calls made while detached are kept
    // for replay.
    this.viewCommands.beforeApply(command);
    // With no view attached, the command stays wherever beforeApply left it, and afterApply is
    // skipped.
    if (hasNotView()) {
      return;
    }
    // Calls each view directly rather than through command.apply; both make the same call.
    for (SettingsTaxiView view : this.views) {
      view.showPrompt();
    }
    // afterApply lets the strategy drop the command once it has been sent, which is how
    // OneExecutionStateStrategy keeps notifyDone from replaying.
    this.viewCommands.afterApply(command);
  }

  @Override
  public void showError(ErrorCodes.ErrorInfo error) {
    ShowErrorCommand command = new ShowErrorCommand(error);
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsTaxiView view : this.views) {
      view.showError(error);
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void showLoadingProgress() {
    ShowLoadingProgressCommand command = new ShowLoadingProgressCommand();
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsTaxiView view : this.views) {
      view.showLoadingProgress();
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
    for (SettingsTaxiView view : this.views) {
      view.showRadiusSelection();
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void hideLoadingProgress() {
    HideLoadingProgressCommand command = new HideLoadingProgressCommand();
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsTaxiView view : this.views) {
      view.hideLoadingProgress();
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
    for (SettingsTaxiView view : this.views) {
      view.showMessageBox();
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
    for (SettingsTaxiView view : this.views) {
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
    for (SettingsTaxiView view : this.views) {
      view.hideContent();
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
    for (SettingsTaxiView view : this.views) {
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
    for (SettingsTaxiView view : this.views) {
      view.hideSavingProgress();
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void hideKeyboard() {
    HideKeyboardCommand command = new HideKeyboardCommand();
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsTaxiView view : this.views) {
      view.hideKeyboard();
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void showOptions(int typeAutoId, List<Product> reqOptions, List<Integer> selectedIds) {
    ShowOptionsCommand command = new ShowOptionsCommand(typeAutoId, reqOptions, selectedIds);
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsTaxiView view : this.views) {
      view.showOptions(typeAutoId, reqOptions, selectedIds);
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void reloadContent() {
    ReloadContentCommand command = new ReloadContentCommand();
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsTaxiView view : this.views) {
      view.reloadContent();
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
    for (SettingsTaxiView view : this.views) {
      view.hideMessageBox();
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void setLoadVisible(boolean flag) {
    SetLoadVisibleCommand command = new SetLoadVisibleCommand(flag);
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsTaxiView view : this.views) {
      view.setLoadVisible(flag);
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void notifyDone() {
    // With no view attached, afterApply is skipped, so the command stays queued until the next
    // view attaches and it is applied there.
    NotifyDoneCommand command = new NotifyDoneCommand();
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsTaxiView view : this.views) {
      view.notifyDone();
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void setSaveVisible(boolean flag) {
    SetSaveVisibleCommand command = new SetSaveVisibleCommand(flag);
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsTaxiView view : this.views) {
      view.setSaveVisible(flag);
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
    for (SettingsTaxiView view : this.views) {
      view.showItems(items);
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void selectPosition(int position) {
    // The position is stored as given, with no range check against the items here.
    SelectPositionCommand command = new SelectPositionCommand(position);
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsTaxiView view : this.views) {
      view.selectPosition(position);
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void showSettings(OrderSettings settings) {
    ShowSettingsCommand command = new ShowSettingsCommand(settings);
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsTaxiView view : this.views) {
      view.showSettings(settings);
    }
    this.viewCommands.afterApply(command);
  }

  @Override
  public void hideRadiusSelection() {
    // Hiding replaces any queued ShowRadiusSelectionCommand, so a view attaching afterwards does
    // not see the selection shown.
    HideRadiusSelectionCommand command = new HideRadiusSelectionCommand();
    this.viewCommands.beforeApply(command);
    if (hasNotView()) {
      return;
    }
    for (SettingsTaxiView view : this.views) {
      view.hideRadiusSelection();
    }
    this.viewCommands.afterApply(command);
  }
}
