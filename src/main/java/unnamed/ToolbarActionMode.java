package unnamed;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

/** Класс действий на тулбаре. */
public class ToolbarActionMode extends ActionModeBase implements MenuBuilder.Callback {
  public Context context;
  public ActionBarContextView contextView;
  public ActionModeBase.Callback callback;
  public MenuBuilder menu;
  public boolean finished;
  public WeakReference<View> customViewRef;
  /**
   * Set from isFloating in the constructor, but isTitleOptional() reads the context view, not this
   * field.
   */
  public boolean titleOptional;

  /** Инициализирует режим действий в тулбаре. */
  public ToolbarActionMode(
      Context context,
      ActionBarContextView contextView,
      ActionModeBase.Callback callback,
      boolean isFloating) {
    this.context = context;
    this.contextView = contextView;
    this.callback = callback;
    // The menu is built on the context view's context and reports its events back to this object.
    this.menu = new MenuBuilder(contextView.getContext()).setDefaultShowAsAction(1);
    this.menu.setCallback(this);
    this.titleOptional = isFloating;
  }

  /** Устанавливает заголовок по его идентификатору ресурса. */
  @Override
  public void setTitle(int resId) {
    setTitle(this.context.getString(resId));
  }

  /** Устанавливает заголовок. */
  @Override
  public void setTitle(CharSequence title) {
    this.contextView.setTitle(title);
  }

  @Override
  public void setCustomView(View view) {
    this.contextView.setCustomView(view);
    // Held weakly, so getCustomView may return null once nothing else keeps the view alive.
    customViewRef = view != null ? new WeakReference<>(view) : null;
  }

  /** Устанавливает флаг необязательного заголовка и передаёт его в contextView. */
  @Override
  public void setTitleOptionalHint(boolean optional) {
    // The base class receives the hint first, then the context view.
    super.setTitleOptionalHint(optional);
    this.contextView.setTitleOptional(optional);
  }

  /** Устанавливает подзаголовок по его идентификатору ресурса. */
  @Override
  public void setSubtitle(int resId) {
    CharSequence text = this.context.getString(resId);
    setSubtitle(text);
  }

  /** Устанавливает подзаголовок. */
  @Override
  public void setSubtitle(CharSequence subtitle) {
    this.contextView.setSubtitle(subtitle);
  }

  /** Завершает режим один раз и уведомляет обратный вызов. */
  @Override
  public void finish() {
    // The flag turns repeated calls into no-ops, so the callback gets onDestroyActionMode at most
    // once.
    if (!this.finished) {
      this.finished = true;
      this.callback.onDestroyActionMode(this);
    }
  }

  /** Обновляет меню и показывает меню переполнения. */
  @Override
  public void onMenuModeChange(MenuBuilder menuBuilder) {
    // Prepares the menu again before the overflow menu is shown.
    invalidate();
    this.contextView.showOverflowMenu();
  }

  /** Передаёт нажатие на элемент меню обратному вызову. */
  @Override
  public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
    return callback.onActionItemClicked(this, menuItem);
  }

  /** Получи ссылку на меню. */
  @Override
  public Menu getMenu() {
    return this.menu;
  }

  /** Возвращает новый MenuInflater. */
  @Override
  public MenuInflater getMenuInflater() {
    return new ActionMenuInflater(this.contextView.getContext());
  }

  /** Получите субтитр. */
  @Override
  public CharSequence getSubtitle() {
    return this.contextView.getSubtitle();
  }

  /** Принимает заглавие из contextView. */
  @Override
  public CharSequence getTitle() {
    return this.contextView.getTitle();
  }

  /** Передаёт меню обратному вызову для подготовки. */
  @Override
  public void invalidate() {
    this.callback.onPrepareActionMode(this, this.menu);
  }

  @Override
  public View getCustomView() {
    // Null when no custom view was set or the view has been collected.
    return (customViewRef != null) ? customViewRef.get() : null;
  }

  /** Возвращает, необязателен ли заголовок в contextView. */
  @Override
  public boolean isTitleOptional() {
    return this.contextView.isTitleOptional();
  }
}
