/*
 * Floating overlay icon that opens the main screen on a quick tap and otherwise behaves as a
 * draggable overlay, remembering its last position. The view's touch listener routes every event
 * through the companion handleTouch, which times the press from ACTION_DOWN to ACTION_UP. The
 * position is read from AppSettings at construction and written back whenever the overlay reports
 * a move.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.activity.MainActivity

class AppShortcutView(context: Context) : FloatingOverlay(
    context, R.layout.view_app_shortcut, "IconAppShortcut"
) {
    private var touchDownTime = 0L
    private var moved = false

    companion object {
        /**
         * ACTION_DOWN only records the time and then falls through to the overlay's own handler,
         * so drag tracking still starts on every press.
         */
        fun handleTouch(shortcut: AppShortcutView, view: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    shortcut.touchDownTime = System.currentTimeMillis()
                }
                MotionEvent.ACTION_UP -> {
                    // A short tap opens the main screen, anything longer is a drag
                    if (System.currentTimeMillis() - shortcut.touchDownTime < 200L) {
                        // Example: down at 1000 ms and up at 1150 ms gives 150 < 200, so the
                        // activity opens; up at 1250 ms instead reaches the overlay handler.
                        // NEW_TASK is required when starting from a context that is not an
                        // Activity, and CLEAR_TOP brings an existing MainActivity forward.
                        val intent = Intent(shortcut.context, MainActivity::class.java).apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        }
                        shortcut.context.startActivity(intent)
                        // Returning here means the overlay handler never sees the ACTION_UP of a
                        // tap.
                        return true
                    }
                }
            }
            return shortcut.handleTouch(event)
        }
    }

    /**
     * Restores the saved position, with defaults of 50 and 200 the first time.
     */
    init {
        val prefs = AppSettings
        val x = prefs.getInt("APP_SHORTCUT_VIEW_LAST_POS_X", 50)
        val y = prefs.getInt("APP_SHORTCUT_VIEW_LAST_POS_Y", 200)
        setPosition(x, y)
    }

    override fun onViewCreated(view: View) {
        view.setOnTouchListener { v, event -> handleTouch(this, v, event) }
    }

    /**
     * Saves every reported position so that the next instance's init block restores it.
     */
    override fun onPositionChanged(x: Int, y: Int) {
        moved = false
        val prefs = AppSettings
        prefs.putInt("APP_SHORTCUT_VIEW_LAST_POS_X", x)
        prefs.putInt("APP_SHORTCUT_VIEW_LAST_POS_Y", y)
    }
}
