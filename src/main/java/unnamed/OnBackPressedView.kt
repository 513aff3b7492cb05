/*
 * Stores a back-pressed owner in a view's tag under a fixed id; Java callers see this function as
 * set.
 */
package unnamed

import android.view.View
import ru.seltetia.android.pult.R

@JvmName("set")
fun View.setBackPressedDispatcherOwner(onBackPressedDispatcherOwner: OnBackPressedOwner) {
  setTag(R.id.view_tree_on_back_pressed_dispatcher_owner, onBackPressedDispatcherOwner)
}
