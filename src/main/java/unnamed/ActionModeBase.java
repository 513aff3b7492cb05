package unnamed;

/** AppCompat's action mode ({@link ToolbarActionMode}). */
public abstract class ActionModeBase extends androidx.appcompat.view.ActionMode {
}
